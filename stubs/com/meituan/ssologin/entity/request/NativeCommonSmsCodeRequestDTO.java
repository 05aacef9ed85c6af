// Stand-in for the SSO login request body NativeCommonSmsCodeRequestDTO (sent as JSON).
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

public class NativeCommonSmsCodeRequestDTO {
    private String account;
    private String token;
    private String scene;
    private RiskRuleLoginContext context;

    public NativeCommonSmsCodeRequestDTO(String account, String token, String scene, RiskRuleLoginContext context) {
        this.account = account;
        this.token = token;
        this.scene = scene;
        this.context = context;
    }
}
