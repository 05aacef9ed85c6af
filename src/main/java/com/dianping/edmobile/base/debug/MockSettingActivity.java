/*
 * Network-environment switching screen: BaseActivity hosts the activity_setting_mock layout with a
 * fixed title, an empty right-hand text and a light status bar.
 */
package com.dianping.edmobile.base.debug;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dianping.edmobile.base.R;
import com.dianping.edmobile.base.app.BaseActivity;

public class MockSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBarForM(this, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_mock;
    }

    @Override
    protected String title() {
        return "手机-网络环境切换";
    }

    @Override
    protected String rightTxt() {
        return "";
    }


}
