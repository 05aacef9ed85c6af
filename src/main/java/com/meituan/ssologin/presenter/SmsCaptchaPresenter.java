/*
 * Drives the SMS-verification screen for several flows, chosen by the from value given at
 * construction. sendCaptcha and verifyCaptcha switch on it between the IAM password endpoints, the
 * trusted-device endpoints and the login endpoints, while smsCaptchaLogin always uses the login
 * endpoint. Each call builds a request, sends it through a business object on RxHelper's
 * single-mode threading, and maps the response code onto the view's callbacks. A separate
 * assisted-login path stores the server's assist response through checkAssisted; hasAssisted
 * inspects that response and loginAssisted reads a ticket from it. Every subscription is added to
 * the inherited mDisposables.
 */
package com.meituan.ssologin.presenter;

import android.util.Log;

import com.meituan.ssologin.RenewalSsoidInstance;
import com.meituan.ssologin.biz.api.ISmsCaptchaBiz;
import com.meituan.ssologin.biz.impl.LoginBiz;
import com.meituan.ssologin.biz.impl.SmsCaptchaBiz;
import com.meituan.ssologin.entity.AppInfo;
import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.request.LoginUserVO;
import com.meituan.ssologin.entity.request.NativeCommonSmsCodeRequestDTO;
import com.meituan.ssologin.entity.request.NativeTrustedDeviceDTO;
import com.meituan.ssologin.entity.request.SendSmsCodeRequest;
import com.meituan.ssologin.entity.request.SmsLoginRequest;
import com.meituan.ssologin.entity.request.VerifySmsCaptchaRequest;
import com.meituan.ssologin.entity.response.AssociateAssistedRequestCodeResponseVO;
import com.meituan.ssologin.entity.response.IamBaseResponse;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.SendSmsCodeResponse;
import com.meituan.ssologin.retrofit.KNetObserver;
import com.meituan.ssologin.retrofit.RxHelper;
import com.meituan.ssologin.view.activity.SmsCaptchaCodeActivity;
import com.meituan.ssologin.view.api.ISmsCaptchaView;

import io.reactivex.disposables.Disposable;

public class SmsCaptchaPresenter extends BasePresenter {

    private ISmsCaptchaView mSmsCaptchaView;
    private ISmsCaptchaBiz mSmsCaptchaBiz;
    private LoginBiz mLoginBiz;
    /**
     * Flow selector compared against the FROM_* constants of SmsCaptchaCodeActivity. It is set
     * only in the constructor, so one instance serves one flow.
     */
    private int mFrom;
    /**
     * Holds the last assist response that had code 200. It stays null until checkAssisted
     * succeeds, each later success replaces it, and non-200 responses leave it unchanged.
     */
    private AssociateAssistedRequestCodeResponseVO assistVO;

    /**
     * Creates its own SMS and login business objects rather than receiving them.
     */
    public SmsCaptchaPresenter(ISmsCaptchaView view, int from) {
        mFrom = from;
        mSmsCaptchaView = view;
        mSmsCaptchaBiz = new SmsCaptchaBiz();
        mLoginBiz = new LoginBiz();
    }

    /**
     * True only when a stored assist response has non-null data whose status is 1. For example, a
     * 200 response with status 0 yields false, and so does having no response at all.
     */
    public boolean hasAssisted() {
        return assistVO != null
                && assistVO.getData() != null
                && assistVO.getData().getStatus() == 1;
    }

