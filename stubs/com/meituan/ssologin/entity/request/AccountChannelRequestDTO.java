// Stand-in for the SSO login request body AccountChannelRequestDTO (sent as JSON).
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

public class AccountChannelRequestDTO {
    private String paramType;
    private String channel;
    private String param;
    private String clientId;
    private String accountChange;
    private RiskRuleLoginContext context;

    public AccountChannelRequestDTO(String paramType, String channel, String param, String clientId, String accountChange, RiskRuleLoginContext context) {
        this.paramType = paramType;
        this.channel = channel;
        this.param = param;
        this.clientId = clientId;
        this.accountChange = accountChange;
        this.context = context;
    }
}
