/*
 * Runs the assisted login for a web-based view, following the same two steps as AuthListPresenter.
 * checkAssisted fetches and stores the assist response and gives the view its URL; loginAssisted
 * then sends the stored ticket with the given status. Each request's Disposable is kept in the
 * inherited mDisposables. Failures during the login step go to onAssistError rather than onError,
 * so the view can handle them apart from the check step. getAsistInfo returns the stored response.
 */
package com.meituan.ssologin.presenter;

import android.util.Log;

import com.meituan.ssologin.biz.impl.LoginBiz;
import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.request.LoginUserVO;
import com.meituan.ssologin.entity.response.AssociateAssistedRequestCodeResponseVO;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.retrofit.KNetObserver;
import com.meituan.ssologin.retrofit.RxHelper;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.api.ICommonWebView;

import io.reactivex.disposables.Disposable;

public class CommonWebPresenter extends BasePresenter {

    private LoginBiz mLoginBiz;

    private ICommonWebView commonWebView;

    /**
     * Set only by a checkAssisted response with code 200; it is null before that.
     */
    private AssociateAssistedRequestCodeResponseVO assistVO;

    public CommonWebPresenter(ICommonWebView commonWebView) {
        this.commonWebView = commonWebView;
        mLoginBiz = new LoginBiz();
    }

    public void checkAssisted(String account) {
        mLoginBiz.chechAssisted(account).compose(RxHelper.singleModeThread(commonWebView)).
                subscribe(new KNetObserver<AssociateAssistedRequestCodeResponseVO>() {
                    @Override
                    public void onResult(AssociateAssistedRequestCodeResponseVO vo) {
                        // Exceptions thrown while handling the result, for example from missing
                        // response data, are caught and printed rather than passed on.
                        try {
                            if (vo.getCode() == 200) {
                                Utils.logi("CommonWebPresenter", "checkAssisted url=" + vo.getData().getUrl());
                                assistVO = vo;
                                commonWebView.getAssistCode(vo.getData().getUrl());
                            } else {
                                commonWebView.onError(vo.getCode(), vo.getMsg());
                                Utils.logi("CommonWebPresenter", "checkAssisted code=" + vo.getCode());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(String error) {
                        // This view gets its own network-failure message, which differs from the
                        // text used in the login step below.
                        commonWebView.onError(-1, "网络已断开，请连接后重试");
                    }

                    @Override
                    public void onStart(final Disposable d) {
                        mDisposables.add(d);
                    }
                });
    }

    /**
     * Must follow a successful checkAssisted, because the ticket is read from assistVO. Unlike
     * AuthListPresenter, it never attaches the RenewalSsoidInstance authorization fields.
     */
    public void loginAssisted(String status, RiskRuleLoginContext riskRuleLoginContext) {
        LoginUserVO loginUserVO = new LoginUserVO(riskRuleLoginContext, status, assistVO.getData().getTicket());
        mLoginBiz.loginAssist(loginUserVO).compose(RxHelper.singleModeThread(commonWebView)).
                subscribe(new KNetObserver<LoginResponse>() {
                    @Override
                    public void onResult(LoginResponse response) {
                        if (response.getCode() == 200) {
                            commonWebView.onLoginSuccess(response);
                        } else if (response.getCode() == 200242){
                            // Code 200242 opens the to-do check, and a null URL is passed as an
                            // empty string.
                            commonWebView.onNeedCheckTodo(response.getData().getTodoCheckUrl() == null ? "" : response.getData().getTodoCheckUrl());
                        } else {
                            commonWebView.onAssistError(response.getCode(), response.getMsg());
                            Log.d("AuthListPresenter", "checkYodaCode =" + response.getCode());
                        }

                    }

                    @Override
                    public void onFailure(String error) {
                        commonWebView.onAssistError(-1, "网络异常");
                    }

                    @Override
                    public void onStart(final Disposable d) {
                        mDisposables.add(d);
                    }
                });
    }

    /**
     * Returns null until a checkAssisted response with code 200 has arrived.
     */
    public AssociateAssistedRequestCodeResponseVO getAsistInfo() {
        return assistVO;
    }

}
