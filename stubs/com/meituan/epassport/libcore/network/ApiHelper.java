// Stand-in for the older EPassport SDK's account-server API client. Each call is posted (method name and form
// parameters, with the device's uuid and model and the signed-in account's token as headers) to the one server
// stand-in, MApiBackend.sendRaw, where com.meituan.epassport.SignInServer answers it from the accounts it keeps; the JSON
// answer is read into the SDK's response models. A sign-in keeps the password the user typed on the returned user, as
// the SDK stores it. No account server is reached.
package com.meituan.epassport.libcore.network;

import android.os.Build;
import android.text.TextUtils;

import com.dianping.dataservice.mapi.impl.MApiBackend;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.epassport.EPassportSDK;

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

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class ApiHelper {
    private static final ApiHelper INSTANCE = new ApiHelper();
    private static final Gson GSON = new Gson();

    public static ApiHelper getInstance() {
        return INSTANCE;
    }

    /** Posts the call to the account server and reads its answer as a response of the given payload type. */
    private static <T> Observable<BizApiResponse<T>> call(String api, Map<String, String> params, TypeToken<BizApiResponse<T>> type) {
        return Observable.defer(() -> {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getKey() != null && param.getValue() != null) {
                        form.append(form.length() == 0 ? "" : "&").append(encode(param.getKey())).append('=').append(encode(param.getValue()));
                    }
                }
            }
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("deviceModel", Build.MODEL);
            headers.put("platform", "android");
            EPassportSDK sdk = EPassportSDK.getInstance();
            if (sdk.getRequiredParams() != null) {
                headers.put("uuid", sdk.getRequiredParams().getUUID());
            }
            if (sdk.getContext() != null) {
                headers.put("accessToken", sdk.getToken(sdk.getContext()));
            }
            MApiBackend.RawAnswer answer = MApiBackend.sendRaw("POST", "/bizapi/" + api, headers,
                    form.toString().getBytes(StandardCharsets.UTF_8));
            if (answer.code < 0 || answer.body == null) {
                return Observable.error(new ConnectException("account server unreachable: " + api));
            }
            Type responseType = type.getType();
            BizApiResponse<T> response = GSON.fromJson(new String(answer.body, StandardCharsets.UTF_8), responseType);
            return Observable.just(response);
        });
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A sign-in: the account's user, with the password and account type that were typed kept on it. */
    private static Observable<BizApiResponse<User>> signIn(String api, Map<String, String> params) {
        return call(api, params, new TypeToken<BizApiResponse<User>>() { }).map(response -> {
            User user = response.getData();
            if (response.isSuccess() && user != null && params != null) {
                user.setPassword(params.get("password"));
                user.setPartKey(params.get("part_key"));
                String partType = params.get("part_type");
                user.setPartType(TextUtils.isEmpty(partType) || !TextUtils.isDigitsOnly(partType) ? 0 : Integer.parseInt(partType));
                String remember = params.get("remember_password");
                user.setRememberPwd(TextUtils.isEmpty(remember) || !TextUtils.isDigitsOnly(remember) ? 0 : Integer.parseInt(remember));
            }
            return response;
        });
    }

    private static Observable<BizApiResponse<PhoneResult>> phoneResult(String api, Map<String, String> params) {
        return call(api, params, new TypeToken<BizApiResponse<PhoneResult>>() { });
    }

    public Observable<BizApiResponse<User>> loginWithAccount(Map<String, String> params) {
        return signIn("loginWithAccount", params);
    }

    public Observable<BizApiResponse<User>> loginWithAccountV2(Map<String, String> params) {
        return signIn("loginWithAccountV2", params);
    }

    public Observable<BizApiResponse<User>> loginWithMobile(Map<String, String> params) {
        return signIn("loginWithMobile", params);
    }

    public Observable<BizApiResponse<User>> loginWithRms(Map<String, String> params) {
        return signIn("loginWithRms", params);
    }

    public Observable<BizApiResponse<User>> mobileLoginViaVoice(Map<String, String> params) {
        return signIn("mobileLoginViaVoice", params);
    }

    public Observable<BizApiResponse<SendSmsResult>> mobileVoiceVerify(Map<String, String> params) {
        return call("mobileVoiceVerify", params, new TypeToken<BizApiResponse<SendSmsResult>>() { });
    }

    public Observable<BizApiResponse<SendSmsResult>> sendMobileLoginSmsV2(Map<String, String> params) {
        return call("sendMobileLoginSmsV2", params, new TypeToken<BizApiResponse<SendSmsResult>>() { });
    }

    public Observable<BizApiResponse<User>> signUpV2(Map<String, String> params) {
        return signIn("signUpV2", params);
    }

    public Observable<BizApiResponse<SubAccountBean>> signUpSub(Map<String, String> params) {
        return call("signUpSub", params, new TypeToken<BizApiResponse<SubAccountBean>>() { });
    }

    public Observable<BizApiResponse<AccInfo>> getListByMobile(Map<String, String> params) {
        return call("getListByMobile", params, new TypeToken<BizApiResponse<AccInfo>>() { });
    }

    public Observable<BizApiResponse<PhoneInfo>> getMaskMobileV2(Map<String, String> params) {
        return call("getMaskMobileV2", params, new TypeToken<BizApiResponse<PhoneInfo>>() { });
    }

    public Observable<BizApiResponse<SmsCodeVerifyResult>> ngVerifySmsCode(Map<String, String> params) {
        return call("ngVerifySmsCode", params, new TypeToken<BizApiResponse<SmsCodeVerifyResult>>() { });
    }

    public Observable<BizApiResponse<PhoneResult>> sendSmsCodeV2(Map<String, String> params) {
        return phoneResult("sendSmsCodeV2", params);
    }

    public Observable<BizApiResponse<PhoneResult>> sendSmsCode(Map<String, String> params) {
        return phoneResult("sendSmsCode", params);
    }

    public Observable<BizApiResponse<PhoneResult>> verifySmsCode(Map<String, String> params) {
        return phoneResult("verifySmsCode", params);
    }

    public Observable<BizApiResponse<PhoneResult>> sendSmsForPasswordV2(Map<String, String> params) {
        return phoneResult("sendSmsForPasswordV2", params);
    }

    public Observable<BizApiResponse<PhoneResult>> verifySmsPassword(Map<String, String> params) {
        return phoneResult("verifySmsPassword", params);
    }

    public Observable<BizApiResponse<PhoneResult>> resetPassword(Map<String, String> params) {
        return phoneResult("resetPassword", params);
    }

    public Observable<BizApiResponse<PhoneResult>> findPasswordByMobile(Map<String, String> params) {
        return phoneResult("findPasswordByMobile", params);
    }

    public Observable<BizApiResponse<IntResult>> changePassword(Map<String, String> params) {
        return call("changePassword", params, new TypeToken<BizApiResponse<IntResult>>() { });
    }

    public Observable<BizApiResponse<PhoneResult>> sendSmsForPassword(Map<String, String> params) {
        return phoneResult("sendSmsForPassword", params);
    }

    public Observable<BizApiResponse<User>> changeAccount(Map<String, String> params) {
        return signIn("changeAccount", params);
    }

    public Observable<BizApiResponse<SubAccountBean.BizAcctInfoTOBean>> querySubAccInfo(String loginToken, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("login_token", loginToken);
        params.put("userId", userId);
        return call("querySubAccInfo", params, new TypeToken<BizApiResponse<SubAccountBean.BizAcctInfoTOBean>>() { });
    }

    public Observable<BizApiResponse<Void>> modifySub(Map<String, String> params) {
        return call("modifySub", params, new TypeToken<BizApiResponse<Void>>() { });
    }

    public Observable<BizApiResponse<BizInfoResult>> getCurrentAccountInfo() {
        return call("getCurrentAccountInfo", null, new TypeToken<BizApiResponse<BizInfoResult>>() { });
    }

    public Observable<BizApiResponse<PhoneResult>> sendLoggedInAccountSmsCode(Map<String, String> params) {
        return phoneResult("sendLoggedInAccountSmsCode", params);
    }

    public Observable<BizApiResponse<PhoneResult>> verifyLoggedInAccountSmsCode(Map<String, String> params) {
        return phoneResult("verifyLoggedInAccountSmsCode", params);
    }

    public Observable<BizApiResponse<PhoneResult>> bindMobile(Map<String, String> params) {
        return phoneResult("bindMobile", params);
    }
}
