/*
 * Drives the account-and-phone verification screen. Each public method sends one request through
 * LoginBiz or VerifyAccountAndPhoneBiz and applies RxHelper.singleModeThread. It then subscribes a
 * KNetObserver whose onStart adds the Disposable to the inherited mDisposables and whose callbacks
 * turn response codes into calls on the IVerifyAccountAndPhoneView. checkWithChannelInfo chains
 * two requests: it first looks up the account's login channel and, unless the view ends the flow,
 * goes on to checkedPhoneAndMis. thirdTokenLogin and getChannelInfo each make a single request.
 */
package com.meituan.ssologin.presenter;

import android.text.TextUtils;

import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.biz.api.IVerifyAccountAndPhoneBiz;
import com.meituan.ssologin.biz.impl.LoginBiz;
import com.meituan.ssologin.biz.impl.VerifyAccountAndPhoneBiz;
import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.request.AccountChannelLoginRequest;
import com.meituan.ssologin.entity.request.CheckedPhoneAndMisRequest;
import com.meituan.ssologin.entity.response.AccountChannelResponseVO;
import com.meituan.ssologin.entity.response.CheckedPhoneAndMisResponse;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.retrofit.KNetObserver;
import com.meituan.ssologin.retrofit.RxHelper;
import com.meituan.ssologin.view.api.IVerifyAccountAndPhoneView;

import io.reactivex.disposables.Disposable;

public class VerifyAccountAndPhonePresenter extends BasePresenter {

	private IVerifyAccountAndPhoneView mVerifyAccountAndPhoneView;
	private IVerifyAccountAndPhoneBiz mVerifyAccountAndPhoneBiz;
	private LoginBiz mLoginBiz;

	public VerifyAccountAndPhonePresenter(IVerifyAccountAndPhoneView verifyAccountAndPhoneView) {
		mVerifyAccountAndPhoneView = verifyAccountAndPhoneView;
		mVerifyAccountAndPhoneBiz = new VerifyAccountAndPhoneBiz();
		mLoginBiz = new LoginBiz();
	}
	
	/**
	 * 三方账号登录
	 */
	public void thirdTokenLogin(String key, RiskRuleLoginContext loginContext){
		// The client id is read from SsoLoginAgent.INSTANCE's builder at call time. A 200 code
		// reports login success, while any other code and any transport failure both end in
		// checkedPhoneAndMisFailed with the message.
		mLoginBiz.checkThirdLogin(new AccountChannelLoginRequest(key,
                SsoLoginAgent.INSTANCE.getBuilder().getClientId(), loginContext)).compose(RxHelper.singleModeThread(mVerifyAccountAndPhoneView)).subscribe(new KNetObserver<LoginResponse>() {
            @Override
            public void onResult(LoginResponse response) {
                if (response.getCode() == 200) {
                    mVerifyAccountAndPhoneView.onLoginSuccess(response);
                } else {
                    mVerifyAccountAndPhoneView.checkedPhoneAndMisFailed(response.getMsg());
                }
            }

            @Override
            public void onFailure(String msg) {
                mVerifyAccountAndPhoneView.checkedPhoneAndMisFailed(msg);
            }

            @Override
            public void onStart(Disposable d) {
                // Every observer in this class registers its Disposable in mDisposables as soon as
                // it is subscribed, so each request is held alongside the presenter's others.
                mDisposables.add(d);
            }
        });

	}
	
