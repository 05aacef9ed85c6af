/*
 * Drives the first verification step for a host FragmentActivity. It picks the path from the first
 * factor in a supplied list and handles AuthListPresenter's callbacks itself. processAuthFactor
 * stores the account, phone and code that later callbacks reuse, so it must run before any
 * callback fires. SMS goes through a phone and account check and then SmsCaptchaCodeActivity, and
 * a password opens JTLoginActivity. Trusted device and face fetch a request code, run the
 * YodaConfirm flow in getRequesetCode and send the result back to the presenter. A successful
 * login goes straight to JTLoginActivity when that is the host; otherwise it is packed as JSON for
 * the next screen.
 */
package com.meituan.ssologin.view.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.YodaUIConfig;
import com.meituan.ssologin.RenewalSsoidInstance;
import com.meituan.ssologin.config.GlobalLoginPattern;
import com.meituan.ssologin.entity.AuthFactor;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.presenter.AuthListPresenter;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.api.IAuthListView;
import com.meituan.ssologin.view.fragment.ImgAuthCodeFragment;

import java.util.List;

import org.json.JSONObject;

public class AuthFirstController implements IAuthListView {
    /**
     * Type tags passed to getYodaCode and received back in getRequesetCode to choose face or
     * device checking. Any type other than YODA_VERYFY_FACE is treated as device.
     */
    public static final int YODA_VERYFY_FACE = 1;
    public static final int YODA_VERYFY_DEVICE = 2;

    private String mInterCode;
    private String phone;
    private String mUname;
    /**
     * The host used for Intents, toasts, fragments and risk context. If it is a JTLoginActivity, a
     * successful login is handed to it directly instead of starting a new screen.
     */
    private FragmentActivity mContext;
    private AuthListPresenter mAuthListPresenter;
    private List<AuthFactor> factorList;

    /**
     * The presenter is bound to this controller, so every callback below lands here rather than on
     * the host activity.
     */
    public AuthFirstController(FragmentActivity context) {
        this.mContext = context;
        mAuthListPresenter = new AuthListPresenter(this);
    }

    public void processAuthFactor(String interCode, String phone, String uname,
            List<AuthFactor> factorList) {
        this.mInterCode = interCode;
        this.phone = phone;
        this.mUname = uname;
        this.factorList = factorList;

        // Only the first factor decides the path; the others are renamed but otherwise ignored. An
        // empty or null list does nothing. Matching ignores case, so both SmsCode renamed to
        // smsCode and an unrenamed TrustedDevice match.
        if (factorList != null && factorList.size() > 0) {
            transFactorCode(factorList);
            AuthFactor authFactor = factorList.get(0);
            if (authFactor.getCode().equalsIgnoreCase("smsCode")) {
                //去一层验证
                mAuthListPresenter.checkedPhoneAndMis(mInterCode + "-" + phone, mUname,
                        Utils.getRiskRuleLoginContext(mContext), null);
            } else if (authFactor.getCode().equalsIgnoreCase("pwd")) {
                JTLoginActivity.startLogin(mContext, 2, mUname, phone);
            } else if (authFactor.getCode().equalsIgnoreCase("TrustedDevice")) {
                // The type tag passes through the presenter to getRequesetCode, where it selects
                // checkDeviceYodaCode.
                mAuthListPresenter.getYodaCode(mUname, Utils.getRiskRuleLoginContext(mContext), YODA_VERYFY_DEVICE); //从头走yoda校验设备
            } else if (authFactor.getCode().equalsIgnoreCase("face")) {
                // YODA_VERYFY_FACE makes getRequesetCode send the result to checkYodaCode.
                mAuthListPresenter.getYodaCode(mUname, Utils.getRiskRuleLoginContext(mContext), YODA_VERYFY_FACE); //从头走yoda人脸校验
            }
        }
    }

