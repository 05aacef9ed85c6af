/*
 * Contract for re-authenticating with a password, an existing tgc and a risk context, which yields
 * an observable LoginResponse.
 */
package com.meituan.ssologin.biz.api;

import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.response.LoginResponse;

import io.reactivex.Observable;

/**
 * 账号 TGC 登陆接口
 */
public interface IAccountAuthBiz {
    Observable<LoginResponse> pwdAuth(
            String pwd,
            String tgc,
            RiskRuleLoginContext riskRuleLoginContext
    );
}
