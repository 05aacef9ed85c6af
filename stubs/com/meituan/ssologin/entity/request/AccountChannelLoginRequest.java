// Stand-in for the SSO login request body AccountChannelLoginRequest (sent as JSON).
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

public class AccountChannelLoginRequest {
    private String code;
    private String clientId;
    private RiskRuleLoginContext context;

    public AccountChannelLoginRequest(String code, String clientId, RiskRuleLoginContext context) {
        this.code = code;
        this.clientId = clientId;
        this.context = context;
    }
}
