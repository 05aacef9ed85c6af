/*
 * Shows the broadcast loop list settings screen by inflating a fixed layout with the action bar
 * hidden, and reports a fixed page name.
 */
package com.dianping.horai.activity;

import com.dianping.horai.base.base.BaseHoraiActivity;
import android.os.Bundle;

import com.dianping.horai.common.R;

import org.jetbrains.annotations.Nullable;

public class BroadcastLoopListSettingActivity extends BaseHoraiActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcastlooplist_setting_layout);
        hideActionBar();
    }

    @Override
    public String pageName() {
        return "broadcast_list_setting";
    }
}
