/*
 * Hosts the modify-account screen. It drops the window title, inflates a shared container layout
 * and puts a new modify-account fragment into it.
 */
package com.meituan.epassport.manage.modifyaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.meituan.epassport.manage.R;

public class EPassportModifyAccountActivity extends AppCompatActivity{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        // commitNowAllowingStateLoss runs the replace at once and does not throw if the activity's
        // state was already saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, EPassportModifyAccountFragment.instance())
                .commitNowAllowingStateLoss();
    }
}
