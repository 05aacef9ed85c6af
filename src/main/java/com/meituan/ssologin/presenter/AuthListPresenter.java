/*
 * Runs the authentication-method screen. It sends login and verification requests through LoginBiz
 * and VerifyAccountAndPhoneBiz, then turns each server response code into a call on the
 * IAuthListView. Every request is composed with RxHelper.singleModeThread, and its Disposable goes
 * into the inherited mDisposables so unSubscriber can cancel pending work. The assisted flow keeps
 * state: checkAssisted stores a successful response in assistVO, and hasAssisted and loginAssisted
 * read it later. When RenewalSsoidInstance reports an authorization in progress, each login
 * request also carries that instance's authStyle, clientId and tgc.
 */
package com.meituan.ssologin.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.meituan.ssologin.RenewalSsoidInstance;
import com.meituan.ssologin.biz.api.IVerifyAccountAndPhoneBiz;
import com.meituan.ssologin.biz.impl.LoginBiz;
import com.meituan.ssologin.biz.impl.VerifyAccountAndPhoneBiz;
import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.request.CheckedPhoneAndMisRequest;
import com.meituan.ssologin.entity.request.LoginUserVO;
import com.meituan.ssologin.entity.response.AssociateAssistedRequestCodeResponseVO;
import com.meituan.ssologin.entity.response.CheckedPhoneAndMisResponse;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.YodaCodeResponse;
import com.meituan.ssologin.retrofit.KNetObserver;
import com.meituan.ssologin.retrofit.RxHelper;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.api.IAuthListView;

import io.reactivex.disposables.Disposable;

public class AuthListPresenter extends BasePresenter {

    /**
     * Set only by a checkAssisted response with code 200 and never cleared here. It stays null
     * until that happens.
     */
    private AssociateAssistedRequestCodeResponseVO assistVO;
    private LoginBiz mLoginBiz;
    private IVerifyAccountAndPhoneBiz mVerifyAccountAndPhoneBiz;

    private IAuthListView mDeviceView;

    public AuthListPresenter(IAuthListView iDeviceView) {
        mDeviceView = iDeviceView;
        mLoginBiz = new LoginBiz();
        mVerifyAccountAndPhoneBiz = new VerifyAccountAndPhoneBiz();
    }

    /**
     * True only when a stored response exists, has data, and has status 1. For example, status 0
     * or a missing response gives false.
     */
    public boolean hasAssisted() {
        return assistVO != null && assistVO.getData() != null && assistVO.getData().getStatus() == 1;
    }

