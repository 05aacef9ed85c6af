/*
 * Runs the screen where the user enters an SMS verification code for one of five flows, chosen by
 * the int extra stored in mFrom. onCreate reads the phone, country code, account and flow from the
 * Intent. It then either asks SmsCaptchaPresenter to send a code or resumes the resend countdown,
 * based on the send time kept in QuickPreferences. The presenter reports back through the
 * ISmsCaptchaView callbacks below: a successful send starts beginTimer, and verify or login
 * results clear the input, show dialogs or move to the next screen. mTimerBeginMs and
 * mTimerDisposable are shared by onCreate, beginTimer, the resend button and onDestroy.
 */
package com.meituan.ssologin.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.ssologin.R;
import com.meituan.ssologin.RenewalSsoidInstance;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.config.GlobalLoginPattern;
import com.meituan.ssologin.entity.AuthFactor;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.presenter.SmsCaptchaPresenter;
import com.meituan.ssologin.utils.AnalyseUtils;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.QuickPreferences;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.api.ISmsCaptchaView;
import com.meituan.ssologin.view.fragment.ImgAuthCodeFragment;
import com.meituan.ssologin.view.widget.AuthCodeView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 短信登录与修改密码 验证码输入页面
 */
public class SmsCaptchaCodeActivity extends BaseActivity implements ISmsCaptchaView {
    /**
     * Intent extra keys read in onCreate; the country code and phone are always joined as
     * "country-phone" before going to the presenter, so "1" and "5550100" become "1-5550100".
     */
    public static String INTENT_KEY_COUNTRY_CODE = "intent_key_country_code";
    public static String INTENT_KEY_PHONE_NUMBER = "key_phone_number";
    public static String INTENT_KEY_ACCOUNT = "key_account";
    public static String INTENT_KEY_FROM = "key_from";
    /**
     * Preference key holding the epoch milliseconds of the last successful send.
     * sendCaptchaSuccess writes it for every flow except device trust, onLoginSuccess and
     * needAuthLogin reset it to 0, and onCreate reads it to throttle resends across separate
     * openings of this screen.
     */
    public static String SP_KEY_SEND_CAPTCHA_TIME = "sp_key_send_captcha_time";
    /**
     * Length of the resend countdown in seconds, also the minimum gap in whole seconds between
     * automatic sends in onCreate.
     */
    public static long CODE_SECONDS = 60;
    /**
     * Flow identifiers passed in INTENT_KEY_FROM; they choose the initial UI in initView, the
     * presenter call in verifyCaptcha and the routing in onLoginSuccess.
     */
    public static final int FROM_SMS_LOGIN = 0;
    public static final int FROM_FORGET_PASSWORD = 1;
    public static final int FROM_VERIFY_PAGE = 2;
    public static final int FROM_FORCE_MODIFY_PASSWORD = 3;//强制修改密码
    public static final int FROM_DEVICE_TRUST = 4;

    /**
     * Counted in seconds, not milliseconds: the tick number at which the countdown ends and the
     * resend button becomes usable again.
     */
    private long mTimerBeginMs = CODE_SECONDS;
    /**
     * Handle of the running countdown, stored from the subscribe callback and disposed when the
     * countdown ends, when a new one starts and in onDestroy.
     */
    private Disposable mTimerDisposable;
    private TextView mPhoneText;
    private Button mTimerText;
    private AuthCodeView mAuthCodeView;
    private SmsCaptchaPresenter mPresenter;
    private String mPhoneNumber;
    private String mCountryCode;
    private String mAccount;
    private TextView mFeedbackBtn;
    private TextView mAuthFailBtn;
    private TextView mBackBtn;
    private DialogManager mDialogManager;
    /**
     * Defaults to 0, which equals FROM_SMS_LOGIN, when the extra is absent.
     */
    private int mFrom;
    private AuthFirstController mAuthFirstController;

    @Override
    public void onNeedModifyPassword(String message) {
        // Offers a forced password change; confirming opens the verify screen's force-modify flow
        // with the account and the value 2, while cancel only closes the dialog and leaves this
        // screen as is.
        mDialogManager.showLoginWarningDialog(message,
                new DialogManager.OnCustomDialogListener() {
                    @Override
                    public void onConfirm() {
                        VerifyAccountAndPhoneActivity.startForceModifyPassword(SmsCaptchaCodeActivity.this, mAccount, 2);

                    }

                    @Override
                    public void onCancel() {

                    }
                }, "取消", "修改密码");
    }


