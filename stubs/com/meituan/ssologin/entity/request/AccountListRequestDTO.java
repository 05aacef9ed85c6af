// Stand-in for the SSO login request body AccountListRequestDTO (sent as JSON).
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

public class AccountListRequestDTO {
    private String tgc;
    private String name;
    private RiskRuleLoginContext context;
    private String ssoId;
    private String timestamp;

    public AccountListRequestDTO(String tgc, String name, RiskRuleLoginContext context) {
        this.tgc = tgc;
        this.name = name;
        this.context = context;
    }

    public AccountListRequestDTO(String tgc, String ssoId, String timestamp, RiskRuleLoginContext context) {
        this.tgc = tgc;
        this.ssoId = ssoId;
        this.timestamp = timestamp;
        this.context = context;
    }
}
