/*
 * Hosts the debug settings layout activity_setting and asks for a light status bar through
 * setLightStatusBarForM.
 */
package com.dianping.edmobile.base.debug;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dianping.edmobile.base.R;
import com.dianping.edmobile.base.app.BaseActivity;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBarForM(this, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }
}
