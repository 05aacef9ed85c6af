/*
 * Declares the gateway's POST endpoints as an interface for a Retrofit-style client; all but the
 * file upload send form-encoded fields. Each method returns an RxJava 1 Observable of
 * EPassportApiResponse wrapping a response model. The interface holds no state or logic: the
 * client builds the request from the annotations, and the call only goes out when the returned
 * Observable is subscribed. The presenter in this document calls getCurrentAccountInfo,
 * findPasswordSendSms and findPasswordVerifySms by these names and parameter shapes on
 * ManagerApiService. It then picks the threads and handles errors itself.
 */
package com.meituan.epassport.manage.network;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.manage.customer.model.CheckPhoneInfo;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customer.model.LegalPersonInfo;
import com.meituan.epassport.manage.customer.model.LegalPersonResultInfo;
import com.meituan.epassport.manage.customer.model.QualificationTypesInfo;
import com.meituan.epassport.manage.customer.model.RecognizeLicenseInfo;
import com.meituan.epassport.manage.customer.model.SubmitInfo;
import com.meituan.epassport.manage.customer.model.UploadFileInfo;
import com.meituan.epassport.manage.customerv2.model.CategoryInfo;
import com.meituan.epassport.manage.device.model.DeviceLogInfo;
import com.meituan.epassport.manage.device.model.DeviceManageInfo;
import com.meituan.epassport.manage.forgot.model.AccInfo;
import com.meituan.epassport.manage.forgot.model.BizAccountInfo;
import com.meituan.epassport.manage.forgot.model.PhoneInfo;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.Multipart;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Part;

import java.util.Map;

import rx.Observable;

public interface IManagerApi {

    /**
     * 商家信息维护-获取商家信息
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/getCustomerAcctInfos")
    Observable<EPassportApiResponse<CustomerAccountInfo>> getCustomerAcctInfos(
            @FieldMap Map<String, String> params);

    /**
     * 商家信息维护-获取商家信息（新）
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/getCustomerAcctInfosByAcct")
    Observable<EPassportApiResponse<CustomerAccountInfo>> getCustomerAcctInfosByAcc(
            @FieldMap Map<String, String> params);

    /**
     * 商家信息维护-修改商家信息-发送短信
     */
    @FormUrlEncoded
    @POST("gw/customerAcctFind/getRequestCode")
    Observable<EPassportApiResponse<CustomerAccountInfo>> getRequestCode(
            @FieldMap Map<String, String> params);

    /**
     * 商家信息维护-校验
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/verify")
    Observable<EPassportApiResponse<NormalResponse>> getFindVerify(
            @FieldMap Map<String, String> params);

    /**
     * 商家信息维护-获取经营品类列表
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/getFindCategory")
    Observable<EPassportApiResponse<CategoryInfo>> getFindCategory(
            @FieldMap Map<String, String> params);

    /**
     * 商家信息维护- 上传图片文件
     */
    @Multipart
    @POST("/gw/upload/native")
    Observable<EPassportApiResponse<UploadFileInfo>> uploadFile(@Part MultipartBody.Part object);


