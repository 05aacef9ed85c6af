// Stand-in for the SSO login request body LoginUserVO (sent as JSON).
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

public class LoginUserVO {
    private RiskRuleLoginContext context;
    private String username;
    private String status;
    private String ticket;
    private String loginName;
    private String loginPass;
    private String requestCode;
    private String authStyle;
    private String clientId;
    private String tgc;

    public LoginUserVO(RiskRuleLoginContext context, String username) {
        this.context = context;
        this.username = username;
    }

    public LoginUserVO(RiskRuleLoginContext context, String status, String ticket) {
        this.context = context;
        this.status = status;
        this.ticket = ticket;
    }

    public LoginUserVO(String loginName, String loginPass, String requestCode, RiskRuleLoginContext context) {
        this.loginName = loginName;
        this.loginPass = loginPass;
        this.requestCode = requestCode;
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
