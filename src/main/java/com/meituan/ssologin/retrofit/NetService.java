/*
 * Declares the Retrofit endpoints the login flows call, each returning an RxJava Observable that
 * callers compose and subscribe to. Paths are relative, so the host comes from whichever Retrofit
 * instance creates this service. Most calls send a request object as the body, and the rest pass
 * values as query parameters. Session values travel in headers: getSsoId and getAuthApprove take
 * u, uu and al headers, while the device calls pass the sso id as the Cookie header plus a fixed
 * X-Requested-With header. checkedPhoneAndMis uses PUT, and deleteDevice uses DELETE with the
 * device id substituted into the path.
 */
package com.meituan.ssologin.retrofit;

import com.meituan.ssologin.entity.request.AccountChannelLoginRequest;
import com.meituan.ssologin.entity.request.AccountChannelRequestDTO;
import com.meituan.ssologin.entity.request.AccountListRequestDTO;
import com.meituan.ssologin.entity.request.AssociateAssistedRequestCodeRequestDTO;
import com.meituan.ssologin.entity.request.AuthH5ApproveRequest;
import com.meituan.ssologin.entity.request.CaptchaRequest;
import com.meituan.ssologin.entity.request.CheckTodoRequest;
import com.meituan.ssologin.entity.request.CheckedPhoneAndMisRequest;
import com.meituan.ssologin.entity.request.LoginUserVO;
import com.meituan.ssologin.entity.request.LogoutRequest;
import com.meituan.ssologin.entity.request.NativeCommonSmsCodeRequestDTO;
import com.meituan.ssologin.entity.request.NativeTrustedDeviceDTO;
import com.meituan.ssologin.entity.request.PwdAuthRequest;
import com.meituan.ssologin.entity.request.PwdLoginRequest;
import com.meituan.ssologin.entity.request.ResetPasswordRequest;
import com.meituan.ssologin.entity.request.SendIamSmsCaptchaRequest;
import com.meituan.ssologin.entity.request.SendSmsCodeRequest;
import com.meituan.ssologin.entity.request.SmsLoginRequest;
import com.meituan.ssologin.entity.request.TgcLoginRequest;
import com.meituan.ssologin.entity.request.VerifyIamImgCaptchaRequest;
import com.meituan.ssologin.entity.request.VerifyIamSmsCaptchaRequest;
import com.meituan.ssologin.entity.request.VerifySmsCaptchaRequest;
import com.meituan.ssologin.entity.response.AccountChannelResponseVO;
import com.meituan.ssologin.entity.response.AccountListResponse;
import com.meituan.ssologin.entity.response.AssociateAssistedRequestCodeResponseVO;
import com.meituan.ssologin.entity.response.AuthH5ApproveResponse;
import com.meituan.ssologin.entity.response.CheckCaptchaResponse;
import com.meituan.ssologin.entity.response.CheckedPhoneAndMisResponse;
import com.meituan.ssologin.entity.response.DegradedResponse;
import com.meituan.ssologin.entity.response.DeleteDeviceResponse;
import com.meituan.ssologin.entity.response.DeviceBaseResponse;
import com.meituan.ssologin.entity.response.DeviceListResponse;
import com.meituan.ssologin.entity.response.EncryptionKeyResponse;
import com.meituan.ssologin.entity.response.IamBaseResponse;
import com.meituan.ssologin.entity.response.IamImgCaptchaResponse;
import com.meituan.ssologin.entity.response.LoginImgCaptchaResponse;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.LoginWaysResponse;
import com.meituan.ssologin.entity.response.SendSmsCodeResponse;
import com.meituan.ssologin.entity.response.TgcLoginResponse;
import com.meituan.ssologin.entity.response.YodaCodeResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 网络请求接口
 */
public interface NetService {

    /**
     * 查询账号的登录方式
     */
    @GET("native/login/loginWays")
    Observable<LoginWaysResponse> queryLoginWays(@Query("mis") String mis);

    @GET("native/login/loginWays")
    Observable<LoginWaysResponse> queryDefaultLoginWays();

    /**
     * 密码加密密钥获取
     */
    @POST("login/getEncryptionKey")
    Observable<EncryptionKeyResponse> getEncryptionKey(@Body PwdLoginRequest pwdLoginRequest);

    /**
     * 密码登录
     */
    @POST("native/mfa/login/pwd")
    Observable<LoginResponse> pwdLogin(@Body PwdLoginRequest pwdLoginRequest);

    /**
     * 短信登录
     */
    @POST("native/mfa/login/smsCode")
    Observable<LoginResponse> smsLogin(@Body SmsLoginRequest smsLoginRequest);

    /**
     * 获取登录图形验证码
     */
    @POST("native/login/captcha")
    Observable<LoginImgCaptchaResponse> getLoginImgCaptcha(@Body CaptchaRequest loginImgCaptchaRequest);

    /**
     * 人脸识别ticket
     */
    @POST("native/login/faceCode")
    Observable<YodaCodeResponse> getYodaRequestCode(@Body LoginUserVO loginUserVO);

    /**
     * 人脸识别验证login
     */
    @POST("native/login/auth/faceVerify")
    Observable<LoginResponse> chechYodaResponse(@Body LoginUserVO loginUserVO);

    /**
     * 普通登录验证，需要验证短信
     */
    @POST("native/login/sendSmsCode")
    Observable<SendSmsCodeResponse> sendLoginSmsCode(@Body SendSmsCodeRequest sendSmsCodeRequest);

    /**
     * 根据短信验证码获取sso-id
     */
    @POST("native/login/auth/smsCode")
    Observable<LoginResponse> verifySmsCaptcha(@Body VerifySmsCaptchaRequest verifySmsCaptchaRequest);

