/*
 * Drives the image-captcha step for two flows, selected by the mFrom value given at construction:
 * FROM_SSO_LOGIN uses the login captcha calls, and any other value uses the Iam calls.
 * getImgCaptcha and verifyImgCaptcha are the dispatchers the view calls; each forwards to the
 * matching fetch or verify request. Results return to the captcha view as a captcha, a success, a
 * failure message, a degrade signal, or, in login verification only, an invalid-captcha notice.
 * Fetch requests use singleModeThread without a view, while verify requests pass the view. Every
 * subscription adds its Disposable to the inherited mDisposables.
 */
package com.meituan.ssologin.presenter;

import com.meituan.ssologin.biz.api.IImgCaptchaBiz;
import com.meituan.ssologin.biz.impl.ImgCaptchaBiz;
import com.meituan.ssologin.entity.AppInfo;
import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.request.CaptchaRequest;
import com.meituan.ssologin.entity.response.CheckCaptchaResponse;
import com.meituan.ssologin.entity.response.IamBaseResponse;
import com.meituan.ssologin.entity.response.IamImgCaptchaResponse;
import com.meituan.ssologin.entity.response.LoginImgCaptchaResponse;
import com.meituan.ssologin.retrofit.KNetObserver;
import com.meituan.ssologin.retrofit.RxHelper;
import com.meituan.ssologin.view.api.ICaptchaView;
import com.meituan.ssologin.view.fragment.ImgAuthCodeFragment;

import io.reactivex.disposables.Disposable;

/**
 * 图片验证码Presenter
 */
public class ImgCaptchaPresenter extends BasePresenter {

    private ICaptchaView mCaptchaView;
    private IImgCaptchaBiz mImgCaptchaBiz;
    /**
     * mFrom is compared only against FROM_SSO_LOGIN, so any other value selects the Iam flow.
     */
    private int mFrom;

    public ImgCaptchaPresenter(ICaptchaView authView, int from) {
        this.mCaptchaView = authView;
        this.mFrom = from;
        mImgCaptchaBiz = new ImgCaptchaBiz();
    }

    /**
     * The risk context is used only by the login flow; the Iam flow ignores it and uses the device
     * id from the AppInfo singleton as the uuid.
     */
    public void getImgCaptcha(RiskRuleLoginContext context) {

        if (mFrom == ImgAuthCodeFragment.FROM_SSO_LOGIN) {
            getLoginImgCaptcha(context);
        } else {
            getIamImgCaptcha(AppInfo.getInstance().getDeviceId());
        }
    }

