// Stand-in for the SSO login request body VerifySmsCaptchaRequest (sent as JSON).
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

public class VerifySmsCaptchaRequest {
    private String account;
    private String token;
    private String code;
    private RiskRuleLoginContext context;
    private String authStyle;
    private String clientId;
    private String tgc;

    public VerifySmsCaptchaRequest(String account, String token, String code, RiskRuleLoginContext context) {
        this.account = account;
        this.token = token;
        this.code = code;
        this.context = context;
    }

    public void setAuthStyle(String authStyle) {
        this.authStyle = authStyle;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setTgc(String tgc) {
        this.tgc = tgc;
    }
}
