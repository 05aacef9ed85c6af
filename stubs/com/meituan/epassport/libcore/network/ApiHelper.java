// Stand-in for the older EPassport SDK's account-server API. No account server stands behind it: an account login with a
// non-empty account and password succeeds (a new access token, registered with the queue server's QueueServerStore);
// every other request fails with a network error, so the callers' error paths run.
package com.meituan.epassport.libcore.network;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.dataservice.mapi.impl.QueueServerStore;
import com.meituan.epassport.base.network.errorhandling.ServerException;

import com.meituan.epassport.libcore.network.bean.SubAccountBean;
import com.meituan.epassport.modules.bindphone.model.BizInfoResult;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.password.model.AccInfo;
import com.meituan.epassport.modules.password.model.PhoneInfo;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.modules.password.model.SmsCodeVerifyResult;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;

import java.net.ConnectException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public class ApiHelper {
    private static final String TAG = "ApiHelper";
    private static final ApiHelper INSTANCE = new ApiHelper();

    public static ApiHelper getInstance() {
        return INSTANCE;
    }

    private static <T> Observable<BizApiResponse<T>> offline(String api) {
        return Observable.defer(() -> {
            Log.i(TAG, api + ": no account server");
            return Observable.error(new ConnectException("account server unreachable: " + api));
        });
    }

    /** Signs in an account by name and password: any non-empty pair is accepted; an empty one is refused. */
    private static Observable<BizApiResponse<User>> signIn(String api, Map<String, String> params) {
        return Observable.defer(() -> {
            String login = params == null ? null : params.get("login");
            String password = params == null ? null : params.get("password");
            if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
                Log.i(TAG, api + ": account or password empty");
                return Observable.error(new ServerException(-1, "账号或密码不能为空"));
            }
            User user = new User();
            user.setLogin(login);
            user.setPassword(password);
            user.setPartKey(params.get("part_key"));
            user.setPartType(TextUtils.isEmpty(params.get("part_type")) ? 0 : Integer.parseInt(params.get("part_type")));
            user.setName(login);
            user.setBizAcctId(QueueServerStore.idOf(login));
            user.setAccessToken(UUID.randomUUID().toString());
            user.setRefreshToken(UUID.randomUUID().toString());
            user.setExpireIn(TimeUnit.DAYS.toSeconds(30));
            user.setRememberPwd(TextUtils.isEmpty(params.get("remember_password")) ? 0 : Integer.parseInt(params.get("remember_password")));
            QueueServerStore.signedIn(user.getAccessToken(), login);
            Log.i(TAG, api + ": signed in " + login);
            return Observable.just(new BizApiResponse<>(user));
        });
    }

    public Observable<BizApiResponse<User>> loginWithAccount(Map<String, String> params) {
        return signIn("loginWithAccount", params);
    }

    public Observable<BizApiResponse<User>> loginWithAccountV2(Map<String, String> params) {
        return signIn("loginWithAccountV2", params);
    }

    public Observable<BizApiResponse<User>> loginWithMobile(Map<String, String> params) {
        return offline("loginWithMobile");
    }

    public Observable<BizApiResponse<User>> loginWithRms(Map<String, String> params) {
        return offline("loginWithRms");
    }

    public Observable<BizApiResponse<User>> mobileLoginViaVoice(Map<String, String> params) {
        return offline("mobileLoginViaVoice");
    }

    public Observable<BizApiResponse<SendSmsResult>> mobileVoiceVerify(Map<String, String> params) {
        return offline("mobileVoiceVerify");
    }

    public Observable<BizApiResponse<SendSmsResult>> sendMobileLoginSmsV2(Map<String, String> params) {
        return offline("sendMobileLoginSmsV2");
    }

    public Observable<BizApiResponse<User>> signUpV2(Map<String, String> params) {
        return offline("signUpV2");
    }

    public Observable<BizApiResponse<SubAccountBean>> signUpSub(Map<String, String> params) {
        return offline("signUpSub");
    }

    public Observable<BizApiResponse<AccInfo>> getListByMobile(Map<String, String> params) {
        return offline("getListByMobile");
    }

    public Observable<BizApiResponse<PhoneInfo>> getMaskMobileV2(Map<String, String> params) {
        return offline("getMaskMobileV2");
    }

    public Observable<BizApiResponse<SmsCodeVerifyResult>> ngVerifySmsCode(Map<String, String> params) {
        return offline("ngVerifySmsCode");
    }

    public Observable<BizApiResponse<PhoneResult>> sendSmsCodeV2(Map<String, String> params) {
        return offline("sendSmsCodeV2");
    }

    public Observable<BizApiResponse<PhoneResult>> sendSmsCode(Map<String, String> params) {
        return offline("sendSmsCode");
    }

    public Observable<BizApiResponse<PhoneResult>> verifySmsCode(Map<String, String> params) {
        return offline("verifySmsCode");
    }

    public Observable<BizApiResponse<PhoneResult>> sendSmsForPasswordV2(Map<String, String> params) {
        return offline("sendSmsForPasswordV2");
    }

    public Observable<BizApiResponse<PhoneResult>> verifySmsPassword(Map<String, String> params) {
        return offline("verifySmsPassword");
    }

    public Observable<BizApiResponse<PhoneResult>> resetPassword(Map<String, String> params) {
        return offline("resetPassword");
    }

    public Observable<BizApiResponse<PhoneResult>> findPasswordByMobile(Map<String, String> params) {
        return offline("findPasswordByMobile");
    }

    public Observable<BizApiResponse<IntResult>> changePassword(Map<String, String> params) {
        return offline("changePassword");
    }

    public Observable<BizApiResponse<PhoneResult>> sendSmsForPassword(Map<String, String> params) {
        return offline("sendSmsForPassword");
    }

    public Observable<BizApiResponse<User>> changeAccount(Map<String, String> params) {
        return offline("changeAccount");
    }

    public Observable<BizApiResponse<SubAccountBean.BizAcctInfoTOBean>> querySubAccInfo(String loginToken, String userId) {
        return offline("querySubAccInfo");
    }

    public Observable<BizApiResponse<Void>> modifySub(Map<String, String> params) {
        return offline("modifySub");
    }

    public Observable<BizApiResponse<BizInfoResult>> getCurrentAccountInfo() {
        return offline("getCurrentAccountInfo");
    }

    public Observable<BizApiResponse<PhoneResult>> sendLoggedInAccountSmsCode(Map<String, String> params) {
        return offline("sendLoggedInAccountSmsCode");
    }

    public Observable<BizApiResponse<PhoneResult>> verifyLoggedInAccountSmsCode(Map<String, String> params) {
        return offline("verifyLoggedInAccountSmsCode");
    }

    public Observable<BizApiResponse<PhoneResult>> bindMobile(Map<String, String> params) {
        return offline("bindMobile");
    }
}
