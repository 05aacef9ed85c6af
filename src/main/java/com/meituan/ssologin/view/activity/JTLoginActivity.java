/*
 * Runs the account-and-password login screen. It gathers the account and password, passes them to
 * a LoginPresenter, and reacts to the presenter through the ILoginView callbacks. When the
 * activity is created or gets a new intent, it reads two extras: INTENT_KEY_TYPE picks one of five
 * modes, which decides which controls show and whether login or password auth runs, and
 * INTENT_KEY_BACK_FROM says which flow came back here. On success the ticket is kept in memory,
 * stored encrypted in preferences and written as a WebView cookie. The result is then returned
 * with setResult, forwarded to another screen, or handed to onSSOLoginSuccess when isDxLogin is
 * true. The static starters build the launch intents, and mType is the state shared by init,
 * onNewIntent, login and the success path.
 */
package com.meituan.ssologin.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meituan.ssologin.HostFactory;
import com.meituan.ssologin.R;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.config.GlobalLoginPattern;
import com.meituan.ssologin.entity.AppInfo;
import com.meituan.ssologin.entity.AuthFactor;
import com.meituan.ssologin.entity.LoginInfo;
import com.meituan.ssologin.entity.LoginResult;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.presenter.LoginPresenter;
import com.meituan.ssologin.utils.AnalyseUtils;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.OnMultiClickListener;
import com.meituan.ssologin.utils.QuickPreferences;
import com.meituan.ssologin.utils.TokenManager;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.api.ILoginView;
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
 * 登录页
 */
public class JTLoginActivity extends BaseActivity implements ILoginView {

    /**
     * Carries the int mode, one of the TYPE_ constants below. init falls back to TYPE_LOGIN when
     * the extra is missing.
     */
    public static final String INTENT_KEY_TYPE = "intent_key_type";//登录登录类型
    /**
     * Names the flow that sent the user back here. checkLoginSuccess and onNewIntent branch on it
     * and do nothing when it is empty.
     */
    public static final String INTENT_KEY_BACK_FROM = "intent_key_back_from";
    public static final String INTENT_KEY_USERNAME = "intent_key_username";
    /**
     * initLogin reads this extra into the password field. If the account extra is also filled,
     * login starts at once without user input.
     */
    public static final String INTENT_KEY_PASS = "intent_key_pass";
    /**
     * Read only in TYPE_AUTH, where a non-empty value is shown under the account as the auth phone
     * label.
     */
    public static final String INTENT_KEY_PHONE = "intent_key_phone";
    /**
     * This extra and the three below feed TYPE_NEED_AUTH. init passes them on to
     * AuthFirstController or AuthActivity.
     */
    public static final String INTENT_KEY_AUTHWAYS = "intent_key_authways";
    public static final String INTENT_KEY_MOBILE = "intent_key_mobile";

    public static final String INTENT_KEY_INTER_CODE = "intent_key_inter_code";
    public static final String INTENT_KEY_FACTORLIST = "intent_key_factor_list";


    /**
     * Values for INTENT_KEY_BACK_FROM. onNewIntent handles all four. checkLoginSuccess handles
     * only the success value, which covers the case where a new instance is created instead of
     * reused.
     */
    public static final String BACK_FROM_RESET_PASSWORD = "back_from_reset_password";
    public static final String BACK_FROM_PWD_AUTH = "back_from_pwd_auth";
    public static final String BACK_FROM_DEGRADED = "back_from_degraded";
    public static final String BACK_FROM_OTHER_LOGIN_SUCCESS = "other_login_success";  //other login 成功

    /**
     * Preference key for the ticket cookie name. The encrypted ticket itself is stored under a
     * separate literal key.
     */
    public static final String KEY_TGC_COOKIE = "key_tgc_cookie";
    /**
     * Request code used when the web login screen is opened from onDegradedNewHtml5.
     * onActivityResult matches on it to pick up that screen's result.
     */
    public static final int HTML_LOGIN_REQUEST_CODE = 10001;

    /**
     * Mode values for mType. init decides from them which views show, and login decides whether to
     * call a full login or a password auth.
     */
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_AUTH = 2;
    public static final int TYPE_FORGET_PASSWORD = 3;
    public static final int TYPE_NEED_AUTH = 4;
    public static final int TYPE_FORCE_MODIFY_PASSWORD = 5;

    private TextView mAuthPhoneText;
    private TextView mLoginTitle;
    /**
     * An ImageView used as a checkbox through its selected state. Tapping agreenmentWrap flips
     * that state.
     */
    private ImageView mCheckBox;
    private View agreenmentWrap;
    protected LoginEditText mUserNameEdit;
    protected LoginEditText mPasswordEdit;
    private TextView mSmsLoginBtn;
    private TextView mMore;
    private TextView mForgetBtn;
    private Button mActionBtn;
    private TextView mUnableAuthBtn;
    private TextView mBackBtn;
    private DialogManager mDialogManager;
    private RelativeLayout mRootView;
    /**
     * The bottom edge of this group, plus a 16 dp margin, is the line the keyboard layout listener
     * tries to keep above the keyboard.
     */
    private View mLoginBtns;
    private View agreenmentContainer;
    private TextView agreementTv;

    /**
     * Replaced by init on every call and by onNewIntent on a return from password auth. login and
     * both success methods read it.
     */
    private int mType = TYPE_LOGIN;
    /**
     * Set to true only in TYPE_LOGIN when the builder supplies a non-empty agreement map. From
     * then on the action button refuses to log in until mCheckBox is selected.
     */
    private boolean needCheckAgreement;  // 是否需要协议

    /**
     * Takes over auth when the builder's getUseFirstFactor flag is on and the auth factor list is
     * non-empty.
     */
    private AuthFirstController mAuthFirstController;
    private LoginPresenter mLoginPresenter;
    /**
     * Falls back to "" when LoginResult is built, so the serialized result never carries a null
     * account.
     */
    private String mLoginSuccessAccount; // 记录登录成功的账号

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById below depends on it.
        setContentView(R.layout.activity_jt_login);
        overridePendingTransition(R.anim.open_alpha, R.anim.close_alpha);
        // The presenter gets this activity as its ILoginView, so its results come back through the
        // callback methods further down.
        mLoginPresenter = new LoginPresenter(this);
        mDialogManager = new DialogManager(this);
        mAuthFirstController = new AuthFirstController(this);