    /**
     * 商家信息维护-扫描营业执照，识别营业执照可得企业登记信息
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/recognizeBusinessLicense")
    Observable<EPassportApiResponse<RecognizeLicenseInfo>> recognizeLicense(
            @FieldMap Map<String, String> params);

    /**
     * 商家信息维护-校验收到的验证码，如果验证通过才能进行下一步操作
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/submitVerifiyInfo")
    Observable<EPassportApiResponse<NormalResponse>> submitVerifiyInfo(
            @FieldMap Map<String, Object> params);

    /**
     * 商家信息维护-提交商家更新信息接口
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/submit")
    Observable<EPassportApiResponse<SubmitInfo>> infoSubmit(
            @FieldMap Map<String, Object> params);

    /**
     * 商家信息维护-修改商家信息-发送短信（新）
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/sendCustomerSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> sendCustomerSmsCode(
            @FieldMap Map<String, String> params);

    /**
     * 商家信息维护-修改商家信息-发送短信（新）
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/sendNewPhoneSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> sendNewPhoneSmsCode(
            @FieldMap Map<String, String> params);

    /**
     * 商家信息维护-修改商家信息-验证短信验证码（新）
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/submitNewPhone")
    Observable<EPassportApiResponse<NormalResponse>> submitNewPhone(
            @FieldMap Map<String, Object> params);

    /**
     * 商家信息维护-获取资质类型
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/getQualificationTypes")
    Observable<EPassportApiResponse<QualificationTypesInfo>> getQualificationTypes(
            @FieldMap Map<String, String> params);

    /**
     * 商家信息维护-获取电子营业执照
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/getELicense")
    Observable<EPassportApiResponse<NormalResponse>> getELicense(@FieldMap Map<String, String> params);

    /**
     * 商家信息维护-查询法人资料
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/getLegalPersonInfo")
    Observable<EPassportApiResponse<LegalPersonInfo>> getLegalPersonInfo(@Field("requestCode") String requestCode);

    /**
     * 商家信息维护-法人身份校验
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/verifyLegalPersonInfo")
    Observable<EPassportApiResponse<LegalPersonResultInfo>> verifyLegalPersonInfo(@FieldMap Map<String, String> params);

    /**
     * 商家信息维护-设备管理-设备列表
     */
    @FormUrlEncoded
    @POST("/gw/login/getLoginDevice")
    Observable<EPassportApiResponse<DeviceManageInfo>> getLoginDevice(@FieldMap(encoded = true) Map<String, Object> params);

    /**
     * 商家信息维护-设备管理-设备日志
     */
    @FormUrlEncoded
    @POST("/gw/login/getLoginLog")
    Observable<EPassportApiResponse<DeviceLogInfo>> getLoginLog(@FieldMap(encoded = true) Map<String, Object> params);

    /**
     * 商家信息维护-设备管理-退出设备
     */
    @FormUrlEncoded
    @POST("/gw/login/logoutByDevice")
    Observable<EPassportApiResponse<NormalResponse>> logoutByDevice(@FieldMap(encoded = true) Map<String, String> params);

    ///////////////////////////////////////////////////////////////////////////
    // 账号管理
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 账号管理-校验用户信息
     */
    @FormUrlEncoded
    @POST("/gw/account/merchantfindAccount/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> findAccAndPasswordSendSms(
            @FieldMap(encoded = true) Map<String, String> params);

    /**
     * 账号管理-校验验证码并获取账号
     */
    @FormUrlEncoded
    @POST("/gw/account/merchantfindAccount")
    Observable<EPassportApiResponse<AccInfo>> findAccAndPasswordGetAccountList(
            @FieldMap(encoded = true) Map<String, String> params);

    /**
     * 账号管理-重置密码
     */
    @FormUrlEncoded
    @POST("/gw/account/merchantfindPasswordByTicket")
    Observable<EPassportApiResponse<NormalResponse>> findAccAndPasswordResetPassword(
            @FieldMap(encoded = true) Map<String, String> params);

    /**
     * 账号管理-忘记密码-修改密码
     */
    @FormUrlEncoded
    @POST("gw/account/merchantModifyPassword")
    Observable<EPassportApiResponse<NormalResponse>> resetPassword(
            @FieldMap(encoded = true) Map<String, String> params);

    /**
     * 账号管理-账号相关信息
     */
    @FormUrlEncoded
    @POST("/gw/account/getAcctInfoV2")
    Observable<EPassportApiResponse<BizAccountInfo>> getCurrentAccountInfo(@Field("accessToken") String token);

    /**
     * 账号管理-修改用户名
     */
    @FormUrlEncoded
    @POST("/gw/account/modify/name")
    Observable<EPassportApiResponse<NormalResponse>> modifyName(
            @FieldMap(encoded = true) Map<String, String> params);

