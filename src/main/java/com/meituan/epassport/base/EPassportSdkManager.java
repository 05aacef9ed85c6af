/*
 * Static entry point for the SDK. install stores the application context, theme and caller
 * parameters and registers the fingerprint hook; the other methods then read and write that shared
 * static state. Most account and token accessors pass straight through to EPassportPersistUtil,
 * and the navigation helpers build intents for the login, sign-up and combined pages. setEnv and
 * setLaneEnv point the shared EPassportEnv at a scheme and host and set the
 * YodaVerificationProvider environment to match. Token refresh and no-secret login run
 * asynchronously and report through callbacks or the persisted store.
 */
package com.meituan.epassport.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.yoda.plugins.FingerPrintHook;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.datastore.User;
import com.meituan.epassport.base.horn.EpassportCommonHorn;
import com.meituan.epassport.base.login.EPassportLoginActivity;
import com.meituan.epassport.base.loginandsignup.EPassportLoginOrSignUpActivity;
import com.meituan.epassport.base.network.EPassportEnv;
import com.meituan.epassport.base.network.EnvInfoHelper;
import com.meituan.epassport.base.network.EpassportApiManager;
import com.meituan.epassport.base.network.EpassportBaseApiService;
import com.meituan.epassport.base.network.GetBgSourcesRequest;
import com.meituan.epassport.base.network.IGetBgSourcesCallback;
import com.meituan.epassport.base.network.ILogoutCallback;
import com.meituan.epassport.base.network.INoSecretGetAccountInfoCallback;
import com.meituan.epassport.base.network.LogoutRequest;
import com.meituan.epassport.base.network.TokenFetcher;
import com.meituan.epassport.base.network.model.AccessToken;
import com.meituan.epassport.base.network.model.AccountInfo;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NoSecretDataModel;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.signup.EPassportSignUpActivity;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.theme.EPassportTheme;
import com.meituan.epassport.base.track.TrackAdapter;
import com.meituan.epassport.base.utils.EpassportPrint;
import com.sankuai.meituan.tte.TTE;

