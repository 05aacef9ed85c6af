// Stand-in for the SSO login request body PwdLoginRequest (sent as JSON).
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

public class PwdLoginRequest {
    private String username;
    private String password;
    private RiskRuleLoginContext context;
    private String passToken;

    public PwdLoginRequest(String username, String password, RiskRuleLoginContext context) {
        this.username = username;
        this.password = password;
        this.context = context;
    }

    public PwdLoginRequest(String username, String password, String passToken, RiskRuleLoginContext context) {
        this.username = username;
        this.password = password;
        this.passToken = passToken;
        this.context = context;
    }
}