    /**
     * 账号管理-重置用户名
     */
    @FormUrlEncoded
    @POST("/gw/account/reset/login")
    Observable<EPassportApiResponse<NormalResponse>> resetLoginName(
            @FieldMap(encoded = true) Map<String, String> params);

    /**
     * 账号管理-业务信息修改
     */
    @FormUrlEncoded
    @POST("/gw/account/modify/info")
    Observable<EPassportApiResponse<NormalResponse>> modifyAccountInfo(
            @FieldMap(encoded = true) Map<String, String> params);

    /**
     * 账号管理-绑定手机号
     */
    @FormUrlEncoded
    @POST("/gw/account/mobileBind")
    Observable<EPassportApiResponse<NormalResponse>> mobileBind(
            @FieldMap(encoded = true) Map<String, String> params);

    /**
     * 忘记密码-找回密码
     */
    @FormUrlEncoded
    @POST("/gw/account/merchantfindPassword")
    Observable<EPassportApiResponse<NormalResponse>> findPasswordResetPassword(
            @FieldMap(encoded = true) Map<String, String> params);

    /**
     * 忘记密码-发送短信
     */
    @FormUrlEncoded
    @POST("/gw/account/merchantfindPassword/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> findPasswordSendSms(
            @FieldMap(encoded = true) Map<String, String> params);

    /**
     * 验证码跳转登录
     */
    @FormUrlEncoded
    @POST("/gw/login/getBizAccount")
    Observable<EPassportApiResponse<TokenBaseModel>> getBgSources(@Field("token") String token);

    /**
     * 忘记密码-校验
     */
    @FormUrlEncoded
    @POST("/gw/account/merchantfindPassword/verifySmsCode")
    Observable<EPassportApiResponse<NormalResponse>> findPasswordVerifySms(
            @FieldMap(encoded = true) Map<String, String> params);


    /**
     * 获取登录用户手机号
     */
    @FormUrlEncoded
    @POST("/gw/account/merchantfindPassword/maskMobile")
    Observable<EPassportApiResponse<PhoneInfo>> findPasswordGetMaskMobile(
            @FieldMap(encoded = true) Map<String, String> params);

    /**
     * 修改密码-校验
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/checkPasswordLegal")
    Observable<EPassportApiResponse<CustomerAccountInfo>> verifyPassword(
            @FieldMap Map<String, String> params);

    /**
     * 修改密码-发送短信
     */
    @FormUrlEncoded
    @POST("/gw/account/bindPhone/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> sendBindSmsCode(
            @FieldMap(encoded = true) Map<String, String> params);

    /**
     * 修改手机号-验证旧手机短信验证码
     */
    @FormUrlEncoded
    @POST("/gw/modifyPhone/oldPhone/verifySmsCode")
    Observable<EPassportApiResponse<NormalResponse>> verifyOldMobile(
            @FieldMap Map<String, String> params);

    /**
     * 修改手机号-发送短信
     */
    @FormUrlEncoded
    @POST("/gw/modifyPhone/oldPhone/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> sendOldMobileSmsCode(
            @FieldMap Map<String, String> params);

    /**
     * 修改手机号-验证新手机短信验证码
     */
    @FormUrlEncoded
    @POST("/gw/modifyPhone/submit")
    Observable<EPassportApiResponse<NormalResponse>> verifyNewMobile(
            @FieldMap Map<String, String> params);

    /**
     * 修改手机号-发送短信
     */
    @FormUrlEncoded
    @POST("/gw/modifyPhone/newPhone/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> sendNewMobileSmsCode(
            @FieldMap Map<String, String> params);

    /**
     * 账号管理-第一步手机号校验
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/checkPhone")
    Observable<EPassportApiResponse<CheckPhoneInfo>> checkPhone(
            @FieldMap Map<String, String> params);
}