    /**
     * 获取图片验证码
     */
    private void getIamImgCaptcha(String uuid) {
        mImgCaptchaBiz.getIamImgCaptcha(uuid)
                .compose(RxHelper.<IamImgCaptchaResponse>singleModeThread())
                .subscribe(new KNetObserver<IamImgCaptchaResponse>() {

                    @Override
                    public void onResult(IamImgCaptchaResponse response) {
                        // Iam responses signal success through getStatus and carry failure details
                        // in getError. Error code 20034 switches the view to the degraded path,
                        // and any other failure shows the same fixed message as a transport
                        // failure, so the server's own message is not shown.
                        if (response.getStatus() == 200) {
                            mCaptchaView.onGetCaptchaSuccess(response.getData().getCaptcha());
                        } else if (response.getError().getCode() == 20034) {
                            mCaptchaView.needDegraded();
                        } else {
                            mCaptchaView.onGetCaptchaFailed("\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        mCaptchaView.onGetCaptchaFailed("\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                    }

                    // Keeping the Disposable lets the inherited base presenter dispose of the
                    // request along with the others.
                    @Override
                    public void onStart(Disposable disposable) {
                        mDisposables.add(disposable);
                    }
                });
    }

    /**
     * 获取图片验证码
     */
    private void getLoginImgCaptcha(RiskRuleLoginContext context) {
        // The request object is built from the whole risk context, so the fetch carries the same
        // login context as the rest of the login flow.
        CaptchaRequest captchaRequest = new CaptchaRequest(context);
        mImgCaptchaBiz.getLoginImgCaptcha(captchaRequest)
                .compose(RxHelper.<LoginImgCaptchaResponse>singleModeThread())
                .subscribe(new KNetObserver<LoginImgCaptchaResponse>() {

                    @Override
                    public void onResult(LoginImgCaptchaResponse response) {
                        // Login responses expose the result through getCode instead of a status,
                        // but they keep the same three-way split: captcha, degrade on 20034, or
                        // the fixed failure message.
                        if (response.getCode() == 200) {
                            mCaptchaView.onGetCaptchaSuccess(response.getData().getCaptcha());
                        } else if (response.getCode() == 20034) {
                            mCaptchaView.needDegraded();
                        } else {
                            mCaptchaView.onGetCaptchaFailed("\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        mCaptchaView.onGetCaptchaFailed("\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        mDisposables.add(disposable);
                    }
                });
    }

    /**
     * In the Iam flow userName is unused, and the password argument is forwarded as the xUuid of
     * the Iam verification.
     */
    public void verifyImgCaptcha(String userName, String password, String captchaText) {
        if (mFrom == ImgAuthCodeFragment.FROM_SSO_LOGIN) {
            verifyLoginCaptcha(userName, password, captchaText);
        } else {
            verifyIamCaptcha(password, captchaText);
        }
    }

    /**
     * 校验Iam验证码
     *
     * @param xUuid
     * @param captchaText 验证码
     */
    public void verifyIamCaptcha(String xUuid, String captchaText) {
        // The view is passed to singleModeThread here, which the captcha fetch calls do not do.
        mImgCaptchaBiz.verifyIamImgCaptcha(xUuid, captchaText)
                .compose(RxHelper.<IamBaseResponse>singleModeThread(mCaptchaView))
                .subscribe(new KNetObserver<IamBaseResponse>() {

                    @Override
                    public void onResult(IamBaseResponse response) {
                        if (response.getStatus() == 200) {
                            mCaptchaView.onVerifyCaptchaSuccess();
                        } else if (response.getError().getCode() == 20034) {
                            mCaptchaView.needDegraded();
                        } else {
                            // An ordinary verification failure shows the server's error message,
                            // while a transport failure below falls back to a fixed message.
                            mCaptchaView.onVerifyCaptchaFailed(response.getError().getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        mCaptchaView.onVerifyCaptchaFailed("\u9a8c\u8bc1\u7801\u6821\u9a8c\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        mDisposables.add(disposable);
                    }
                });
    }

    /**
     * 校验Login验证码
     *
     * @param captchaId   login流程的验证码校验，captchaId = 用户名username
     * @param captchaCode 验证码
     */
    public void verifyLoginCaptcha(String captchaId, String smsCode, String captchaCode) {
        // The three arguments are forwarded unchanged in the order captchaId, smsCode,
        // captchaCode.
        mImgCaptchaBiz.verifyLoginImgCaptcha(captchaId, smsCode, captchaCode)
                .compose(RxHelper.<CheckCaptchaResponse>singleModeThread(mCaptchaView))
                .subscribe(new KNetObserver<CheckCaptchaResponse>() {

                    @Override
                    public void onResult(CheckCaptchaResponse response) {
                        // The codes are checked in order. Code 200 succeeds, and 1000 shows the
                        // fixed retry message. 121019 goes to onCaptchaInvalid with the server
                        // message, 20034 degrades, and anything else shows the server message
                        // through onVerifyCaptchaFailed.
                        if (response.getCode() == 200) {
                            mCaptchaView.onVerifyCaptchaSuccess();
                        } else if (response.getCode() == 1000) {
                            mCaptchaView.onVerifyCaptchaFailed("\u9a8c\u8bc1\u7801\u6821\u9a8c\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                        } else if (response.getCode() == 121019) { //验证码无效
                            mCaptchaView.onCaptchaInvalid(response.getMsg());
                        } else if (response.getCode() == 20034) {
                            mCaptchaView.needDegraded();
                        } else {
                            mCaptchaView.onVerifyCaptchaFailed(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        mCaptchaView.onVerifyCaptchaFailed("\u9a8c\u8bc1\u7801\u6821\u9a8c\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        mDisposables.add(disposable);
                    }
                });
    }

}