    /**
     * Requests the assist state for the account. With isLoadView true it runs silently: no view is
     * passed to RxHelper and the view is never called, a 200 result is only stored, and other
     * codes are only logged. With false it also passes the data URL to getAssistCode on success
     * and reports errors through onAssistError.
     */
    public void checkAssisted(String account, boolean isLoadView) {
        if (isLoadView) {
            mLoginBiz.chechAssisted(account).compose(RxHelper.<AssociateAssistedRequestCodeResponseVO>singleModeThread())
                    .subscribe(new KNetObserver<AssociateAssistedRequestCodeResponseVO>() {
                        @Override
                        public void onStart(Disposable disposable) {
                            // Each request's Disposable goes into the inherited mDisposables
                            // collection, as in every subscriber below.
                            mDisposables.add(disposable);
                        }

                        @Override
                        public void onResult(AssociateAssistedRequestCodeResponseVO vo) {
                            if (vo.getCode() == 200) {
                                assistVO = vo;
                            } else {
                                Log.d("AuthListPresenter", "checkAssisted code=" + vo.getCode());
                            }
                        }

                        // Network failures are ignored on this silent path, leaving assistVO as it
                        // was.
                        @Override
                        public void onFailure(String errMsg) {

                        }
                    });
        } else {
            mLoginBiz.chechAssisted(account).compose(RxHelper.<AssociateAssistedRequestCodeResponseVO>singleModeThread(mSmsCaptchaView))
                    .subscribe(new KNetObserver<AssociateAssistedRequestCodeResponseVO>() {
                        @Override
                        public void onStart(Disposable disposable) {
                            mDisposables.add(disposable);
                        }

                        @Override
                        public void onResult(AssociateAssistedRequestCodeResponseVO vo) {
                            if (vo.getCode() == 200) {
                                assistVO = vo;
                                // assistVO is set before the view callback, so anything the view
                                // does inside getAssistCode already sees the new response through
                                // hasAssisted or loginAssisted.
                                mSmsCaptchaView.getAssistCode(vo.getData().getUrl());
                            } else {
                                mSmsCaptchaView.onAssistError(vo.getCode(), vo.getMsg());
                                Log.d("AuthListPresenter", "checkAssisted code=" + vo.getCode());
                            }
                        }

                        @Override
                        public void onFailure(String errMsg) {
                            // Transport failures are reported with code -1 and a fixed message,
                            // which keeps them apart from server codes.
                            mSmsCaptchaView.onAssistError(-1, "网络异常");
                        }
                    });
        }
    }

    /**
     * Logs in with the ticket from the assist response stored by an earlier successful
     * checkAssisted, so that call must have completed first. When RenewalSsoidInstance reports an
     * authorization in progress, its authStyle, clientId and tgc are copied onto the request, as
     * the default verify branch also does.
     */
    public void loginAssisted(String account, RiskRuleLoginContext loginContext) {
        LoginUserVO userVO = new LoginUserVO(loginContext, account, assistVO.getData().getTicket());
        if (RenewalSsoidInstance.INSTANCE.getAuthorizating()) {
            userVO.setAuthStyle(RenewalSsoidInstance.INSTANCE.authStyle);
            userVO.setClientId(RenewalSsoidInstance.INSTANCE.clientId);
            userVO.setTgc(RenewalSsoidInstance.INSTANCE.tgc);
        }
        mLoginBiz.loginAssist(userVO).compose(RxHelper.<LoginResponse>singleModeThread(mSmsCaptchaView))
                .subscribe(new KNetObserver<LoginResponse>() {
                    @Override
                    public void onStart(Disposable disposable) {
                        mDisposables.add(disposable);
                    }

                    @Override
                    public void onResult(LoginResponse response) {
                        if (response.getCode() == 200) {
                            mSmsCaptchaView.onLoginSuccess(response);
                        } else if(response.getCode() == 200242) {
                            // 跳转至todo验证教研
                            mSmsCaptchaView.onNeedCheckTodo(response.getData().getTodoCheckUrl() == null ? "" : response.getData().getTodoCheckUrl());
                        } else {
                            mSmsCaptchaView.onAssistError(response.getCode(), response.getMsg());
                            Log.d("AuthListPresenter", "checkYodaCode =" + response.getCode());
                        }
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        // As in checkAssisted, a failed request surfaces as code -1 with the fixed
                        // message.
                        mSmsCaptchaView.onAssistError(-1, "网络异常");
                    }


                });
    }

