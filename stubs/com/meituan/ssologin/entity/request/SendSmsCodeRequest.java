// Stand-in for the SSO login request body SendSmsCodeRequest (sent as JSON).
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

public class SendSmsCodeRequest {
    private String account;
    private String token;
    private RiskRuleLoginContext context;
    private String authStyle;
    private String clientId;
    private String tgc;

    public SendSmsCodeRequest(String account, String token, RiskRuleLoginContext context) {
        this.account = account;
        this.token = token;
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
