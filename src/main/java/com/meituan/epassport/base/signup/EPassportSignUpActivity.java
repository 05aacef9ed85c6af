/*
 * Hosts the merchant sign-up screen. It hides the window title, inflates the shared container
 * layout and, on first creation only, places a sign-up fragment with a fixed title, no subtitle
 * and the login link shown.
 */
package com.meituan.epassport.base.signup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.meituan.epassport.base.R;

public class EPassportSignUpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.epassport_activity_common_layout);
        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            EPassportSignUpFragment fragment = EPassportSignUpFragment.instance("商家注册", "", true);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNowAllowingStateLoss();
        }
    }
}