    /**
     * Does the same in-place renaming as AuthActivity. TrustedDevice has no mapping and is matched
     * as sent.
     */
    private void transFactorCode(List<AuthFactor> factorList) {

        for (AuthFactor factor : factorList) {
            if ("AccountPwd".equals(factor.getCode())) {
                factor.setCode("pwd");
            }
            if ("FaceRecognition".equals(factor.getCode())) {
                factor.setCode("face");
            }
            if ("SmsCode".equals(factor.getCode())) {
                factor.setCode("smsCode");
            }
        }
    }

    @Override
    public void onLoginSuccess(LoginResponse response) {
        Utils.logi(this, "yoda人脸登录成功");
        // A JTLoginActivity host finishes the login itself. For any other host, the session fields
        // are packed into JSON and routed by state. A renewal that is still authorizing goes to
        // RenewalSsoActivity; otherwise the global login pattern picks JTLoginActivity or
        // VerifyAccountAndPhoneActivity. Any other pattern opens nothing.
        if (mContext instanceof JTLoginActivity) {
            ((JTLoginActivity) mContext).onLoginSuccess(response);
        } else {
            try {
                hideProgress();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ssoid", response.getData().getSsoid());
                jsonObject.put("tgc", response.getData().getTgc());
                jsonObject.put("tgcCookieExpireTime", response.getData().getTgcCookieExpireTime());
                jsonObject.put("tgcCookieName", response.getData().getTgcCookieName());
                jsonObject.put("account", response.getData().getAccount());
                jsonObject.put("firstLoginType", response.getData().getFirstLoginType());
                if (RenewalSsoidInstance.INSTANCE.getAuthorizating()) {
                    RenewalSsoActivity.startLogin(mContext, jsonObject.toString());
                } else {
                    if (GlobalLoginPattern.LOGIN_ACCOUNT_AND_PASSWORD == GlobalLoginPattern.getCurrentLoginPattern()) {
                        JTLoginActivity.startLogin(mContext, jsonObject.toString());
                    } else if (GlobalLoginPattern.LOGIN_VERIFY_ACCOUNT_AND_PHONE == GlobalLoginPattern.getCurrentLoginPattern()) {
                        VerifyAccountAndPhoneActivity.startSmsLogin2(mContext, jsonObject.toString());
                    }
                }
            } catch (Exception e) {
                // Any exception while reading the response data or building the JSON is printed,
                // and no screen opens.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNeedCheckTodo(String url) {
        hideProgress();
        CommonWebViewActivity.startCheckTodoWeb(mContext, url);
    }

    @Override
    public void onDeviceAuthSuccess(LoginResponse response) {
        Utils.logi("AuthFirstController", "设备认证登录成功");
        // Uses the same host check as onLoginSuccess. For other hosts the JSON leaves out
        // firstLoginType and always goes to DeviceTrustSuccessActivity, whatever the login
        // pattern.
        if (mContext instanceof JTLoginActivity) {
            ((JTLoginActivity) mContext).onLoginSuccess(response);
        } else {
            try {
                hideProgress();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ssoid", response.getData().getSsoid());
                jsonObject.put("tgc", response.getData().getTgc());
                jsonObject.put("tgcCookieExpireTime", response.getData().getTgcCookieExpireTime());
                jsonObject.put("tgcCookieName", response.getData().getTgcCookieName());
                jsonObject.put("account", response.getData().getAccount());
                DeviceTrustSuccessActivity.start(mContext, jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void checkedPhoneAndMisSuccess() {
        hideProgress();
        Utils.logi("AuthFirstController", "检查手机号和mis是否匹配成功");
        //启动登录页面
        Intent intent = new Intent(mContext, SmsCaptchaCodeActivity.class);
        intent.putExtra(SmsCaptchaCodeActivity.INTENT_KEY_PHONE_NUMBER, phone);
        intent.putExtra(SmsCaptchaCodeActivity.INTENT_KEY_COUNTRY_CODE, mInterCode);
        intent.putExtra(SmsCaptchaCodeActivity.INTENT_KEY_ACCOUNT, mUname);
        intent.putExtra(SmsCaptchaCodeActivity.INTENT_KEY_FROM, 2); //跳转到增加一层验证的接口
        mContext.startActivity(intent);
    }

    @Override
    public void checkedPhoneAndMisFailed(String msg) {
        hideProgress();
        Utils.logi("AuthFirstController", "checkedPhoneAndMisFailed 检查手机号和mis是否匹配失败" + msg);
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void needImgCaptcha() {
        hideProgress();
        Utils.logi("AuthFirstController", "检查手机号和mis是否匹配 需要图形验证码");
        // 验证失败，需要维护图形验证码以及刷新图形验证码
        ImgAuthCodeFragment imgAuthCodeFragment = ImgAuthCodeFragment.newInstance(
                mUname);
        // Confirming the captcha reruns the check with the stored phone and account. Cancelling
        // leaves the flow stopped.
        imgAuthCodeFragment.setOnCustomDialogListener(new DialogManager.OnCustomDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                mAuthListPresenter.checkedPhoneAndMis(mInterCode + "-" +
                        phone, mUname, Utils.getRiskRuleLoginContext(mContext), null);
            }
        });
        // Uses the platform fragment manager of the host. commitAllowingStateLoss lets the dialog
        // be added after the state was saved, but then it may be lost when the state is restored.
        mContext.getFragmentManager().beginTransaction().add(imgAuthCodeFragment, "ImgAuthCodeFragment").commitAllowingStateLoss();
    }

    @Override
    public void getRequesetCode(String url, int type) {
        hideProgress();
        try {
            // UI options for the verification dialog: a FAQ entry with its title and colour, and
            // cancel and error actions that jump to the in-app assist page for this account.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("faceFaqShowFaqEntry", true);
                jsonObject.put("faceFaqActionTitle", "人脸认证遇到问题");
                jsonObject.put("faceFaqActionTitleColor", "#FE8C00");
                jsonObject.put("cancelActionJumpURL",
                        "ssologin://www.login-host.example/jiaotu/commonweb?openinapp=1&type=assist&account=" + mUname);
                jsonObject.put("errorActionJumpURL",
                        "ssologin://www.login-host.example/jiaotu/commonweb?openinapp=1&type=assist&account=" + mUname);
                jsonObject.put("errorActionTitle", "无法识别");
                jsonObject.put("cancelActionTitle", "无法识别");
            } catch (Exception e) {
                // If filling the options fails, the error is printed and the dialog still starts
                // with whatever keys were already set.
                e.printStackTrace();
            }
            // The type captured from this call decides which presenter check gets the request and
            // response codes. Cancel and error are only logged, so the user stays on the current
            // screen.
            YodaConfirm.getInstance(mContext, new YodaResponseListener() {
                @Override
                public void onYodaResponse(String requestCode, String responseCode) {
                    if (type == YODA_VERYFY_FACE) {
                        //走人脸验证
                        mAuthListPresenter.checkYodaCode(mUname, requestCode, responseCode
                                , Utils.getRiskRuleLoginContext(mContext));
                    } else {
                        //走设备验证
                        mAuthListPresenter.checkDeviceYodaCode(mUname, requestCode, responseCode
                                , Utils.getRiskRuleLoginContext(mContext));
                    }
                    Utils.logi("AuthFirstController", "onYodaResponse:" + requestCode + "-" + responseCode + "&type=" + type);
                }

                @Override
                public void onCancel(String s) {
                    Utils.logi("AuthFirstController", "onCancel:" + s);
                }

                @Override
                public void onError(String s, com.meituan.android.yoda.retrofit.Error error) {
                    Utils.logi("AuthFirstController", "onError:" + s + "---" + error.message);
                }
            }).registerBusinessUIConfig(YodaUIConfig.newInstance().setUIConfig(jsonObject).setToolbarTitle("登录认证")).startConfirm(url);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getAssistCode(String url) {
        // Opens the assist page in the in-app web view at the URL the presenter supplied.
        hideProgress();
        CommonWebViewActivity.startAssist(mContext, url);
    }

    @Override
    public void onError(int errorCode, String msg) {
        hideProgress();
        // Only the message is shown; errorCode is ignored.
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void needDegraded() {
    }


}
