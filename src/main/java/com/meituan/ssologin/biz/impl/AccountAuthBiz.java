/*
 * Password re-authentication. The password, tgc and risk context are packed into one
 * PwdAuthRequest and posted through the login-host NetService. The service's observable is
 * returned unchanged, so any error or retry handling is left to the subscriber.
 */
package com.meituan.ssologin.biz.impl;

import com.meituan.ssologin.biz.api.BaseBiz;
import com.meituan.ssologin.biz.api.IAccountAuthBiz;
import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.request.PwdAuthRequest;
import com.meituan.ssologin.entity.response.LoginResponse;

import io.reactivex.Observable;

public class AccountAuthBiz extends BaseBiz implements IAccountAuthBiz {

    @Override
    public Observable<LoginResponse> pwdAuth(String pwd,
                                             String tgc,
                                             RiskRuleLoginContext riskRuleLoginContext) {
        // The constructor argument order is pwd, tgc, context, which matches this method's
        // parameter order.
        PwdAuthRequest requestDTO=new PwdAuthRequest(pwd,tgc,riskRuleLoginContext);
        return getMLoginNetService()
                .pwdAuth(requestDTO);
    }
}