    /**
     * With isCalculate true the check runs in the background: it uses the no-argument
     * singleModeThread, tells the view nothing and ignores failures. With isCalculate false the
     * view is passed to singleModeThread and receives either the assist URL or an error.
     */
    public void checkAssisted(String account, boolean isCalculate) {
        if (isCalculate){
            mLoginBiz.chechAssisted(account).compose(RxHelper.singleModeThread()).
                    subscribe(new KNetObserver<AssociateAssistedRequestCodeResponseVO>() {
                        @Override
                        public void onResult(final AssociateAssistedRequestCodeResponseVO vo) {
                            // Only code 200 replaces assistVO; other codes leave any earlier
                            // response in place and are only logged.
                            if (vo.getCode() == 200) {
                                assistVO = vo;
                            } else {
                                Log.d("AuthListPresenter", "checkAssisted code=" + vo.getCode());
                            }
                        }

                        // Left empty on purpose for the background branch, so a network failure
                        // does not reach the view.
                        @Override
                        public void onFailure(String error) {
                        }

                        @Override
                        public void onStart(final Disposable d) {
                            // Registered so that unSubscriber can dispose this request.
                            mDisposables.add(d);
                        }
                    });
        } else {
            mLoginBiz.chechAssisted(account).compose(RxHelper.singleModeThread(mDeviceView)).
                    subscribe(new KNetObserver<AssociateAssistedRequestCodeResponseVO>() {
                        @Override
                        public void onResult(final AssociateAssistedRequestCodeResponseVO vo) {
                            if (vo.getCode() == 200) {
                                assistVO = vo;
                                // Reads getData() directly, so a 200 response is expected to carry
                                // data with a URL.
                                mDeviceView.getAssistCode(vo.getData().getUrl());
                            } else {
                                mDeviceView.onError(vo.getCode(), vo.getMsg());
                                Log.d("AuthListPresenter", "checkAssisted code=" + vo.getCode());
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            mDeviceView.onError(-1, "网络异常");
                        }

                        @Override
                        public void onStart(final Disposable d) {
                            mDisposables.add(d);
                        }
                    });
        }

    }

    /**
     * Needs a ticket from a successful checkAssisted, because it reads
     * assistVO.getData().getTicket() before sending anything.
     */
    public void loginAssisted(String status, RiskRuleLoginContext riskRuleLoginContext) {
        LoginUserVO loginUserVO = new LoginUserVO(riskRuleLoginContext, status, assistVO.getData().getTicket());
        // While an authorization is running, the shared authStyle, clientId and tgc are attached
        // so the login continues that authorization rather than starting a plain login.
        if (RenewalSsoidInstance.INSTANCE.getAuthorizating()) {
            loginUserVO.setAuthStyle(RenewalSsoidInstance.INSTANCE.authStyle);
            loginUserVO.setClientId(RenewalSsoidInstance.INSTANCE.clientId);
            loginUserVO.setTgc(RenewalSsoidInstance.INSTANCE.tgc);
        }
        mLoginBiz.loginAssist(loginUserVO).compose(RxHelper.singleModeThread(mDeviceView)).
                subscribe(new KNetObserver<LoginResponse>() {
                    @Override
                    public void onResult(LoginResponse response) {
                        Utils.logi(this, "loginAssisted code=" + response.getCode() + "&msg=" + response.getMsg());
                        // Code 200 means the login succeeded. Code 200242 sends the view to a
                        // to-do check page. Any other code goes to onError with the server's code
                        // and message.
                        if (response.getCode() == 200) {
                            mDeviceView.onLoginSuccess(response);
                        } else if (response.getCode() == 200242) {
                            mDeviceView.onNeedCheckTodo(response.getData().getTodoCheckUrl() == null ? "" : response.getData().getTodoCheckUrl());
                        } else {
                            mDeviceView.onError(response.getCode(), response.getMsg());
                            Log.d("AuthListPresenter", "checkYodaCode =" + response.getCode());
                        }

                    }

                    @Override
                    public void onFailure(String error) {
                        // A transport failure is reported as code -1 with a fixed message rather
                        // than the raw error text.
                        mDeviceView.onError(-1, "网络异常");
                    }

                    @Override
                    public void onStart(final Disposable d) {
                        mDisposables.add(d);
                    }
                });
    }

    /**
     * Asks the server for a request code for the given business name. The caller's type is passed
     * back unchanged with that code, so the view can tell which flow asked for it.
     */
    public void getYodaCode(String busName, RiskRuleLoginContext context, final int type) {
        mLoginBiz.getYodaCode(busName, context).compose(RxHelper.singleModeThread(mDeviceView)).subscribe(new KNetObserver<YodaCodeResponse>() {
            @Override
            public void onResult(YodaCodeResponse response) {
                Utils.logi(this, "getYodaCode code=" + response.getCode() + "&msg=" + response.getMsg());
                if (response.getCode() == 200) {
                    Utils.logi(this, "getYodaCode code=" + response.getData().getRequestCode() + "&type" + type);
                    // The request code from the response data goes straight to the view; the same
                    // logic in the view decides what to do with it.
                    mDeviceView.getRequesetCode(response.getData().getRequestCode(), type);
                } else {
                    mDeviceView.onError(response.getCode(), response.getMsg());
                    Log.d("AuthListPresenter", "getYodaCode code=" + response.getCode());
                }
            }

            @Override
            public void onFailure(String error) {
                mDeviceView.onError(-1, "网络异常");
            }

            @Override
            public void onStart(final Disposable d) {
                mDisposables.add(d);
            }
        });
    }

    /**
     * Sends the account, password and request code for verification. On success it calls
     * onLoginSuccess, on 200242 it opens the to-do check, and otherwise it reports onError, the
     * same mapping as loginAssisted.
     */
    public void checkYodaCode(String loginName, String loginPass, String requestCode, RiskRuleLoginContext riskRuleLoginContext) {
        LoginUserVO loginUserVO = new LoginUserVO(loginName, loginPass, requestCode, riskRuleLoginContext);
        if (RenewalSsoidInstance.INSTANCE.getAuthorizating()) {
            loginUserVO.setAuthStyle(RenewalSsoidInstance.INSTANCE.authStyle);
            loginUserVO.setClientId(RenewalSsoidInstance.INSTANCE.clientId);
            loginUserVO.setTgc(RenewalSsoidInstance.INSTANCE.tgc);
        }
        mLoginBiz.checkYodaCode(loginUserVO).compose(RxHelper.singleModeThread(mDeviceView)).subscribe(new KNetObserver<LoginResponse>() {
            @Override
            public void onResult(LoginResponse response) {
                Utils.logi(this, "checkYodaCode code=" + response.getCode() + "&msg=" + response.getMsg());
                if (response.getCode() == 200) {
                    mDeviceView.onLoginSuccess(response);
                } else if (response.getCode() == 200242) {
                    mDeviceView.onNeedCheckTodo(response.getData().getTodoCheckUrl() == null ? "" : response.getData().getTodoCheckUrl());
                } else {
                    mDeviceView.onError(response.getCode(), response.getMsg());
                    Log.d("AuthListPresenter", "checkYodaCode =" + response.getCode());
                }

            }

            @Override
            public void onFailure(String error) {
                mDeviceView.onError(-1, "网络异常");
            }

            @Override
            public void onStart(final Disposable d) {
                mDisposables.add(d);
            }
        });
    }

    /**
     * Builds the same request as checkYodaCode but posts it to the device-verification call.
     * Success is reported through onDeviceAuthSuccess instead of onLoginSuccess, and the response
     * is not written to the info log.
     */
    public void checkDeviceYodaCode(String loginName, String loginPass, String requestCode, RiskRuleLoginContext riskRuleLoginContext) {
        LoginUserVO loginUserVO = new LoginUserVO(loginName, loginPass, requestCode, riskRuleLoginContext);
        // The renewal fields are copied under the same condition as in checkYodaCode, so both
        // calls send identical bodies.
        if (RenewalSsoidInstance.INSTANCE.getAuthorizating()) {
            loginUserVO.setAuthStyle(RenewalSsoidInstance.INSTANCE.authStyle);
            loginUserVO.setClientId(RenewalSsoidInstance.INSTANCE.clientId);
            loginUserVO.setTgc(RenewalSsoidInstance.INSTANCE.tgc);
        }
        mLoginBiz.checkDeviceYodaCode(loginUserVO).compose(RxHelper.singleModeThread(mDeviceView)).subscribe(new KNetObserver<LoginResponse>() {
            @Override
            public void onResult(LoginResponse response) {
                if (response.getCode() == 200) {
                    mDeviceView.onDeviceAuthSuccess(response);
                } else if (response.getCode() == 200242) {
                    mDeviceView.onNeedCheckTodo(response.getData().getTodoCheckUrl() == null ? "" : response.getData().getTodoCheckUrl());
                } else {
                    mDeviceView.onError(response.getCode(), response.getMsg());
                    Log.d("AuthListPresenter", "checkYodaCode =" + response.getCode());
                }

            }

            @Override
            public void onFailure(String error) {
                mDeviceView.onError(-1, "网络异常");
            }

            @Override
            public void onStart(final Disposable d) {
                mDisposables.add(d);
            }
        });
    }

    /**
     * Checks that the mobile number and the account belong together. The captcha is sent only when
     * it is non-empty, so the first attempt can go without one and a retry can add it after
     * needImgCaptcha.
     */
    public void checkedPhoneAndMis(String mobile, String account, RiskRuleLoginContext riskRuleLoginContext, String captcha) {
        CheckedPhoneAndMisRequest request = new CheckedPhoneAndMisRequest();
        request.setAccount(account);
        request.setMobile(mobile);
        if (!TextUtils.isEmpty(captcha))
            request.setCaptcha(captcha);
        request.setContext(riskRuleLoginContext);
        mVerifyAccountAndPhoneBiz.checkedPhoneAndMis(request).
                compose(RxHelper.singleModeThread(mDeviceView)).subscribe(new KNetObserver<CheckedPhoneAndMisResponse>() {
            @Override
            public void onResult(CheckedPhoneAndMisResponse response) {
                Utils.logi(this, "checkedPhoneAndMis code=" + response.getCode() + "&msg=" + response.getMsg());
                // Code 200 means success. Codes 20020 or 20024 ask the view for an image captcha.
                // Code 20034 calls needDegraded. Codes 20025 and 20026, like any other code, end
                // in checkedPhoneAndMisFailed with the server message; for example, a 20025
                // response shows its msg just as an unknown code would.
                if (response.getCode() == 200) {
                    mDeviceView.checkedPhoneAndMisSuccess();
                } else if (response.getCode() == 20020 || response.getCode() == 20024){
                    mDeviceView.needImgCaptcha();
                } else if (response.getCode() == 20025 || response.getCode() == 20026){
                    mDeviceView.checkedPhoneAndMisFailed(response.getMsg());
                } else if (response.getCode() == 20034){
                    mDeviceView.needDegraded();
                } else {
                    mDeviceView.checkedPhoneAndMisFailed(response.getMsg());
                }
            }

            @Override
            public void onFailure(String error) {
                // Unlike the other requests here, a transport failure passes the raw error string
                // to the view.
                mDeviceView.checkedPhoneAndMisFailed(error);
            }

            @Override
            public void onStart(final Disposable d) {
                mDisposables.add(d);
            }
        });
    }

}
