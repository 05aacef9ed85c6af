/*
 * Base screen that inflates a subclass layout and then sets up an optional toolbar from that
 * layout. The toolbar gets a title, left and right texts, a navigation indicator, and back actions
 * that finish the screen. onCreate fixes the order: the onBeforeSetContentView hook,
 * setContentView with getLayoutId, reading the title, indicator and right-text hooks into fields,
 * then initToolbar, which applies them. The setters can change the toolbar texts later. The class
 * also records page-speed steps through a metrics task when that is enabled, and owns a single
 * progress dialog.
 */
package com.dianping.edmobile.base.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dianping.edmobile.base.R;
import com.dianping.edmobile.base.utils.Utils;
import com.meituan.metrics.speedmeter.MetricsSpeedMeterTask;

public abstract class BaseActivity extends AppCompatActivity
{
    /**
     * Page-speed task created in the constructor for every instance, whether or not recording is
     * enabled.
     */
    MetricsSpeedMeterTask task;

    private ProgressDialog progressDialog;
    protected Toolbar toolbar;
    protected TextView titleTv;
    protected TextView rightTv;
    protected TextView leftTv;
    protected String title;
    protected String rightTxt;
    protected String leftTxt;
    protected int indicatorId;
    protected int stateBarHeight;
    /**
     * Defaults to false, so no steps are recorded unless setEnableMetrisSpeedMeterTask(true) runs
     * before onCreate reaches its first check.
     */
    private boolean enableMetrisSpeedMeterTask = false;

