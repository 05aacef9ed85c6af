/*
 * Applies the custom theme from SsoLoginAgent's builder, when one is configured, before normal
 * activity creation.
 */
package com.meituan.ssologin.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.meituan.ssologin.SsoLoginAgent;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // -1 means no custom style is set. The theme must be set before super.onCreate.
        if (SsoLoginAgent.INSTANCE.getBuilder() != null && SsoLoginAgent.INSTANCE.getBuilder().getCustomStyle() != -1) {
            this.setTheme(SsoLoginAgent.INSTANCE.getBuilder().getCustomStyle());
        }
        super.onCreate(savedInstanceState);
    }
}
