/*
 * Collects an account and a phone number with its country code before an SMS code is sent. The
 * same screen serves five flows, chosen by the INTENT_KEY_TO extra: SMS login, forgotten password,
 * phone verification, forced password change and device trust. onCreate reads the extras in
 * initIntent, finds views in initView, wires listeners in bindEvent, and then lets handleTo
 * reshape the screen for the chosen flow. The get-code button passes the fields to
 * VerifyAccountAndPhonePresenter, which answers through the IVerifyAccountAndPhoneView callbacks
 * below. A finished login ends in processLoginSuccess, whether it comes back through
 * startSmsLogin2 or through the presenter. That method stores the ticket, sets a WebView cookie,
 * and then hands a JSON result to onSSOLoginSuccess or returns it to the caller.
 */
package com.meituan.ssologin.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.ssologin.HostFactory;
import com.meituan.ssologin.R;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.config.GlobalLoginPattern;
import com.meituan.ssologin.entity.AppInfo;
import com.meituan.ssologin.entity.LoginInfo;
import com.meituan.ssologin.entity.LoginResult;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.presenter.VerifyAccountAndPhonePresenter;
import com.meituan.ssologin.utils.AnalyseUtils;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.OnMultiClickListener;
import com.meituan.ssologin.utils.QuickPreferences;
import com.meituan.ssologin.utils.TokenManager;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.api.IVerifyAccountAndPhoneView;
import com.meituan.ssologin.view.fragment.ImgAuthCodeFragment;
import com.meituan.ssologin.view.widget.AgreementClickSpan;
import com.meituan.ssologin.view.widget.EntranceView;
import com.meituan.ssologin.view.widget.LoginEditText;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description <br />
 * 输入账号和手机号Activity
 * <p>
 */
public class VerifyAccountAndPhoneActivity extends BaseActivity implements IVerifyAccountAndPhoneView {


    /**
     * 去哪儿登录
     */
    public static final String INTENT_KEY_TO = "intent_key_to";
    /**
     * 来自哪个模块
     */
    public static final String INTENT_KEY_FROM = "intent_key_from";
    /**
     * 关于用户账号 的副标题
     */
    public static final String INTENT_KEY_FROM_TITLE = "intent_key_from_title";
    /**
     * 账号
     */
    public static final String INTENT_KEY_ACCOUNT = "intent_key_account";
    /**
     * When both this and INTENT_KEY_INTER_CODE are non-empty, bindEvent locks the phone field to
     * these values and enables the get-code button straight away.
     */
    public static final String INTENT_KEY_PHONE = "intent_key_phone";
    public static final String INTENT_KEY_INTER_CODE = "intent_key_inter_code";
    /**
     * 来自哪个模块的默认值
     */
    public static final int FROM_UI = 2;


    /**
     * Request code for CountryCodeActivity; onActivityResult matches it and copies the returned
     * "country_code" extra into the phone field.
     */
    public static final int COUNTRY_CODE_REQUEST_CODE = 10;

    /**
     * Target of two changes: handleTo re-links its constraints in the SMS-login and
     * forgot-password flows, and the keyboard listener translates it vertically.
     */
    private ConstraintLayout mRootLayout;
    /**
     * 去那个页面。1.找回密码
     */
    private int mTo;
    /**
     * 由哪个页面进入
     */
    private int mFrom;
    /**
     * Written into the account field in onCreate; the verification and device-trust flows also
     * show it in the read-only "认证帐号:" label.
     */
    private String mAccount;
    private String mPhone;
    private String mInterCode;
    /**
     * handleTo applies this after its switch, so when it is non-empty it replaces any title the
     * flow set.
     */
    private String mFromTitle;
    private TextView mTitleText;
    private LoginEditText mAccountEdit;
    private LoginEditText mPhoneEdit;
    private Button mGetCodeBtn;
    private TextView mBackBtn;
    private TextView mUnableAuthBtn;
    private TextView mFeedbackBtn;
    private TextView mAuthAccountText;
    private TextView mAccountAndPassLoginBtn1;
    /**
     * Created in onCreate before any listener can fire; onDestroy calls its unSubscriber.
     */
    private VerifyAccountAndPhonePresenter mPresenter;
    private DialogManager mDialogManager;


    /**
     * Global layout callbacks fire many times while the keyboard is open. This flag makes the
     * listener move the layout once when the keyboard appears and reset it once when it hides.
     */
    private boolean isMoved = false;

