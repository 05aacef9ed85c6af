/*
 * Singleton facade over IEpassportBaseApi. Each method gets the Retrofit proxy through
 * EpassportApiManager and wraps the returned Observable with ObservableUtil.asyncAppendParams
 * before returning it. It implements the same interface it proxies, so callers use it in place of
 * the raw API. Each call runs getApi again, which also refreshes the NV network choice in
 * CallFactory.
 */
package com.meituan.epassport.base.network;

import com.meituan.epassport.base.login.model.LogoutResult;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.NoSecretDataModel;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.network.model.RefreshToken;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.utils.LogUtils;
import com.meituan.epassport.base.utils.ObservableUtil;

import java.util.Map;

import rx.Observable;

/**
 * Epassport请求。
 */
public class EpassportBaseApiService implements IEpassportBaseApi {

    private static volatile EpassportBaseApiService sInstance;

    private EpassportBaseApiService() {
    }

    /**
     * Double-checked locking on a volatile field; the log line is written once, by the thread that
     * creates the instance.
     */
    public static EpassportBaseApiService getInstance() {
        if (sInstance == null) {
            synchronized (EpassportBaseApiService.class) {
                if (sInstance == null) {
                    sInstance = new EpassportBaseApiService();
                    LogUtils.message("EpassportBaseApiService", "sdk version name:7.16.0");
                }
            }
        }
        return sInstance;
    }

    /**
     * Called per request, so the network switch in EpassportApiManager.getApi runs each time; the
     * proxy itself comes from that manager's cache.
     */
    private IEpassportBaseApi getApi() {
        return EpassportApiManager.getInstance().getApi(IEpassportBaseApi.class);
    }

    @Override
    public Observable<EPassportApiResponse<TokenBaseModel>> accountSignUp(Map<String, String> params) {
        // Every method follows this pattern: pass the params map or string through as given, build
        // the call on the proxy, then wrap it.
        return ObservableUtil.asyncAppendParams(getApi().accountSignUp(params));
    }

    @Override
    public Observable<EPassportApiResponse<TokenBaseModel>> accountLogin(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().accountLogin(params));
    }

    @Override
    public Observable<EPassportApiResponse<MobileSwitchResponse>> mobileLogin(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().mobileLogin(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendLoginSmsCode(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().sendLoginSmsCode(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendSignUpSmsCode(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().sendSignUpSmsCode(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendLoginVoiceCode(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().sendLoginVoiceCode(params));
    }

    @Override
    public Observable<EPassportApiResponse<RefreshToken>> refreshToken(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().refreshToken(params));
    }

    @Override
    public Observable<EPassportApiResponse<LogoutResult>> logout(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().logout(params));
    }

    /**
     * Takes a token, not a params map; GetBgSourcesRequest passes the SDK's current token here.
     */
    @Override
    public Observable<EPassportApiResponse<TokenBaseModel>> getBgSources(String token) {
        return ObservableUtil.asyncAppendParams(getApi().getBgSources(token));
    }

    @Override
    public Observable<EPassportApiResponse<NoSecretDataModel>> noSecretLoginAccountInfo(String loginName) {
        return ObservableUtil.asyncAppendParams(getApi().noSecretLoginAccountInfo(loginName));
    }

}
