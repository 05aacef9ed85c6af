/*
 * Hosts the login-or-sign-up fragment in a screen without a title bar, placing it in the layout's
 * container.
 */
package com.meituan.epassport.base.loginandsignup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.meituan.epassport.base.R;

public class EPassportLoginOrSignUpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, otherwise the framework
        // rejects the request.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        // After a recreation the fragment manager restores the existing fragment, so a new one is
        // built only when there is no saved state.
        if (savedInstanceState == null) {
            EPassportLoginOrSignUpFragment loginOrSignUpFragment = EPassportLoginOrSignUpFragment.instance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, loginOrSignUpFragment)
                    .commitNowAllowingStateLoss();
        }
    }

}
