// Stand-in for the SSO login request body TgcLoginRequest (sent as JSON).
package com.meituan.ssologin.entity.request;

public class TgcLoginRequest {
    private String clientId;
    private String tgc;

    public TgcLoginRequest(String clientId, String tgc) {
        this.clientId = clientId;
        this.tgc = tgc;
    }
}
