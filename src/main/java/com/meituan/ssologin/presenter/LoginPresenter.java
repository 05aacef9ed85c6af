/*
 * Runs the login page's network calls and maps their responses onto ILoginView callbacks. Password
 * login starts at loginWithChannelInfo: an account on a non-"sso" channel with a URL is
 * redirected, and otherwise getEncryptionKey fetches key material, prepares the password according
 * to the server's mode, and login submits it. Third-party token login, pwdAuth and password login
 * all end in handlerResult, which switches on the response code and hides progress unless a
 * further auth step follows. The remaining calls query login ways, the degrade switch and channel
 * info, and each subscription's Disposable is kept in the inherited mDisposables.
 */
package com.meituan.ssologin.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.biz.impl.AccountAuthBiz;
import com.meituan.ssologin.biz.impl.LoginBiz;
import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.request.AccountChannelLoginRequest;
import com.meituan.ssologin.entity.response.AccountChannelResponseVO;
import com.meituan.ssologin.entity.response.DegradedResponse;
import com.meituan.ssologin.entity.response.EncryptionKeyResponse;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.LoginWaysResponse;
import com.meituan.ssologin.retrofit.KNetObserver;
import com.meituan.ssologin.retrofit.RxHelper;
import com.meituan.ssologin.utils.AesUtil;
import com.meituan.ssologin.utils.MD5;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.api.ILoginView;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * 登录页面相关Presenter
 */
public class LoginPresenter extends BasePresenter {
    private ILoginView mLoginView;
    private LoginBiz mLoginBiz;
    /**
     * Account auth is kept in a separate business object from LoginBiz, and only pwdAuth uses it.
     */
    private AccountAuthBiz mAccountAuthBiz;

    public LoginPresenter(ILoginView loginView) {
        mLoginView = loginView;
        mLoginBiz = new LoginBiz();
        mAccountAuthBiz = new AccountAuthBiz();
    }

    /**
     * The authorization code is sent together with the client id from the SsoLoginAgent builder
     * and the risk context, and the result is interpreted exactly like a password login.
     */
    public void thirdTokenLogin(String code, RiskRuleLoginContext loginContext) {
        mLoginBiz.checkThirdLogin(new AccountChannelLoginRequest(code, SsoLoginAgent.INSTANCE.getBuilder().getClientId(), loginContext))
                .compose(RxHelper.<LoginResponse>singleModeThread((mLoginView)))
                .subscribe(new KNetObserver<LoginResponse>() {
                    @Override
                    public void onResult(LoginResponse response) {
                        handlerResult(response);
                    }

                    @Override
                    public void onFailure(String msg) {
                        mLoginView.onLoginFailed(-1, msg);
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        mDisposables.add(disposable);
                    }
                });
    }