    @Override
    public void needDegraded() {
        // Shows the degraded notice, then opens the login screen in degraded mode without
        // finishing this activity.
        Toast.makeText(this,R.string.degraded_info,Toast.LENGTH_SHORT).show();
        JTLoginActivity.startLoginForDegraded(this);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_captcha);
        // Missing string extras come back as null, and string concatenation then prints them as
        // "null" in the phone text and presenter arguments.
        mPhoneNumber = getIntent().getStringExtra(INTENT_KEY_PHONE_NUMBER);
        mCountryCode = getIntent().getStringExtra(INTENT_KEY_COUNTRY_CODE);
        mAccount = getIntent().getStringExtra(INTENT_KEY_ACCOUNT);
        mFrom = getIntent().getIntExtra(INTENT_KEY_FROM, 0);

        mDialogManager = new DialogManager(SmsCaptchaCodeActivity.this);
        // The presenter must exist before initView, because the verify-page branch there already
        // calls checkAssisted.
        mPresenter = new SmsCaptchaPresenter(SmsCaptchaCodeActivity.this, mFrom);
        mAuthFirstController = new AuthFirstController(this);
        initView();
        // Device trust always requests a fresh code and ignores the stored send time; its sends
        // are also never recorded in it.
        if(mFrom==FROM_DEVICE_TRUST){
            mPresenter.sendCaptcha(mCountryCode + "-" + mPhoneNumber, mAccount, Utils.getRiskRuleLoginContext(SmsCaptchaCodeActivity.this));
        }else {
            // Elapsed time since the stored send. A stored 0 (never sent, or reset after login)
            // gives a huge value and triggers a send. A send 20 s ago gives 20, so the countdown
            // resumes from 40. A clock moved backwards gives a negative value, which is clamped to
            // 0 and yields a full 60 s countdown.
            long time = System.currentTimeMillis() - QuickPreferences.getInstance().getLong(SP_KEY_SEND_CAPTCHA_TIME, 0);
            long secondsFromLastSendMessage = Math.max(0, time / 1000);//防止时间是负数
            if (secondsFromLastSendMessage >= CODE_SECONDS) {
                mPresenter.sendCaptcha(mCountryCode + "-" + mPhoneNumber, mAccount, Utils.getRiskRuleLoginContext(SmsCaptchaCodeActivity.this));
            } else {
                mTimerBeginMs = CODE_SECONDS - secondsFromLastSendMessage;
                beginTimer();
            }
        }

