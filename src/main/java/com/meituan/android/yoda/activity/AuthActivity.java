/*
 * Shows an invisible, transparent, full-screen activity that builds WParams from the orgId, appId,
 * bizSeq and type extras it was started with and passes them to WAuthService. The reply arrives
 * through onNewIntent, which returns that intent as an OK result and closes the screen. onResume
 * closes the screen without setting a result on any resume after the first.
 */
package com.meituan.android.yoda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.wh.auth.WAuthService;
import cn.wh.auth.bean.WParams;

import com.meituan.android.yoda.monitor.log.LogTracker;

public class AuthActivity extends BaseActivity {

    private String TAG = "AuthActivity";
    /**
     * Starts true and is cleared by the first onResume, so only later resumes finish the activity.
     */
    private boolean isFirstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundResource(android.R.color.transparent);
        setContentView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams attributes = getWindow().getAttributes(); // 获得这个窗体的参数
        // Alpha 0 makes the whole window invisible, so nothing of this screen shows while
        // authorisation runs.
        attributes.alpha = 0.0f;
        getWindow().setAttributes(attributes);


        LogTracker.trace(TAG, "onCreate, requestCode: " + mRequestCode, true);


        Intent intentData = getIntent();
        String orgId = intentData.getStringExtra("orgId");
        String appId = intentData.getStringExtra("appId");
        // type falls back to 0 when the caller passed no such extra.
        int type = intentData.getIntExtra("type", 0);
        String bizSeq = intentData.getStringExtra("bizSeq");

        LogTracker.trace(TAG, "onCreate, bizSeq: " + bizSeq, true);

        WParams params = new WParams(orgId, appId, bizSeq, type);
        WAuthService authService = new WAuthService(this, params);
        authService.getAuthFromIntent();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            LogTracker.trace(TAG, "onNewIntent, Intent: " + intent.toString(), true);
            // The whole incoming intent, extras included, becomes the data the caller reads in its
            // result handler.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstResume) {
            isFirstResume = false;
        } else {
            // A later resume that was not preceded by an onNewIntent finish ends the screen
            // without setResult, so the caller gets RESULT_CANCELED with null data.
            finish();
        }
    }

    @Override
    public void setBackground(int backgroundRes) {

    }

    @Override
    public void pageBackTrack() {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setToolBarVisibility(int mode) {

    }
}
