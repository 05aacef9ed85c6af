/*
 * Drives an SMS-code step that ends in either a login or a user verification, depending on the
 * behavior extra. onCreate builds the presenter, wires the views and reads the launch extras. It
 * then fires the code button once so an SMS is requested at once. The presenter reports back
 * through smsAlreadySend, countdown, loginSuccess and loginFailed. The login, password, part and
 * background values are read from the intent into fields once and reused for both the send and the
 * verify calls. Results go to the globally registered login callback, with a toast when none is
 * set.
 */
package com.meituan.epassport.modules.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.modules.login.SmsVerifyContract;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.login.presenter.SmsVerifyPresenter;
import com.meituan.epassport.network.errorhanding.BizExceptionHandler;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.utils.BizPersistUtil;
import com.meituan.epassport.base.utils.ObservableUtil;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtil;

import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;

public class SmsVerifyActivity extends BaseActivity implements SmsVerifyContract.View {

    /**
     * Returns the behavior read from the intent; it stays 0 until initData runs.
     */
    @Override
    public int getBehavior() {
        return mBehavior;
    }

    public static final String PASSWORD = "password";
    private SmsVerifyContract.Presenter mPresenter;
    //短信验证时用户输入验证码部分的phone
    private TextView mCaptchaPhone;
    //短信验证输入框
    private EditText mCaptchaEdit;
    private Button mCaptchaBtn;
    private Button mCommitBtn;
    private ImageView mIvClear;
    //登录名
    private String mLogin;
    //登录密码
    private String mPassword;
    //脱敏处的手机号
    private String mMaskMobile;

    public static final String PART_KEY = "partKey";
    public static final String PART_TYPE = "partType";
    public static final String BG_SOURCE = "mBgSource";
    public static final String BEHAVIOR = "behavior";
    public static final String LOGIN = "login";
    public static final String MASK_MOBILE = "maskmobile";

