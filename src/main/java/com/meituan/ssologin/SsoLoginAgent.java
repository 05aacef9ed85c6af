/*
 * Single entry point of an SSO login SDK: a singleton agent holds the host app's Builder
 * configuration and coordinates login, account switching, token renewal, logout and cookie
 * housekeeping. Builder.build validates the configuration and calls init, which wires the network
 * stack, preferences, a connectivity receiver, device-id lookup and plugin hooks. Every public
 * flow except offlineDx, getCountryCodes and processWebLogin checks `builder` first (renewalSsoid
 * dereferences it directly), so init must run before them. The login token (tgc) is shared state:
 * it lives in memory in LoginInfo, encrypted in QuickPreferences under "key_tgc", and as a WebView
 * cookie whose name is kept under "key_tgc_cookie". Each flow restores it from preferences when
 * memory is empty, and rewrites or clears all of these places together.
 */
package com.meituan.ssologin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.dianping.networklog.Logan;
import com.google.gson.Gson;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.unionid.oneid.OneIdHandler;
import com.meituan.android.common.unionid.oneid.cache.IOneIdCallback;
import com.meituan.android.yoda.plugins.FingerPrintHook;
import com.meituan.android.yoda.plugins.NetEnvHook;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.ssologin.biz.api.IAuthorizationBiz;
import com.meituan.ssologin.biz.impl.AuthorizationBiz;
import com.meituan.ssologin.biz.impl.LoginBiz;
import com.meituan.ssologin.callback.GetCountryCodeListener;
import com.meituan.ssologin.config.GlobalLoginPattern;
import com.meituan.ssologin.entity.AppInfo;
import com.meituan.ssologin.entity.CountryCode;
import com.meituan.ssologin.entity.InterCode;
import com.meituan.ssologin.entity.LoginInfo;
import com.meituan.ssologin.entity.LoginResult;
import com.meituan.ssologin.entity.request.AccountListRequestDTO;
import com.meituan.ssologin.entity.request.LogoutRequest;
import com.meituan.ssologin.entity.request.TgcLoginRequest;
import com.meituan.ssologin.entity.response.AccountListResponse;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.TgcLoginResponse;
import com.meituan.ssologin.receiver.NetworkReceiver;
import com.meituan.ssologin.retrofit.KNetObserver;
import com.meituan.ssologin.retrofit.RetrofitManager;
import com.meituan.ssologin.retrofit.RxHelper;
import com.meituan.ssologin.utils.AnalyseUtils;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.OnMultiClickListener;
import com.meituan.ssologin.utils.QuickPreferences;
import com.meituan.ssologin.utils.TokenManager;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.activity.DeviceManagementActivity;
import com.meituan.ssologin.view.activity.IAMWarningActivity;
import com.meituan.ssologin.view.activity.JTLoginActivity;
import com.meituan.ssologin.view.activity.RenewalSsoActivity;
import com.meituan.ssologin.view.activity.VerifyAccountAndPhoneActivity;
import com.meituan.ssologin.view.activity.WebViewActivity;
import com.meituan.ssologin.view.fragment.ImgAuthCodeFragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

public class SsoLoginAgent {
    /**
     * Version label of this SDK build, kept as a plain string constant.
     */
    public static final String SSO_SDK_VERSION = "Android 2.8.0.2"; //sso sdk版本号
    /**
     * Set by init and read by every flow; while null, most public methods return without doing
     * anything.
     */
    Builder builder = null;

    /**
     * Private so that INSTANCE is the only agent; callers reach it through INSTANCE or
     * getInstance.
     */
    private SsoLoginAgent() {}

    public Builder getBuilder(){
        return builder;
    }