import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EPassportSdkManager {

    /**
     * Application context saved by install. It stays null until install runs, and until then
     * getContext falls back to EpassportContextSingleton.
     */
    private static Context sContext;
    private static int sThirdBindType;
    private static boolean sIsTestTracker;
    private static String sSwimlane;
    private static Uri sScanUri;
    private static boolean sIsSupportMultiProcess = false;

    private static boolean sIsDebug = false;
    /**
     * Stays null unless setTrackAdapter is called; nothing in this class supplies a default.
     */
    private static TrackAdapter sTrackAdapter;

    /**
     * Builds a default theme whose only customization is the default button background, then
     * delegates to the three-argument install.
     */
    public static void install(@NonNull Context context, @NonNull IRequiredParams iRequiredParams) {
        install(context, new EPassportTheme.Builder(context).buttonDrawable(R.drawable.epassport_default_btn_bg).build(), iRequiredParams);
    }

    /**
     * Must run before anything reads ParamsManager, because getRequiredParams returns null until
     * setParams has run here.
     */
    public static void install(@NonNull Context context, @NonNull EPassportTheme theme, @NonNull IRequiredParams iRequiredParams) {
        TTE.warmUp(context, 5000L);
        // The flag is copied from the caller's raw params before they are wrapped, so it ignores
        // any override later set through the updater.
        EpassportPrint.LOG_DEBUG = iRequiredParams.getLogDebug();
        // Stores the application context rather than the passed one, so an Activity passed here is
        // not held by the static field.
        sContext = context.getApplicationContext();
        BizThemeManager.THEME = theme;
        ParamsManager.INSTANCE.setParams(iRequiredParams);
        registerYodaPlugins();
        // Epassport common horn
        EpassportCommonHorn.init(context);
    }

    private static void registerYodaPlugins(){
        // The hook reads the fingerprint on each request through the delegate, so a value set
        // later with setFp is picked up without registering again.
        YodaPlugins.getInstance().registerFingerPrintHook(new FingerPrintHook() {
            @Override
            public String requestfingerPrint() {
                //设置动态的指纹
                return ParamsManager.INSTANCE.getRequiredParams().getFp();
            }
        });
    }

    public static Context getContext() {
        // Before install this returns the application context of whatever was bound with
        // EpassportContextSingleton.bindInstance.
        if (sContext == null) {
            return EpassportContextSingleton.getInstance().getApplicationContext();
        }
        return sContext;
    }

    /**
     * 是否支持多进程（默认false）
     * @param supportMultiProcess 是否支持多进程，默认false
     */
    public static void setSupportMultiProcess(boolean supportMultiProcess) {
        EPassportSdkManager.sIsSupportMultiProcess = supportMultiProcess;
    }

    public static boolean isSupportMultiProcess() {
        return sIsSupportMultiProcess;
    }

    /**
     * 设置外部统计埋点的adapter，用户统计内部的一些埋点
     * @param trackAdapter trackAdapter
     */
    public static void setTrackAdapter(TrackAdapter trackAdapter) {
        EPassportSdkManager.sTrackAdapter = trackAdapter;
    }

    public static TrackAdapter getTrackAdapter() {
        return sTrackAdapter;
    }

    /**
     * 表示第三方的绑定类型
     * @return int
     */
    public static int getThirdBindType() {
        return sThirdBindType;
    }

    public static void setThirdBindType(int thirdBindType) {
        EPassportSdkManager.sThirdBindType = thirdBindType;
    }

    public static Uri getScanUri() {
        return sScanUri;
    }

    public static void setScanUri(Uri scanUri) {
        EPassportSdkManager.sScanUri = scanUri;
    }

    /**
     * 扫码内部使用的字段，用来标记是否是测试环境的扫码流程
     * @param isTestTracker isTestTracker
     */
    public static void setTestTracker(boolean isTestTracker) {
        EPassportSdkManager.sIsTestTracker = isTestTracker;
    }

    public static boolean isTestTracker() {
        return sIsTestTracker;
    }

    /**
     * 获得token
     * 在token即将过期的时候会自动刷token，但此处只是直接返回当前缓存中的token
     * 所以在使用这里返回的token时，需要处理因token过期导致的请求错误
     * @return String token
     */
    public static String getToken() {
        // Both stored times are compared in epoch seconds. Example: with refreshIn 1000, expireIn
        // 2000 and now 1500, a background refresh is queued and the current cached token is still
        // returned. At now 2500 no refresh starts and the stored token is returned as it is.
        long nowSecond = System.currentTimeMillis() / 1000;
        // Both bounds are exclusive, so at exactly refreshIn or expireIn no refresh is queued.
        if (nowSecond > EPassportPersistUtil.getRefreshIn() && nowSecond < EPassportPersistUtil.getExpireIn()) {
            TokenFetcher.asyncRequest();
        }
        return EPassportPersistUtil.getToken();
    }


    /**
     * 默认的进入登录页方式的跳转
     * @param context context
     */
    public static void startLoginActivity(@NonNull Context context) {
        // Passing -1 tells createIntent to leave the intent flags untouched.
        context.startActivity(createIntent(context, EPassportLoginActivity.class, -1));
    }

    public static void startLoginActivity(@NonNull Context context, int intentFlag) {
        context.startActivity(createIntent(context, EPassportLoginActivity.class, intentFlag));
    }

    public static void startLoginActivity(@NonNull Context context, Bundle extras) {
        // Routes through the flag-taking overload with -1 so that only the extras are applied.
        startLoginActivity(context, -1, extras);
    }

    public static void startLoginActivity(@NonNull Context context, int intFlag, Bundle extras) {
        context.startActivity(createIntent(context, EPassportLoginActivity.class, intFlag, extras));
    }

    /**
     * 默认的进入注册页面的跳转
     * @param context context
     */
    public static void startSignUpActivity(@NonNull Context context) {
        context.startActivity(createIntent(context, EPassportSignUpActivity.class, -1));
    }

    /**
     * 新手机号，直接登录或注册
     * @param context context
     */
    public static void startLoginSignupActivity(@NonNull Context context) {
        context.startActivity(createIntent(context, EPassportLoginOrSignUpActivity.class, -1));
    }

    @NonNull
    private static Intent createIntent(@NonNull Context context, Class<? extends Activity> targetClazz, int intentFlag) {
        return createIntent(context,targetClazz,intentFlag,null);
    }



    /**
     * -1 is the sentinel for no flags. Any other value replaces the intent's flags through
     * setFlags rather than adding to them, and extras are copied only when non-null.
     */
    @NonNull
    private static Intent createIntent(@NonNull Context context, Class<? extends Activity> targetClazz, int intentFlag,Bundle extras) {
        Intent intent = new Intent(context, targetClazz);
        if (extras != null){
            intent.putExtras(extras);
        }
        if (intentFlag != -1) {
            intent.setFlags(intentFlag);
        }
        return intent;
    }

    /**
     * 退出登录
     */
    public static void logout(@NonNull Context context, @NonNull ILogoutCallback callback) {
        LogoutRequest.logout(callback);
    }

    /**
     * 无密登录
     * @param token token
     */
    public static void noSecretLogin(Context context, String token, INoSecretGetAccountInfoCallback CallBack) {
        // Returns without calling either callback when the token is empty or the context is null.
        if (TextUtils.isEmpty(token) || context == null) {
            return;
        }
        // The request runs on the IO scheduler and both callbacks run on the main thread, after
        // handleResumeResult has been applied to the stream.
        EpassportBaseApiService.getInstance()
                .noSecretLoginAccountInfo(token)
                .compose(RxTransformer.<NoSecretDataModel>handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EPassportApiResponse<NoSecretDataModel>>() {
                    @Override
                    public void call(EPassportApiResponse<NoSecretDataModel> response) {
                        // A null response or a response without data is ignored: nothing is stored
                        // and neither callback fires.
                        if (response != null && response.getData() != null) {
                            // The login phone is mapped into maskMobile. The account is persisted
                            // before the token, so both are stored by the time
                            // onGetAccountInfoSuccess runs.
                            TokenBaseModel model = new TokenBaseModel();
                            model.setNeedVerity(response.getData().getNeedVerity());
                            NoSecretDataModel.NoSecretAccountInfo accountInfo = response.getData().getBizAccount();
                            if (accountInfo != null) {
                                AccountInfo info = new AccountInfo();
                                info.setId(accountInfo.getId());
                                info.setLogin(accountInfo.getLogin());
                                info.setName(accountInfo.getName());
                                info.setContact(accountInfo.getContact());
                                info.setMaskMobile(accountInfo.getLoginPhone());
                                model.setBizAcct(info);
                            }
                            EPassportPersistUtil.setAccount(model);
                            EPassportPersistUtil.setToken(token);
                            if (CallBack != null) {
                                CallBack.onGetAccountInfoSuccess();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any error in the stream goes to onGetAccountInfoFailed when a callback
                        // was given.
                        if(CallBack != null){
                            CallBack.onGetAccountInfoFailed(throwable);
                        }
                    }
                });
    }

    /**
     * 获得背景来源
     * @param callback 回调
     */
    public static void requestBgSourcesAsync(@NonNull IGetBgSourcesCallback callback) {
        GetBgSourcesRequest.requestBgSourcesAsync(callback);
    }

    /**
     * 返回当前登录的用户名
     * @return String 用户名
     */
    public static String getLogin() {
        // These getters read persisted storage on every call; this class keeps no copy of the
        // account.
        return EPassportPersistUtil.getLogin();
    }

    /**
     * 返回当前登录的用户
     * @return User 用户
     */
    public static User getAccount() {
        return EPassportPersistUtil.getAccount();
    }

    public static Map<String, User> getAllAccounts(){
        return EPassportPersistUtil.getAllAccounts();
    }

    /**
     * 返回preference中存储的联系人
     * @return String 联系人
     */
    public static String getContact() {
        return EPassportPersistUtil.getContact();
    }

    public static String getBizName() {
        return EPassportPersistUtil.getBizName();
    }

    public static List<Integer> getBgSources() {
        return EPassportPersistUtil.getBgSources();
    }

    public static String getMaskMobile() {
        return EPassportPersistUtil.getMaskMobile();
    }

    public static void switchUser(User user){
        EPassportPersistUtil.switchUser(user);
    }

    /**
     * 获得accesstoken对应的base model
     * @return TokenBaseModel tokenbasemodel
     */
    public static TokenBaseModel getTokenBaseModel() {
        return EPassportPersistUtil.getTokenBaseModel();
    }

    /**
     * 对外提供的设置TokenBaseModel
     */
    public static void setTokenBaseModel(TokenBaseModel tokenBaseModel) {
        EPassportPersistUtil.setAccount(tokenBaseModel);
    }

    /**
     * 对外提供的设置用户信息方法
     */
    public static void setAccount(User user) {
        EPassportPersistUtil.setAccount(user);
    }

    /**
     * 对外提供的设置Token
     */
    public static void setToken(String token) {
        EPassportPersistUtil.setToken(token);
    }

    /**
     * 对外提供的设置AccessToken
     */
    public static void setAccessToken(AccessToken originAccessToken) {
        EPassportPersistUtil.setToken(originAccessToken);
    }

    /**
     * debug模式
     * 默认false
     * @param isDebugMode isDebugMode
     */
    public static void setDebug(boolean isDebugMode) {
        EPassportSdkManager.sIsDebug = isDebugMode;
    }

    public static boolean isDebug() {
        return sIsDebug;
    }

    public static void setEnv(int envType) {
        // A negative type or one past the end of EnvInfoHelper.hostArr falls back to 0. For
        // example, if hostArr held 5 entries, 7 would become 0 and use hostArr[0].
        if (!(envType >= 0 &&  envType < EnvInfoHelper.hostArr.length)) {
            envType = 0;
        }
        // Only type 4 selects https; every other type, including the fallback 0, uses http.
        EPassportEnv.INSTANCE.setScheme(envType == 4 ? "https" : "http");
        EPassportEnv.INSTANCE.setHost(EnvInfoHelper.hostArr[envType]);
        EPassportEnv.INSTANCE.setEnvType(envType);
        // The verification provider gets the normalized type, so it matches EPassportEnv.
        YodaVerificationProvider.setYodaEnv(envType);
    }

    public static void setLaneEnv(String env) {
        if (TextUtils.isEmpty(env)) {
            return;
        }
        // A missing scheme defaults to http and a missing host to hostArr[1]. A bare name with no
        // scheme and no "//" parses without a host, so it falls back to hostArr[1].
        Uri uri = Uri.parse(env);
        if (uri == null) {
            return;
        }
        EPassportEnv.INSTANCE.setScheme(TextUtils.isEmpty(uri.getScheme()) ? "http" : uri.getScheme());
        EPassportEnv.INSTANCE.setHost(TextUtils.isEmpty(uri.getHost()) ? EnvInfoHelper.hostArr[1] : uri.getHost());
        // Unlike setEnv, this leaves the env type in EPassportEnv unchanged and sets the
        // verification environment to 1 whatever the input.
        YodaVerificationProvider.setYodaEnv(1);
    }

    /**
     * 关闭shark
     */
    public static void disableShark() {
        EpassportApiManager.getInstance().disableShark();
    }

    /**
     * 开启shark
     */
    public static void enableShark() {
        EpassportApiManager.getInstance().enableShark();
    }

    public static String getSwimLane() {
        return sSwimlane;
    }

    /**
     * 设置泳道
     * @param swimlane 泳道值
     **/
    public static void setSwimLane(String swimlane) {
        sSwimlane = swimlane;
    }
}
