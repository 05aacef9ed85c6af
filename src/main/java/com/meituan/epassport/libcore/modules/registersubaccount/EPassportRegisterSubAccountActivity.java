/*
 * Hosts the sub-account registration screen: it hides the title bar, inflates a layout with a
 * container, and places a fresh registration fragment in that container.
 */
package com.meituan.epassport.libcore.modules.registersubaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.meituan.epassport.R;

public class EPassportRegisterSubAccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or AppCompat throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_register_sub_account);

        getSupportFragmentManager().beginTransaction().replace(
            R.id.container,
            EPassportRegisterSubAccountFragment.instance()).commitNowAllowingStateLoss();
    }
}
