/*
 * Hosts the KNB/Scheme test layout activity_setting_web with a light status bar and its own title;
 * SettingFragment starts it for position 1 in single-pane mode.
 */
package com.dianping.edmobile.base.debug;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dianping.edmobile.base.R;
import com.dianping.edmobile.base.app.BaseActivity;

public class WebSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBarForM(this, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_web;
    }

    @Override
    protected String title() {
        return "手机-KNB/Scheme 测试";
    }
}
