/*
 * Gives the account-management screens one entry point for their server requests: password and
 * login-name resets, phone binding and changing, account and password recovery, device and
 * login-log queries, and enterprise verification steps. A single lazily created instance serves
 * every caller. Each method asks EpassportApiManager for the IManagerApi implementation and calls
 * the same-named method with the arguments unchanged. It then passes the resulting rx Observable
 * through ObservableUtil.asyncAppendParams and returns it. The class holds no request state of its
 * own, so calls can be made in any order and from any thread that can reach the singleton.
 */
package com.meituan.epassport.manage.network;

import com.meituan.epassport.base.network.EpassportApiManager;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.utils.LogUtils;
import com.meituan.epassport.base.utils.ObservableUtil;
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

import java.util.Map;

import rx.Observable;

public class ManagerApiService implements IManagerApi {
    /**
     * Marked volatile so that a thread reading a non-null value outside the lock in getInstance
     * also sees a fully constructed object.
     */
    private volatile static ManagerApiService sInstance;

    private ManagerApiService() {
    }

    /**
     * Double-checked locking: the unsynchronized check keeps the common path lock-free once the
     * instance exists. The check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static ManagerApiService getInstance() {
        if (sInstance == null) {
            synchronized (ManagerApiService.class) {
                // A thread that waited on the lock while another created the instance finds it
                // non-null here and reuses it.
                if (sInstance == null) {
                    sInstance = new ManagerApiService();
                    // This runs only inside the creating branch, so the message is logged once per
                    // process rather than on every getInstance call.
                    LogUtils.message("ManagerApiService", "sdk version name:7.16.0");
                }
            }
        }
        return sInstance;
    }

    /**
     * Nothing is cached in this class: every request looks the API up again through
     * EpassportApiManager, so each call uses whatever that manager returns at that moment.
     */
    private IManagerApi getApi() {
        return EpassportApiManager.getInstance().getApi(IManagerApi.class);
    }
    
    /**
     * 密码重置
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> resetPassword(Map<String, String> params) {
        // Every method below follows this pattern. The request Observable comes from the looked-up
        // API with the caller's map unchanged, and asyncAppendParams wraps it before it reaches
        // the caller.
        return ObservableUtil.asyncAppendParams(getApi().resetPassword(params));
    }

    /**
     * 修改登录名接口
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> modifyAccountInfo(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().modifyAccountInfo(params));
    }
    
    /**
     * 修改姓名接口
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> modifyName(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().modifyName(params));
    }
    
    /**
     * 登录名重置
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> resetLoginName(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().resetLoginName(params));
    }
    
    /**
     * 手机号绑定或更换
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> mobileBind(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().mobileBind(params));
    }
    
    /**
     * 发送手机绑定短信验证码
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendBindSmsCode(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().sendBindSmsCode(params));
    }
    
    /**
     * 获取账户信息
     */
    @Override
    public Observable<EPassportApiResponse<BizAccountInfo>> getCurrentAccountInfo(String biz) {
        // Takes a single string rather than a parameter map and forwards it as is.
        return ObservableUtil.asyncAppendParams(getApi().getCurrentAccountInfo(biz));
    }
    