    private String mPartKey;
    private String mPartType;
    private String mBgSource;
    //behavior为0时是登录，否则是用户验证
    private int mBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.epassport_login_verify_sms, true);
        // The presenter must exist before initData, because the simulated click there calls it.
        mPresenter = createPresenter();
        // Views and click subscriptions are set up before initData, which writes the phone label
        // and performs a click on the code button.
        findView();
        initData();
        // Runs last because the title and button text depend on mBehavior, which initData sets.
        initToolBar();
    }

    protected SmsVerifyContract.Presenter createPresenter() {
        return new SmsVerifyPresenter(this, SchedulerProvider.getInstance());
    }

    /**
     * Copies all launch extras into fields; a missing behavior extra gives 0, which selects login
     * mode.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mLogin = intent.getStringExtra(LOGIN);
            mPassword = intent.getStringExtra(PASSWORD);
            mMaskMobile = intent.getStringExtra(MASK_MOBILE);
            mPartKey = intent.getStringExtra(PART_KEY);
            mBgSource = intent.getStringExtra(BG_SOURCE);
            mPartType = intent.getStringExtra(PART_TYPE);
            mBehavior = intent.getIntExtra(BEHAVIOR, 0);

            // Without a masked number the phone label keeps its layout text.
            if (!TextUtils.isEmpty(mMaskMobile)) {
                mCaptchaPhone.setText(String.format(getString(R.string.epassport_phone_captcha), mMaskMobile));
            }

            // Triggers the code-button click subscription so the first SMS is sent without user
            // action; when there is no intent, nothing is sent automatically.
            mCaptchaBtn.performClick();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Asks the presenter to drop its pending work each time the screen is paused.
        mPresenter.unSubscribe();
    }

    private void findView() {
        mCaptchaPhone = (TextView) findViewById(R.id.captcha_phone);
        mCaptchaEdit = (EditText) findViewById(R.id.captcha_edit);
        mCaptchaBtn = (Button) findViewById(R.id.captcha_btn);
        mIvClear = (ImageView) findViewById(R.id.biz_iv_clear);
        mCommitBtn = (Button) findViewById(R.id.commit_btn);
        mCommitBtn.setBackgroundResource(BizThemeManager.THEME.getBtnDrawable());
        // The text and focus streams together decide when the clear icon is shown.
        Observable<CharSequence> codeObservable = RxTextView.textChanges(mCaptchaEdit);
        Observable<Boolean> isFocused = RxView.focusChanges(mCaptchaEdit);
        ObservableUtil.handleClearBtn(mIvClear, codeObservable, isFocused);
        ObservableUtil.handleClearBtnClick(mIvClear, mCaptchaEdit);
        mCaptchaEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter submits, so one press does not commit twice;
                // returning false lets the edit text still handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mCommitBtn.performClick();
                }
                return false;
            }
        });


        RxView.clicks(mCaptchaBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Passes the same login and part parameters that verifyAndLogin later receives.
                mPresenter.sendSmsPassword(mLogin, mPartKey, mPartType, mBgSource);
            }
        });

        RxView.clicks(mCommitBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                final String code = mCaptchaEdit.getText().toString();

                // A blank code is rejected locally with a toast and never reaches the presenter.
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(SmsVerifyActivity.this, StringUtils.getString(R.string.epassport_error_captcha_blank));
                } else {
                    mPresenter.verifyAndLogin(mLogin, mPassword, code, mPartKey, mPartType, mBgSource);
                }
            }
        });

    }

    /*初始化toolbar*/
    private void initToolBar() {
        // Behavior 0 keeps the layout's commit text and uses the login title; any other value
        // relabels both the button and the title for user verification.
        if (mBehavior == 0) {
            setToolbarTitle(R.string.epassport_account_login);
        } else {
            mCommitBtn.setText(R.string.epassport_verify_user);
            setToolbarTitle(R.string.epassport_verify_user);
        }
        setToolbarTitleSize(18);
        setRightViewTextSize(18);
        setRightViewTextColor(R.color.epassport_common_green);
    }

    @Override
    public void smsAlreadySend() {
        // Keeps the button disabled until countdown reaches 0.
        mCaptchaBtn.setText(R.string.epassport_retrieve_code_send);
        mCaptchaBtn.setEnabled(false);
    }

    @Override
    public void countdown(int count) {
        // Each tick shows the remaining count in the retry text. At 0 that text is replaced and
        // the button is enabled again. For example, ticks 60 down to 1 show the count, and tick 0
        // restores the retrieve label.
        mCaptchaBtn.setText(String.format(Locale.getDefault(), StringUtils.getString(R.string.epassport_timer_retry), count));

        if (count == 0) {
            mCaptchaBtn.setText(R.string.epassport_retrieve_code);
            mCaptchaBtn.setEnabled(true);
        }
    }

    @Override
    public void loginSuccess(User user) {
        // Account info and login history are saved before the callback is checked, whether or not
        // one is registered.
        BizPersistUtil.saveAccountInfo(SmsVerifyActivity.this, user);
        BizPersistUtil.saveAccountToHistory(SmsVerifyActivity.this, user.getLogin());

        EPassportSDK.ILoginCallback loginCallback = AccountGlobal.INSTANCE.getLoginCallback();
        // The screen closes only when a callback takes over; otherwise it stays open with a retry
        // toast.
        if (loginCallback != null) {
            loginCallback.onLoginSuccess(SmsVerifyActivity.this, user);
            finish();
        } else {
            ToastUtil.show(SmsVerifyActivity.this, StringUtils.getString(R.string.epassport_login_failure_retry));
        }
    }

    @Override
    public void loginFailed(Throwable throwable) {
        EPassportSDK.ILoginCallback loginCallback = AccountGlobal.INSTANCE.getLoginCallback();
        if (loginCallback != null) {
            // The raw error is converted by BizExceptionHandler before it reaches the callback;
            // the screen stays open in both branches.
            loginCallback.onLoginFailure(SmsVerifyActivity.this,
                    BizExceptionHandler.handleException(throwable));
        } else {
            ToastUtil.show(SmsVerifyActivity.this, StringUtils.getString(R.string.epassport_login_failure_retry));
        }
    }
}