    /**
     * Sends an SMS code through one of three endpoints picked by mFrom. The account and token go
     * to every branch. The IAM branch ignores loginContext and sends the device id instead, while
     * the other two branches include the login context.
     */
    public void sendCaptcha(String account,
                            String token,
                            RiskRuleLoginContext loginContext) {
        switch (mFrom) {
            case SmsCaptchaCodeActivity.FROM_FORGET_PASSWORD:
            case SmsCaptchaCodeActivity.FROM_FORCE_MODIFY_PASSWORD:
                // Both password flows share the IAM endpoint, which takes the device id from
                // AppInfo in place of a login context.
                mSmsCaptchaBiz.sendIamSmsCode(account, token, AppInfo.getInstance().getDeviceId())
                        .compose(RxHelper.singleModeThread(mSmsCaptchaView))
                        .subscribe(new KNetObserver<IamBaseResponse>() {
                            @Override
                            public void onResult(IamBaseResponse error) {
                                // IAM responses report success in getStatus and put the failure
                                // code inside getError, unlike the other branches, which read
                                // getCode directly.
                                if (error.getStatus() == 200) {
                                    mSmsCaptchaView.sendCaptchaSuccess();
                                } else if (error.getError().getCode() == 300001) {
                                    mSmsCaptchaView.sendCodeNeedImgCaptcha();
                                } else if (error.getError().getCode() == 300002) {
                                    // For 300002 the view first gets the warning text, then
                                    // sendCaptchaFailed is called with null rather than with the
                                    // message.
                                    mSmsCaptchaView.onWarning(error.getError().getMessage());
                                    mSmsCaptchaView.sendCaptchaFailed(null);
                                } else if (error.getError().getCode() == 20034) {
                                    mSmsCaptchaView.needDegraded();
                                } else {
                                    mSmsCaptchaView.sendCaptchaFailed(error.getError().getMessage());
                                }
                            }

                            @Override
                            public void onFailure(String errMsg) {
                                mSmsCaptchaView.sendCaptchaFailed(errMsg);
                            }

                            @Override
                            public void onStart(Disposable disposable) {
                                mDisposables.add(disposable);
                            }
                        });
                break;
            // The trusted-device flow sends through the common SMS endpoint with the fixed string
            // trustdevice alongside the account, token and login context.
            case SmsCaptchaCodeActivity.FROM_DEVICE_TRUST:
                NativeCommonSmsCodeRequestDTO nativeCommonSmsCodeRequestDTO = new
                        NativeCommonSmsCodeRequestDTO(account, token, "trustdevice", loginContext);

                mSmsCaptchaBiz.sendCommonSmsCode(nativeCommonSmsCodeRequestDTO)
                        .compose(RxHelper.singleModeThread(mSmsCaptchaView))
                        .subscribe(new KNetObserver<SendSmsCodeResponse>() {
                            @Override
                            public void onResult(SendSmsCodeResponse response) {
                                if (response.getCode() == 200) {
                                    mSmsCaptchaView.sendCaptchaSuccess();
                                } else if (response.getCode() == 20020 || response.getCode() == 20024) {
                                    mSmsCaptchaView.sendCodeNeedImgCaptcha();
                                } else if (response.getCode() == 20025 || response.getCode() == 20026) {
                                    mSmsCaptchaView.onWarning(response.getMsg());
                                    mSmsCaptchaView.sendCaptchaFailed(null);
                                } else if(response.getCode() == 20034){
                                    mSmsCaptchaView.needDegraded();
                                } else {
                                    mSmsCaptchaView.sendCaptchaFailed(response.getMsg());
                                }
                            }

                            @Override
                            public void onFailure(String errMsg) {
                                mSmsCaptchaView.sendCaptchaFailed(errMsg);
                            }

                            @Override
                            public void onStart(Disposable disposable) {
                                mDisposables.add(disposable);
                            }
                        });
                break;
            // Any mFrom value without its own case, login included, sends a login SMS code.
            default:
                SendSmsCodeRequest nativeSmsRequest = new SendSmsCodeRequest(account, token, loginContext);
                mSmsCaptchaBiz.sendLoginSmsCode(nativeSmsRequest).compose(RxHelper.singleModeThread(mSmsCaptchaView))
                        .subscribe(new KNetObserver<SendSmsCodeResponse>() {
                            @Override
                            public void onResult(SendSmsCodeResponse response) {
                                // This handling is identical to the trusted-device branch; only
                                // the request type and the business method differ.
                                if (response.getCode() == 200) {
                                    mSmsCaptchaView.sendCaptchaSuccess();
                                } else if (response.getCode() == 20020 || response.getCode() == 20024) {
                                    mSmsCaptchaView.sendCodeNeedImgCaptcha();
                                } else if (response.getCode() == 20025 || response.getCode() == 20026) {
                                    mSmsCaptchaView.onWarning(response.getMsg());
                                    mSmsCaptchaView.sendCaptchaFailed(null);
                                } else if(response.getCode() == 20034){
                                    mSmsCaptchaView.needDegraded();
                                } else {
                                    mSmsCaptchaView.sendCaptchaFailed(response.getMsg());
                                }
                            }

                            @Override
                            public void onFailure(String errMsg) {
                                // Transport errors reuse sendCaptchaFailed with the raw error
                                // text.
                                mSmsCaptchaView.sendCaptchaFailed(errMsg);
                            }

                            @Override
                            public void onStart(Disposable disposable) {
                                mDisposables.add(disposable);
                            }
                        });
                break;
        }
    }