    /**
     * Eagerly created singleton that Builder.build initializes and returns.
     */
    public static SsoLoginAgent INSTANCE = new SsoLoginAgent();
    /**
     * Handle of the most recent background login request, captured in onStart so cancelLogin can
     * dispose it; static, so a new login overwrites the previous handle.
     */
    private static Disposable mDisposable;
    /**
     * Dialog helper of the most recent login call; replaced on each login and dismissed by
     * cancelLogin.
     */
    private static DialogManager mDialogManager;
    /**
     * Instance method rather than static, so it only helps code that already holds a reference to
     * the agent.
     */
    public SsoLoginAgent getInstance(){
        return INSTANCE;
    }
    /**
     * Records the host app id in AppInfo before running the shared init, so later requests that
     * read AppInfo see it.
     */
    public final SsoLoginAgent init( Context context,int hostAppid, HostType hostType,Builder builder){
        AppInfo.getInstance().setHostAppId(hostAppid);
        return init(context,hostType,builder);
    }
    /**
     * Order matters here: the builder is stored and the host set chosen before the Retrofit
     * manager and preferences are initialized, because later calls build services from
     * HostFactory.hosts. Application context is used throughout so no Activity is held after init
     * returns.
     */
    public final SsoLoginAgent init( Context context,HostType hostType,Builder builder){
        Utils.logi(this,"初始化sso sdk");
        // Reports an init event with the common analytics parameters plus the configured client
        // id.
        Map<String,String> map = AnalyseUtils.buildCommonParam();
        map.put("clientid",builder.getClientId());
        AnalyseUtils.writeModeClick(context,"b_oa_869hzay2_mc",map);
        //标记是否初始化
        this.builder = builder;
        //初始化host
        HostFactory.initHost(hostType);
        // Network and storage singletons get the application context; every later request and
        // token read depends on these two calls.
        RetrofitManager.getInstance().init( context.getApplicationContext());
        QuickPreferences.getInstance().init(context.getApplicationContext());
        // Registers the connectivity receiver; repeated init calls replace the previous receiver
        // instead of adding another.
        initReceiver(context.getApplicationContext());
        // Device id lookup runs on a plain background thread so init returns at once; the id
        // arrives later through the callback, which is why the login entry points check it again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OneIdHandler handler = OneIdHandler.getInstance(context.getApplicationContext());
                handler.init();
                // Only asks for a OneId when AppInfo has none yet, so repeated init keeps an
                // existing device id.
                if (TextUtils.isEmpty(AppInfo.getInstance().getDeviceId())){
                    handler.getOneId(new IOneIdCallback() {
                        @Override
                        public void call(String response) {
                            AppInfo.getInstance().setDeviceId(response);
                        }
                    });
                }
            }
        }).start();
        // Global RxJava handler: errors that no subscriber can receive are printed and logged here
        // instead of reaching the default handler, which would crash the process.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                Utils.logi(SsoLoginAgent.this, throwable.getMessage());
            }
        });
        // Fingerprint hook that always answers with an empty string.
        YodaPlugins.getInstance().registerFingerPrintHook(new FingerPrintHook() {
            @Override
            public String requestfingerPrint() {
                return "";
            }
        });
        // Reports the active host set as an integer chosen by its class: ProdHosts 1, STHosts 2,
        // PpeHosts and DevHosts both 3, TestHosts 5, and any other set also 5.
        YodaPlugins.getInstance().registerNetEnvHook(new NetEnvHook() {
            @Override
            public int getNetEnv() {
                HostFactory.Hosts currentHosts = HostFactory.getHosts();
                if (currentHosts instanceof HostFactory.ProdHosts) {
                    return 1;
                } else if (currentHosts instanceof HostFactory.STHosts) {
                    return 2;
                } else if (currentHosts instanceof HostFactory.TestHosts) {
                    return 5;
                } else if (currentHosts instanceof HostFactory.PpeHosts) {
                    return 3;
                } else if (currentHosts instanceof HostFactory.DevHosts) {
                    return 3;
                } else {
                    return 5;
                }
            }
        });
        return this;
    }

    /**
     * Separate environment setup for statistics, logging and the guard library; init does not call
     * it, so the host must call it on its own if needed.
     */
    public final void envInit(Context context) {
        Statistics.initStatistics(context);
        Logan.init(context,41);
        MTGuard.init(context,"","","");
    }

    private NetworkReceiver networkReceiver;
    /**
     * Unregistering the old receiver first means a second init does not leave two receivers
     * listening; any failure in either step is printed and swallowed.
     */
    private final void initReceiver(Context context) {
        try {
            if (networkReceiver != null) {
                context.unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }
            networkReceiver = new NetworkReceiver();
            IntentFilter filter = new IntentFilter();
            // Listens for connectivity changes; what happens on a change is decided inside
            // NetworkReceiver.
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(networkReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发起登录
     * @param activity 上下文
     * @param requestcode 请求码
     */
    public final void startLoginActivity(final Activity activity, final String misMobileEmail, final String password, final int requestcode)  {
        // The stored token is wiped before the builder check, so even an uninitialized call logs
        // the user out locally; a fresh login always starts without a tgc.
        LoginInfo.getInstance().setTgc("");
        QuickPreferences.getInstance().remove("key_tgc");
        QuickPreferences.getInstance().remove("key_tgc_cookie");
        QuickPreferences.getInstance().remove("device_management_key_sso");
        // Without init there is no configuration for the login screens, so nothing is launched.
        if (builder == null){
            return;
        }
        //跳转到登录界面
        if (TextUtils.isEmpty(AppInfo.getInstance().getDeviceId())){
            // When no device id is known yet, the screen is opened only after OneId delivers one,
            // so the login screens never start without an id; with an id already present the else
            // branch opens the screen at once.
            OneIdHandler handler = OneIdHandler.getInstance(activity.getApplicationContext());
            handler.init();
            handler.getOneId(new IOneIdCallback() {
                @Override
                public void call(String response) {
                    AppInfo.getInstance().setDeviceId(response);
                    // The global login pattern picks the screen: account and password opens the
                    // login activity in mode 1 with the given credentials, verify account and
                    // phone opens the SMS flow; any other pattern launches nothing.
                    if (GlobalLoginPattern.LOGIN_ACCOUNT_AND_PASSWORD == GlobalLoginPattern.getCurrentLoginPattern()) {
                        JTLoginActivity.startLogin(activity, 1, misMobileEmail, password, requestcode);
                    } else if (GlobalLoginPattern.LOGIN_VERIFY_ACCOUNT_AND_PHONE == GlobalLoginPattern.getCurrentLoginPattern()) {
                        VerifyAccountAndPhoneActivity.startSmsLogin2(activity, "", requestcode);
                    }
                }
            });
        } else {
            if (GlobalLoginPattern.LOGIN_ACCOUNT_AND_PASSWORD == GlobalLoginPattern.getCurrentLoginPattern()) {
                JTLoginActivity.startLogin(activity, 1, misMobileEmail, password, requestcode);
            } else if (GlobalLoginPattern.LOGIN_VERIFY_ACCOUNT_AND_PHONE == GlobalLoginPattern.getCurrentLoginPattern()) {
                VerifyAccountAndPhoneActivity.startSmsLogin2(activity, "", requestcode);
            }
        }
    }


    /**
     * Opens device management only after init; otherwise returns silently.
     */
    public void startDeviceManagementActivity(Activity activity){
        if (builder == null) {
            return;
        }
        DeviceManagementActivity.start(activity);
    }

    /**
     * SSO下线调用
     */
    public void offlineDx(){
            //清空存储的tgc
            LoginInfo.getInstance().setTgc("");
            // Only local state is cleared: the in-memory tgc and the three stored keys; unlike
            // logout, no cookies are removed and no request is sent.
            QuickPreferences.getInstance().remove("key_tgc");
            QuickPreferences.getInstance().remove("key_tgc_cookie");
            QuickPreferences.getInstance().remove("device_management_key_sso");
    }

    /**
     * Logout collects every known token, clears local state, then tells the server; the list is
     * built first because clearing preferences and cookies would otherwise lose the values to
     * report.
     */
    public void logout(final Context context){
        if (builder == null) {
            return;
        }
        try {
            // Tokens to invalidate on the server: the decrypted stored tgc and any matching cookie
            // values; duplicates are not filtered.
            ArrayList<String> ssoIdList = new ArrayList<>();

            //读取本地tgc
            String tgc = new TokenManager().decrypt(QuickPreferences.getInstance().getString("key_tgc",""));

            // An empty decrypt result is skipped, so a device that never logged in sends no stored
            // token.
            if(!TextUtils.isEmpty(tgc)){
                ssoIdList.add(tgc);
            }
            //读取CookieManager内的
            String cookieName = QuickPreferences.getInstance().getString("key_tgc_cookie","TGCN");
            // Stays empty when reading or URL-decoding the cookie string fails (for example when
            // no cookie is returned), so the loop below then finds nothing.
            String decode = "";
            try {
                decode = URLDecoder.decode(CookieManager.getInstance().getCookie("Cookie"), "UTF-8");
            }catch (Throwable e){}
            String[] split = decode.split(";");
            for (String s : split) {
                // Matches by substring: a piece such as " TGCN=abc" with cookie name TGCN splits
                // on "=" into [" TGCN", "abc"] and adds "abc"; pieces without a non-empty value
                // are skipped.
                if(!TextUtils.isEmpty(s) && s.contains(cookieName)){
                    String[] split1 = s.split("=");
                    if(split1.length > 1 && !TextUtils.isEmpty(split1[1])){
                        ssoIdList.add(split1[1]);
                    }
                }
            }

            // Clears every cookie under the cookie host for both schemes before the token is
            // dropped from memory and preferences.
            clearCookieByUrl(HostFactory.hosts.getCookieHost(),context.getApplicationContext());
            LoginInfo.getInstance().setTgc("");

            QuickPreferences.getInstance().remove("key_tgc");
            QuickPreferences.getInstance().remove("key_tgc_cookie");
            QuickPreferences.getInstance().remove("device_management_key_sso");

            // The request carries the collected token list plus the risk-rule context built from
            // the caller's context.
            LogoutRequest logoutRequest = new LogoutRequest(ssoIdList,Utils.getRiskRuleLoginContext(context));

            // Fire-and-forget: success and failure are only logged, and the caller gets no
            // callback, so local logout stands even if the server call fails.
            RetrofitManager.getInstance()
                    .getService(HostFactory.hosts
                            .getLoginHost())
                    .logout(logoutRequest)
                    .compose(RxHelper.singleModeThread())
                    .subscribe(new KNetObserver() {
                        @Override
                        public void onResult(Object data) {
                            Utils.logi(SsoLoginAgent.this,"退出登录完成");
                        }

                        @Override
                        public void onFailure(String e) {
                            Utils.logi(SsoLoginAgent.this,"退出登录失败"+e);
                        }

                        @Override
                        public void onStart(Disposable d) {

                        }
                    });
        }catch (Exception e){
            // Any synchronous failure while building or sending the request is printed; local
            // clearing already done is not rolled back.
            e.printStackTrace();
        }
    }

    /**
     * Clears cookies for the host under both http and https prefixes, since WebView stores them
     * per URL; exceptions are printed and swallowed.
     */
    public static void clearCookieByUrl(String url, Context context) {
        try {
            clearCookieByUrlInternal("http://" + url, CookieManager.getInstance(), context);
            clearCookieByUrlInternal("https://" + url, CookieManager.getInstance(), context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears cookies by overwriting each name found for the URL with the value "-1"; nothing is
     * flushed when the URL has no cookies.
     */
    private static void clearCookieByUrlInternal(String url, CookieManager cookieManager, Context context) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String cookieVal = cookieManager.getCookie(url);
        // Null when the URL has no cookies or none of the form name=value, in which case nothing
        // is written.
        List<String> cookieNamesByUrl = getCookieNamesByUrl(cookieVal);
        if(cookieNamesByUrl!=null && !cookieNamesByUrl.isEmpty()) {
            for (int i = 0, size = cookieNamesByUrl.size(); i < size; ++i) {
                String cookieName = cookieNamesByUrl.get(i);
                String clearedCookie = cookieName + "=-1";
                cookieManager.setCookie(url, clearedCookie);
            }
            // Persists the overwritten cookies: flush on Lollipop and later, CookieSyncManager
            // sync on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.createInstance(context).sync();
            }
        }
    }

    /**
     * Extracts the cookie names from a WebView cookie header; for "a=1; b=2" the trimmed pieces
     * "a=1" and "b=2" give ["a", "b"].
     */
    private static List<String> getCookieNamesByUrl(String cookieAll) {
        if (TextUtils.isEmpty(cookieAll)) {
            return null;
        }
        String[] cookies = cookieAll.split(";");
        for (int i = 0, len = cookies.length; i < len; ++i) {
            cookies[i] = cookies[i].trim();
        }
        List<String> cookieNames = new ArrayList<String>();
        for (int i = 0, len = cookies.length; i < len; ++i) {
            // Pieces without "=" are ignored, and only the text before the first "=" is kept as
            // the name.
            if (!TextUtils.isEmpty(cookies[i]) && cookies[i].contains("=")) {
                cookieNames.add(cookies[i].split("=")[0]);
            }
        }
        // Returns null rather than an empty list, so callers test both null and empty.
        if (cookieNames.isEmpty()) {
            return null;
        }
        return cookieNames;
    }

    /**
     * Credential login without showing the login screen; the stored token is wiped first, exactly
     * as in startLoginActivity.
     */
    public void loginInBackground(final Activity context, final String account, final String password, final int requestcode, final OnLoginListener onLoginListener) {
        LoginInfo.getInstance().setTgc("");
        QuickPreferences.getInstance().remove("key_tgc");
        QuickPreferences.getInstance().remove("key_tgc_cookie");
        QuickPreferences.getInstance().remove("device_management_key_sso");
        // Null account or password returns silently with no listener call, while blank ones after
        // trimming show a toast below.
        if (builder == null || account == null || password == null) {
            return;
        }
        if (account.trim().isEmpty() || password.trim().isEmpty()) {
            Utils.logi(this,"使用接口登录，但是缺少了账号或者密码");
            Toast.makeText(context, "请填写完整的帐号密码再尝试登陆", Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a device id, OneId is fetched first and login runs from its callback; exceptions
        // thrown there are printed so the callback never throws.
        if (TextUtils.isEmpty(AppInfo.getInstance().getDeviceId())){
            Utils.logi(this,"使用借口登录，但是设备指纹为空，开始重新获取");
            OneIdHandler handler = OneIdHandler.getInstance(context);
            handler.init();
            handler.getOneId(new IOneIdCallback() {
                @Override
                public void call(String response) {
                    AppInfo.getInstance().setDeviceId(response);
                    // 当设备指纹被重新赋值后，重新调登录请求
                    try {
                        login(context, account, password, requestcode, onLoginListener);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } else {
            login(context, account, password, requestcode, onLoginListener);
        }

    }

    /**
     * Fetches the accounts linked to the current token, filtered by name; listeners get data on
     * code 200, the server code and message otherwise, and -1 with the error text on transport
     * failure.
     */
    public void getAccountList(final Activity activity, String name, final OnGetAccountListenter onGetAccountListenter){
        if (getBuilder()==null){
            return;
        }
        LoginBiz loginBiz = new LoginBiz();
        // Restores the in-memory tgc from encrypted preferences when it is empty, so a restarted
        // process can still make token-based requests.
        if (TextUtils.isEmpty(LoginInfo.getInstance().getTgc())){
            String tgc = QuickPreferences.getInstance().getString("key_tgc","");
            if (!TextUtils.isEmpty(tgc)) {
                LoginInfo.getInstance().setTgc(new TokenManager().decrypt(tgc));
            }
        }
        AccountListRequestDTO accountListRequestDTO = new AccountListRequestDTO(
            LoginInfo.getInstance().getTgc(),name, Utils.getRiskRuleLoginContext(activity));
        loginBiz.getAccountList(
                accountListRequestDTO).compose(RxHelper.singleModeThread()).subscribe(
                new KNetObserver<AccountListResponse>() {
                    @Override
                    public void onResult(final AccountListResponse response) {
                        if (200 == response.getCode()){
                            if (onGetAccountListenter!=null) {
                                onGetAccountListenter.onSuccess(response.getData());
                            }
                        }else {
                            if (onGetAccountListenter != null) {
                                onGetAccountListenter.onFailed(response.getCode(),response.getMsg());
                            }
                        }
                    }
                    @Override
                    public void onFailure(String e) {
                        if (onGetAccountListenter != null) {
                            onGetAccountListenter.onFailed(-1,e);
                        }
                    }
                    @Override
                    public void onStart(Disposable d) {

                    }
                });
    }

    /**
     * Switches to another account identified by ssoId and timestamp; on success the returned token
     * replaces the current one in memory, preferences and the WebView cookie.
     */
    public void changeAccount(final Activity activity, final String ssoId, long timeStamp , final OnChangeAccountListenter onChangeAccountListenter){
            if (getBuilder()==null){
                return;
            }
            LoginBiz loginBiz = new LoginBiz();
            if (TextUtils.isEmpty(LoginInfo.getInstance().getTgc())){
                String tgc = QuickPreferences.getInstance().getString("key_tgc","");
                if (!TextUtils.isEmpty(tgc)) {
                    LoginInfo.getInstance().setTgc(new TokenManager().decrypt(tgc));
                }
            }
            // This request form also carries the target ssoId and the timestamp as a string,
            // besides the current tgc and risk context.
            AccountListRequestDTO accountListRequestDTO = new AccountListRequestDTO(LoginInfo.getInstance().getTgc(),ssoId,String.valueOf(timeStamp),Utils.getRiskRuleLoginContext(activity));
            loginBiz.changeAccount(accountListRequestDTO).compose(RxHelper.singleModeThread()).subscribe(
                    new KNetObserver<LoginResponse>() {
                        @Override
                        public void onResult(LoginResponse response) {
                          try {
                              Utils.logi(SsoLoginAgent.this,"changeAccount 接口方式登录成功");
                              String changereult="";
                              // Only code 200 writes token state; any other code reaches onFailed
                              // with the server's code and message and leaves the old token in
                              // place.
                              if (200 == response.getCode()) {
                                  LoginResponse.Data data = response.getData();
                                  LoginInfo.getInstance().setTgc(data.getTgc());
                                  //将tgc加密后存储到本地
                                  String tgc = new TokenManager().encrypt(data.getTgc());
                                  if (!TextUtils.isEmpty(tgc)) {
                                      QuickPreferences.getInstance().setString("key_tgc", tgc);
                                  }
                                  QuickPreferences.getInstance().setString("key_tgc_cookie", data.getTgcCookieName());
                                  try {
                                      CookieManager cookieManager = CookieManager.getInstance();
                                      cookieManager.setAcceptCookie(true);
                                      // The cookie is set once against the cookie host string as
                                      // returned, with the URL-encoded token and expiry time;
                                      // failures here are printed and do not stop the success
                                      // callback.
                                      cookieManager.setCookie(HostFactory.hosts.getCookieHost(), data.getTgcCookieName() + "=" + URLEncoder.encode(data.getTgc(), "UTF-8") + ";Expires=" + URLEncoder.encode(data.getTgcCookieExpireTime() + "", "UTF-8"));
                                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                          cookieManager.flush();
                                      }
                                  } catch (Throwable e) {
                                      e.printStackTrace();
                                  }
                                  //返回结果
                                  LoginResult loginResult = new LoginResult(data.getSsoid(), HostFactory.hosts.getLoginClientId(),data.getAccount());
                                  changereult = new Gson().toJson(loginResult);
                                  if (onChangeAccountListenter!=null){
                                      onChangeAccountListenter.onSuccess(changereult);
                                  }
                              }else {
                                  if (onChangeAccountListenter!=null){
                                      onChangeAccountListenter.onFailed(response.getCode(),response.getMsg());
                                  }
                              }
                          }catch (Exception e){
                              if (onChangeAccountListenter!=null){
                                  onChangeAccountListenter.onFailed(-1,"未知错误");
                              }
                              e.printStackTrace();
                          }
                        }

                        @Override
                        public void onFailure(String e) {
                            if (onChangeAccountListenter != null) {
                                onChangeAccountListenter.onFailed(-1,e);
                            }
                        }
                        @Override
                        public void onStart(Disposable d) {

                        }
                    });
    }


    /**
     * 使用接口方式登录
     */
    private void login(final Activity context,final String account,final String password,final int requestcode,final OnLoginListener onLoginListener){
        // Sends the password login and acts on the result code; most branches call onLoginFailed
        // and then open a follow-up screen or dialog, so the listener must not be null.
        if (builder == null) {
            return;
        }
        // A new dialog helper is created per attempt and kept in the static field so cancelLogin
        // can close it.
        mDialogManager = new DialogManager(context);
        LoginBiz loginBiz = new LoginBiz();
        loginBiz.pwdLogin(account, password, Utils.getRiskRuleLoginContext(context))
                .compose(RxHelper.singleModeThread()).subscribe(new KNetObserver<LoginResponse>() {

            @Override
            public void onResult(LoginResponse data) {
                Utils.logi(SsoLoginAgent.this,"使用接口登录请求成功，code："+data.getCode()+"   msg:"+data.getMsg());
                int code = data.getCode();

                LoginResponse.Data logindata = data.getData();
                String msg = data.getMsg();
                // On code 200 the data type decides the path: "auth" opens second-factor
                // verification, "lock" shows the locked dialog, "pass" stores the token and
                // reports success; other types do nothing.
                switch (code) {
                    case 200:
                        // Second-factor case: the attempt is reported as failed with no message,
                        // then the auth screen opens with the offered ways and factors; a null
                        // mobile or international code becomes an empty string.
                        if ("auth".equals(logindata.getType())) {
                            onLoginListener.onLoginFailed(null);
                            List<String> authwayList = logindata.getAuthWay();
                            String mobile = logindata.getMobile();
                            String interCode = logindata.getInterCode();
                            if (mobile == null) {
                                mobile = "";
                            }
                            if (interCode == null) {
                                interCode = "";
                            }
                            JTLoginActivity.startAuth(context, account, (ArrayList<String>) authwayList,
                                                      requestcode, mobile, interCode,
                                                      (ArrayList) logindata.getFactorList());
                        } else if ("lock".equals(logindata.getType())) {
                            onLoginListener.onLoginFailed(null);
                            mDialogManager.showAccountLockedDialog(msg);
                        } else if ("pass".equals(logindata.getType())) {
                            Utils.logi(SsoLoginAgent.this,"接口方式登录成功");
                            // Successful login writes the token to all three places: memory,
                            // encrypted preferences and WebView cookies.
                            LoginInfo.getInstance().setTgc(logindata.getTgc());
                            //将tgc加密后存储到本地
                            String tgc = new TokenManager().encrypt(logindata.getTgc());
                            if (!TextUtils.isEmpty(tgc)) {
                                QuickPreferences.getInstance().setString("key_tgc", tgc);
                            }
                            QuickPreferences.getInstance().setString("key_tgc_cookie", logindata.getTgcCookieName());
                            try{
                                CookieManager cookieManager = CookieManager.getInstance();
                                cookieManager.setAcceptCookie(true);
                                // The same cookie is written for the http and https forms of the
                                // host, with the URL-encoded token and expiry time; failures are
                                // printed so the success callback still runs.
                                cookieManager.setCookie("http://"+HostFactory.hosts.getCookieHost(), logindata.getTgcCookieName() + "=" + URLEncoder.encode(logindata.getTgc(),"UTF-8") + ";Expires=" + URLEncoder.encode(logindata.getTgcCookieExpireTime()+"", "UTF-8"));
                                cookieManager.setCookie("https://"+HostFactory.hosts.getCookieHost(), logindata.getTgcCookieName() + "=" + URLEncoder.encode(logindata.getTgc(), "UTF-8") + ";Expires=" + URLEncoder.encode(logindata.getTgcCookieExpireTime() + "", "UTF-8"));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    cookieManager.flush();
                                }
                            }catch (Throwable e){
                                e.printStackTrace();
                            }
                            //返回结果
                            LoginResult loginResult = new LoginResult(logindata.getSsoid(), HostFactory.hosts.getLoginClientId(),account);
                            // The message passed to onLoginSuccess is the JSON of a LoginResult
                            // built from the ssoid, the login client id and the account the caller
                            // typed.
                            msg = new Gson().toJson(loginResult);
                            onLoginListener.onLoginSuccess(msg);
                        }
                        break;
                    // Both codes fall into the same branch: failure is reported, then a warning
                    // dialog whose confirm button opens the forced password change screen.
                    case 20003:
                        //修改密码（允许跳过）转换码
                    case 20022:
                        //修改密码（强制）有一层二次弹窗
                        onLoginListener.onLoginFailed(null);
                        mDialogManager.showLoginWarningDialog(msg, new DialogManager.OnCustomDialogListener() {
                            @Override
                            public void onConfirm() {
                                JTLoginActivity.startForceModifyPassword(context, account, requestcode);
                            }

                            @Override
                            public void onCancel() {

                            }

                        }, "取消",  "修改密码");
                        break;
                    case 20026:    //密码错误，次数达到上限
                        onLoginListener.onLoginFailed(null);
                        mDialogManager.showAccountLockedDialog(msg);
                        break;
                    // The warning screen gets the code, the server's message and the apply URL, or
                    // an empty string when the URL is missing; the listener still receives
                    // onLoginFailed with the message.
                    case 20032:  // IAM账号权限告警，此处实际上不算登录失败
                        IAMWarningActivity.start(context,code,logindata.getMessage(),
                                                TextUtils.isEmpty(logindata.getApplyUrl()) ? "" : logindata.getApplyUrl());
                        onLoginListener.onLoginFailed(msg);
                        break;
                    // Reports failure, then a warning dialog whose confirm button opens the
                    // forgot-password screen with the account.
                    case 20025:
                        onLoginListener.onLoginFailed(null);
                        mDialogManager.showLoginWarningDialog(msg, new DialogManager.OnCustomDialogListener() {
                            @Override
                            public void onConfirm() {
                                JTLoginActivity.startForgetPassword(context, account, requestcode);
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, context.getString(R.string.re_input), context.getString(R.string.forget_password));
                        break;
                    // Both codes show the image code fragment; confirming retries the full login
                    // with the same credentials, cancelling reports failure.
                    // commitAllowingStateLoss lets the fragment be added even after the activity
                    // saved its state.
                    case 20020:
                    case 20024:
                        ImgAuthCodeFragment fragment = ImgAuthCodeFragment.newInstance(account);
                        fragment.setOnCustomDialogListener(new DialogManager.OnCustomDialogListener() {
                            @Override
                            public void onConfirm() {
                                try {
                                    login(context, account, password, requestcode, onLoginListener);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onCancel() {
                                onLoginListener.onLoginFailed(null);
                            }
                        });
                        context.getFragmentManager().beginTransaction().add(fragment, "SsoLoginAgent").commitAllowingStateLoss();
                        break;
                    // The degraded message is reported first; switch value 1 opens the web login
                    // page, value 2 asks the listener to use its old HTML5 path, and any other
                    // value does nothing more.
                    case 20034:    //降级
                        onLoginListener.onLoginFailed(context.getString(R.string.degraded_info));
                        if (logindata.getSwitch() == 1) {
                            WebViewActivity.start(context, logindata.getLoginUrl(), requestcode, "", "");
                        } else if (logindata.getSwitch() == 2) {
                            onLoginListener.onDegradedOldHtml5();
                        }
                        break;
                    case 20027:    //IAM账号权限告警，此处实际上不算登录失败
                        IAMWarningActivity.start(context,code,logindata.getMessage(),"");
                        onLoginListener.onLoginFailed(msg);
                        break;
                    // Unknown codes report the server message and fall back to the interactive
                    // login screen, pre-filled with the account but not the password.
                    default:
                        onLoginListener.onLoginFailed(msg);
                        try {
                            startLoginActivity(context, account, "", requestcode);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                }
            }

            // Transport or parsing failures reach the listener with the error text; no screen is
            // opened.
            @Override
            public void onFailure(String e) {
                Utils.logi(SsoLoginAgent.this,"使用接口登录请求失败 失败原因"+e);
                onLoginListener.onLoginFailed(e);
            }

            @Override
            public void onStart(Disposable d) {
                // Keeps the subscription handle so cancelLogin can stop the in-flight request.
                SsoLoginAgent.mDisposable = d;
            }
        });
    }

    /**
     * Throws when init never ran; otherwise disposes the latest login request and dismisses its
     * dialog, and does nothing for parts that are already null.
     */
    public void cancelLogin() throws Exception {
        if (builder == null) {
            throw new Exception("必须通过Builder配置参数并初始化");
        }
        Utils.logi(this,"使用接口登录被取消了");
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        if (mDialogManager != null) {
            mDialogManager.dismiss();
        }
    }

    /**
     * These four overloads differ only in the client id source (argument or builder) and whether
     * the renewal screen shows a loading UI; the builder-based ones require init to have run.
     */
    public void renewalSsoid(Context context, String clientID, OnRenewalSsoidListener onRenewalSsoidListener) {
        renewalSsoid(context, clientID, onRenewalSsoidListener, false);
    }

    public void renewalSsoidWithLoading(Context context, String clientID, OnRenewalSsoidListener onRenewalSsoidListener) {
        renewalSsoid(context, clientID, onRenewalSsoidListener, true);
    }

    public void renewalSsoid(Context context, OnRenewalSsoidListener onRenewalSsoidListener) {
        renewalSsoid(context, builder.getClientId(), onRenewalSsoidListener, false);
    }

    public void renewalSsoidWithLoading(Context context, OnRenewalSsoidListener onRenewalSsoidListener) {
        renewalSsoid(context, builder.getClientId(), onRenewalSsoidListener, true);
    }

    /**
     * Renewal through a screen: the listener is queued on RenewalSsoidInstance and
     * RenewalSsoActivity gets the client id and UI flag. FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context start it.
     */
    private void renewalSsoid(Context context, String clientID, OnRenewalSsoidListener onRenewalSsoidListener, boolean showprogressbar){
        // The guard tests the builder's client id, not the clientID argument, so nothing starts
        // while the configured id is empty even if an argument is given.
        if (!TextUtils.isEmpty(builder.getClientId())) {
            RenewalSsoidInstance.INSTANCE.getListeners().add(onRenewalSsoidListener);
            Intent intent = new Intent(context, RenewalSsoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key_client_id", clientID);
            intent.putExtra("key_show_ui", showprogressbar);
            // Marked as authorizing before the activity starts, so the shared instance reflects
            // the in-flight renewal as soon as startActivity is called.
            RenewalSsoidInstance.INSTANCE.setAuthorizating(true);
            context.startActivity(intent);
        }
    }

    /**
     * Screenless renewal with the configured client id; returns silently before init.
     */
    public void renewalSsoid( OnRenewalSsoidListener onRenewalSsoidListener) {
        if (builder == null) {
            return;
        }
        renewalSsoid(builder.getClientId(),onRenewalSsoidListener);
    }

    /**
     * Exchanges the stored tgc for a fresh ssoid for the given client without any UI; an empty
     * clientID does nothing and calls no listener.
     */
    public void renewalSsoid(final String clientID, final OnRenewalSsoidListener onRenewalSsoidListener) {
        Utils.logi(this,"renewalSsoid ssoid续期");
        IAuthorizationBiz iAuthorizationBiz = new AuthorizationBiz();
        if (!TextUtils.isEmpty(clientID)) {
            if (TextUtils.isEmpty(LoginInfo.getInstance().getTgc())) {
                String tgc = QuickPreferences.getInstance().getString("key_tgc", "");
                if (!TextUtils.isEmpty(tgc)) {
                    LoginInfo.getInstance().setTgc(new TokenManager().decrypt(tgc));
                }
            }
            // The current tgc is sent after the same restore-from-preferences step used by the
            // other token flows.
            TgcLoginRequest tgcLoginRequest = new TgcLoginRequest(clientID,LoginInfo.getInstance().getTgc());

            // The map step stores the refreshed token in preferences and cookies before the result
            // reaches the observer, so by the time renewalSuccess fires the new tgc is already
            // saved; errors in it are printed and the response passes through unchanged.
            iAuthorizationBiz.getSsioId(tgcLoginRequest
                    ).map(new Function<TgcLoginResponse, TgcLoginResponse>() {
                        @Override
                        public TgcLoginResponse apply(TgcLoginResponse data) {
                            try {
                                if (data.getCode() == 200) {
                                    String tgc = new TokenManager().encrypt(data.getData().getTgc());
                                    if (!TextUtils.isEmpty(tgc)) {
                                        QuickPreferences.getInstance().setString("key_tgc", tgc);
                                    }
                                    CookieManager cookieManager = CookieManager.getInstance();
                                    cookieManager.setAcceptCookie(true);
                                    try {
                                        // As in login, the cookie is written for both http and
                                        // https forms of the cookie host.
                                        cookieManager.setCookie("http://"+HostFactory.hosts.getCookieHost(), data.getData().getTgcCookieName() + "=" + URLEncoder.encode(data.getData().getTgc(), "UTF-8") + ";Expires=" + URLEncoder.encode(data.getData().getTgcCookieExpireTime() + "", "UTF-8"));
                                        cookieManager.setCookie("https://"+HostFactory.hosts.getCookieHost(), data.getData().getTgcCookieName() + "=" + URLEncoder.encode(data.getData().getTgc(), "UTF-8") + ";Expires=" + URLEncoder.encode(data.getData().getTgcCookieExpireTime() + "", "UTF-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        cookieManager.flush();
                                    }
                                }
                            }catch (Throwable e){
                                e.printStackTrace();
                            }
                            return data;
                        }
                    })
                    .compose(
                            RxHelper.singleModeThread())
                    .subscribe(new KNetObserver<TgcLoginResponse>() {

                        @Override
                        public void onStart(Disposable d) {

                        }

                        @Override
                        public void onResult(TgcLoginResponse data) {
                            // Code 200 with a non-empty ssoid calls renewalSuccess with the ssoid
                            // and first login type; code 200 with an empty ssoid reports -1 with a
                            // fixed message.
                            if (data.getCode() == 200) {
                                if (!TextUtils.isEmpty(data.getData().getSsoid())) {
                                    if (onRenewalSsoidListener != null) {
                                        Utils.logi(SsoLoginAgent.this,"ssoid续期成功");
                                        onRenewalSsoidListener.renewalSuccess(data.getData().getSsoid(), data.getData().getFirstLoginType());
                                    }
                                } else {
                                    if (onRenewalSsoidListener != null) {
                                        onRenewalSsoidListener.renewalFailed(-1, "登录信息为空");
                                    }
                                    Utils.logi(SsoLoginAgent.this,"ssoid续期接口请求成功，但是ssoid为空");
                                }
                            } else {
                                // 20102 gets a fixed Chinese message instead of the server's text;
                                // every other non-200 code passes the server code and message
                                // through.
                                if (data.getCode() == 20102) {
                                    if (onRenewalSsoidListener != null) {
                                        onRenewalSsoidListener.renewalFailed(data.getCode(), "tgc已过期，请重新登录");
                                    }
                                    Utils.logi(SsoLoginAgent.this,"ssoid续期失败，错误码" + data.getCode() + ",错误信息"
                                            + data.getMsg());
                                    return;
                                }
                                if (onRenewalSsoidListener != null) {
                                    onRenewalSsoidListener.renewalFailed(data.getCode(), data.getMsg());
                                }
                                Utils.logi(SsoLoginAgent.this,"ssoid续期失败，错误码" + data.getCode() + ",错误信息"
                                        + data.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(String e) {
                            // Transport failures use -1 as the code with the error text.
                            if (onRenewalSsoidListener != null) {
                                onRenewalSsoidListener.renewalFailed(-1, e);
                            }
                            Utils.logi(SsoLoginAgent.this,"ssoid续期接口请求失败，错误信息" + e);
                        }
                    });
        }
    }

    /**
     * Builds the country calling code list grouped by the pinyin initial of each Chinese name and
     * returns it synchronously through the listener; a null listener means nothing is computed.
     */
    public void getCountryCodes(GetCountryCodeListener listener) {
        if (listener == null) {
            return;
        }
        List<CountryCode> data = new ArrayList<>();
        List<String> pyFirsts = new ArrayList<>();
        for (InterCode code : InterCode.values()) {
            // The initial is the first letter of the first pinyin reading of the name's first
            // character, upper-cased; for a name starting with 中 the reading "zhong1" gives "Z".
            CountryCode countryCode = new CountryCode(code.getEn_name(), code.getCh_name(), code.getCode(), String.valueOf(PinyinHelper.toHanyuPinyinStringArray(code.getCh_name().charAt(0))[0].charAt(0)).toUpperCase());
            data.add(countryCode);
            // Collects each distinct initial once for the index list.
            if (!pyFirsts.contains(countryCode.getPyFirst())) {
                pyFirsts.add(countryCode.getPyFirst());
            }
        }
        // Initials are sorted alphabetically; Collections.sort is stable, so countries sharing an
        // initial keep their InterCode declaration order.
        Collections.sort(pyFirsts);
        Collections.sort(data, new Comparator<CountryCode>() {
            @Override
            public int compare(CountryCode t0, CountryCode t1) {
                return t0.getPyFirst().compareToIgnoreCase(t1.getPyFirst());
            }
        });
        listener.onGetCountryCodeSuccess(data, pyFirsts);
    }

    //从WebView的cookie中取出TGCX的值，加密后存为本地tgc
    public void processWebLogin(){
        // Reads the cookie host's cookies after a web login and stores the "TGCX" value encrypted;
        // for "a=1; TGCX=xyz; b=2" the stored token comes from "xyz". Failures of any kind are
        // printed and leave preferences unchanged.
        try {
            String cookieString = CookieManager.getInstance().getCookie(HostFactory.hosts.getCookieHost());
            if (!TextUtils.isEmpty(cookieString)) {
                // Only the part after "TGCX=" up to the next ';' (or the end) is taken as the token.
                int tgcxIndex = cookieString.indexOf("TGCX=");
                // A cookie string without "TGCX=" stores nothing; with the value at the end of the
                // string, the remainder is taken whole.
                if (tgcxIndex > -1) {
                    String tgcLater = cookieString.substring(tgcxIndex
                            + "TGCX=".length());
                    if (!tgcLater.isEmpty()) {
                        String tgc = tgcLater.contains(";") ? tgcLater.substring(0, tgcLater.indexOf(';')) : tgcLater;
                        if (!TextUtils.isEmpty(tgc)) {
                            // Only preferences are updated; an empty encrypt result leaves the
                            // previous "key_tgc" in place.
                            String tgcEncrypt = new TokenManager().encrypt(tgc);
                            if (!TextUtils.isEmpty(tgcEncrypt)) {
                                QuickPreferences.getInstance().setString("key_tgc", tgcEncrypt);
                            }
                        }
                    }
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Fluent configuration for the agent; build validates the required fields and initializes the
     * singleton with this instance.
     */
    public static class Builder {
        private String clientId = "";
        /**
         * Must be set above zero, otherwise build returns null.
         */
        private int hostAppId = -1;
        private String title = "";
        private boolean needBackBtn = true;
        private boolean useFirstFactor = false;
        private boolean showMTLogo = true;
        private boolean showFeedback = true;
        private boolean useAccountChange = false;
        /**
         * Default environment used by build when setHostType is not called.
         */
        private HostType hostType = HostType.PPE;
        /**
         * Insertion-ordered maps keep entries in the order the host added them; adding an existing
         * title replaces its URL.
         */
        private Map<String, String> agreementData = new LinkedHashMap<>();
        private Map<String, String> feedbackData = new LinkedHashMap<>();
        private Map<String, OnMultiClickListener> customEntrance = new LinkedHashMap<>();
        private int customStyle = -1;
        private String entranceTextColor = "#FFD100";

        public Builder setHostAppId(int hostAppId) {
            this.hostAppId = hostAppId;
            return this;
        }

        public int getHostAppId(){
            return hostAppId;
        }

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public String getClientId() {
            return clientId;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public Builder setNeedBackBtn(boolean needBackBtn) {
            this.needBackBtn = needBackBtn;
            return this;
        }

        /**
         * Entries with an empty title or URL are ignored without notice.
         */
        public Builder addAgreement(String title, String url) {
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                agreementData.put(title, url);
            }
            return this;
        }

        /**
         * Entrance labels are limited by their GB2312 byte length: re-reading those bytes as
         * ISO-8859-1 gives one char per byte, so "设置" counts 4 and "Help" counts 4. Labels over 12
         * bytes, or any label once 3 entrances exist, are dropped silently.
         */
        public Builder addCustomEntrance(String entrance, OnMultiClickListener onClickListener) {
            if (!TextUtils.isEmpty(entrance) && onClickListener != null) {
                try {
                    String utf_8 = new String(entrance.getBytes("GB2312"), "ISO-8859-1");
                    if (utf_8.length() <= 12 && customEntrance.size() < 3) {
                        customEntrance.put(entrance, onClickListener);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        public Builder addFeedbackMenu(String title, String url) {
            // At most three feedback entries; further calls are ignored, even for a title that
            // already exists.
            if (feedbackData.size() >= 3) {
                return this;
            }
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                feedbackData.put(title, url);
            }
            return this;
        }

        public Map<String, String> getAgreementData() {
            return agreementData;
        }

        public Map<String, OnMultiClickListener> getCustomEntrance() {
            return customEntrance;
        }

        public Map<String, String> getFeedbackData() {
            return feedbackData;
        }

        public boolean getShowMTLogo() {
            return showMTLogo;
        }

        public Builder setShowMTLogo(boolean showMTLogo) {
            this.showMTLogo = showMTLogo;
            return this;
        }

        public boolean getUseAccountChange() {
            return useAccountChange;
        }

        public Builder setUseAccountChange(boolean useAccountChange) {
            this.useAccountChange = useAccountChange;
            return this;
        }

        public int getCustomStyle() {
            return customStyle;
        }

        public Builder setCustomStyle(int customStyle) {
            this.customStyle = customStyle;
            return this;
        }

        public boolean getShowFeedback() {
            return showFeedback;
        }

        public Builder setShowFeedback(boolean showFeedback) {
            this.showFeedback = showFeedback;
            return this;
        }

        public boolean getNeedBackBtn() {
            return needBackBtn;
        }

        public boolean getUseFirstFactor() {
            return useFirstFactor;
        }

        public Builder setUseFirstFactor(boolean useFirstFactor) {
            this.useFirstFactor = useFirstFactor;
            return this;
        }

        public Builder setHostType(HostType hostType) {
            this.hostType = hostType;
            return this;
        }

        /**
         * Returns null, without initializing anything, when the client id is empty or the host app
         * id is not positive; otherwise initializes and returns the shared INSTANCE.
         */
        public SsoLoginAgent build(Context context) {
            if (TextUtils.isEmpty(clientId)) {
                return null;
            }

            if (hostAppId<=0){
                return null;
            }

            // Passes this builder into init, so later setter calls on it are seen by the agent
            // because it keeps this same object.
            return INSTANCE.init(context, hostAppId, hostType, this);

        }

        /**
         * The color string is stored as given, with no format check here.
         */
        public Builder setEntranceTextColor(String entranceTextColor) {
            this.entranceTextColor = entranceTextColor;
            return this;
        }

        public String getEntranceTextColor() {
            return entranceTextColor;
        }

    }

}