        // initView binds every view field. checkLoginSuccess and init use those fields, so
        // initView has to run first.
        initView();
        checkLoginSuccess(getIntent());
        // init may already call login() or start another activity, depending on the mode and the
        // prefilled extras.
        init(getIntent());
        // The listeners attach after init has filled the fields, so the text set there does not
        // pass through the text watchers.
        bindEvent();
        // The analytics event records the mode, so it is sent after init has set mType from the
        // intent.
        Map<String, String> maps = AnalyseUtils.buildCommonParam();
        maps.put("type", "" + mType);
        AnalyseUtils.writeModeClick(this, "b_oa_14z7281q_mc", maps);

    }

    /**
     * Handles a launch that already carries a finished login, for example when
     * startLogin(activity, result) creates a new instance. All other back-from values are ignored
     * here.
     */
    private void checkLoginSuccess(Intent intent) {
        if (intent != null) {
            String backFrom = intent.getStringExtra(INTENT_KEY_BACK_FROM);
            if (TextUtils.isEmpty(backFrom)) {
                return;
            }
            if (BACK_FROM_OTHER_LOGIN_SUCCESS.equals(backFrom)) {
                // This JSON is the one built by the success methods and sent back through
                // startLogin(activity, result).
                String result = intent.getStringExtra("login_result");
                Utils.logi(JTLoginActivity.this, "走了new intent中的 登录成功");
                if (TextUtils.isEmpty(result)) return;
                // A missing ssoid, tgc or firstLoginType becomes "", and a missing expiry becomes
                // 0. A missing tgcCookieName or account throws JSONException instead, which is
                // only logged, so no login is processed.
                try {
                    JSONObject json = new JSONObject(result);
                    String ssoId = json.optString("ssoid");
                    String tgc = json.optString("tgc");
                    int tgcCookieExpireTime = json.optInt("tgcCookieExpireTime");
                    String tgcCookieName = json.getString("tgcCookieName");
                    String account = json.getString("account");
                    String firstLoginType = json.optString("firstLoginType");
                    processLoginSuccess(ssoId, tgc, tgcCookieExpireTime, tgcCookieName, account, firstLoginType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void bindEvent() {
        // Each OnMultiClickListener below fires onMultiClick for a tap, so the handlers run
        // through that method and not through onClick.
        mMore.setOnClickListener(new OnMultiClickListener() {
            @Override
            protected void onMultiClick(View v) {
                Utils.feedBack(JTLoginActivity.this, mDialogManager);
            }
        });
        // The current entry is prefilled on the next screen only when it is not all digits.
        // isNum("") is true, so an empty field passes "".
        mSmsLoginBtn.setOnClickListener(new OnMultiClickListener() {
            @Override
            protected void onMultiClick(View v) {
                VerifyAccountAndPhoneActivity.startSmsLogin(JTLoginActivity.this,
                        isNum(mUserNameEdit.getText()) ? "" : mUserNameEdit.getText());
            }
        });
        mForgetBtn.setOnClickListener(new OnMultiClickListener() {
            @Override
            protected void onMultiClick(View v) {
                // Uses the same prefill rule as SMS login. "12345" is sent as "", while "abc1" is
                // passed on as is.
                VerifyAccountAndPhoneActivity.startForgetPassword(JTLoginActivity.this,
                        isNum(mUserNameEdit.getText()) ? "" : mUserNameEdit.getText(), 2);
            }
        });
        mActionBtn.setOnClickListener(new OnMultiClickListener() {
            @Override
            protected void onMultiClick(View v) {

                // Hides the keyboard first only when the focused view is a text field with the
                // password variation. It is hidden again after login() either way.
                View view = getWindow().getDecorView().findFocus();
                if (view instanceof EditText && ((EditText) view).getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    Utils.hideKeyBoard(JTLoginActivity.this);
                }

                // The agreement gate runs before login(), so no request is sent while the box is
                // unticked.
                if (needCheckAgreement && !mCheckBox.isSelected()) {
                    Toast.makeText(JTLoginActivity.this, "请勾选同意后再进行登录", Toast.LENGTH_SHORT).show();
                    return;
                }

                // login() checks both fields and dispatches on mType. Returning from it without a
                // request still reaches the keyboard hide below.
                login();
                Utils.hideKeyBoard(JTLoginActivity.this);


            }
        });
        mUnableAuthBtn.setOnClickListener(new OnMultiClickListener() {
            @Override
            protected void onMultiClick(View v) {
                feedBack();
            }
        });

        // Both watchers recompute the enabled state of the action button on every edit in either
        // field.
        mUserNameEdit.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                JTLoginActivity.this.updateActionView();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPasswordEdit.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                JTLoginActivity.this.updateActionView();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mBackBtn.setOnClickListener(new OnMultiClickListener() {
            @Override
            protected void onMultiClick(View v) {
                finish();
            }
        });

        // Treats the keyboard as shown when the hidden part of the window is more than a third of
        // the root height. Example: root 2400 px and visible bottom 1400 gives 1000 > 800, so the
        // keyboard counts as up. With loginBtnBottom at 1500 and 16 dp equal to 48 px, the offset
        // is -(1500 - 1400 + 48) = -148, and the page slides up 148 px.
        mRootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        //判断窗口可见区域大小
                        Rect r = new Rect();
                        mRootView.getWindowVisibleDisplayFrame(r);
                        //如果屏幕高度和Window可见区域高度差值大于整个屏幕高度的1/3，则表示软键盘显示中，否则软键盘为隐藏状态。
                        int screenHeight = mRootView.getRootView().getHeight();
                        int keyboardHeight = screenHeight - r.bottom;
                        int screenRawHeight = screenHeight / 3;
                        //获取登录按钮的底部位置
                        int loginBtnBottom = (int) (mLoginBtns.getBottom() + Utils.dp2px(16, getResources().getDisplayMetrics()));
                        //以下逻辑处理布局window高度重新计算的情况
                        if (keyboardHeight > screenRawHeight) {
                            // isMoved makes the lift happen once per keyboard appearance, even
                            // though this listener fires on every layout pass.
                            if (!isMoved) {
                                //如果键盘上边沿下的距离的放不下登录按钮了，才进行页面上移
                                int offset = r.bottom < loginBtnBottom ? (int) -(loginBtnBottom - r.bottom + Utils.dp2px(16, getResources().getDisplayMetrics())) : 0;
                                isMoved = true;
                                move2up(offset);
                            }
                        } else {
                            //如果键盘已经显示过，那么回复页面
                            if (isMoved) {
                                isMoved = false;
                                resetMove();
                            }

                        }

                    }
                });

    }

    /**
     * Ignores null or empty input. Otherwise it fills the field and places the caret after the
     * last character.
     */
    public void updateUserName(String username) {
        if (!TextUtils.isEmpty(username)) {
            mUserNameEdit.setText(username);
            mUserNameEdit.getEditText().setSelection(username.length());
        }
    }

    /**
     * True while the root view is treated as lifted for the keyboard. Only the global layout
     * listener reads or writes it.
     */
    private boolean isMoved;

    /**
     * The whole string must be digits, and the empty string also matches. "12345" returns true and
     * "a1" returns false.
     */
    private boolean isNum(String numbers) {
        return numbers.matches("[0-9]*");
    }

    private void resetMove() {
        // Animates back to the original position over 200 ms, easing out.
        mRootView.animate().translationY(0)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * A negative height moves the root up. Zero returns early, so no animation is started.
     */
    private void move2up(int height) {
        if (height == 0) return;
        mRootView.animate().translationY(height)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any dialog from DialogManager when the screen leaves the foreground, so it is
        // not left over the next activity.
        mDialogManager.dismiss();
    }


    @Override
    protected void onDestroy() {
        mDialogManager.dismiss();
        // Detaches the presenter's subscriptions before the base teardown, which stops its work
        // from calling into this destroyed view.
        mLoginPresenter.unSubscriber();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reached when an existing instance is reused, for example by the starters that add
        // CLEAR_TOP and SINGLE_TOP while this activity is already on the stack.
        super.onNewIntent(intent);

        if (intent != null) {
            String backFrom = intent.getStringExtra(INTENT_KEY_BACK_FROM);
            if (TextUtils.isEmpty(backFrom)) {
                return;
            }
            // Back from a password reset: fills in the account, clears the old password, moves
            // focus to the password field and recomputes the button state.
            if (BACK_FROM_RESET_PASSWORD.equals(backFrom)) {
                String account = intent.getStringExtra(INTENT_KEY_USERNAME);
                mUserNameEdit.setText(account);
                mPasswordEdit.setText("");
                mPasswordEdit.obtainFocus();
                updateActionView();
            } else if (BACK_FROM_PWD_AUTH.equals(backFrom)) {
                // The back button becomes visible. init then reads the mode again from this intent
                // and refills the fields from its extras.
                findViewById(R.id.mBackBtn).setVisibility(View.VISIBLE);
                mType = intent.getIntExtra(INTENT_KEY_TYPE, TYPE_LOGIN);
                init(intent);
            } else if (BACK_FROM_DEGRADED.equals(backFrom)) {
                // Asks the presenter for the degraded method. Its answer arrives through the view
                // callbacks.
                mLoginPresenter.getDegradedMethod();
            } else if (BACK_FROM_OTHER_LOGIN_SUCCESS.equals(backFrom)) {
                // Same parsing as in checkLoginSuccess. A missing cookie name or account ends in a
                // logged JSONException and no login.
                String result = intent.getStringExtra("login_result");
                Utils.logi(JTLoginActivity.this, "走了new intent中的 登录成功");
                if (TextUtils.isEmpty(result)) return;
                try {
                    JSONObject json = new JSONObject(result);
                    String ssoId = json.optString("ssoid");
                    String tgc = json.optString("tgc");
                    int tgcCookieExpireTime = json.optInt("tgcCookieExpireTime");
                    String tgcCookieName = json.getString("tgcCookieName");
                    String account = json.getString("account");
                    String firstLoginType = json.optString("firstLoginType");
                    processLoginSuccess(ssoId, tgc, tgcCookieExpireTime, tgcCookieName, account, firstLoginType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Does the same work as processLoginSuccess but reads every value from LoginResponse.Data,
     * which the native login delivers. A change to one method usually has to be copied to the
     * other.
     */
    private void processLoginSuccess2(LoginResponse.Data data) {
        Utils.logi(JTLoginActivity.this, "processLoginSuccess 走了processLoginSuccess");
        //回写登录数据
        mLoginSuccessAccount = data.getAccount();
        // The LoginInfo singleton keeps the plain ticket in memory. Only the encrypted form is
        // written to preferences.
        LoginInfo.getInstance().setTgc(data.getTgc());

        //保存tgc到本地
        TokenManager tokenManager = new TokenManager();
        // The encrypted ticket is stored only when encrypt returns a non-empty string. The cookie
        // name is stored in every case.
        String tgc = tokenManager.encrypt(data.getTgc());
        if (!TextUtils.isEmpty(tgc)) QuickPreferences.getInstance().setString("key_tgc", tgc);
        QuickPreferences.getInstance().setString(KEY_TGC_COOKIE, data.getTgcCookieName());

        // Sets the ticket cookie for both http and https on the cookie host. flush, which exists
        // from API 21, writes cookies to storage. Any Throwable is only logged, so the result is
        // still delivered.
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // The value is URL-encoded as UTF-8. A cookie name "T" with ticket "a b" and expiry
            // 3600 becomes "T=a+b;Expires=3600".
            cookieManager.setCookie("http://" + HostFactory.hosts.getCookieHost(), data.getTgcCookieName() + "=" + URLEncoder.encode(data.getTgc(), "UTF-8") + ";Expires=" + URLEncoder.encode(data.getTgcCookieExpireTime() + "", "UTF-8"));
            cookieManager.setCookie("https://" + HostFactory.hosts.getCookieHost(), data.getTgcCookieName() + "=" + URLEncoder.encode(data.getTgc(), "UTF-8") + ";Expires=" + URLEncoder.encode(data.getTgcCookieExpireTime() + "", "UTF-8"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            Intent intent = new Intent();
            // LoginResult holds ssoid, the login client id, the account ("" when null) and the
            // first login type (null when empty). Gson turns it into the string that goes back to
            // the caller.
            LoginResult loginResult = new LoginResult(data.getSsoid(), HostFactory.hosts.getLoginClientId(), mLoginSuccessAccount == null ? "" : mLoginSuccessAccount, TextUtils.isEmpty(data.getFirstLoginType()) ? null : data.getFirstLoginType());
            Gson gson = new Gson();
            String result = gson.toJson(loginResult);
            // resultJo keeps the raw ticket fields under the keys that checkLoginSuccess and
            // onNewIntent parse, so another screen can finish the login from it.
            JSONObject resultJo = new JSONObject();
            resultJo.put("ssoid", data.getSsoid());
            resultJo.put("tgc", data.getTgc());
            resultJo.put("tgcCookieExpireTime", data.getTgcCookieExpireTime());
            resultJo.put("tgcCookieName", data.getTgcCookieName());
            resultJo.put("account", data.getAccount());
            //首因方式，不为空表示为首因方式
            resultJo.put("firstLoginType", data.getFirstLoginType());

            // In TYPE_AUTH the result is handed to a reused login screen or to the SMS screen,
            // depending on the global pattern. This screen then closes unless isDxLogin is true.
            if (mType == TYPE_AUTH) {
                if (GlobalLoginPattern.LOGIN_ACCOUNT_AND_PASSWORD == GlobalLoginPattern.getCurrentLoginPattern()) {
                    startLogin(this, resultJo.toString());
                } else if (GlobalLoginPattern.LOGIN_VERIFY_ACCOUNT_AND_PHONE == GlobalLoginPattern.getCurrentLoginPattern()) {
                    VerifyAccountAndPhoneActivity.startSmsLogin2(JTLoginActivity.this, resultJo.toString());
                }

                if (!isDxLogin()) {
                    finish();
                }
            } else {

                // For all other modes, isDxLogin sends the Gson string to the onSSOLoginSuccess
                // hook. Otherwise the account-password pattern returns it as RESULT_OK and
                // finishes, and the verify pattern forwards the raw JSON.
                if (isDxLogin()) {
                    onSSOLoginSuccess(result);
                } else {
                    if (GlobalLoginPattern.LOGIN_ACCOUNT_AND_PASSWORD == GlobalLoginPattern.getCurrentLoginPattern()) {
                        intent.putExtra("login_result", result);//传递给upper activity的结果
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (GlobalLoginPattern.LOGIN_VERIFY_ACCOUNT_AND_PHONE == GlobalLoginPattern.getCurrentLoginPattern()) {
                        VerifyAccountAndPhoneActivity.startSmsLogin2(JTLoginActivity.this, resultJo.toString());
                    }
                }
                // The fade transition and the success analytics event run for every non-auth
                // outcome, including the hook path.
                overridePendingTransition(R.anim.open_alpha, R.anim.close_alpha);
                Map<String, String> maps = AnalyseUtils.buildCommonParam();
                AnalyseUtils.writeModeClick(JTLoginActivity.this, "b_oa_494xqigx_mc", maps);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same work as processLoginSuccess2 but takes loose values, which checkLoginSuccess
     * and onNewIntent parse from the login_result JSON.
     */
    private void processLoginSuccess(final String ssoId, String tgc, int cookieExpireTime, String tgcCookieName, String account, String firstLoginType) {
        Utils.logi(JTLoginActivity.this, "processLoginSuccess 走了processLoginSuccess");
        //回写登录数据
        mLoginSuccessAccount = account;
        LoginInfo.getInstance().setTgc(tgc);

        //保存tgc到本地
        TokenManager tokenManager = new TokenManager();
        // Encrypts the ticket before it is stored. The plain ticket has already gone into
        // LoginInfo.
        String tgcEncrypted = tokenManager.encrypt(tgc);
        if (!TextUtils.isEmpty(tgcEncrypted))
            QuickPreferences.getInstance().setString("key_tgc", tgcEncrypted);
        QuickPreferences.getInstance().setString(KEY_TGC_COOKIE, tgcCookieName);

        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // The ticket is URL-encoded as UTF-8. With cookieExpireTime 0, which comes from a
            // missing key in the parsed JSON, the cookie ends in ";Expires=0".
            cookieManager.setCookie("http://" + HostFactory.hosts.getCookieHost(), tgcCookieName + "=" + URLEncoder.encode(tgc, "UTF-8") + ";Expires=" + URLEncoder.encode(cookieExpireTime + "", "UTF-8"));
            cookieManager.setCookie("https://" + HostFactory.hosts.getCookieHost(), tgcCookieName + "=" + URLEncoder.encode(tgc, "UTF-8") + ";Expires=" + URLEncoder.encode(cookieExpireTime + "", "UTF-8"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            Intent intent = new Intent();
            // The Gson string is the result returned to the calling activity. An empty
            // firstLoginType is turned into null here.
            LoginResult loginResult = new LoginResult(ssoId, HostFactory.hosts.getLoginClientId(), mLoginSuccessAccount == null ? "" : mLoginSuccessAccount, TextUtils.isEmpty(firstLoginType) ? null : firstLoginType);
            Gson gson = new Gson();
            String result = gson.toJson(loginResult);
            JSONObject resultJo = new JSONObject();
            resultJo.put("ssoid", ssoId);
            resultJo.put("tgc", tgc);
            resultJo.put("tgcCookieExpireTime", cookieExpireTime);
            resultJo.put("tgcCookieName", tgcCookieName);
            resultJo.put("account", account);
            //首因方式，不为空表示为首因方式
            resultJo.put("firstLoginType", firstLoginType);


            // A TYPE_AUTH success is passed back to the login or SMS screen as raw JSON, not
            // returned with setResult.
            if (mType == TYPE_AUTH) {

                if (GlobalLoginPattern.LOGIN_ACCOUNT_AND_PASSWORD == GlobalLoginPattern.getCurrentLoginPattern()) {
                    startLogin(this, resultJo.toString());
                } else if (GlobalLoginPattern.LOGIN_VERIFY_ACCOUNT_AND_PHONE == GlobalLoginPattern.getCurrentLoginPattern()) {
                    VerifyAccountAndPhoneActivity.startSmsLogin2(JTLoginActivity.this, resultJo.toString());
                }


                if (!isDxLogin()) {
                    finish();
                }
            } else {

                // Outside TYPE_AUTH, isDxLogin picks the hook. Otherwise the global pattern
                // decides between returning the result and forwarding it to the SMS screen.
                if (isDxLogin()) {
                    onSSOLoginSuccess(result);
                } else {
                    if (GlobalLoginPattern.LOGIN_ACCOUNT_AND_PASSWORD == GlobalLoginPattern.getCurrentLoginPattern()) {
                        intent.putExtra("login_result", result);//传递给upper activity的结果
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (GlobalLoginPattern.LOGIN_VERIFY_ACCOUNT_AND_PHONE == GlobalLoginPattern.getCurrentLoginPattern()) {
                        VerifyAccountAndPhoneActivity.startSmsLogin2(JTLoginActivity.this, resultJo.toString());
                    }

                }
                overridePendingTransition(R.anim.open_alpha, R.anim.close_alpha);
                Map<String, String> maps = AnalyseUtils.buildCommonParam();
                AnalyseUtils.writeModeClick(JTLoginActivity.this, "b_oa_494xqigx_mc", maps);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Empty hook that runs instead of setResult and finish when isDxLogin is true. It is public
     * and not final, so a subclass can override it to receive the serialized LoginResult.
     */
    public void onSSOLoginSuccess(String result) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result from the web login. A null data intent counts as a cancel and closes the screen
        // unless isDxLogin is true. Data with a non-OK result code is ignored.
        if (requestCode == HTML_LOGIN_REQUEST_CODE) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    Utils.logi(JTLoginActivity.this, "onActivityResult i版登录成功");
                    if (isDxLogin()) {
                        onSSOLoginSuccess(data.getStringExtra("login_result"));
                    } else {
                        // Passes the web screen's intent on to the caller unchanged, including its
                        // login_result extra.
                        setResult(RESULT_OK, data);
                        finish();
                    }
                    Map<String, String> maps = AnalyseUtils.buildCommonParam();
                    maps.put("type", "i");
                    AnalyseUtils.writeModeClick(JTLoginActivity.this, "b_oa_494xqigx_mc", maps);
                }
            } else {
                Utils.logi(JTLoginActivity.this, "i版取消登录");
                if (!isDxLogin()) {
                    finish();
                }
            }
        } else if (requestCode == CommonWebViewActivity.PASSPORT_LOGIN_REQUESET_CODE) {
            // Passport web result: a non-empty token starts a token login with the risk context,
            // and an empty token is ignored.
            if (data != null && resultCode == RESULT_OK) {
                //Token登录
                String token = data.getStringExtra("token");
                if (!TextUtils.isEmpty(token)) {
                    mLoginPresenter.thirdTokenLogin(token, Utils.getRiskRuleLoginContext(this));
                }
            }
        }
    }

    private void updateActionView() {
        // The button is enabled only when both fields are non-empty. Whitespace counts, so "  "
        // enables it and login() then shows the empty-field toast.
        if (TextUtils.isEmpty(mUserNameEdit.getText()) || TextUtils.isEmpty(mPasswordEdit.getText())) {
            mActionBtn.setEnabled(false);
        } else {
            mActionBtn.setEnabled(true);
        }

    }

    private void initView() {

        mRootView = (RelativeLayout) findViewById(R.id.mRootView);
        mLoginTitle = findViewById(R.id.mLoginTitle);


        // The logo appears only in the account-password pattern with a builder that asks for it.
        // setCompoundDrawables needs the bounds set beforehand, which setBounds does from the
        // drawable's minimum size.
        if (GlobalLoginPattern.LOGIN_ACCOUNT_AND_PASSWORD == GlobalLoginPattern.getCurrentLoginPattern()) {

            if (SsoLoginAgent.INSTANCE.getBuilder() != null) {
                if (SsoLoginAgent.INSTANCE.getBuilder().getShowMTLogo()) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_logo);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mLoginTitle.setCompoundDrawables(drawable, null, null, null);
                } else {
                    mLoginTitle.setCompoundDrawables(null, null, null, null);
                }
            }

        } else if (GlobalLoginPattern.LOGIN_VERIFY_ACCOUNT_AND_PHONE == GlobalLoginPattern.getCurrentLoginPattern()) {
            mLoginTitle.setCompoundDrawables(null, null, null, null);
        }
        mUserNameEdit = (LoginEditText) findViewById(R.id.mUserNameEdit);
        mPasswordEdit = (LoginEditText) findViewById(R.id.mPasswordEdit);
        mSmsLoginBtn = findViewById(R.id.mSmsLoginBtn);
        // INVISIBLE hides the SMS entry but keeps its space in the layout, so the other views do
        // not shift.
        if (GlobalLoginPattern.LOGIN_VERIFY_ACCOUNT_AND_PHONE == GlobalLoginPattern.getCurrentLoginPattern()) {
            mSmsLoginBtn.setVisibility(View.INVISIBLE);
        } else if (GlobalLoginPattern.LOGIN_ACCOUNT_AND_PASSWORD == GlobalLoginPattern.getCurrentLoginPattern()) {
            mSmsLoginBtn.setVisibility(View.VISIBLE);
        }
        mMore = findViewById(R.id.mMore);
        mUnableAuthBtn = findViewById(R.id.mUnableAuthBtn);
        mAuthPhoneText = findViewById(R.id.mAuthPhoneText);

        agreementTv = findViewById(R.id.agreement_tv);
        agreenmentContainer = findViewById(R.id.agreenment_container);
        mCheckBox = findViewById(R.id.agreement_rb);
        agreenmentWrap = findViewById(R.id.agreement_wrap);

        // Any tap in the wrapper area flips the checkbox state that the action button checks.
        agreenmentWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBox.setSelected(!mCheckBox.isSelected());
            }
        });

        mForgetBtn = findViewById(R.id.mForgetBtn);
        mActionBtn = findViewById(R.id.mActionBtn);
        mBackBtn = findViewById(R.id.mBackBtn);
        mLoginBtns = findViewById(R.id.mLoginBtns);
    }

    private void init(Intent intent) {
        // mType is set before initLogin, because the title there depends on whether the mode is
        // TYPE_AUTH.
        mType = intent.getIntExtra(INTENT_KEY_TYPE, TYPE_LOGIN);
        // Runs before the per-mode setup below, so an auto login can start while the mode's views
        // are still being configured.
        initLogin(intent);

        // In the TYPE_FORGET_PASSWORD, TYPE_NEED_AUTH and TYPE_FORCE_MODIFY_PASSWORD branches this
        // screen immediately forwards to another one with this account.
        String username = intent.getStringExtra(INTENT_KEY_USERNAME);
        switch (mType) {
            case TYPE_LOGIN:
                mForgetBtn.setVisibility(View.VISIBLE);

                if (GlobalLoginPattern.LOGIN_VERIFY_ACCOUNT_AND_PHONE == GlobalLoginPattern.getCurrentLoginPattern()) {
                    mSmsLoginBtn.setVisibility(View.INVISIBLE);
                } else if (GlobalLoginPattern.LOGIN_ACCOUNT_AND_PASSWORD == GlobalLoginPattern.getCurrentLoginPattern()) {
                    mSmsLoginBtn.setVisibility(View.VISIBLE);
                }

                mMore.setVisibility(View.VISIBLE);
                // The feedback entry stays visible when no builder is set. It is hidden only when
                // a builder exists and turns feedback off.
                if (null != SsoLoginAgent.INSTANCE.getBuilder() && !SsoLoginAgent.INSTANCE.getBuilder().getShowFeedback()) {
                    mMore.setVisibility(View.GONE);
                }
                mUnableAuthBtn.setVisibility(View.GONE);
                mUserNameEdit.editEnable(true);


                if (SsoLoginAgent.INSTANCE.getBuilder() != null) {
                    // && binds tighter than ||, so the back button always shows in the verify
                    // pattern. In the account-password pattern it shows only when getNeedBackBtn
                    // is true.
                    if (GlobalLoginPattern.LOGIN_ACCOUNT_AND_PASSWORD == GlobalLoginPattern.getCurrentLoginPattern() && SsoLoginAgent.INSTANCE.getBuilder().getNeedBackBtn() || GlobalLoginPattern.getCurrentLoginPattern() == GlobalLoginPattern.LOGIN_VERIFY_ACCOUNT_AND_PHONE) {
                        mBackBtn.setVisibility(View.VISIBLE);
                    } else {
                        mBackBtn.setVisibility(View.GONE);
                    }


                    //初始化自定义协议
                    Map<String, String> agreementMap = SsoLoginAgent.INSTANCE.getBuilder().getAgreementData();
                    if (null != agreementMap && agreementMap.size() > 0) {

                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        int number = 0;
                        for (Map.Entry<String, String> map : agreementMap.entrySet()) {
                            // number counts every entry, including skipped ones. That count
                            // decides when the leading phrase is added and whether a separator
                            // follows an entry.
                            number = number + 1;
                            final String key = map.getKey();
                            final String value = map.getValue();
                            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                                continue;
                            }

                            if (number == 1) {
                                ssb.append("我已阅读并同意 ");
                            }

                            // start marks where the entry's name begins. For the first entry it is
                            // 8, the length of the seven-character phrase plus its space.
                            int start = ssb.length();
                            ssb.append(key);
                            if (number != agreementMap.size()) {
                                ssb.append("、");
                            }

                            // Clicking a span opens CommonWebViewActivity with this entry's value
                            // and key, which the anonymous class captures as final locals.
                            AgreementClickSpan agreementClickSpan = new AgreementClickSpan(JTLoginActivity.this, Color.parseColor("#0A70F5"), false) {
                                @Override
                                public void onClick(@NotNull View widget) {
                                    CommonWebViewActivity.startWebview(JTLoginActivity.this, value, key);
                                }
                            };
                            // The span runs from start to the current end, so it covers the name
                            // and its separator. For "A、" that is 8 to 10.
                            ssb.setSpan(agreementClickSpan, start, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }

                        // Reaching this point means the map was non-empty. The code turns on the
                        // agreement gate, shows the container and puts a 15 dp top margin on the
                        // action button.
                        if (agreementMap.toString().length() > 0) {
                            //有勾选协议
                            needCheckAgreement = true;
                            agreenmentContainer.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mActionBtn.getLayoutParams();
                            lp.topMargin = (int) Utils.dp2px(this, 15);
                            mActionBtn.setLayoutParams(lp);
                            // LinkMovementMethod is what lets the spans receive taps. Setting the
                            // highlight color changes the press highlight.
                            agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
                            agreementTv.setText(ssb);
                            agreementTv.setHighlightColor(Color.parseColor("#ffffff"));
                        }

                    }


                    //获取实体色值
                    String textColor = SsoLoginAgent.INSTANCE.getBuilder().getEntranceTextColor();

                    //初始化自定义控件
                    Map<String, OnMultiClickListener> customEntranceMap = SsoLoginAgent.INSTANCE.getBuilder().getCustomEntrance();
                    if (null != customEntranceMap && customEntranceMap.size() > 0) {

                        // The custom entrance view, built from the builder's labels, listeners and
                        // text color, is pinned to the bottom of this container.
                        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.entrance_relative_layout1);
                        EntranceView entranceView = new EntranceView(this, customEntranceMap, textColor);
                        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        relativeLayout.addView(entranceView, relativeLayoutParams);


                    }


                }


                // When the password field gains focus and an account is filled in, the presenter
                // looks up channel info for that account.
                mPasswordEdit.addFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && !TextUtils.isEmpty(mUserNameEdit.getText())) {
                            mLoginPresenter.getChannelInfo(mUserNameEdit.getText(), Utils.getRiskRuleLoginContext(JTLoginActivity.this));
                        }
                    }
                });
                break;
            // Password auth mode: the account cannot be edited, the extra entries are hidden and
            // the "unable to auth" button shows.
            case TYPE_AUTH:
                mForgetBtn.setVisibility(View.GONE);
                mSmsLoginBtn.setVisibility(View.GONE);
                mMore.setVisibility(View.GONE);
                mUnableAuthBtn.setVisibility(View.VISIBLE);
                mUserNameEdit.editEnable(false);
                mAuthPhoneText.setVisibility(View.INVISIBLE);
                String authPhone = intent.getStringExtra(INTENT_KEY_PHONE);

                // Shows the phone label only when INTENT_KEY_PHONE holds a value, prefixed with a
                // fixed caption.
                if (TextUtils.isEmpty(authPhone)) {
                    mAuthPhoneText.setVisibility(View.INVISIBLE);
                } else {
                    mAuthPhoneText.setVisibility(View.VISIBLE);
                    mAuthPhoneText.setText("认证手机号：" + authPhone);
                }
                break;
            case TYPE_FORGET_PASSWORD:
                // Forget password mode does no login here and goes straight to the verification
                // screen with the account.
                VerifyAccountAndPhoneActivity.startForgetPassword(this, username, 2);
                break;
            case TYPE_NEED_AUTH:
                ArrayList<String> authWays = intent.getStringArrayListExtra(INTENT_KEY_AUTHWAYS);
                String mobile = intent.getStringExtra(INTENT_KEY_MOBILE);
                String interCode = intent.getStringExtra(INTENT_KEY_INTER_CODE);
                ArrayList<AuthFactor> factors = (ArrayList) intent.getSerializableExtra(INTENT_KEY_FACTORLIST);
                // With the first-factor option on and factors present, a progress dialog shows
                // while AuthFirstController handles them. Otherwise AuthActivity gets the full set
                // of auth data.
                if (null != SsoLoginAgent.INSTANCE.getBuilder() && SsoLoginAgent.INSTANCE.getBuilder().getUseFirstFactor() && null != factors && factors.size() > 0) {
                    showProgress();
                    mAuthFirstController.processAuthFactor(interCode, mobile, username, factors);
                } else {
                    AuthActivity.start(this, username, authWays, mobile, interCode, factors);
                }
                break;
            case TYPE_FORCE_MODIFY_PASSWORD:
                VerifyAccountAndPhoneActivity.startForceModifyPassword(this, username, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the title for the mode and fills the fields from the extras. If both fields end up
     * filled it logs in at once; otherwise it focuses the empty field and asks for the degraded
     * method.
     */
    private void initLogin(Intent intent) {

        //Login type init
        if (mType == TYPE_AUTH) {
            // Auth mode always uses the fixed auth title with no logo. The builder-based titles
            // apply only when a builder exists.
            mLoginTitle.setText(R.string.account_auth);
            mLoginTitle.setCompoundDrawables(null, null, null, null);
        } else if (null != SsoLoginAgent.INSTANCE.getBuilder()) {
            if (GlobalLoginPattern.LOGIN_ACCOUNT_AND_PASSWORD == GlobalLoginPattern.getCurrentLoginPattern()) {
                mLoginTitle.setText(SsoLoginAgent.INSTANCE.getBuilder().getTitle());
                mLoginTitle.setTextColor(Color.parseColor("#222222"));
                mLoginTitle.setTypeface(Typeface.DEFAULT_BOLD);
            } else if (GlobalLoginPattern.LOGIN_VERIFY_ACCOUNT_AND_PHONE == GlobalLoginPattern.getCurrentLoginPattern()) {
                mLoginTitle.setText(R.string.login_by_account_pass);
                mLoginTitle.setTextColor(Color.parseColor("#de000000"));
            }
        }

        //Username init
        String userName = intent.getStringExtra(INTENT_KEY_USERNAME);
        // A missing extra becomes "", so the emptiness checks below see an empty field.
        userName = userName == null ? "" : userName;
        mUserNameEdit.setText(userName);

        //Password init
        String password = intent.getStringExtra(INTENT_KEY_PASS);
        password = password == null ? "" : password;

        mPasswordEdit.setText(password);
        //账号密码都不为空时直接登录，否则聚焦到空的输入框并获取降级方式
        if (!TextUtils.isEmpty(mUserNameEdit.getText()) && !TextUtils.isEmpty(mPasswordEdit.getText())) {
            login();
        } else if (!TextUtils.isEmpty(mUserNameEdit.getText()) && TextUtils.isEmpty(mPasswordEdit.getText())) {
            mPasswordEdit.obtainFocus();
            mLoginPresenter.getDegradedMethod();
        } else if (TextUtils.isEmpty(mUserNameEdit.getText())) {
            mUserNameEdit.obtainFocus();
            mLoginPresenter.getDegradedMethod();
        } else {
            mLoginPresenter.getDegradedMethod();
        }
    }

    private void feedBack() {
        // The order of the list matters: position 0 starts the mail action and position 1 the
        // phone action in the handler below.
        List<String> contentList = new ArrayList<>();
        contentList.add(getString(R.string.send_mail_to_6000));
        contentList.add(getString(R.string.tel_to_6000));

        mDialogManager.showBottomSheetDialog(contentList, new DialogManager.OnDialogItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // The sheet is dismissed before the mail or phone action starts.
                mDialogManager.dismiss();

                if (position == 0)
                    Utils.sendMail(JTLoginActivity.this);
                else if (position == 1)
                    Utils.tel(JTLoginActivity.this);
            }
        });

    }

    private void login() {

        // Both values are trimmed before they are checked and sent, so " pw " is sent as "pw", and
        // a field of spaces is rejected with a toast.
        String accountInput = mUserNameEdit.getText().trim();
        if (accountInput == null || TextUtils.isEmpty(accountInput.trim())) {

            Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        String password = mPasswordEdit.getText();
        if (password == null || TextUtils.isEmpty(password.trim())) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // Every mode except TYPE_AUTH shows progress and runs a full login with channel info.
        // TYPE_AUTH only runs the password check. Any other value does nothing.
        switch (mType) {
            case TYPE_LOGIN:
            case TYPE_FORGET_PASSWORD:
            case TYPE_NEED_AUTH:
            case TYPE_FORCE_MODIFY_PASSWORD:
                showProgress();
                mLoginPresenter.loginWithChannelInfo(accountInput.trim(), password.trim(), Utils.getRiskRuleLoginContext(this));
                break;
            case TYPE_AUTH:
                mLoginPresenter.pwdAuth(accountInput.trim(), password.trim(), Utils.getRiskRuleLoginContext(this));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onNeedImgCaptcha() {
        Utils.logi(JTLoginActivity.this, "onNeedImgCaptcha 登录需要输入图形验证码");
        String userNameVlue = mUserNameEdit.getText();
        if (TextUtils.isEmpty(userNameVlue) || TextUtils.isEmpty(userNameVlue.trim()))
            return;

        ImgAuthCodeFragment imgAuthCodeFragment = ImgAuthCodeFragment.newInstance(userNameVlue);
        imgAuthCodeFragment.setOnCustomDialogListener(new DialogManager.OnCustomDialogListener() {
            public void onConfirm() {
                login();
            }

            public void onCancel() {

            }
        });
        // commitAllowingStateLoss lets the fragment be added even after the activity state is
        // saved, at the cost of losing it if that state is restored.
        getFragmentManager().beginTransaction().add(imgAuthCodeFragment, "LoginActivity").commitAllowingStateLoss();
    }

    @Override
    public void onNeedCheckTodo(String url) {
        // Opens a web page for the pending check at the URL the presenter supplied.
        CommonWebViewActivity.startCheckTodoWeb(this, url);
    }

    @Override
    public void onErrorTime(int errorCode, String errorMsg) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        if (!TextUtils.isEmpty(mUserNameEdit.getText()) && !TextUtils.isEmpty(mUserNameEdit.getText().trim())) {
            ImgAuthCodeFragment imgAuthCodeFragment = ImgAuthCodeFragment.newInstance(mUserNameEdit.getText().trim());
            getFragmentManager().beginTransaction().add(imgAuthCodeFragment, "LoginActivity").commitAllowingStateLoss();
        }
    }


    @Override
    public void onQueryLoginWaysFailed(int code, String msg) {

    }

    @Override
    public void onQueryLoginWaysSuccess(List<String> authWays) {

    }

    @Override
    public void onLoginFailed(int code, String errorMsg) {
        hideProgress();
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginAuth(int type, String phone, List<String> authWays) {
        String account = TextUtils.isEmpty(mUserNameEdit.getText()) ? "" : mUserNameEdit.getText().trim();
        AuthActivity.start(this, account, (ArrayList<String>) authWays, "", "", null);
    }

    @Override
    public void onLoginAuth(int type, String errorMsg, List<String> authWays, String phone, String interCode, List<AuthFactor> mAuthFactorList) {
        String account = TextUtils.isEmpty(mUserNameEdit.getText()) ? "" : mUserNameEdit.getText().trim();

        Map<String, String> map = AnalyseUtils.buildCommonParam();
        map.put("code", type + "");
        AnalyseUtils.writeModeClick(this, "b_oa_mwwxant7_mc", map);

        if (null != SsoLoginAgent.INSTANCE.getBuilder() && SsoLoginAgent.INSTANCE.getBuilder().getUseFirstFactor() && null != mAuthFactorList && mAuthFactorList.size() > 0) {
            mAuthFirstController.processAuthFactor(interCode, phone, account, mAuthFactorList);
            return;
        }

        hideProgress();
        AuthActivity.start(this, account, (ArrayList<String>) authWays, phone, interCode, (ArrayList<AuthFactor>) mAuthFactorList);
    }

    @Override
    public void onIamApply(int reason, @NotNull String title, @NotNull String text) {
        IAMWarningActivity.start(this, reason, title, text);
    }

    @Override
    public void onNeedModifyPassword(String msg) {
        mDialogManager.showLoginWarningDialog(msg, new DialogManager.OnCustomDialogListener() {
                    @Override
                    public void onConfirm() {
                        VerifyAccountAndPhoneActivity.startForceModifyPassword(JTLoginActivity.this, mUserNameEdit.getText(), 2);
                    }

                    @Override
                    public void onCancel() {

                    }
                }
                , "取消", "修改密码");
    }

    @Override
    public void onIamForbid(int reason, String title) {
        IAMWarningActivity.start(this, reason, title, "");
    }

    @Override
    public void onDegradedNewHtml5(String url, String token) {
        Utils.logi(JTLoginActivity.this, "降级到新版大象登录流程");
        WebViewActivity.start(this, url, HTML_LOGIN_REQUEST_CODE, "", "");
    }

    @Override
    public void onDegradedOldHtml5() {
        Utils.logi(JTLoginActivity.this, "降级到旧版大象登录流程");
        Intent intent = new Intent();
        intent.putExtra("Degraded", true);
        setResult(RESULT_OK, intent);//传递给upper activity的结果
        if (!isDxLogin()) {
            finish();
        }
    }


    @Override
    public void showProgress() {
        if (!isFinishing()) {
            mDialogManager.showProgressDialog(getString(R.string.sso_login_loading));
        }
    }

    public void showLoginLoading() {
        mDialogManager.showLoginLoading();
    }

    @Override
    public void hideProgress() {
        mDialogManager.dismissProgress();
    }

    @Override
    public void needDegraded() {
        Utils.logi(JTLoginActivity.this, "登录被降级了");
        Toast.makeText(this, R.string.degraded_info, Toast.LENGTH_SHORT).show();
        mLoginPresenter.getDegradedMethod();
    }

    @Override
    public void onWarning(@NonNull String msg) {
        mDialogManager.showLoginWarningDialog(msg, new DialogManager.OnCustomDialogListener() {
            @Override
            public void onConfirm() {
                VerifyAccountAndPhoneActivity.startForgetPassword(JTLoginActivity.this, mUserNameEdit.getText(), 2);
            }

            @Override
            public void onCancel() {

            }
        }, getString(R.string.re_input), getString(R.string.forget_password));

    }

    @Override
    public void onAccountLocked(@NonNull String msg) {
        mDialogManager.showAccountLockedDialog(msg);
    }


    /**
     * The phone argument is stored under INTENT_KEY_PASS. A requestCode above 0 starts the screen
     * for a result, and 0 or less starts it plainly. CLEAR_TOP with SINGLE_TOP reuses an instance
     * already on the stack.
     */
    public static final void startLogin(Activity activity, int type, String username, String phone, int requestCode) {
        Intent intent;
        // The URI intent is limited to this app's package with setPackage, so only a component
        // inside the app can resolve it.
        if (isDxLogin()) {
            intent = new Intent(Intent.ACTION_VIEW);
            Uri url = Uri.parse("mtdaxiang://www.meituan.com/sso/newlogin");
            intent.setPackage(activity.getPackageName());
            intent.setData(url);
        } else {
            intent = new Intent(activity, JTLoginActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(INTENT_KEY_TYPE, type);
        intent.putExtra(INTENT_KEY_USERNAME, username);
        intent.putExtra(INTENT_KEY_PASS, phone);
        if (requestCode > 0)
            activity.startActivityForResult(intent, requestCode);
        else
            activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.open_alpha, R.anim.close_alpha);
    }

    /**
     * 密码认证后返回登录页
     *
     * @param activity
     * @param username
     * @param phone    手机号（请注意区号）
     */
    public static void startLogin(Activity activity, int type, String username, String phone) {
        Intent intent;
        if (isDxLogin()) {
            intent = new Intent(Intent.ACTION_VIEW);
            Uri url = Uri.parse("mtdaxiang://www.meituan.com/sso/newlogin");
            intent.setPackage(activity.getPackageName());
            intent.setData(url);
        } else {
            intent = new Intent(activity, JTLoginActivity.class);
        }
        //设置登录
        intent.putExtra(INTENT_KEY_BACK_FROM, BACK_FROM_PWD_AUTH);
        intent.putExtra(INTENT_KEY_TYPE, type);
        intent.putExtra(INTENT_KEY_PHONE, phone);
        intent.putExtra(INTENT_KEY_USERNAME, username);
        activity.startActivity(intent);
    }


    /**
     * @param activity
     * @param from
     * @param username
     */
    public static void startLogin(Activity activity, String from, String username) {
        Intent intent;
        if (isDxLogin()) {
            intent = new Intent(Intent.ACTION_VIEW);
            Uri url = Uri.parse("mtdaxiang://www.meituan.com/sso/newlogin");
            intent.setPackage(activity.getPackageName());
            intent.setData(url);
        } else {
            intent = new Intent(activity, JTLoginActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(INTENT_KEY_BACK_FROM, from);
        intent.putExtra(INTENT_KEY_USERNAME, username);
        activity.startActivity(intent);
    }

    /**
     * 降级场景使用
     *
     * @param activity
     */
    public static void startLoginForDegraded(Activity activity) {
        Intent intent;
        if (isDxLogin()) {

            intent = new Intent(Intent.ACTION_VIEW);
            Uri url = Uri.parse("mtdaxiang://www.meituan.com/sso/newlogin");
            intent.setPackage(activity.getPackageName());
            intent.setData(url);
        } else {
            intent = new Intent(activity, JTLoginActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(INTENT_KEY_BACK_FROM, BACK_FROM_DEGRADED);
        activity.startActivity(intent);
        if (!isDxLogin()) {
            activity.finish();
        }
    }

    /**
     * 其他登录方式成功
     *
     * @param activity
     * @param result
     */
    public static void startLogin(Activity activity, String result) {
        Intent intent;
        if (isDxLogin()) {
            intent = new Intent(Intent.ACTION_VIEW);
            Uri url = Uri.parse("mtdaxiang://www.meituan.com/sso/newlogin");
            intent.setPackage(activity.getPackageName());
            intent.setData(url);
        } else {
            intent = new Intent(activity, JTLoginActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(INTENT_KEY_BACK_FROM, BACK_FROM_OTHER_LOGIN_SUCCESS);
        intent.putExtra("login_result", result);
        activity.startActivity(intent);
    }

    /**
     * TYPE_FORGET_PASSWORD makes init forward straight to the verification screen, so the launched
     * instance only passes the flow on.
     */
    public static void startForgetPassword(Activity activity, String username, int requestCode) {
        Intent intent;
        if (isDxLogin()) {
            intent = new Intent(Intent.ACTION_VIEW);
            Uri url = Uri.parse("mtdaxiang://www.meituan.com/sso/newlogin");
            intent.setPackage(activity.getPackageName());
            intent.setData(url);
        } else {
            intent = new Intent(activity, JTLoginActivity.class);
        }
        intent.putExtra(INTENT_KEY_TYPE, TYPE_FORGET_PASSWORD);
        intent.putExtra(INTENT_KEY_USERNAME, username);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * TYPE_NEED_AUTH with these extras leads init either to AuthFirstController or to
     * AuthActivity.
     */
    public static void startAuth(Activity activity, String username, ArrayList<String> ways, int requestCode, String mobile, String interCode, ArrayList<AuthFactor> factors) {
        Intent intent;
        if (isDxLogin()) {
            intent = new Intent(Intent.ACTION_VIEW);
            Uri url = Uri.parse("mtdaxiang://www.meituan.com/sso/newlogin");
            intent.setPackage(activity.getPackageName());
            intent.setData(url);
        } else {
            intent = new Intent(activity, JTLoginActivity.class);
        }
        intent.putExtra(INTENT_KEY_TYPE, TYPE_NEED_AUTH);
        intent.putExtra(INTENT_KEY_AUTHWAYS, ways);
        intent.putExtra(INTENT_KEY_USERNAME, username);
        intent.putExtra(INTENT_KEY_MOBILE, mobile);
        intent.putExtra(INTENT_KEY_INTER_CODE, interCode);
        intent.putExtra(INTENT_KEY_FACTORLIST, factors);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * TYPE_FORCE_MODIFY_PASSWORD makes init open the forced password change for this account.
     */
    public static void startForceModifyPassword(Activity activity, String username, int requestCode) {
        Intent intent;
        if (isDxLogin()) {
            intent = new Intent(Intent.ACTION_VIEW);
            Uri url = Uri.parse("mtdaxiang://www.meituan.com/sso/newlogin");
            intent.setPackage(activity.getPackageName());
            intent.setData(url);
        } else {
            intent = new Intent(activity, JTLoginActivity.class);
        }
        intent.putExtra(INTENT_KEY_TYPE, TYPE_FORCE_MODIFY_PASSWORD);
        intent.putExtra(INTENT_KEY_USERNAME, username);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 原生登录页面，登录成功后的回调
     *
     * @param data
     */
    @Override
    public void onLoginSuccess(@NotNull LoginResponse data) {
        Utils.logi(this, "原生登录页面登录成功");
        // Does nothing when the response or its data is null. Otherwise the data goes to
        // processLoginSuccess2.
        if (null != data && null != data.getData()) {
            processLoginSuccess2(data.getData());
        }

    }

    @Override
    public boolean onThirdAccountForgetPass(String ssoID) {
        return false;
    }

    public static boolean isDxLogin() {
        // True only when a builder exists and its client id equals the one held by AppInfo. Every
        // starter and success path reads it.
        return null != SsoLoginAgent.INSTANCE.getBuilder() && AppInfo.getInstance().getDxClientId().equals(SsoLoginAgent.INSTANCE.getBuilder().getClientId());
    }

    @Override
    public boolean onAccountChannelSuccess(@Nullable String ssoId, @NonNull String channel, @NonNull String type, @NotNull String openId) {
        //跳转到web页面
        CommonWebViewActivity.startPassportLogin(this, channel);
        return false;
    }
}
