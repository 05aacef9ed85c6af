// Stand-in for the SSO login request body PwdAuthRequest (sent as JSON).
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

public class PwdAuthRequest {
    private String pwd;
    private String tgc;
    private RiskRuleLoginContext context;

    public PwdAuthRequest(String pwd, String tgc, RiskRuleLoginContext context) {
        this.pwd = pwd;
        this.tgc = tgc;
        this.context = context;
    }
}
