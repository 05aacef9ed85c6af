/*
 * Shows the login-log screen by hosting a new EPassportDeviceLogFragment in the container of the
 * shared layout, with no title bar.
 */
package com.meituan.epassport.manage.device.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.meituan.epassport.manage.R;

public class EPassportDeviceLogAcitvity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, EPassportDeviceLogFragment.instance())
                .commitNowAllowingStateLoss();
    }
}
