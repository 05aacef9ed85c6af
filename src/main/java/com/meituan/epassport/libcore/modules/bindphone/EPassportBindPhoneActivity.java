/*
 * Hosts a single bind-phone screen, choosing the rebind fragment when the intent says the account
 * already has a phone and the bind fragment otherwise.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.BizConstants;

public class EPassportBindPhoneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseFragment fragment;
        // A missing extra counts as false and leads to the bind fragment.
        if (getIntent().getBooleanExtra(BizConstants.CURRENT_ACCOUNT_ALREADY_BINDED, false)) {
            fragment = EPassportReBindPhoneFragment.instance();
        } else {
            fragment = EPassportBindPhoneFragment.instance();
        }
        // Must come before setContentView, because window features cannot be requested once
        // content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_bind_mobile);
        // Runs synchronously, and on recreation it puts a fresh fragment in place of the restored
        // one in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNowAllowingStateLoss();
    }
}
