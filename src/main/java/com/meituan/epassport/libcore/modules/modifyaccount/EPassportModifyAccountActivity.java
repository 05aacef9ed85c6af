/*
 * Hosts the account-rename screen: it hides the title bar and places a new modify-account fragment
 * in the layout's container.
 */
package com.meituan.epassport.libcore.modules.modifyaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.meituan.epassport.R;

public class EPassportModifyAccountActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.epassport_activity_modify_account);
        // The commit runs synchronously and is allowed even after state has been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, EPassportModifyAccountFragment.instance())
                .commitNowAllowingStateLoss();
    }
}