    private TextView agreementTv;
    private View agreenmentContainer;
    /**
     * An ImageView whose selected state serves as the agreement checkbox's checked flag.
     */
    private ImageView mCheckBox;
    /**
     * Set to true only in the SMS-login flow, and only when agreement data is configured; the
     * get-code click then refuses to proceed until mCheckBox is selected.
     */
    private boolean needCheckAgreement;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_account_and_phone);
        // The presenter and dialog manager are built before checkLoginSuccess, because a login
        // result in the launch intent goes through processLoginSuccess, which can call into both.
        mPresenter = new VerifyAccountAndPhonePresenter(this);
        mDialogManager = new DialogManager(this);
        // Runs on the launch intent before the rest of setup. If processLoginSuccess calls finish
        // here, onCreate still carries on with the remaining steps.
        checkLoginSuccess(getIntent());
        initIntent(getIntent());
        initView();
        bindEvent();
        // The account is filled in before handleTo, because the forced-password flow picks its
        // focus field by checking whether this text is empty.
        mAccountEdit.setText(mAccount);
        handleTo();
    }

    @Override
    protected void onResume() {
        // Automatic page views are turned off for this page key, so the block below reports them
        // by hand. Only the SMS-login and forgot-password flows send a page id.
        Statistics.disableAutoPV(AppUtil.generatePageInfoKey(this));
        super.onResume();
        if (mTo == SmsCaptchaCodeActivity.FROM_SMS_LOGIN) {
            AnalyseUtils.writePageView(this, "c_oa_e82mgbkk", AnalyseUtils.buildCommonParam());
        } else if (SmsCaptchaCodeActivity.FROM_FORGET_PASSWORD == mTo) {
            AnalyseUtils.writePageView(this, "c_oa_2bhop9hs", AnalyseUtils.buildCommonParam());
        }
    }

    @Override
    protected void onPause() {
        // Mirrors onResume: automatic page-disappear reporting is off, and only the same two flows
        // report one.
        Statistics.disableAutoPD(AppUtil.generatePageInfoKey(this));
        super.onPause();
        if (mTo == SmsCaptchaCodeActivity.FROM_SMS_LOGIN) {
            AnalyseUtils.writePageDisappear(this, "c_oa_e82mgbkk", AnalyseUtils.buildCommonParam());
        } else if (SmsCaptchaCodeActivity.FROM_FORGET_PASSWORD == mTo) {
            AnalyseUtils.writePageDisappear(this, "c_oa_2bhop9hs", AnalyseUtils.buildCommonParam());
        }
    }

    private void initIntent(Intent intent) {
        // Defaults to 0 when the extra is missing; handleTo, onResume and the channel callbacks
        // all branch on this value.
        mTo = intent.getIntExtra(INTENT_KEY_TO, 0);
        // Defaults to FROM_UI (2) when the caller gave no source.
        mFrom = intent.getIntExtra(INTENT_KEY_FROM, FROM_UI);
        mAccount = intent.getStringExtra(INTENT_KEY_ACCOUNT);
        mFromTitle = intent.getStringExtra(INTENT_KEY_FROM_TITLE);
        mPhone = intent.getStringExtra(INTENT_KEY_PHONE);
        mInterCode = intent.getStringExtra(INTENT_KEY_INTER_CODE);

    }

    private void initView() {
        mRootLayout = (ConstraintLayout) findViewById(R.id.mRootLayout);
        mTitleText = (TextView) findViewById(R.id.mTitleText);
        mAccountEdit = (LoginEditText) findViewById(R.id.mAccountEdit);
        mPhoneEdit = (LoginEditText) findViewById(R.id.mPhoneEdit);
        mGetCodeBtn = (Button) findViewById(R.id.mGetCodeBtn);
        mBackBtn = (TextView) findViewById(R.id.mBackBtn);
        mUnableAuthBtn = (TextView) findViewById(R.id.mUnableAuthBtn);
        mFeedbackBtn = (TextView) findViewById(R.id.mFeedbackBtn);
        // When SsoLoginAgent has no builder, the feedback and back-button settings are skipped and
        // the layout defaults stay.
        if (SsoLoginAgent.INSTANCE.getBuilder() != null) {
            if (!SsoLoginAgent.INSTANCE.getBuilder().getShowFeedback()) {
                mFeedbackBtn.setVisibility(View.GONE);
            }
            //返回按钮：模式2下按配置展示，模式1下总是展示
            if ((GlobalLoginPattern.LOGIN_VERIFY_ACCOUNT_AND_PHONE == GlobalLoginPattern.getCurrentLoginPattern()
                    && SsoLoginAgent.INSTANCE.getBuilder().getNeedBackBtn())
                    || GlobalLoginPattern.getCurrentLoginPattern() == GlobalLoginPattern.LOGIN_ACCOUNT_AND_PASSWORD) {
                mBackBtn.setVisibility(View.VISIBLE);
            } else {
                mBackBtn.setVisibility(View.GONE);
            }
        }
        mAuthAccountText = (TextView) findViewById(R.id.mAuthAccountText);

        agreementTv = findViewById(R.id.agreement_tv);
        agreenmentContainer = findViewById(R.id.agreenment_container);
        View agreenmentWrap = findViewById(R.id.agreement_wrap);
        mCheckBox = findViewById(R.id.agreement_rb);
        // The tap target is the whole wrapper row, not just the box, so tapping the agreement text
        // area also flips the selected state.
        agreenmentWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBox.setSelected(!mCheckBox.isSelected());
            }
        });
        mAccountAndPassLoginBtn1 = findViewById(R.id.mAccountAndPassLoginBtn1);
        mAccountAndPassLoginBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account typed so far is carried over to the password login screen; this
                // activity is not finished.
                final String account = mAccountEdit.getText().toString();
                JTLoginActivity.startLogin(VerifyAccountAndPhoneActivity.this, 1, account,"",100);
            }
        });
    }

    private void handleTo() {
        switch (mTo) {
            case SmsCaptchaCodeActivity.FROM_SMS_LOGIN:
                // In the standalone account-and-password pattern, the link to password login is
                // made INVISIBLE, which keeps its layout space while hiding it.
                if (GlobalLoginPattern.LOGIN_ACCOUNT_AND_PASSWORD == GlobalLoginPattern.getCurrentLoginPattern()) {
                    //独立登录的样式
                    mTitleText.setText(R.string.sms_auth_code_login);
                    mAccountAndPassLoginBtn1.setVisibility(View.INVISIBLE);
                } else if (GlobalLoginPattern.LOGIN_VERIFY_ACCOUNT_AND_PHONE == GlobalLoginPattern.getCurrentLoginPattern()) {
                    //3方登录或者是方便登录
                    if (SsoLoginAgent.INSTANCE.getBuilder() != null) {
                        if (!SsoLoginAgent.INSTANCE.getBuilder().getShowMTLogo()) {
                            mTitleText.setCompoundDrawables(null,null,null,null);
                        }else {
                            final Drawable logo = getResources().getDrawable(R.drawable.ic_logo);
                            // setCompoundDrawables draws nothing unless the drawable has bounds,
                            // so the logo is sized to its minimum width and height first.
                            logo.setBounds(0,0,logo.getMinimumWidth(),logo.getMinimumHeight());

                            mTitleText.setCompoundDrawables(logo, null, null, null);
                        }
                        mTitleText.setText(SsoLoginAgent.INSTANCE.getBuilder().getTitle());
                        mTitleText.setTextColor(Color.parseColor("#222222"));
                        mTitleText.setTypeface(Typeface.DEFAULT_BOLD);
                    }

                    mAccountAndPassLoginBtn1.setVisibility(View.VISIBLE);
                }
                // With both phone and country code supplied, bindEvent locks the phone field, so
                // focus goes to the title rather than the phone field.
                if (TextUtils.isEmpty(mPhone) || TextUtils.isEmpty(mInterCode)) {
                    mPhoneEdit.obtainFocus();
                } else {
                    mTitleText.requestFocus();
                }
                // When the account field gains focus and the phone and country code are already
                // filled, the presenter is asked for channel info for that phone. The answer
                // arrives in onAccountChannelSuccess, which may fill in the account.
                mAccountEdit.addFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && !TextUtils.isEmpty(mPhoneEdit.getCountryCode()) && !TextUtils.isEmpty(mPhoneEdit.getText())) {
                            mPresenter.getChannelInfo(mPhoneEdit.getCountryCode(), mPhoneEdit.getText(), Utils.getRiskRuleLoginContext(VerifyAccountAndPhoneActivity.this));
                        }
                    }
                });
                // Reorders the form: the phone field moves under the account label, the account
                // field moves under the phone field, and the get-code container moves under the
                // account field.
                ConstraintSet constraintSet = new ConstraintSet();
                //重新给控件设置约束
                constraintSet.clone(mRootLayout);
                constraintSet.connect(R.id.mPhoneEdit, ConstraintSet.TOP, R.id.mAuthAccountText, ConstraintSet.BOTTOM);
                constraintSet.connect(R.id.mAccountEdit, ConstraintSet.TOP, R.id.mPhoneEdit, ConstraintSet.BOTTOM);
                constraintSet.connect(R.id.get_code_container, ConstraintSet.TOP, R.id.mAccountEdit, ConstraintSet.BOTTOM);
                constraintSet.applyTo(mRootLayout);

                //处理app协议解析
                final Map<String, String> agreementData = SsoLoginAgent.INSTANCE.getBuilder() == null ? null : SsoLoginAgent.INSTANCE.getBuilder().getAgreementData();
                // Builds one clickable sentence from the builder's name-to-link map. For example,
                // entries A→u1 and B→u2 give "我已阅读并同意 A、B", where tapping A opens u1 and tapping B
                // opens u2 in CommonWebViewActivity.
                if (agreementData != null && agreementData.size() > 0) {
                    SpannableStringBuilder agreementBuilder = new SpannableStringBuilder();
                    int i = 0;
                    for (Map.Entry<String, String> entry : agreementData.entrySet()) {
                        i++;
                        final String protocolName = entry.getKey();
                        final String protocolLinkName = entry.getValue();
                        if (!TextUtils.isEmpty(protocolName) && !TextUtils.isEmpty(protocolLinkName)) {
                            // i counts every map entry, including skipped ones. The prefix is
                            // therefore tied to the first entry, and the separator is left out
                            // only after the last entry.
                            if (i == 1) {
                                agreementBuilder.append("我已阅读并同意 ");
                            }
                            int start = agreementBuilder.length();
                            agreementBuilder.append(protocolName);
                            if (i != agreementData.size()) {
                                agreementBuilder.append("、");
                            }
                            // The span runs from the name's start to the current end, so it covers
                            // the separator as well. Each anonymous span holds its own final
                            // protocolLinkName.
                            agreementBuilder.setSpan(new AgreementClickSpan(this, Color.parseColor("#0A70F5"), false) {
                                @Override
                                public void onClick(View widget) {
                                    CommonWebViewActivity.startWebview(VerifyAccountAndPhoneActivity.this, protocolLinkName);
                                }
                            }, start, agreementBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                    // Turns the agreement row on. The get-code button gets a 15dp top margin,
                    // LinkMovementMethod makes the spans respond to taps, and a white highlight
                    // colour hides the tap highlight.
                    if (agreementData.toString().length() > 0) {
                        needCheckAgreement = true;
                        // The cast assumes the get-code button sits inside a RelativeLayout; any
                        // other parent would throw ClassCastException here.
                        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mGetCodeBtn.getLayoutParams();
                        layoutParams.topMargin = (int) Utils.dp2px(this, 15);
                        mGetCodeBtn.setLayoutParams(layoutParams);
                        agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
                        agreementTv.setText(agreementBuilder);
                        agreementTv.setHighlightColor(Color.parseColor("#ffffff"));
                        agreenmentContainer.setVisibility(View.VISIBLE);
                    }
                }

                //处理第三方入口
                final String entranceTextColor = SsoLoginAgent.INSTANCE.getBuilder() == null ? null : SsoLoginAgent.INSTANCE.getBuilder().getEntranceTextColor();
                final Map<String, OnMultiClickListener> customEntrance = SsoLoginAgent.INSTANCE.getBuilder() == null ? null : SsoLoginAgent.INSTANCE.getBuilder().getCustomEntrance();
                // Builder-supplied extra login entries are shown in one EntranceView, added at
                // wrap size and aligned to the bottom of entrance_relative_layout1. Its text
                // colour may be null when the builder is absent.
                if (customEntrance != null && customEntrance.size() > 0) {
                    RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.entrance_relative_layout1);
                    EntranceView entranceView = new EntranceView(VerifyAccountAndPhoneActivity.this, customEntrance, entranceTextColor);
                    RelativeLayout.LayoutParams entranceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    entranceParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    relativeLayout.addView(entranceView, entranceParams);
                }
                break;
            case SmsCaptchaCodeActivity.FROM_FORGET_PASSWORD:
                //忘记密码
                mTitleText.setText(R.string.forget_password);
                // Uses the same focus rule, channel-info listener and reordering as SMS login, but
                // has no agreement row and no custom entrances.
                if (TextUtils.isEmpty(mPhone) || TextUtils.isEmpty(mInterCode)) {
                    mPhoneEdit.obtainFocus();
                } else {
                    mTitleText.requestFocus();
                }
                mAccountEdit.addFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && !TextUtils.isEmpty(mPhoneEdit.getCountryCode()) && !TextUtils.isEmpty(mPhoneEdit.getText())) {
                            mPresenter.getChannelInfo(mPhoneEdit.getCountryCode(), mPhoneEdit.getText(), Utils.getRiskRuleLoginContext(VerifyAccountAndPhoneActivity.this));
                        }
                    }
                });
                ConstraintSet constraintSet2 = new ConstraintSet();
                //重新给控件设置约束
                constraintSet2.clone(mRootLayout);
                constraintSet2.connect(R.id.mPhoneEdit, ConstraintSet.TOP, R.id.mAuthAccountText, ConstraintSet.BOTTOM);
                constraintSet2.connect(R.id.mAccountEdit, ConstraintSet.TOP, R.id.mPhoneEdit, ConstraintSet.BOTTOM);
                constraintSet2.connect(R.id.get_code_container, ConstraintSet.TOP, R.id.mAccountEdit, ConstraintSet.BOTTOM);
                constraintSet2.applyTo(mRootLayout);
                break;
            case SmsCaptchaCodeActivity.FROM_VERIFY_PAGE:
                //认证手机号
                mTitleText.setText(R.string.phone_sms_verify);
                // The account cannot be edited in this flow. It is shown in a label, the "unable
                // to verify" option appears, and the feedback button is hidden.
                mAccountEdit.setVisibility(View.GONE);
                mAuthAccountText.setText("认证帐号:" + mAccount);
                mAuthAccountText.setVisibility(View.VISIBLE);
                mUnableAuthBtn.setVisibility(View.VISIBLE);
                mFeedbackBtn.setVisibility(View.GONE);
                break;
            case SmsCaptchaCodeActivity.FROM_FORCE_MODIFY_PASSWORD:
                //强制修改密码
                mTitleText.setText(R.string.sso_modify_password);
                // The account was already set in onCreate, so focus starts on the account field
                // only if no account was passed in; otherwise it goes to the phone field.
                if (TextUtils.isEmpty(mAccountEdit.getText())) {
                    mAccountEdit.obtainFocus();
                } else {
                    mPhoneEdit.obtainFocus();
                }
                break;
            case SmsCaptchaCodeActivity.FROM_DEVICE_TRUST:
                //设备信任
                mTitleText.setText(R.string.phone_device_trust_verify);
                // Same layout as the phone-verification flow, with a device-trust title instead.
                mAccountEdit.setVisibility(View.GONE);
                mAuthAccountText.setText("认证帐号:" + mAccount);
                mAuthAccountText.setVisibility(View.VISIBLE);
                mUnableAuthBtn.setVisibility(View.VISIBLE);
                mFeedbackBtn.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Comes after the switch, so a non-empty caller title always wins over the flow's default
        // title.
        if (!TextUtils.isEmpty(mFromTitle)) {
            mTitleText.setText(mFromTitle);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void bindEvent() {
        if (!TextUtils.isEmpty(mPhone) && !TextUtils.isEmpty(mInterCode)) {
            // Both values came from the caller, so the phone field is read-only and no
            // country-code picker listener is attached.
            mPhoneEdit.editEnable(false);
            mPhoneEdit.setText(mPhone);
            mPhoneEdit.setCountryCode(mInterCode);
            // Enabled directly because the text watchers below only re-evaluate when a field's
            // text changes.
            mGetCodeBtn.setEnabled(true);
        } else {
            mPhoneEdit.setOnCountryCodeClickListener(new LoginEditText.OnCountryCodeClickListener() {
                @Override
                public void onCountryCodeClick() {
                    // The picked code comes back through onActivityResult under
                    // COUNTRY_CODE_REQUEST_CODE.
                    Intent intent = new Intent(VerifyAccountAndPhoneActivity.this, CountryCodeActivity.class);
                    startActivityForResult(intent, COUNTRY_CODE_REQUEST_CODE);
                }
            });
        }
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mAccountEdit.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both watchers use the same rule: the button is enabled only while both fields
                // are non-empty. Typing "a" into the account while the phone is empty leaves it
                // disabled; adding any phone digit enables it.
                if (!TextUtils.isEmpty(mPhoneEdit.getText()) && !TextUtils.isEmpty(mAccountEdit.getText())) {
                    mGetCodeBtn.setEnabled(true);
                } else {
                    mGetCodeBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPhoneEdit.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(mPhoneEdit.getText()) && !TextUtils.isEmpty(mAccountEdit.getText())) {
                    mGetCodeBtn.setEnabled(true);
                } else {
                    mGetCodeBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the agreement-enabled SMS-login flow, the click stops with a toast until the
                // checkbox image is selected.
                if (needCheckAgreement && !mCheckBox.isSelected()) {
                    Toast.makeText(VerifyAccountAndPhoneActivity.this, "请勾选同意后再进行登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The click event always uses the SMS-login page id, whichever flow is showing.
                AnalyseUtils.writeModeClick(VerifyAccountAndPhoneActivity.this, "b_oa_ndvvzak7_mc", "c_oa_e82mgbkk", null);
                // Sends account, country code, phone and risk context to the presenter. The
                // outcome comes back through this class's view callbacks, such as
                // checkedPhoneAndMisSuccess or needImgCaptcha.
                mPresenter.checkWithChannelInfo(mAccountEdit.getText(), mPhoneEdit.getCountryCode(), mPhoneEdit.getText(), Utils.getRiskRuleLoginContext(VerifyAccountAndPhoneActivity.this));

            }
        });
        mUnableAuthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedBack();
            }
        });
        mFeedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.feedBack(VerifyAccountAndPhoneActivity.this, mDialogManager);
            }
        });

        //键盘弹起时上移布局，避免遮挡获取验证码按钮
        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                mRootLayout.getWindowVisibleDisplayFrame(r);
                int perHeight = mRootLayout.getRootView().getHeight();
                int mh = perHeight / 3;
                // Target line is the button's bottom plus a 16dp margin. The button's bottom is
                // measured inside its own parent.
                int bottom = (int) (mGetCodeBtn.getBottom() + Utils.dp2px(16, getResources().getDisplayMetrics()));

                if (perHeight - r.bottom > mh) {
                    //键盘弹起
                    if (!isMoved) {
                        int dis = 0;
                        // Moves only if the visible frame ends above the target, and then by the
                        // gap plus another 16dp. With a target of 1348, a visible bottom of 1100
                        // and 16dp of 48px, dis is -(248+48) = -296.
                        if (r.bottom < bottom) {
                            dis = (int) (-(bottom - r.bottom + Utils.dp2px(16, getResources().getDisplayMetrics())));
                        }
                        // Set even when dis is 0, so no further move is tried until the keyboard
                        // closes and the flag resets.
                        isMoved = true;
                        move2up(dis);
                    }
                } else {
                    //键盘消失
                    if (isMoved) {
                        isMoved = false;
                        resetMove();
                    }
                }
            }
        });
    }

    private void resetMove() {
        // Animates the root back to no offset over 200ms, undoing any earlier move2up.
        mRootLayout.animate().translationY(0).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
    }

    private void move2up(int dis) {
        // A zero distance means the button is already visible above the keyboard, so no animation
        // starts.
        if (dis == 0) {
            return;
        }
        mRootLayout.animate().translationY(dis).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
    }


    /**
     * Bottom sheet with two choices: position 0 sends mail and position 1 places a call. The
     * dialog is dismissed before either action runs.
     */
    private void feedBack() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.send_mail_to_6000));
        list.add(getString(R.string.tel_to_6000));
        mDialogManager.showBottomSheetDialog(list, new DialogManager.OnDialogItemClickListener() {
            @Override
            public void onItemClick(int position) {
                mDialogManager.dismiss();
                if (position == 0) {
                    Utils.sendMail(VerifyAccountAndPhoneActivity.this);
                } else if (position == 1) {
                    Utils.tel(VerifyAccountAndPhoneActivity.this);
                }

            }
        });
    }


    /**
     * 强制修改密码入口
     */
    public static void startForceModifyPassword(Activity from, String account, int fromActivity) {
        // Opens the forced-password-change flow with the account prefilled. No phone is passed, so
        // the phone field stays editable.
        Intent intent = new Intent(from, VerifyAccountAndPhoneActivity.class);
        intent.putExtra(INTENT_KEY_ACCOUNT, account);
        intent.putExtra(INTENT_KEY_FROM, fromActivity);
        intent.putExtra(INTENT_KEY_TO, SmsCaptchaCodeActivity.FROM_FORCE_MODIFY_PASSWORD);
        from.startActivity(intent);
    }

    /**
     * 忘记密码入口
     */
    public static void startForgetPassword(Activity from, String account, int fromActivity) {
        // Opens the forgot-password flow with the account prefilled and the caller's id stored
        // under INTENT_KEY_FROM.
        Intent intent = new Intent(from, VerifyAccountAndPhoneActivity.class);
        intent.putExtra(INTENT_KEY_ACCOUNT, account);
        intent.putExtra(INTENT_KEY_FROM, fromActivity);
        intent.putExtra(INTENT_KEY_TO, SmsCaptchaCodeActivity.FROM_FORGET_PASSWORD);
        from.startActivity(intent);
    }

    /**
     * 短信登录
     */
    public static void startSmsLogin(Activity from, String account) {
        // Opens the SMS-login flow. No INTENT_KEY_FROM is set, so mFrom falls back to FROM_UI.
        Intent intent = new Intent(from, VerifyAccountAndPhoneActivity.class);
        intent.putExtra(INTENT_KEY_ACCOUNT, account);
        intent.putExtra(INTENT_KEY_TO, SmsCaptchaCodeActivity.FROM_SMS_LOGIN);
        from.startActivity(intent);
    }

    /**
     * Value of INTENT_KEY_BACK_FROM that tells checkLoginSuccess the intent carries a login result
     * JSON under "login_result".
     */
    public static final String BACK_FROM_OTHER_LOGIN_SUCCESS = "other_login_success";
    public static final String INTENT_KEY_BACK_FROM = "intent_key_back_from";
    /**
     * Preference key under which processLoginSuccess stores the ticket cookie's name.
     */
    public static final String KEY_TGC_COOKIE = "key_tgc_cookie";

    /**
     * 短信登录 处理其他登录页的返回结果
     */
    public static void startSmsLogin2(Activity from, String loginResult) {
        Intent intent = new Intent(from, VerifyAccountAndPhoneActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance in the task has the activities above
        // it cleared and receives this intent in onNewIntent instead of being recreated. With no
        // existing instance, onCreate handles the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(INTENT_KEY_BACK_FROM, BACK_FROM_OTHER_LOGIN_SUCCESS);
        intent.putExtra("login_result", loginResult);
        from.startActivity(intent);
    }

    /**
     * 短信登录 处理其他登录页的返回结果
     */
    public static void startSmsLogin2(Activity from, String loginResult, int requestCode) {
        Intent intent = new Intent(from, VerifyAccountAndPhoneActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(INTENT_KEY_BACK_FROM, BACK_FROM_OTHER_LOGIN_SUCCESS);
        intent.putExtra("login_result", loginResult);
        // A positive request code starts the activity for a result; zero or a negative value uses
        // a plain start.
        if (requestCode > 0) {
            from.startActivityForResult(intent, requestCode);
        } else {
            from.startActivity(intent);
        }
    }


    /**
     * 手机验证入口
     */
    public static void startSmsVerify(Activity from, String account, int fromActivity, String phone, String interCode, String title) {
        // Phone and country code are passed in, so bindEvent locks the phone field in this flow.
        Intent intent = new Intent(from, VerifyAccountAndPhoneActivity.class);
        intent.putExtra(INTENT_KEY_ACCOUNT, account);
        intent.putExtra(INTENT_KEY_PHONE, phone);
        intent.putExtra(INTENT_KEY_INTER_CODE, interCode);
        intent.putExtra(INTENT_KEY_FROM, fromActivity);
        intent.putExtra(INTENT_KEY_FROM_TITLE, title);
        intent.putExtra(INTENT_KEY_TO, SmsCaptchaCodeActivity.FROM_VERIFY_PAGE);
        from.startActivity(intent);
    }

    /**
     * 设备信任入口
     */
    public static void startDeviceTrust(Activity from, String account, int fromActivity, String phone, String interCode, String title) {
        // Same extras as startSmsVerify, except the flow is set to device trust.
        Intent intent = new Intent(from, VerifyAccountAndPhoneActivity.class);
        intent.putExtra(INTENT_KEY_ACCOUNT, account);
        intent.putExtra(INTENT_KEY_PHONE, phone);
        intent.putExtra(INTENT_KEY_INTER_CODE, interCode);
        intent.putExtra(INTENT_KEY_FROM, fromActivity);
        intent.putExtra(INTENT_KEY_FROM_TITLE, title);
        intent.putExtra(INTENT_KEY_TO, SmsCaptchaCodeActivity.FROM_DEVICE_TRUST);
        from.startActivity(intent);
    }

    @Override
    public void showProgress() {
        mDialogManager.showProgressDialog("请稍候");
    }

    @Override
    public void hideProgress() {
        mDialogManager.dismissProgress();
    }

    @Override
    public void needDegraded() {
        // The presenter reports that this flow is unavailable; a toast is shown and control moves
        // to JTLoginActivity's degraded login.
        Toast.makeText(this, R.string.degraded_info, Toast.LENGTH_SHORT).show();
        JTLoginActivity.startLoginForDegraded(this);
    }

    @Override
    public void checkedPhoneAndMisSuccess() {
        Utils.logi(this, "检查手机号和mis是否匹配成功");
        // The code screen gets the phone, country code, account and mTo, passed on as its
        // INTENT_KEY_FROM so it knows which flow to continue. This activity stays in the back
        // stack.
        Intent intent = new Intent(this, SmsCaptchaCodeActivity.class);
        intent.putExtra(SmsCaptchaCodeActivity.INTENT_KEY_PHONE_NUMBER, mPhoneEdit.getText());
        intent.putExtra(SmsCaptchaCodeActivity.INTENT_KEY_COUNTRY_CODE, mPhoneEdit.getCountryCode());
        intent.putExtra(SmsCaptchaCodeActivity.INTENT_KEY_ACCOUNT, mAccountEdit.getText());
        intent.putExtra(SmsCaptchaCodeActivity.INTENT_KEY_FROM, mTo);
        startActivity(intent);
    }

    @Override
    public void checkedPhoneAndMisFailed(String msg) {
        Utils.logi(this, "checkedPhoneAndMisFailed 检查手机号和mis是否匹配失败" + msg);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void needImgCaptcha() {
        Utils.logi(this, "检查手机号和mis是否匹配 需要图形验证码");
        ImgAuthCodeFragment fragment = ImgAuthCodeFragment.newInstance(mAccountEdit.getText());
        fragment.setOnCustomDialogListener(new DialogManager.OnCustomDialogListener() {
            @Override
            public void onConfirm() {
                // After the captcha is confirmed, the check is retried with country code and phone
                // joined by a dash. For example, "86" and "13800000000" become "86-13800000000".
                mPresenter.checkedPhoneAndMis(mPhoneEdit.getCountryCode() + "-" + mPhoneEdit.getText(), mAccountEdit.getText(), Utils.getRiskRuleLoginContext(VerifyAccountAndPhoneActivity.this), null);
            }

            @Override
            public void onCancel() {

            }
        });
        // commitAllowingStateLoss lets the dialog fragment be added even after the activity has
        // saved its state, at the cost of that transaction not being kept in the saved state.
        getFragmentManager().beginTransaction().add(fragment, "ImgAuthCodeFragment").commitAllowingStateLoss();

    }

    @Override
    public void onWarning(@NonNull String msg) {
        Utils.logi(this, "检查手机号和mis是否匹配 错误次数过多，得到一个警告" + msg);
        SpannableString ss = new SpannableString(msg); //展示的提示内容
        // The whole message, from 0 to its length, is coloured with color_333333 before it is
        // shown in a one-button alert.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), 0, msg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE); //设置提示颜色
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(ss);
        builder.setPositiveButton(getString(R.string.sso_know), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed and the presenter's unSubscriber is called as the activity is
        // destroyed.
        mDialogManager.dismiss();
        mPresenter.unSubscriber();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == COUNTRY_CODE_REQUEST_CODE) {
            // Only a RESULT_OK with data replaces the country code; cancelling the picker keeps
            // the previous code.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String countryCode = data.getStringExtra("country_code");
                mPhoneEdit.setCountryCode(countryCode);
            }
        } else if (requestCode == CommonWebViewActivity.PASSPORT_LOGIN_REQUESET_CODE && data != null) {
            if (resultCode == RESULT_OK) {
                final String token = data.getStringExtra("token");
                if (!TextUtils.isEmpty(token)) {
                    mPresenter.thirdTokenLogin(token, Utils.getRiskRuleLoginContext(this));
                }
            }
        }
    }

    @Override
    public boolean onAccountChannelSuccess(String ssoLoginChannel, String url, String ssoLoginChannelInfo, String account) {
        // For mTo equal to 1, a returned account is written into the account field, and the method
        // returns true whether or not an account came back.
        if (1 == mTo) {//渠道判断
            if (!TextUtils.isEmpty(account)) {
                mAccountEdit.setText(account);
                return true;
            } else {
                return true;
            }
        } else {
            //如果是非sso认证的第三方，就出现一个webview
            if (!"sso".equals(ssoLoginChannel) && !TextUtils.isEmpty(url)) {
                Utils.hideKeyBoard(this);
                CommonWebViewActivity.startPassportLogin(this, url);
                return false;
            } else if (!TextUtils.isEmpty(account)) {
                mAccountEdit.setText(account);
                return true;
            }
            return true;
        }
    }

    @Override
    public boolean onThirdAccountForgetPass(String mis) {
        // Acts only when mTo is 1: it shows a forgot-password dialog, puts the returned mis into
        // the account field and returns true. Every other flow returns false with no UI change.
        if (1 == mTo) {
            mDialogManager.showForgetPassDialog(getString(R.string.sso_forget_password_account_message), new DialogManager.OnCustomDialogListener() {
                @Override
                public void onConfirm() {
                    final HostFactory.Hosts hosts = HostFactory.getHosts();
                    String winFindPsw = null;
                    // Dev, test and pre-production hosts get the test password-retrieval page; any
                    // other host gets the production page.
                    if (hosts instanceof HostFactory.DevHosts || hosts instanceof HostFactory.TestHosts || hosts instanceof HostFactory.PpeHosts) {
                        winFindPsw = "http://account.test.example/nxPwdFind?redirect_url=http%3A%2F%2Faccount.test.example%2FnxLogin%3Fredirect_url%3Dhttp%253A%252F%252Fim.test.example";
                    } else {
                        winFindPsw = "https://account.example/home/nxPwdFind?redirect_url=https%3A%2F%2Faccount.example%2Fhome%2FnxLogin%3Fredirect_url%3Dhttps%253A%252F%252Faccount.example";
                    }
                    CommonWebViewActivity.startWebview(VerifyAccountAndPhoneActivity.this, winFindPsw);
                }

                @Override
                public void onCancel() {

                }
            }, getString(R.string.sso_cancel), getString(R.string.sso_next_step));
            mAccountEdit.setText(mis);
            return true;
        }
        return false;
    }

    @Override
    public void onLoginSuccess(@NotNull final LoginResponse result) {
        // In the account-and-password pattern, the login fields are packed into a JSON string for
        // JTLoginActivity and this screen finishes. Any failure while building the JSON is caught,
        // and the screen then stays open.
        if (GlobalLoginPattern.LOGIN_ACCOUNT_AND_PASSWORD == GlobalLoginPattern.getCurrentLoginPattern()) {
            Utils.logi(this, "三方passport登录成功");
            try {
                final JSONObject loginData = new JSONObject();
                loginData.put("ssoid", result.getData().getSsoid());
                loginData.put("tgc", result.getData().getTgc());
                loginData.put("tgcCookieExpireTime", result.getData().getTgcCookieExpireTime());
                loginData.put("tgcCookieName", result.getData().getTgcCookieName());
                loginData.put("account", result.getData().getAccount());
                loginData.put("firstLoginType", result.getData().getFirstLoginType());
                JTLoginActivity.startLogin(this, loginData.toString());
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (GlobalLoginPattern.LOGIN_VERIFY_ACCOUNT_AND_PHONE == GlobalLoginPattern.getCurrentLoginPattern()) {
            // In the verify-account-and-phone pattern, a missing result or missing data is
            // ignored; otherwise the fields go straight to processLoginSuccess.
            if (result == null || result.getData() == null) {
                return;
            }
            processLoginSuccess(result.getData().getSsoid(), result.getData().getTgc(), result.getData().getTgcCookieExpireTime(),
                    result.getData().getTgcCookieName(), result.getData().getAccount(), result.getData().getFirstLoginType());
        }
    }


    @Override
    public void onAccountLocked(@NonNull String msg) {
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is checked directly without setIntent, so getIntent still returns the
        // launch intent afterwards.
        super.onNewIntent(intent);
        checkLoginSuccess(intent);
    }

    private void checkLoginSuccess(Intent intent) {
        if (intent != null) {
            String backFrom = intent.getStringExtra(INTENT_KEY_BACK_FROM);
            if (TextUtils.isEmpty(backFrom)) {
                return;
            }
            // ssoid, tgc and firstLoginType are read with optString, which gives "" when absent,
            // and the expiry with optInt, which gives 0. tgcCookieName and account use getString,
            // so a missing one throws JSONException and processLoginSuccess is skipped.
            if (BACK_FROM_OTHER_LOGIN_SUCCESS.equals(backFrom)) {
                final String loginResultJson = intent.getStringExtra("login_result");
                Utils.logi(this, "走了new intent中的 登录成功");
                if (TextUtils.isEmpty(loginResultJson)) {
                    return;
                }
                JSONObject loginResult = null;
                try {
                    loginResult = new JSONObject(loginResultJson);
                    processLoginSuccess(loginResult.optString("ssoid")
                            , loginResult.optString("tgc")
                            , loginResult.optInt("tgcCookieExpireTime")
                            , loginResult.getString("tgcCookieName")
                            , loginResult.getString("account")
                            , loginResult.optString("firstLoginType"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //最后一次登录成功的账号
    private String mLoginSuccessAccount;

    /**
     * Stores the ticket in the LoginInfo singleton. An encrypted copy goes into preferences under
     * "key_tgc", but only when encryption returns a non-empty string. The cookie name is stored
     * regardless.
     */
    private void processLoginSuccess(String ssoId, String tgc, int tgcCookieExpireTime, String tgcCookieName, String lastLoginAccount, String firstLoginType) {
        Utils.logi(this, "VerifyAccountAndPhoneActivity   processLoginSuccess 走了processLoginSuccess");
        this.mLoginSuccessAccount = lastLoginAccount;
        final LoginInfo loginInfo = LoginInfo.getInstance();
        loginInfo.setTgc(tgc);

        //存储tgc
        final TokenManager tokenManager = new TokenManager();
        final String encryptedTgc = tokenManager.encrypt(tgc);
        if (!TextUtils.isEmpty(encryptedTgc)) {
            QuickPreferences.getInstance().setString("key_tgc", encryptedTgc);
        }
        //写入tgc相关cookie名字
        QuickPreferences.getInstance().setString(KEY_TGC_COOKIE, tgcCookieName);
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Builds "name=value;Expires=number" with both parts URL-encoded. For example, name T,
            // ticket "a b" and expiry 3600 give "T=a+b;Expires=3600" on the cookie host.
            cookieManager.setCookie(HostFactory.hosts.getCookieHost(),
                    tgcCookieName + "=" + URLEncoder.encode(tgc, "UTF-8") +
                            ";Expires=" + URLEncoder.encode(tgcCookieExpireTime + "", "UTF-8"));
            // flush exists from API 21 and writes cookies to storage at once; earlier versions
            // skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            Intent intent = new Intent();
            // The account becomes "" when null, and an empty firstLoginType becomes null. Gson
            // leaves null fields out of the JSON by default.
            String loginResult = new Gson().toJson(
                    new LoginResult(ssoId, HostFactory.hosts.getLoginClientId(), mLoginSuccessAccount == null ? "" : mLoginSuccessAccount, TextUtils.isEmpty(firstLoginType) ? null : firstLoginType));
            // When the host app uses the Dx client id, the result goes to onSSOLoginSuccess and
            // the activity stays open. Otherwise it is returned as RESULT_OK under "login_result"
            // and the activity finishes. Both paths apply the fade transition.
            if (isDxLogin()) {
                onSSOLoginSuccess(loginResult);
            } else {
                intent.putExtra("login_result" , loginResult);
                setResult(RESULT_OK, intent);
                finish();
            }
            overridePendingTransition(R.anim.open_alpha, R.anim.close_alpha);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isDxLogin() {
        // True only when a builder exists and its client id equals AppInfo's Dx client id.
        return SsoLoginAgent.INSTANCE.getBuilder()!=null && AppInfo.getInstance().getDxClientId().equals(SsoLoginAgent.INSTANCE.getBuilder().getClientId());
    }

    /**
     * Receives the serialized LoginResult in the Dx-client case. It has no body here and is
     * public, so a subclass can override it.
     */
    public void onSSOLoginSuccess(String loginResult) {

    }
}
