/*
 * Shows the contact-name change screen: the activity drops its title bar, inflates the shared
 * container layout and places a new EPassportModifyNameFragment in it, which handles input, the
 * request and its result.
 */
package com.meituan.epassport.manage.modifyname;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.meituan.epassport.manage.R;

/**
 * 设置昵称
 */
public class EPassportModifyNameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, EPassportModifyNameFragment.instance())
                .commitNowAllowingStateLoss();
    }
}
