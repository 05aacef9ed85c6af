/*
 * Hosts the verification screen: a title-less activity that inflates its layout and, on each
 * creation, puts a fresh verification fragment into the container view.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.meituan.epassport.R;

public class EPassportWaiMaiVerifyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content to the window.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_waimai_verify);
        // Committing now means the fragment is attached before onCreate returns, and replace drops
        // any fragment the system restored into the container.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.container, EPassportWaiMaiVerifyFragment.instance()).
                commitNowAllowingStateLoss();
    }
}