    /**
     * Checks the code the user typed, again choosing the endpoint by mFrom. The password flows
     * only need a successful check to move on to the reset step. The trusted-device and default
     * flows get back a login result, which is dispatched by its data type.
     */
    public void verifyCaptcha(String account,
                              String token,
                              String code,
                              RiskRuleLoginContext loginContext) {
        switch (mFrom) {
            case SmsCaptchaCodeActivity.FROM_FORGET_PASSWORD:
            case SmsCaptchaCodeActivity.FROM_FORCE_MODIFY_PASSWORD:
                // The IAM check ignores token and loginContext; it sends the account, the code and
                // the device id.
                mSmsCaptchaBiz.verifyIamSmsCaptcha(account,
                        code,
                        AppInfo.getInstance().getDeviceId())
                        .compose(RxHelper.singleModeThread(mSmsCaptchaView))
                        .subscribe(new KNetObserver<IamBaseResponse>() {
                            @Override
                            public void onResult(IamBaseResponse response) {
                                if (response.getStatus() == 200) {
                                    // Success moves straight to the reset-password step; this
                                    // branch never calls onLoginSuccess.
                                    mSmsCaptchaView.jumpRestPassword();
                                } else if (response.getError().getCode() == 300001) {
                                    mSmsCaptchaView.verifyCodeNeedImgCaptcha();
                                } else if (response.getError().getCode() == 300002) {
                                    // Unlike sending, a 300002 warning during verification is not
                                    // followed by a failure callback. 300003 reports a locked
                                    // account with the server's message.
                                    mSmsCaptchaView.onWarning(response.getError().getMessage());
                                } else if (response.getError().getCode() == 300003) {
                                    mSmsCaptchaView.onAccountLocked(response.getError().getMessage());
                                } else if(response.getError().getCode() == 20034){
                                    mSmsCaptchaView.needDegraded();
                                } else {
                                    mSmsCaptchaView.verifyCaptchaFailed(response.getError().getMessage());
                                }
                            }

                            @Override
                            public void onFailure(String errMsg) {
                                mSmsCaptchaView.verifyCaptchaFailed(errMsg);
                            }

                            @Override
                            public void onStart(Disposable disposable) {
                                mDisposables.add(disposable);
                            }
                        });
                break;
            case SmsCaptchaCodeActivity.FROM_DEVICE_TRUST:
                // The trusted-device verification request carries the token and the code together
                // with the login context.
                NativeTrustedDeviceDTO nativeTrustedDeviceDTO = new NativeTrustedDeviceDTO(account, token, code, loginContext);
                mSmsCaptchaBiz.verifyCommonSmsCaptcha(nativeTrustedDeviceDTO)
                        .compose(RxHelper.singleModeThread(mSmsCaptchaView))
                        .subscribe(new KNetObserver<LoginResponse>() {
                            @Override
                            public void onResult(LoginResponse response) {
                                if (response.getCode() == 200) {
                                    // A 200 response is split further by data type: pass completes
                                    // the login, auth asks for another factor using the returned
                                    // auth way and factor list, and lock reports a locked account
                                    // with the message.
                                    if ("pass".equals(response.getData().getType())) {
                                        mSmsCaptchaView.onLoginSuccess(response);
                                    } else if("auth".equals(response.getData().getType())) {
                                        mSmsCaptchaView.needAuthLogin(response.getData().getAuthWay(), response.getData().getFactorList());
                                    } else if ("lock".equals(response.getData().getType())) {
                                        mSmsCaptchaView.onAccountLocked(response.getMsg());
                                    }
                                } else if (response.getCode() == 20020 || response.getCode() == 20024) {
                                    mSmsCaptchaView.verifyCodeNeedImgCaptcha();
                                } else if (response.getCode() == 20025 || response.getCode() == 20026) {
                                    mSmsCaptchaView.onWarning(response.getMsg());
                                } else if (response.getCode() == 20034){
                                    mSmsCaptchaView.needDegraded();
                                } else if(response.getCode() == 200242){
                                    mSmsCaptchaView.onNeedCheckTodo(response.getData().getTodoCheckUrl() == null ? "" : response.getData().getTodoCheckUrl());
                                }
                                else {
                                    mSmsCaptchaView.onLoginFailed(response.getMsg());
                                }
                            }

                            @Override
                            public void onFailure(String errMsg) {
                                // Network failures in these login-style verifications go to
                                // onLoginFailed, not to verifyCaptchaFailed as in the IAM branch.
                                mSmsCaptchaView.onLoginFailed(errMsg);
                            }

                            @Override
                            public void onStart(Disposable disposable) {
                                mDisposables.add(disposable);
                            }
                        });
                break;
            default:
                VerifySmsCaptchaRequest request = new VerifySmsCaptchaRequest(account, token, code, loginContext);
                // Only this default branch attaches the pending authorization's authStyle,
                // clientId and tgc to the verify request; the trusted-device branch does not.
                if (RenewalSsoidInstance.INSTANCE.getAuthorizating()) {
                    request.setAuthStyle(RenewalSsoidInstance.INSTANCE.authStyle);
                    request.setClientId(RenewalSsoidInstance.INSTANCE.clientId);
                    request.setTgc(RenewalSsoidInstance.INSTANCE.tgc);
                }
                mSmsCaptchaBiz.verifyLoginSmsCaptcha(request)
                        .compose(RxHelper.singleModeThread(mSmsCaptchaView))
                        .subscribe(new KNetObserver<LoginResponse>() {
                            @Override
                            public void onResult(LoginResponse response) {
                                if (response.getCode() == 200) {
                                    if ("pass".equals(response.getData().getType())) {
                                        mSmsCaptchaView.onLoginSuccess(response);
                                    } else if("auth".equals(response.getData().getType())) {
                                        mSmsCaptchaView.needAuthLogin(response.getData().getAuthWay(), response.getData().getFactorList());
                                    } else if ("lock".equals(response.getData().getType())) {
                                        mSmsCaptchaView.onAccountLocked(response.getMsg());
                                    }
                                } else if (response.getCode() == 20020 || response.getCode() == 20024) {
                                    mSmsCaptchaView.verifyCodeNeedImgCaptcha();
                                } else if (response.getCode() == 20025 || response.getCode() == 20026) {
                                    mSmsCaptchaView.onWarning(response.getMsg());
                                } else if (response.getCode() == 20034){
                                    mSmsCaptchaView.needDegraded();
                                } else if(response.getCode() == 200242){
                                    mSmsCaptchaView.onNeedCheckTodo(response.getData().getTodoCheckUrl() == null ? "" : response.getData().getTodoCheckUrl());
                                }
                                else {
                                    mSmsCaptchaView.onLoginFailed(response.getMsg());
                                }
                            }

                            @Override
                            public void onFailure(String errMsg) {
                                mSmsCaptchaView.onLoginFailed(errMsg);
                            }

                            @Override
                            public void onStart(Disposable disposable) {
                                mDisposables.add(disposable);
                            }
                        });
                break;
        }
    }

