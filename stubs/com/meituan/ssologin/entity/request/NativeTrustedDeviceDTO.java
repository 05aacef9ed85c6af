// Stand-in for the SSO login request body NativeTrustedDeviceDTO (sent as JSON).
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

public class NativeTrustedDeviceDTO {
    private String account;
    private String token;
    private String code;
    private RiskRuleLoginContext context;

    public NativeTrustedDeviceDTO(String account, String token, String code, RiskRuleLoginContext context) {
        this.account = account;
        this.token = token;
        this.code = code;
        this.context = context;
    }
}