    /**
     * 发送更换手机号短信接口（验证旧账号）
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendOldMobileSmsCode(Map<String, String> params) {
        // The old-mobile SMS send and verify methods and the new-mobile send and verify methods
        // are separate calls, and this class does not enforce any order between them. Callers must
        // sequence them.
        return ObservableUtil.asyncAppendParams(getApi().sendOldMobileSmsCode(params));
    }
    
    /**
     * 校验账户接口
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> verifyOldMobile(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().verifyOldMobile(params));
    }
    
    /**
     * 发送更换手机号短信接口（验证新账号）
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendNewMobileSmsCode(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().sendNewMobileSmsCode(params));
    }
    
    /**
     * 更换手机号接口
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> verifyNewMobile(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().verifyNewMobile(params));
    }
    
    /**
     * 找回密码（手机号）发送短信接口
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> findPasswordSendSms(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().findPasswordSendSms(params));
    }
    
    /**
     * 找回密码校验短信验证码接口
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> findPasswordVerifySms(Map<String,
            String> params) {
        // The parameter list is split over two lines, but the method delegates exactly like the
        // others.
        return ObservableUtil.asyncAppendParams(getApi().findPasswordVerifySms(params));
    }
    
    /**
     * 找回密码展示账户信息接口
     */
    @Override
    public Observable<EPassportApiResponse<PhoneInfo>> findPasswordGetMaskMobile(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().findPasswordGetMaskMobile(params));
    }
    
    /**
     * 找回密码接口
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> findPasswordResetPassword(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().findPasswordResetPassword(params));
    }
    
    /**
     * 找回账号密码短信接口
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> findAccAndPasswordSendSms(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().findAccAndPasswordSendSms(params));
    }
    
    /**
     * 找回账号接口
     */
    @Override
    public Observable<EPassportApiResponse<AccInfo>> findAccAndPasswordGetAccountList(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().findAccAndPasswordGetAccountList(params));
    }
    
    /**
     * 找回密码接口
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> findAccAndPasswordResetPassword(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().findAccAndPasswordResetPassword(params));
    }
    
    /**
     * 查看已登录设备信息
     */
    @Override
    public Observable<EPassportApiResponse<DeviceManageInfo>> getLoginDevice(Map<String, Object> params) {
        // Uses an Object-valued map, unlike most methods here, so callers may put values that are
        // not strings. They are forwarded without conversion.
        return ObservableUtil.asyncAppendParams(getApi().getLoginDevice(params));
    }
    
    /**
     * 设备退出登录
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> logoutByDevice(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().logoutByDevice(params));
    }
    
    /**
     * 登录设备的登录信息
     */
    @Override
    public Observable<EPassportApiResponse<DeviceLogInfo>> getLoginLog(Map<String, Object> params) {
        return ObservableUtil.asyncAppendParams(getApi().getLoginLog(params));
    }
    
    /**
     * The three methods below have no doc comments but delegate and wrap in the same way as the
     * documented ones.
     */
    @Override
    public Observable<EPassportApiResponse<CustomerAccountInfo>> getCustomerAcctInfos(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().getCustomerAcctInfos(params));
    }
    
    @Override
    public Observable<EPassportApiResponse<CategoryInfo>> getFindCategory(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().getFindCategory(params));
    }
    
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> getFindVerify(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().getFindVerify(params));
    }

    /**
     * 企业获取短信验证码
     *
     * @param params params for sending sms code
     * @return new api response
     */
    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendCustomerSmsCode(Map<String, String> params) {
        // The SMS code goes to whatever number or account the params map identifies. This method
        // adds nothing to the map itself.
        return ObservableUtil.asyncAppendParams(getApi().sendCustomerSmsCode(params));
    }


    @Override
    public Observable<EPassportApiResponse<NormalResponse>> submitVerifiyInfo(Map<String, Object> params) {
        // Object-valued map, forwarded unchanged like getLoginDevice.
        return ObservableUtil.asyncAppendParams(getApi().submitVerifiyInfo(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendNewPhoneSmsCode(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().sendNewPhoneSmsCode(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> submitNewPhone(Map<String, Object> params) {
        return ObservableUtil.asyncAppendParams(getApi().submitNewPhone(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> getELicense(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().getELicense(params));
    }

    @Override
    public Observable<EPassportApiResponse<QualificationTypesInfo>> getQualificationTypes(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().getQualificationTypes(params));
    }

    @Override
    public Observable<EPassportApiResponse<CustomerAccountInfo>> getRequestCode(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().getRequestCode(params));
    }

    @Override
    public Observable<EPassportApiResponse<CheckPhoneInfo>> checkPhone(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().checkPhone(params));
    }

    @Override
    public Observable<EPassportApiResponse<UploadFileInfo>> uploadFile(MultipartBody.Part part) {
        // The only method that takes a multipart body part instead of a map or string. The part is
        // handed to the API without inspection.
        return ObservableUtil.asyncAppendParams(getApi().uploadFile(part));
    }

    @Override
    public Observable<EPassportApiResponse<RecognizeLicenseInfo>> recognizeLicense(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().recognizeLicense(params));
    }

    @Override
    public Observable<EPassportApiResponse<SubmitInfo>> infoSubmit(Map<String, Object> params) {
        // Returns a SubmitInfo payload rather than NormalResponse, so callers get data back from
        // the submission.
        return ObservableUtil.asyncAppendParams(getApi().infoSubmit(params));
    }

    @Override
    public Observable<EPassportApiResponse<CustomerAccountInfo>> getCustomerAcctInfosByAcc(Map<String,
                                                                                                    String> params) {
        // Same result type as getCustomerAcctInfos but a different API method; the params map
        // selects the lookup.
        return ObservableUtil.asyncAppendParams(getApi().getCustomerAcctInfosByAcc(params));
    }

    @Override
    public Observable<EPassportApiResponse<CustomerAccountInfo>> verifyPassword(Map<String, String> params) {
        return ObservableUtil.asyncAppendParams(getApi().verifyPassword(params));
    }

    /**
     * 获取背景图资源
     */
    @Override
    public Observable<EPassportApiResponse<TokenBaseModel>> getBgSources(String bgType) {
        // Takes the background type as a bare string, like getCurrentAccountInfo.
        return ObservableUtil.asyncAppendParams(getApi().getBgSources(bgType));
    }

    /**
     * 获取法人认证展示信息
     */
    @Override
    public Observable<EPassportApiResponse<LegalPersonInfo>> getLegalPersonInfo(String token) {
        // Forwards the token string directly as the only argument.
        return ObservableUtil.asyncAppendParams(getApi().getLegalPersonInfo(token));
    }

    @Override
    public Observable<EPassportApiResponse<LegalPersonResultInfo>> verifyLegalPersonInfo(Map<String, String> params) {
        // The legal-person methods form a pair: display data comes from getLegalPersonInfo, and
        // the entered values are checked here.
        return ObservableUtil.asyncAppendParams(getApi().verifyLegalPersonInfo(params));
    }


}
