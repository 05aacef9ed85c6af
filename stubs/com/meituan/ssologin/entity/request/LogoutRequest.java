// Stand-in for the SSO login request body LogoutRequest (sent as JSON).
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

public class LogoutRequest {
    private java.util.List<String> ssoIdList;
    private RiskRuleLoginContext context;

    public LogoutRequest(java.util.List<String> ssoIdList, RiskRuleLoginContext context) {
        this.ssoIdList = ssoIdList;
        this.context = context;
    }
}
