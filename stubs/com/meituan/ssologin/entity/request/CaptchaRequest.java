// Stand-in for the SSO login request body CaptchaRequest (sent as JSON).
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

public class CaptchaRequest {
    private RiskRuleLoginContext context;

    public CaptchaRequest(RiskRuleLoginContext context) {
        this.context = context;
    }
}