    public BaseActivity()
    {
        task = MetricsSpeedMeterTask.createPageSpeedMeterTask(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (enableMetrisSpeedMeterTask) {
            task.recordStep("create");
        }
        // The hook runs before setContentView so subclasses can adjust the window first. The
        // layout must be set before initToolbar, because the toolbar is found with findViewById.
        onBeforeSetContentView();
        setContentView(getLayoutId());
        // The hook values are stored in fields before initToolbar, which reads the fields rather
        // than the hooks.
        title = title();
        indicatorId = toolbarIndicatorId();
        rightTxt = rightTxt();
        initToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (enableMetrisSpeedMeterTask) {
            task.recordStep("resume");
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving the activity.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

    protected void onBeforeSetContentView()
    {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && enableMetrisSpeedMeterTask) {
            // Runs each time the window gains focus, so the interactive step and the report repeat
            // on every regained focus, not only the first.
            task.recordStep("interactive")
                    .report();
        }
    }

    /**
     * 添加titlebar
     */
    private void initToolbar()
    {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        // A layout without a view of id toolbar skips all toolbar setup; titleTv, rightTv and
        // leftTv then stay null and the text setters only store their fields.
        if (toolbar != null)
        {
            toolbar.setContentInsetStartWithNavigation(0);
            titleTv = (TextView)toolbar.findViewById(R.id.titleTv);
            rightTv = (TextView)toolbar.findViewById(R.id.rightTv);
            leftTv = (TextView)toolbar.findViewById(R.id.leftTv);
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // Goes through the overridden setTitle, which ignores empty text, so the default empty
            // title() leaves titleTv as the layout defined it.
            setTitle(title);
            setRightTv(rightTxt);
            // leftTxt has no hook and stays null here unless a subclass assigned it earlier; with
            // empty text leftTv is cleared and no finish listener is attached.
            setLeftTV(leftTxt, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // -1 is the value toolbarIndicatorId returns by default, and it keeps the default up
            // indicator.
            if (indicatorId != -1 && getSupportActionBar() != null)
            {
                getSupportActionBar().setHomeAsUpIndicator(indicatorId);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // 结束当前页面
                    finish();
                }
            });

            // stateBarHeight becomes 48dp converted to pixels, and when positive it replaces the
            // toolbar's layout height.
            getStatusBarHeight(this.getResources().getConfiguration());
            if (stateBarHeight > 0)
            {
                toolbar.getLayoutParams().height = stateBarHeight;
            }
        }

    }

    public void setEnableMetrisSpeedMeterTask(boolean enableMetrisSpeedMeterTask) {
        this.enableMetrisSpeedMeterTask = enableMetrisSpeedMeterTask;
    }

    /**
     * Retries setup when the first lookup found no toolbar; the toolbar can still be null
     * afterwards, hence the second check.
     */
    protected void showToolbar()
    {
        if (toolbar == null)
        {
            initToolbar();
        }
        if (toolbar != null)
        {
            toolbar.setVisibility(View.VISIBLE);
        }

    }

    protected void hideToobar()
    {
        if (toolbar != null)
        {
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * 设置状态栏的文字和图片变灰色
     *
     * @param act
     */
    public static void setLightStatusBarForM(Activity act, boolean flag)
    {
        // The light status bar flag needs API 23, and older versions are left untouched. Reading
        // the current flags and toggling only the light bit keeps any other system UI flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Window window = act.getWindow();
            if (window != null)
            {
                View decorView = window.getDecorView();
                int vis = decorView.getSystemUiVisibility();
                if (flag)
                {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                else
                {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    protected abstract @LayoutRes int getLayoutId();

    protected String title()
    {
        return "";
    }

    protected String rightTxt()
    {
        return "";
    }

    protected int toolbarIndicatorId()
    {
        return -1;
    }

    /**
     * Returns this typed as BaseActivity, which is handy inside anonymous listeners where this
     * means the listener.
     */
    protected BaseActivity getActivityContext()
    {
        return this;
    }

    @Override
    public void setTitle(int titleId)
    {
        // -1 is ignored; otherwise the string is resolved, stored in title and shown through
        // setTitle(CharSequence).
        if (titleId != -1)
        {
            title = getResources().getString(titleId);
            setTitle(title);
        }
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // Overrides the framework title: empty text returns early and keeps the current toolbar
        // title, and non-empty text goes only to titleTv.
        if (TextUtils.isEmpty(title))
        {
            return;
        }
        setToolBarTitle(title);
    }

    public void setBackground(Drawable background){
        getWindow().setBackgroundDrawable(background);
    }

    public void setToolBarTitle(CharSequence title)
    {
        if (titleTv != null)
        {
            if (!TextUtils.isEmpty(title))
            {
                titleTv.setText(title);
            }
            else
            {
                titleTv.setText("");
            }
        }
    }

    /**
     * Stores the text even when leftTv is null. A listener is attached only for non-empty text,
     * and a null listener keeps any earlier one attached.
     */
    public void setLeftTV(String txt, View.OnClickListener clickListener){
        leftTxt = txt;
        if (!TextUtils.isEmpty(leftTxt)){
            if (leftTv != null){
                leftTv.setText(txt);
                if (clickListener != null){
                    leftTv.setOnClickListener(clickListener);
                }
            }
        } else if (leftTv != null) {
            leftTv.setText("");
        }
    }

    /**
     * Follows the same rules as setLeftTV, for the right view.
     */
    public void setRightTv(String txt, View.OnClickListener clickListener)
    {
        rightTxt = txt;
        if (!TextUtils.isEmpty(rightTxt))
        {
            if (rightTv != null)
            {
                rightTv.setText(txt);
                if (clickListener != null)
                {
                    rightTv.setOnClickListener(clickListener);
                }
            }
        }
        else if (rightTv != null)
        {
            rightTv.setText("");
        }

    }

    /**
     * Passes a null listener, so a right-click listener set earlier stays attached.
     */
    public void setRightTv(String txt)
    {
        rightTxt = txt;
        setRightTv(rightTxt, null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the newest one instead of the
        // one that created the activity.
        setIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Refreshes stateBarHeight for the new configuration before the framework handles the
        // change.
        getStatusBarHeight(newConfig);
        super.onConfigurationChanged(newConfig);

    }

    private void getStatusBarHeight(Configuration config)
    {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            stateBarHeight = (int)Utils.convertDpToPixel(48, this);
        }
        else
        {
            stateBarHeight = (int)Utils.convertDpToPixel(48, this);
        }
    }

    public void showProgress(String message)
    {
        if (TextUtils.isEmpty(message))
        {
            message = "请稍等...";
        }
        // Each call dismisses any earlier dialog before creating a new one, so only one is shown
        // at a time.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
        // Built with the progressDialog style and indeterminate, so it shows no progress value.
        progressDialog = new ProgressDialog(this, R.style.progressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideProgress()
    {
        // Dismisses the dialog but keeps the reference; onDestroy and the next showProgress
        // dismiss it again if it is still set.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }
}
