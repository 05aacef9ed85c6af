/*
 * Android screen for the page named user_take_pass_activity: onCreate runs the base class setup
 * first, inflates activity_user_take_pass, then hides the action bar.
 */
package com.dianping.horai.activity;

import com.dianping.horai.base.base.BaseHoraiActivity;
import android.os.Bundle;

import com.dianping.horai.common.R;

public class UserTakePassActivity extends BaseHoraiActivity {

    @Override
    public String pageName() {
        return "user_take_pass_activity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_take_pass);
        hideActionBar();
    }
}