    /**
     * This issues the same request as loginWithChannelInfo, but without a fallback: a non-redirect
     * response does nothing and failures are ignored, so it only serves as a pre-check.
     */
    public void getChannelInfo(String username, RiskRuleLoginContext loginContext) {
        mLoginBiz.getAccountChannelInfo(username, "", "", loginContext)
                .compose(RxHelper.<AccountChannelResponseVO>singleModeThread())
                .subscribe(new KNetObserver<AccountChannelResponseVO>() {

                    @Override
                    public void onResult(AccountChannelResponseVO response) {
                        // A redirect needs all four conditions: code 200, data present, a channel
                        // other than "sso", and a non-empty URL.
                        if (response.getCode() == 200 && response.getData() != null && !"sso".equals(response.getData().getLoginChannel()) && !TextUtils.isEmpty(response.getData().getUrl())) {
                            mLoginView.onAccountChannelSuccess(response.getData().getLoginChannel(), response.getData().getUrl(), response.getData().getForgetPasswordChannel(), response.getData().getPassport());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        mDisposables.add(disposable);
                    }
                });
    }

    /**
     * Entry point for password login; uname, pass and the context are final so that the callback
     * can continue into getEncryptionKey.
     */
    public void loginWithChannelInfo(final String uname, final String pass, final RiskRuleLoginContext loginContext) {
        mLoginBiz.getAccountChannelInfo(uname, "", "", loginContext)
                .compose(RxHelper.<AccountChannelResponseVO>singleModeThread())
                .subscribe(new KNetObserver<AccountChannelResponseVO>() {

                    @Override
                    public void onResult(AccountChannelResponseVO response) {
                        if (response.getCode() == 200 && response.getData() != null && !"sso".equals(response.getData().getLoginChannel()) && !TextUtils.isEmpty(response.getData().getUrl())) {
                            mLoginView.onAccountChannelSuccess(response.getData().getLoginChannel(), response.getData().getUrl(), response.getData().getForgetPasswordChannel(), response.getData().getPassport());
                        } else {
                            // Any response that is not a redirect, including a non-200 code, falls
                            // through to the key fetch, so the login continues on the sso channel.
                            getEncryptionKey(uname, pass, loginContext);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Only a transport failure of the channel lookup stops the login, with
                        // code -1.
                        mLoginView.onLoginFailed(-1, msg);
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        mDisposables.add(disposable);
                    }
                });
    }

    public void queryLoginWays(String username) {
        mLoginBiz.queryLoginWays(username)
                .compose(RxHelper.<LoginWaysResponse>singleModeThread())
                .subscribe(new KNetObserver<LoginWaysResponse>() {

                    @Override
                    public void onResult(LoginWaysResponse response) {
                        // Code 20034 switches the view to the degraded path, and other codes pass
                        // the server code and message through to onQueryLoginWaysFailed.
                        if (response.getCode() == 200) {
                            mLoginView.onQueryLoginWaysSuccess(response.getData().getLoginWay());
                        } else if (response.getCode() == 20034) {
                            mLoginView.needDegraded();
                        } else {
                            mLoginView.onQueryLoginWaysFailed(response.getCode(), response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        mLoginView.onQueryLoginWaysFailed(-1, msg);
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        mDisposables.add(disposable);
                    }
                });
    }

    public void getDegradedMethod() {
        mLoginBiz.getDegradedMethod()
                .compose(RxHelper.<DegradedResponse>singleModeThread())
                .subscribe(new KNetObserver<DegradedResponse>() {
                    @Override
                    public void onResult(DegradedResponse response) {
                        // The try block catches, for example, a null data object; the exception is
                        // only printed and the view gets no callback.
                        try {
                            if (response.getCode() == 200) {
                                // Switch value 1 opens the new HTML5 login with both URLs, and 2
                                // opens the old one. Any other value, or a non-200 code, produces
                                // no callback.
                                if (response.getData().getSwitch() == 1) {
                                    mLoginView.onDegradedNewHtml5(response.getData().getLoginUrl(), response.getData().getSecondLoginUrl());
                                } else if (response.getData().getSwitch() == 2) {
                                    mLoginView.onDegradedOldHtml5();
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Failure is only logged, so the page keeps its normal login when the
                        // degrade lookup fails.
                        Log.d("LoginPresenter", msg);
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        mDisposables.add(disposable);
                    }
                });
    }

    /**
     * Unlike login, this request passes the view to singleModeThread and goes through
     * AccountAuthBiz, but its result is handled by the same handlerResult.
     */
    public void pwdAuth(String uname, String pass, RiskRuleLoginContext loginContext) {
        mAccountAuthBiz.pwdAuth(uname, pass, loginContext)
                .compose(RxHelper.<LoginResponse>singleModeThread(mLoginView))
                .subscribe(new KNetObserver<LoginResponse>() {
                    @Override
                    public void onResult(LoginResponse response) {
                        handlerResult(response);
                    }

                    @Override
                    public void onFailure(String msg) {
                        mLoginView.onLoginFailed(-1, msg);
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        mDisposables.add(disposable);
                    }
                });
    }

    public void getEncryptionKey(final String uname, final String pass, final RiskRuleLoginContext loginContext) {
        mLoginBiz.getEncryptionKey(uname, loginContext)
                .compose(RxHelper.<EncryptionKeyResponse>singleModeThread())
                .subscribe(new KNetObserver<EncryptionKeyResponse>() {

                    @Override
                    public void onResult(EncryptionKeyResponse response) {
                        Utils.logi("LoginPresenter", "EncryptionKeyResponse=" + response.getMsg());
                        // With code 200 and a non-empty key, mode 1 AES-encrypts the raw password
                        // with the secret. Mode 2 first takes the MD5 digest of the password's
                        // bytes in the platform default charset, encodes it, and then AES-encrypts
                        // it. Each path returns after calling login.
                        if (response.getCode() == 200) {
                            try {
                                if (!TextUtils.isEmpty(response.getData().getEncryptionKey())) {
                                    if (response.getData().getPasswordMode() == 1) {
                                        login(uname, AesUtil.passwordEncrypt(pass, response.getData().getEncryptionSecret()), response.getData().getEncryptionKey(), loginContext);
                                        return;
                                    } else if (response.getData().getPasswordMode() == 2) {
                                        login(uname, AesUtil.passwordEncrypt(Utils.encodeToString(MD5.getRawDigest(pass.getBytes())), response.getData().getEncryptionSecret()), response.getData().getEncryptionKey(), loginContext);
                                        return;
                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            // Reached with code 200 when the key is empty, the mode is neither 1
                            // nor 2, or preparing the password threw; the password is then sent as
                            // given, with an empty key.
                            login(uname, pass, "", loginContext);
                        } else {
                            // A non-200 key response ends the attempt with code -1 and the server
                            // message.
                            mLoginView.onLoginFailed(-1, response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        mLoginView.onLoginFailed(-1, msg);
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        mDisposables.add(disposable);
                    }
                });
    }

    /**
     * Submits the prepared password with its key. The view is not passed to singleModeThread here,
     * and progress is hidden later by handlerResult.
     */
    public void login(String uname, String pass, String encryptionKey, RiskRuleLoginContext loginContext) {
        mLoginBiz.pwdEncryptLogin(uname, pass, encryptionKey, loginContext)
                .compose(RxHelper.<LoginResponse>singleModeThread())
                .subscribe(new KNetObserver<LoginResponse>() {

                    @Override
                    public void onResult(LoginResponse response) {
                        handlerResult(response);
                    }

                    @Override
                    public void onFailure(String msg) {
                        mLoginView.onLoginFailed(-1, msg);
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        mDisposables.add(disposable);
                    }
                });
    }

    private void handlerResult(LoginResponse response) {
        // Only the 200 "auth" branch clears this flag, which leaves progress showing while the
        // view starts the next verification step.
        boolean shouldHideProgress = true;
        int code = response.getCode();
        LoginResponse.Data loginData = response.getData();
        String msg = response.getMsg();
        Utils.logi(this, "handlerResult code=" + response.getCode() + "&msg=" + response.getMsg());
        switch (code) {
            case 200:
                // A 200 response is split by data type: auth, lock and pass each have a callback,
                // and any other type gets no callback, though progress is still hidden.
                if ("auth".equals(loginData.getType())) {
                    List<String> authWays = loginData.getAuthWay();
                    String providedMobile = loginData.getMobile();
                    String areaCode = loginData.getInterCode();
                    // A null mobile or area code is replaced with an empty string before being
                    // handed to the view.
                    providedMobile = providedMobile == null ? "" : providedMobile;
                    areaCode = areaCode == null ? "" : areaCode;
                    mLoginView.onLoginAuth(code, msg, authWays, providedMobile, areaCode, loginData.getFactorList());
                    shouldHideProgress = false;
                } else if ("lock".equals(loginData.getType())) {
                    mLoginView.onAccountLocked(msg);
                } else if ("pass".equals(loginData.getType())) {
                    mLoginView.onLoginSuccess(response);
                }
                break;
            case 20025: //密码输错警告
                mLoginView.onWarning(msg);
                break;
            case 20026: //账号锁定
                mLoginView.onAccountLocked(msg);
                break;
            case 20027: //无权限
                // Codes 20027 and 20032 read the message from data rather than the top-level msg,
                // so data has to be present for these codes.
                mLoginView.onIamForbid(code, response.getData().getMessage());
                break;
            case 20032: //没有登录权限，发起权限申请
                mLoginView.onIamApply(code, response.getData().getMessage(), response.getData().getApplyUrl() == null ? "" : response.getData().getApplyUrl());
                break;
            // 20003 and 20022 fall through to the same password-change callback.
            case 20003: //需要修改密码
            case 20022:
                mLoginView.onNeedModifyPassword(msg);
                break;
            // 20024 and 20020 both ask for an image captcha, the step that ImgCaptchaPresenter
            // handles.
            case 20024: //需要图形验证码
            case 20020:
                mLoginView.onNeedImgCaptcha();
                break;
            case 200242: //需要检查todo
                mLoginView.onNeedCheckTodo(response.getData().getTodoCheckUrl() == null ? "" : response.getData().getTodoCheckUrl());
                break;
            case 20034:
                mLoginView.needDegraded();
                break;
            // Any unlisted code is passed to onLoginFailed unchanged, together with the server
            // message.
            default:
                mLoginView.onLoginFailed(code, msg);
        }

        // Hiding progress runs after every branch of the switch, so only the 200 "auth" case
        // leaves it visible.
        if (shouldHideProgress) {
            mLoginView.hideProgress();
        }
    }

}
