/*
 * Hosts the login screen. onCreate inflates and themes the layout, tints the status bar, then
 * creates a LoginViewController over the root layout, whose pager view arrives through
 * addControllerView at child index 3. Page selection updates the warning link's text and
 * pagerLastPosition, and the link's click handler reads that position to open either the
 * find-account dialog or the voice verification fragment. A login response that carries data is
 * saved through StoreDelegate before the subclass's onSuccess runs, and failures go straight to
 * onFailure. A broadcast with action "kill_login_event" finishes the activity, and a result for
 * request code 1 pre-fills the account and tenant fields.
 */
package com.meituan.epassport.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.component.voice.YodaVoiceFragment;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.controller.business.LoginViewController;
import com.meituan.epassport.core.controller.extra.DefaultPagerAdapter;
import com.meituan.epassport.core.controller.extra.ParamMeasureSpec;
import com.meituan.epassport.core.error.LoadingProvider;
import com.meituan.epassport.core.extra.StoreDelegate;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.dialog.FindAccountChoiceDialog;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.base.utils.KeyboardStatusDetector;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public abstract class V2LoginActivity extends AppCompatActivity implements ViewControllerOwner<BizApiResponse<User>>, KeyboardStatusDetector.KeyboardVisibilityListener {
    /**
     * Index in mRootView where the controller view is inserted; onVisibilityChanged also shifts
     * every child from this index to the end, so children below index 3 stay put, apart from
     * mImageLogo, which is animated on its own.
     */
    private final int POSITION_LOGIN_VIEW = 3;
    private ViewPager mViewPager;
    private LoadingProvider loadingProvider;
    private LoginViewController mLoginViewController;
    private TextView mWaringText;
    private ImageView mImageLogo;
    private String login;
    private String tenant;
    private SystemBarTintManager mSystemBarTintManager;
    private LinearLayout mRootView;
    private View mLogoContainer;
    private static final String KILL_LOGIN_EVENT = "kill_login_event";
    private SimpleActionBar mSimpleActionBar;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Last selected pager page, 0 at start; onSwitchClick opens the find-account dialog for 0 and
     * the voice fragment for 1, and does nothing for any other value.
     */
    private int pagerLastPosition = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_v2_activity_login);
        // initView must run before initViewAction, which dereferences mWaringText, mImageLogo,
        // mRootView and mSimpleActionBar found here.
        initView();
        initViewAction();
        ViewUtils.setTranslucentStatus(this);
        mSystemBarTintManager = new SystemBarTintManager(this);
        mSystemBarTintManager.setStatusBarTintEnabled(true);
        mSystemBarTintManager.setStatusBarTintResource(R.color.epassport_status_bar_color);
        // The insets listener is attached only when the root layout fits system windows, so the
        // tint manager is fed insets only in that layout mode.
        if (ViewCompat.getFitsSystemWindows(mRootView)) {
            ViewCompat.setOnApplyWindowInsetsListener(mRootView, new ViewUtils.WindowInsetsListener(mSystemBarTintManager));
        }
        mLoginViewController = LoginViewController.of(this, mRootView);
        // Must follow the controller's creation, because the listener is registered on
        // mLoginViewController.
        setViewPagerListener();
        initBroadcastReceiver();
    }

    private void setViewPagerListener() {
        mLoginViewController.setOnPagerChangedListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A part type of 10 or more pins the link to "forget password" and resets
                // pagerLastPosition to 0, so a click always opens the find-account dialog. For
                // example, with part type 10, selecting page 1 still leaves the position at 0.
                if (getParttype() >= 10) {
                    //中台只有忘记密码
                    mWaringText.setText(R.string.epassport_login_forget_password);
                    pagerLastPosition = 0;
                    return;
                }
                // Page 1 switches the link to the voice verification text; every other page shows
                // the forget-password text.
                if (position == 1) {
                    mWaringText.setText(R.string.epassport_login_mobile_yoda_voice);
                } else {
                    mWaringText.setText(R.string.epassport_login_forget_password);
                }

                pagerLastPosition = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Returns 0 when the current login mode counts as a local part type, so local modes never take
     * the ">= 10" branch in onPageSelected; otherwise it returns the part type from the global
     * account params.
     */
    private int getParttype() {
        if (ParamMeasureSpec.isLocalPartType(mode())) {
            return 0;
        }
        return AccountGlobal.INSTANCE.getAccountParams().getPartType();
    }

    /**
     * The two checks are independent, and a position other than 0 or 1 does nothing. An
     * EpassportException from building the voice fragment is only printed, so the click then has
     * no visible effect.
     */
    private void onSwitchClick() {
        if (pagerLastPosition == 0) {
            forgetAccOrPwd();
        }
        if (pagerLastPosition == 1) {
            try {
                YodaVoiceFragment.of(this, null);
            } catch (EpassportException e) {
                e.printStackTrace();
            }
        }
    }


    private void initView() {
        mLogoContainer = findViewById(R.id.container_logo);
        mRootView = findViewById(R.id.root_activity_login);
        mWaringText = findViewById(R.id.login_warning_tv);
        mImageLogo = findViewById(R.id.iv_app_logo);
        loadingProvider = new LoadingProvider(V2LoginActivity.this);
        mSimpleActionBar = findViewById(R.id.action_bar);
        // The detector reports keyboard open and close events to onVisibilityChanged on this
        // activity.
        KeyboardStatusDetector detector = new KeyboardStatusDetector();
        detector.registerActivity(this);
        detector.setmVisibilityListener(this);

    }

    @Override
    public void onVisibilityChanged(boolean isOpen) {
        // When the keyboard opens, the logo and each view from index 3 onward move up by the logo
        // container's height over 100 ms; closing it moves them back to 0. For example, with a 200
        // px container each one animates to translationY -200.
        mImageLogo.animate().translationY(isOpen ? -mLogoContainer.getHeight() : 0).setDuration(100).start();
        for (int i = POSITION_LOGIN_VIEW; i < mRootView.getChildCount(); i++) {
            mRootView.getChildAt(i).animate().translationY(isOpen ? -mLogoContainer.getHeight() : 0).setDuration(100).start();
        }
    }


    @Override
    public void addControllerView(View contentView) {
        // Root must already hold at least three children, or addView rejects the index. mViewPager
        // captured here is what onSetResult later reads its adapter from.
        mRootView.addView(contentView, POSITION_LOGIN_VIEW);
        mViewPager = contentView.findViewById(R.id.login_controller_viewPager);
    }

    private void initViewAction() {
        mWaringText.setClickable(true);
        // The logo is shown only when the theme supplies a positive resource id; otherwise its
        // visibility is left as the layout set it.
        if (BizThemeManager.THEME.getLogoResId() > 0) {
            mImageLogo.setVisibility(View.VISIBLE);
            mImageLogo.setBackgroundResource(BizThemeManager.THEME.getLogoResId());
        }
        mWaringText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSwitchClick();
            }
        });
        mWaringText.setTextColor(ContextCompat.getColor(this, BizThemeManager.THEME.getThemeColor()));
        // A theme id of -1 means no theme override is applied.
        if (BizThemeManager.THEME.getThemeId() != -1) {
            setTheme(BizThemeManager.THEME.getThemeId());
        }
        mWaringText.setVisibility(BizThemeManager.THEME.isShowLoginWarningTxt() ? View.VISIBLE : View.GONE);

        ViewUtils.setApplicationBackground(mRootView);
        // Only an intent whose flags are exactly NEW_TASK plus CLEAR_TASK keeps the action bar's
        // left image; any other flag set, including those two plus extra flags, passes null to
        // setLeftImage.
        if (getIntent().getFlags() != (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) {
            mSimpleActionBar.setLeftImage(null);
        }
    }

    public void forgetAccOrPwd() {
        FindAccountChoiceDialog.showDialog(getSupportFragmentManager());
    }

    @Override
    public void showLoading() {
        loadingProvider.showProgress(true);
    }

    @Override
    public void dismissLoading() {
        loadingProvider.showProgress(false);
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public FragmentManager getOwnerFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public int mode() {
        return ParamMeasureSpec.produceLoginMode();
    }

    @Override
    public void onPostSuccess(BizApiResponse<User> userBizApiResponse) {
        // A null response or null data saves nothing and calls onSuccess at all, so the subclass
        // gets no callback in that case.
        if (userBizApiResponse != null && userBizApiResponse.getData() != null) {
            StoreDelegate.saveUserInfo(getApplicationContext(), userBizApiResponse.getData());
            onSuccess(userBizApiResponse.getData());
        }
    }

    @Override
    public void onPostFailure(EpassportException e) {
        onFailure(e);
    }

    /**
     * Subclasses receive login failures here, passed through unchanged from onPostFailure.
     */
    protected abstract void onFailure(EpassportException e);

    /**
     * Subclasses receive the logged-in user here, after it has been stored.
     */
    protected abstract void onSuccess(User user);

    @Override
    protected void onPause() {
        super.onPause();
        mLoginViewController.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLoginViewController.onDestroy();
        // unregisterReceiver throws if the receiver is not registered, for example if onCreate
        // failed before initBroadcastReceiver; any such exception is ignored.
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception ignore) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK and a non-null intent pre-fills the form; any other
        // result is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                login = data.getStringExtra("login");
                tenant = data.getStringExtra("tenant");
                onSetResult();
            }
        }
    }

    private void onSetResult() {
        // Both login and tenant must be non-empty. The adapter is cast to DefaultPagerAdapter, and
        // the method returns without change if the account view or either field is missing.
        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(tenant)) {
            DefaultPagerAdapter adapter = (DefaultPagerAdapter) mViewPager.getAdapter();
            ViewGroup view = adapter.getAccountLoginView();
            EditText editText;
            EditText tenantText;
            if (view == null) {
                return;
            }
            editText = view.findViewById(R.id.username);
            tenantText = view.findViewById(R.id.tenant);
            if (editText == null || tenantText == null) {
                return;
            }
            tenantText.setText(tenant);
            editText.setText(login);
        }
    }

    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Checking the action for null first avoids calling equals on a null action.
                if (intent.getAction() != null) {
                    if (intent.getAction().equals(KILL_LOGIN_EVENT)) {
                        finish();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(KILL_LOGIN_EVENT);
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
        // the activity.
        registerReceiver(mBroadcastReceiver, intentFilter);
    }
}