	/**
     * 获取账号的登录渠道信息
     */
    public void getChannelInfo(String interCode, String mobile, RiskRuleLoginContext loginContext) {

        mLoginBiz.getAccountChannelInfo("", interCode, mobile, loginContext)
                .compose(RxHelper.<AccountChannelResponseVO>singleModeThread()).subscribe(new KNetObserver<AccountChannelResponseVO>() {
            @Override
            public void onResult(AccountChannelResponseVO response) {
                // Only a 200 response that carries data reaches the view. Other codes, null data
                // and failures (the empty onFailure below) produce no callback at all.
                if (response.getCode() == 200 && response.getData() != null) {
                    mVerifyAccountAndPhoneView.onAccountChannelSuccess(response.getData().getLoginChannel(),
                            response.getData().getUrl(),
                            response.getData().getForgetPasswordChannel(),
                            response.getData().getPassport());
                }
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onStart(Disposable d) {
                mDisposables.add(d);
            }
        });
    }

	    /**
     * 先查询账号的登录渠道，需要时再校验手机号与账号是否匹配
     */
	public void checkWithChannelInfo(String mis, String interCode, String mobile, RiskRuleLoginContext loginContext) {
        mLoginBiz.getAccountChannelInfo(mis, interCode, mobile, loginContext)
                .compose(RxHelper.singleModeThread(mVerifyAccountAndPhoneView)).subscribe(new KNetObserver<AccountChannelResponseVO>() {
            @Override
            public void onResult(AccountChannelResponseVO response) {
                if (response.getCode() == 200 && response.getData() != null) {
                    // A channel other than "sso" with a non-empty url is handed to the view. A
                    // false return stops here, and a true return falls through to the phone check.
                    if (!"sso".equals(response.getData().getLoginChannel()) &&
                            !TextUtils.isEmpty(response.getData().getUrl())) {

                        if(!mVerifyAccountAndPhoneView.onAccountChannelSuccess(response.getData().getLoginChannel(),
                                                        response.getData().getUrl(),
                                                        response.getData().getForgetPasswordChannel(),
                                                        response.getData().getPassport())){
                            return;
                        }
                    } else {
                        // Otherwise, for the "DX" forget-password channel the view may take over,
                        // and only a true return skips the phone check.
                        if ("DX".equals(response.getData().
                                getForgetPasswordChannel())) {
                            if(mVerifyAccountAndPhoneView.onThirdAccountForgetPass(response.getData().getPassport())){
                                return;
                            }
                        }
                    }

                }
                // Reached for non-200 codes, for null data, or when the view did not stop the
                // flow. The mobile is joined as interCode-mobile, e.g. "86" and "12345" give
                // "86-12345", and the token is null, so no captcha is sent.
                checkedPhoneAndMis(interCode + "-" + mobile, mis, loginContext, null);

            }

            @Override
            public void onFailure(String msg) {
                // A failed channel lookup ends the flow without attempting the phone check.
                mVerifyAccountAndPhoneView.checkedPhoneAndMisFailed(msg);
            }

            @Override
            public void onStart(Disposable d) {
                mDisposables.add(d);
            }
        });

    }


    /**
     * Expects mobile already prefixed with its international code, as built in
     * checkWithChannelInfo. The token is optional and only added to the request when present.
     */
    public void checkedPhoneAndMis(String mobile, String account, RiskRuleLoginContext loginContext, String token) {

    	CheckedPhoneAndMisRequest request = new CheckedPhoneAndMisRequest();
        request.setAccount(account);
        request.setMobile(mobile);
        // The captcha is set only for a non-null, non-empty token, so a null or "" token sends the
        // request without one.
        if (!TextUtils.isEmpty(token)) {
            request.setCaptcha(token);
        }
        request.setContext(loginContext);
        mVerifyAccountAndPhoneBiz.checkedPhoneAndMis(request).compose(RxHelper.<CheckedPhoneAndMisResponse>singleModeThread())
                .subscribe(new KNetObserver<CheckedPhoneAndMisResponse>() {
                    @Override
                    public void onResult(CheckedPhoneAndMisResponse response) {
                        // Each listed response code maps to its own view callback. Any code not
                        // listed falls to checkedPhoneAndMisFailed with the server message.
                        if (response.getCode() == 200) {
                            mVerifyAccountAndPhoneView.checkedPhoneAndMisSuccess();
                        } else if (response.getCode() == 20020
                                || response.getCode() == 20024) {
                            //需要验证码
                        	mVerifyAccountAndPhoneView.needImgCaptcha();
                        } else if (response.getCode() == 20025
                        		|| response.getCode() == 20026) {
                            //弹出提示
                        	mVerifyAccountAndPhoneView.onWarning(response.getMsg());
                        } else if (response.getCode() == 20034) {
                            //服务被降级
                        	mVerifyAccountAndPhoneView.needDegraded();
                        } else {
                            //返回错误
                        	mVerifyAccountAndPhoneView.checkedPhoneAndMisFailed(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                    	mVerifyAccountAndPhoneView.checkedPhoneAndMisFailed(msg);
                    }

                    @Override
                    public void onStart(Disposable d) {
                        mDisposables.add(d);
                    }
                });
    
    }

}