    /**
     * 根据密码获取sso-id
     */
    @POST("native/login/auth/pwd")
    Observable<LoginResponse> pwdAuth(@Body PwdAuthRequest pwdAuthRequest);

    /**
     * 辅助账号认证登录
     */
    @POST("native/login/auth/associateAssisted")
    Observable<LoginResponse> loginAssistResponse(@Body LoginUserVO loginUserVO);

    /**
     * 校验图形验证码
     */
    @GET("native/login/captcha/check")
    Observable<CheckCaptchaResponse> checkCaptcha(@Query("account") String account, @Query("deviceId") String deviceId, @Query("captcha") String captcha);


    /**
     * 登录注销接口
     */
    @POST("native/oauth/tgcLogout")
    Observable<Object> logout(@Body LogoutRequest logoutRequest);

    /**
     * 去获取SsoId
     */
    @POST("native/oauth/tgcLogin")
    Observable<TgcLoginResponse> getSsoId(@Body TgcLoginRequest tgcLoginRequest, @Header("u") String u, @Header("uu") String uu, @Header("al") String al);

    /**
     * 授权登录相关的tgcLogin
     */
    @POST("native/oauth/mfa/tgcLogin")
    Observable<TgcLoginResponse> getSsoIdAuth(@Body TgcLoginRequest tgcLoginRequest);

    /**
     * H5授权审批
     */
    @POST("h5/xm/auth/approve")
    Observable<AuthH5ApproveResponse> getAuthApprove(@Body AuthH5ApproveRequest authH5ApproveRequest, @Header("u") String u, @Header("uu") String uu, @Header("al") String al);

    /**
     * 获取账号列表
     */
    @POST("native/oauth/mobile/account/list")
    Observable<AccountListResponse> getAccountList(@Body AccountListRequestDTO accountListRequestDTO);


    /**
     * 切换账号登录
     */
    @POST("native/oauth/mobile/switch/account/login")
    Observable<LoginResponse> changeAccount(@Body AccountListRequestDTO accountListRequestDTO);


    /**
     * 用待办重新获取token
     */
    @POST("native/oauth/getAccessToken")
    Observable<LoginResponse> checkTodoLogin(@Body CheckTodoRequest checkedTodoRequest);

    /**
     * 重要操作需要输入手机号
     */
    @PUT("native/login/checkMobile")
    Observable<CheckedPhoneAndMisResponse> checkedPhoneAndMis(@Body CheckedPhoneAndMisRequest checkedPhoneAndMisRequest);

    /**
     * 重要操作二次认证
     */
    @POST("native/trusted/device/auth/smsCode")
    Observable<LoginResponse> verifyCommonCaptcha(@Body NativeTrustedDeviceDTO nativeTrustedDeviceDTO);

    /**
     * 重要操作短信
     */
    @POST("native/send/smsCode")
    Observable<SendSmsCodeResponse> sendCommonSmsCode(@Body NativeCommonSmsCodeRequestDTO nativeCommonSmsCodeRequestDTO);


    /**
     * 重要操作二次认证
     */
    @POST("native/trusted/device/auth/faceVerify")
    Observable<LoginResponse> chechDeviceYodaResponse(@Body LoginUserVO loginUserVO);


    /**
     * 获取账号的登录渠道信息
     */
    @POST("native/third/auth/channel")
    Observable<AccountChannelResponseVO> getAccountChannelInfo(@Body AccountChannelRequestDTO accountChannelRequestDTO);

    /**
     * 三方账号登录
     */
    @POST("native/third/auth/login")
    Observable<LoginResponse> checkThirdLogin(@Body AccountChannelLoginRequest accountChannelLoginRequest);
    
    /**
     * 查询设备列表
     */
    @Headers({
            "X-Requested-With:XMLHttpRequest"
    })
    @GET("xa/device")
    Observable<DeviceBaseResponse<DeviceListResponse>> queryDevices(@Header("Cookie") String ssoId);


    /**
     * 删除设备
     */
    @Headers({
            "X-Requested-With:XMLHttpRequest"
    })
    @DELETE("xa/device/{deviceId}")
    Observable<DeviceBaseResponse<DeleteDeviceResponse>> deleteDevice(@Header("Cookie") String ssoId, @Path("deviceId") String deviceId);

    /**
     * 查询降级方式
     */
    @GET("native/switch/h5")
    Observable<DegradedResponse> getDegradedMethod();

    /**
     * iam获取图形验证码
     */
    @GET("pass/captcha")
    Observable<IamImgCaptchaResponse> getIamImgCaptcha(@Query("deviceId") String deviceId);

    /**
     * iam重置密码
     */
    @POST("pass/actions/reset")
    Observable<IamBaseResponse> resetPassword(@Body ResetPasswordRequest resetPasswordRequest);

    /**
     * iam图形验证码校验
     */
    @POST("pass/captcha/verify")
    Observable<IamBaseResponse> verifyIamImgCaptcha(@Body VerifyIamImgCaptchaRequest request);

    /**
     * iam发送短信验证码
     */
    @POST("pass/actions/send-sms-code")
    Observable<IamBaseResponse> sendIamSmsCaptcha(@Body SendIamSmsCaptchaRequest request);

    /**
     * iam短信验证码校验
     */
    @POST("pass/actions/send-sms-code/verify")
    Observable<IamBaseResponse> verifyIamSmsCaptcha(@Body VerifyIamSmsCaptchaRequest request);


    /**
     * 主账号关联辅助账号
     */
    @POST("associateassisted/ticket")
    Observable<AssociateAssistedRequestCodeResponseVO> checkAssisted(@Body AssociateAssistedRequestCodeRequestDTO requestDTO);

}