        // Listeners are attached only after initView has looked up every view they use.
        bindEvent();

    }

    /**
     * When the presenter reports that colleague assistance is available, a three-item bottom sheet
     * is shown: position 0 requests assistance (checkAssisted with false, unlike the true passed
     * from initView), 1 sends mail and 2 places a call. Otherwise the shared feedback flow is
     * used.
     */
    private void feedBack() {
        if(mPresenter.hasAssisted()) {
            List<SpannableStringBuilder> itemList = new ArrayList<>();
            itemList.add(new SpannableStringBuilder("    " + getString(R.string.assist_help)));
            itemList.add(new SpannableStringBuilder("    " + getString(R.string.send_mail_to_6000)));
            itemList.add(new SpannableStringBuilder("    " + getString(R.string.tel_to_6000)));
            mDialogManager.showBottomSheetDialog2(itemList, new DialogManager.OnDialogItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    mDialogManager.dismiss();
                    if(position == 0) {
                        mPresenter.checkAssisted(mAccount, false);
                    } else if(position == 1) {
                        Utils.sendMail(SmsCaptchaCodeActivity.this);
                    } else if(position == 2) {
                        Utils.tel(SmsCaptchaCodeActivity.this);
                    }
                }
            });
        } else {
            Utils.feedBack(SmsCaptchaCodeActivity.this, mDialogManager);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK coming back for the assist request code triggers the assisted login;
        // any other result or request code is ignored.
        if(requestCode == CommonWebViewActivity.ASSIST_REQUESET_CODE && resultCode == RESULT_OK) {
            Utils.logi(SmsCaptchaCodeActivity.this, "同事辅助验证成功");
            mPresenter.loginAssisted(mAccount, Utils.getRiskRuleLoginContext(this));
        }
    }

    private void initView() {
        mAuthFailBtn = (TextView) findViewById(R.id.auth_fail);
        mBackBtn = (TextView) findViewById(R.id.mBackBtn);
        mPhoneText = (TextView) findViewById(R.id.mPhoneText);
        mTimerText = (Button) findViewById(R.id.mTimerText);
        mFeedbackBtn = (TextView) findViewById(R.id.mFeedbackBtn);
        mAuthCodeView = (AuthCodeView) findViewById(R.id.mAuthCodeView);


        // Stays as the "sending" text until sendCaptchaSuccess or sendCaptchaFailed replaces it.
        mPhoneText.setText("正在发送验证码至 +" + mCountryCode + "-" + mPhoneNumber);

        // The verify-page flow swaps the feedback entry for the auth-fail entry and queries
        // assistance right away. Other flows show feedback unless an agent builder exists and
        // disables it; with no builder the entry stays visible.
        if (mFrom == FROM_VERIFY_PAGE) {
            mAuthFailBtn.setVisibility(View.VISIBLE);
            mFeedbackBtn.setVisibility(View.GONE);
            mPresenter.checkAssisted(mAccount, true);
        } else {
            mFeedbackBtn.setVisibility(View.VISIBLE);
            if(SsoLoginAgent.INSTANCE.getBuilder() != null && !SsoLoginAgent.INSTANCE.getBuilder().getShowFeedback()) {
                mFeedbackBtn.setVisibility(View.GONE);
            }
            mAuthFailBtn.setVisibility(View.GONE);

        }

    }

    private void beginTimer() {
        // A countdown still running is stopped here, so only the new one drives the button.
        if (null != mTimerDisposable && !mTimerDisposable.isDisposed()) {
            mTimerDisposable.dispose();
            // Restarting while a countdown runs, as after a resend, resets to the full length. The
            // onCreate resume path reaches here with no countdown running, so its shortened value
            // is kept.
            mTimerBeginMs = CODE_SECONDS;
        }
        // The button stays disabled for the whole countdown; only enableTimerBtn turns it back on.
        disableTimerBtn();
        // interval emits 0 at once and then one value per second, delivered on the main thread so
        // the button text can be set. The Long tick is unboxed for the comparison with the long
        // field. With mTimerBeginMs 60, tick 0 shows 60, tick 59 shows 1, and tick 60 ends the
        // countdown.
        Observable.interval(0, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.computation()).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                if (aLong != mTimerBeginMs)
                    mTimerText.setText((mTimerBeginMs - aLong) + "秒后重新获取");
                else {
                    enableTimerBtn();
                    mTimerBeginMs = CODE_SECONDS;
                    if (null != mTimerDisposable)
                        mTimerDisposable.dispose();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {

            }
        }, new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                // The subscribe callback runs before the first tick, so the final tick can always
                // dispose its own subscription through this field.
                mTimerDisposable = disposable;
            }
        });

    }

    private void enableTimerBtn() {
        // Also used after a failed send and before an image-captcha prompt, so the user can
        // request a code again.
        mTimerText.setText(getString(R.string.re_get));
        mTimerText.setEnabled(true);
    }

    private void disableTimerBtn() {
        mTimerText.setEnabled(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open dialog and stops the countdown so no further ticks reach the views of a
        // destroyed screen.
        mDialogManager.dismiss();
        if (null != mTimerDisposable)
            mTimerDisposable.dispose();
    }

    private void bindEvent() {
        // Both entries lead to feedBack; initView leaves only one of them visible for any flow.
        mFeedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedBack();
            }
        });
        mAuthFailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedBack();
            }
        });
        // Submits as soon as the code view reports that input is done, with no separate confirm
        // button.
        mAuthCodeView.setOnCodeInputDown(new AuthCodeView.OnCodeInputDown() {
            @Override
            public void intpuDone(String code) {
                verifyCaptcha(code);
            }
        });
        mTimerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a new code and clears the typed digits; the countdown restarts only
                // when sendCaptchaSuccess arrives.
                mPresenter.sendCaptcha(mCountryCode + "-" + mPhoneNumber, mAccount, Utils.getRiskRuleLoginContext(SmsCaptchaCodeActivity.this));
                mAuthCodeView.clearCode();
            }
        });
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stored send time is kept, so reopening this screen within the countdown
                // resumes the timer instead of sending again.
                finish();
            }
        });
    }

    /**
     * SMS login goes through smsCaptchaLogin; the other four flows only verify the code. Any other
     * mFrom value sends nothing.
     */
    private void verifyCaptcha(String code) {
        switch (mFrom) {
            case FROM_SMS_LOGIN: {
                mPresenter.smsCaptchaLogin(mAccount, mCountryCode + "-" + mPhoneNumber, code, Utils.getRiskRuleLoginContext(SmsCaptchaCodeActivity.this));
            }
            break;
            case FROM_FORGET_PASSWORD:
            case FROM_VERIFY_PAGE:
            case FROM_FORCE_MODIFY_PASSWORD:
            case FROM_DEVICE_TRUST:
            {
                mPresenter.verifyCaptcha(mAccount, mCountryCode + "-" + mPhoneNumber, code, Utils.getRiskRuleLoginContext(SmsCaptchaCodeActivity.this));
            }
            break;
        }

    }

    /**
     * Shows the presenter's warning in dark text; both the button and any other dismissal clear
     * the typed code so the user can try again.
     */
    @Override
    public void onWarning(@NonNull String message) {
        Utils.logi(SmsCaptchaCodeActivity.this, "输入图形验证码获得警告 " + message);
        SpannableString msp = new SpannableString(message);
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), 0, message.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msp);
        builder.setPositiveButton(getString(R.string.sso_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mAuthCodeView.clearCode();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mAuthCodeView.clearCode();
            }
        });
        builder.show();
    }

    /**
     * Offers a phone call or ignore; however the dialog closes, the dismiss listener clears the
     * typed code.
     */
    @Override
    public void onAccountLocked(@NonNull String message) {
        Utils.logi(SmsCaptchaCodeActivity.this, "图形验证码页面  账号已被锁定 " + message);
        SpannableString msp = new SpannableString(message);
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), 0, message.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msp);
        builder.setPositiveButton(getString(R.string.call_6000), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Utils.tel(SmsCaptchaCodeActivity.this);
            }
        });
        builder.setNegativeButton(getString(R.string.sso_ignore), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mAuthCodeView.clearCode();
            }
        });
        builder.show();
    }

    /**
     * Records the send time (skipped for device trust, matching onCreate) and starts the
     * countdown, which disables the resend button.
     */
    @Override
    public void sendCaptchaSuccess() {
        Utils.logi(SmsCaptchaCodeActivity.this, "发送短信验证码成功");
        mPhoneText.setText("验证码已发送至 +" + mCountryCode + "-" + mPhoneNumber);
        if(mFrom!=FROM_DEVICE_TRUST) {
            QuickPreferences.getInstance().setLong(SP_KEY_SEND_CAPTCHA_TIME, System.currentTimeMillis());
        }
        beginTimer();
    }

    /**
     * A toast appears only for a non-empty reason; the button is re-enabled so the user can try
     * again at once.
     */
    @Override
    public void sendCaptchaFailed(String reason) {
        Utils.logi(SmsCaptchaCodeActivity.this, "发送短信验证码失败 失败原因{" + reason + "}");
        if (!TextUtils.isEmpty(reason)) {
            Toast.makeText(SmsCaptchaCodeActivity.this, reason, Toast.LENGTH_SHORT).show();
        }
        mPhoneText.setText("验证码发送失败");
        enableTimerBtn();
    }

    /**
     * Opens the reset screen with the account under a literal key; this activity is not finished,
     * so back returns here.
     */
    @Override
    public void jumpRestPassword() {
        Utils.logi(SmsCaptchaCodeActivity.this, "跳转到重置密码");
        mAuthCodeView.clearCode();
        Utils.hideKeyBoard(this);
        Intent intent = new Intent(SmsCaptchaCodeActivity.this, ResetPasswordActivity.class);
        intent.putExtra("intent_key_account", mAccount);
        startActivity(intent);
    }

    @Override
    public void verifyCaptchaFailed(String reason) {
        Utils.logi(SmsCaptchaCodeActivity.this, "校验短信验证码失败 失败原因{" + reason + "}");
        if (!TextUtils.isEmpty(reason)) {
            Toast.makeText(SmsCaptchaCodeActivity.this, reason, Toast.LENGTH_SHORT).show();
        }
        mAuthCodeView.clearCode();
    }

    @Override
    public void showProgress() {
        mDialogManager.showProgressDialog("请稍候");
    }

    /**
     * Focus returns to the code input 500 ms after the progress dialog closes; any exception from
     * focusing is swallowed.
     */
    @Override
    public void hideProgress() {
        mDialogManager.dismissProgress();
        mAuthCodeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mAuthCodeView.focusAuthCode();
                } catch (Exception e) {

                }
            }
        }, 500);
    }

    /**
     * Forget-password and force-modify flows load the image captcha through the FROM_IAM variant,
     * all others through the default one. Confirming retries the SMS send, and the state-loss
     * commit keeps the transaction from throwing if the activity's state was already saved.
     */
    @Override
    public void sendCodeNeedImgCaptcha() {
        Utils.logi(SmsCaptchaCodeActivity.this, "发送短信验证码需要校验图形验证码");
        enableTimerBtn();
        ImgAuthCodeFragment dialog;
        if (mFrom != FROM_FORGET_PASSWORD && mFrom != FROM_FORCE_MODIFY_PASSWORD) {
            dialog = ImgAuthCodeFragment.newInstance(mAccount);
        } else {
            // 这里通过IAM获取
            dialog = ImgAuthCodeFragment.newInstance(mAccount, ImgAuthCodeFragment.FROM_IAM);
        }
        dialog.setOnCustomDialogListener(new DialogManager.OnCustomDialogListener() {
            @Override
            public void onConfirm() {
                mPresenter.sendCaptcha(mCountryCode + "-" + mPhoneNumber, mAccount, Utils.getRiskRuleLoginContext(SmsCaptchaCodeActivity.this));
            }

            @Override
            public void onCancel() {

            }
        });
        getFragmentManager().beginTransaction().add(dialog, "ImgAuthCodeFragment").commitAllowingStateLoss();
    }

    /**
     * Confirming calls presenter.verifyCaptcha again with the code still held in mAuthCodeView,
     * whatever the flow; cancel does nothing.
     */
    @Override
    public void verifyCodeNeedImgCaptcha() {
        ImgAuthCodeFragment dialog;
        if (mFrom != FROM_FORGET_PASSWORD && mFrom != FROM_FORCE_MODIFY_PASSWORD) {
            dialog = ImgAuthCodeFragment.newInstance(mAccount);
        } else {
            // 这里通过IAM获取
            dialog = ImgAuthCodeFragment.newInstance(mAccount, ImgAuthCodeFragment.FROM_IAM);
        }
        dialog.setOnCustomDialogListener(new DialogManager.OnCustomDialogListener() {

            @Override
            public void onConfirm() {
                mPresenter.verifyCaptcha(mAccount, mCountryCode + "-" + mPhoneNumber, mAuthCodeView.getAuthCode(), Utils.getRiskRuleLoginContext(SmsCaptchaCodeActivity.this));
            }

            @Override
            public void onCancel() {

            }
        });
        getFragmentManager().beginTransaction().add(dialog, "ImgAuthCodeFragment").commitAllowingStateLoss();
    }

    @Override
    public void onNeedCheckTodo(String url) {
        CommonWebViewActivity.startCheckTodoWeb(this, url);
    }

    /**
     * Opens the assist web page; an OK result coming back with the assist request code is handled
     * in onActivityResult.
     */
    @Override
    public void getAssistCode(String assistCode) {
        CommonWebViewActivity.startAssist(this, assistCode);
    }

    @Override
    public void onAssistError(int errorCode, String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resets the stored send time so the next code request goes out immediately, then passes the
     * session fields as a JSON string. Device trust opens its success screen without finishing
     * this one. Otherwise an ongoing renewal takes priority, then the current login pattern, and
     * this activity finishes even if no pattern matches. Any exception, such as a
     * NullPointerException from missing data, is printed and the screen stays open.
     */
    @Override
    public void onLoginSuccess(LoginResponse loginResponse) {
        AnalyseUtils.writeModeClick(this, "b_oa_5dc63zuu_mc", "c_oa_e82mgbkk", AnalyseUtils.buildCommonParam());
        Utils.logi(SmsCaptchaCodeActivity.this, "短信验证码登录成功");
        QuickPreferences.getInstance().setLong(SP_KEY_SEND_CAPTCHA_TIME, 0);
        mAuthCodeView.clearCode();
        Utils.hideKeyBoard(this);
        try {
            JSONObject dataObject = new JSONObject();
            dataObject.put("ssoid", loginResponse.getData().getSsoid());
            dataObject.put("tgc", loginResponse.getData().getTgc());
            dataObject.put("tgcCookieExpireTime", loginResponse.getData().getTgcCookieExpireTime());
            dataObject.put("tgcCookieName", loginResponse.getData().getTgcCookieName());
            dataObject.put("account", loginResponse.getData().getAccount());
            dataObject.put("firstLoginType", loginResponse.getData().getFirstLoginType());
            if(mFrom == FROM_DEVICE_TRUST){
                DeviceTrustSuccessActivity.start(this,dataObject.toString());
            }else {
                if (RenewalSsoidInstance.INSTANCE.getAuthorizating()) {
                    RenewalSsoActivity.startLogin(this, dataObject.toString());
                }  else  {
                    if(GlobalLoginPattern.LOGIN_ACCOUNT_AND_PASSWORD == GlobalLoginPattern.getCurrentLoginPattern()){
                        JTLoginActivity.startLogin(this, dataObject.toString());
                    }else if(GlobalLoginPattern.LOGIN_VERIFY_ACCOUNT_AND_PHONE == GlobalLoginPattern.getCurrentLoginPattern()) {
                        VerifyAccountAndPhoneActivity.startSmsLogin2(this,dataObject.toString());
                    }
                }
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the reason only if it is non-empty and always clears the code for a new attempt.
     */
    @Override
    public void onLoginFailed(String reason) {
        Utils.logi(SmsCaptchaCodeActivity.this, "短信验证码登录失败" + reason);
        if (!TextUtils.isEmpty(reason)) {
            Toast.makeText(SmsCaptchaCodeActivity.this, reason, Toast.LENGTH_SHORT).show();
        }
        mAuthCodeView.clearCode();
    }

    /**
     * The positive button clears the code and requests a new SMS; dismissing the dialog any other
     * way only clears the code.
     */
    @Override
    public void onCaptchaInvalid(String message) {
        Utils.logi(SmsCaptchaCodeActivity.this, "验证码过期" + message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.re_send_sms_captcha), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mAuthCodeView.clearCode();
                mPresenter.sendCaptcha(mCountryCode + "-" + mPhoneNumber, mAccount, Utils.getRiskRuleLoginContext(SmsCaptchaCodeActivity.this));
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mAuthCodeView.clearCode();
            }
        });
        builder.show();

    }

    /**
     * Resets the stored send time like a full login. The first-factor path is taken only when a
     * builder exists, enables it and at least one factor is present; it shows progress and hands
     * off to the controller. Otherwise AuthActivity is opened, and the casts there require both
     * lists to be ArrayList instances.
     */
    @Override
    public void needAuthLogin(List<String> authType, List<AuthFactor> authFactors) {
        Utils.logi(SmsCaptchaCodeActivity.this, "登录流程走完，但是需要二次认证");
        QuickPreferences.getInstance().setLong(SP_KEY_SEND_CAPTCHA_TIME, 0);
        mAuthCodeView.clearCode();

        if(SsoLoginAgent.INSTANCE.getBuilder() != null && SsoLoginAgent.INSTANCE.getBuilder().getUseFirstFactor() && authFactors != null && authFactors.size() > 0) {
            // 首次认证优化逻辑
            showProgress();
            mAuthFirstController.processAuthFactor(mCountryCode, mPhoneNumber, mAccount, authFactors);
        } else {
            AuthActivity.start(SmsCaptchaCodeActivity.this, mAccount, (ArrayList<String>) authType, mPhoneNumber, mCountryCode, (ArrayList<AuthFactor>) authFactors);
        }
    }
}
