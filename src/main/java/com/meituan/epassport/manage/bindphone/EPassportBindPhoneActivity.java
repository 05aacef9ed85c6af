/*
 * Picks which phone-binding screen to show from the boolean intent extra
 * "current_account_already_binded". true loads EPassportReBindPhoneFragment, while false or a
 * missing extra loads EPassportBindPhoneFragment, and the chosen fragment replaces the container
 * content.
 */
package com.meituan.epassport.manage.bindphone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.manage.R;

public class EPassportBindPhoneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseFragment fragment = getIntent().getBooleanExtra("current_account_already_binded", false)
                ? EPassportReBindPhoneFragment.instance() : EPassportBindPhoneFragment.instance();
        // Requested before setContentView, as window features must be.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        // commitNow runs the replace synchronously, so the fragment is attached when onCreate
        // returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNowAllowingStateLoss();
    }
}
