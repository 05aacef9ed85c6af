/*
 * Resets a password in one network round trip: resetPassword packs the phone number, captcha, new
 * password and the device id from AppInfo into a request, sends it through the business object on
 * RxHelper's single-mode threading, and turns the response into one of the view's outcome
 * callbacks.
 */
package com.meituan.ssologin.presenter;

import com.meituan.ssologin.biz.api.IResetPasswordBiz;
import com.meituan.ssologin.biz.impl.ResetPasswordBiz;
import com.meituan.ssologin.entity.AppInfo;
import com.meituan.ssologin.entity.request.ResetPasswordRequest;
import com.meituan.ssologin.entity.response.IamBaseResponse;
import com.meituan.ssologin.retrofit.KNetObserver;
import com.meituan.ssologin.retrofit.RxHelper;
import com.meituan.ssologin.view.api.IResetPasswordView;

import io.reactivex.disposables.Disposable;

public class ResetPasswordPresenter extends BasePresenter {

    private IResetPasswordView mResetView;
    private IResetPasswordBiz mResetBiz;

    public ResetPasswordPresenter(IResetPasswordView view) {
        mResetView = view;
        mResetBiz = new ResetPasswordBiz();
    }

    public void resetPassword(String mobile,
                              String captcha,
                              String newPassword) {
        ResetPasswordRequest request = new ResetPasswordRequest(mobile,
                captcha,
                newPassword,
                AppInfo.getInstance().getDeviceId());
        mResetBiz.resetPassword(request)
                .compose(RxHelper.singleModeThread(mResetView))
                .subscribe(new KNetObserver<IamBaseResponse>() {
                    @Override
                    public void onResult(IamBaseResponse error) {
                        // Status 200 is the only success. Otherwise the code inside the error
                        // object decides: 300012 goes to onCaptchaInvalid, 20034 goes to
                        // needDegraded, and any other code falls through to resetPasswordFailed
                        // with the server's message.
                        if (error.getStatus() == 200) {
                            mResetView.resetPasswordSuccess();
                        } else if (error.getError().getCode() == 300012) {
                            mResetView.onCaptchaInvalid(error.getError().getMessage());
                        } else if(error.getError().getCode() == 20034){
                            mResetView.needDegraded();
                        } else {
                            mResetView.resetPasswordFailed(error.getError().getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        // Transport failures share resetPasswordFailed with server errors, so the
                        // view gets both kinds the same way.
                        mResetView.resetPasswordFailed(errMsg);
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        // Keeps the subscription's Disposable in the inherited mDisposables
                        // collection, as every request in these presenters does.
                        mDisposables.add(disposable);
                    }

                });
    }
}