    /**
     * Logs in directly with the account, token, SMS code and login context regardless of mFrom. It
     * does not add the authorization fields that the default branch of verifyCaptcha attaches.
     */
    public void smsCaptchaLogin(String account,
                                String token,
                                String code,
                                RiskRuleLoginContext loginContext) {
        SmsLoginRequest request = new SmsLoginRequest(account, token, code, loginContext);
        mSmsCaptchaBiz.smsLogin(request)
                .compose(RxHelper.singleModeThread(mSmsCaptchaView))
                .subscribe(new KNetObserver<LoginResponse>() {
                    @Override
                    public void onResult(LoginResponse response) {
                        if (response.getCode() == 200) {
                            // 处理 type 不同的逻辑
                            if ("pass".equals(response.getData().getType())) {
                                mSmsCaptchaView.onLoginSuccess(response);
                            } else if("auth".equals(response.getData().getType())) {
                                mSmsCaptchaView.needAuthLogin(response.getData().getAuthWay(), response.getData().getFactorList());
                            } else if ("lock".equals(response.getData().getType())) {
                                mSmsCaptchaView.onAccountLocked(response.getMsg());
                            }
                        } else if (response.getCode() == 20020 || response.getCode() == 20024) {
                            mSmsCaptchaView.verifyCodeNeedImgCaptcha();
                        } else if (response.getCode() == 20025 || response.getCode() == 20026) {
                            mSmsCaptchaView.onWarning(response.getMsg());
                        }else if (response.getCode() == 20022 || response.getCode() == 20003){
                            mSmsCaptchaView.onNeedModifyPassword(response.getMsg());
                        }else if (response.getCode() == 20034){
                            mSmsCaptchaView.needDegraded();
                        } else if(response.getCode() == 200242){
                            mSmsCaptchaView.onNeedCheckTodo(response.getData().getTodoCheckUrl() == null ? "" : response.getData().getTodoCheckUrl());
                        }
                        else {
                            mSmsCaptchaView.onLoginFailed(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        // Transport failures and unmatched codes both end in onLoginFailed, the
                        // first with the raw error text and the second with the server's message.
                        mSmsCaptchaView.onLoginFailed(errMsg);
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        mDisposables.add(disposable);
                    }
                });
    }
}
