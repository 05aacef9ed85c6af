// Stand-in for the SSO login request body AssociateAssistedRequestCodeRequestDTO (sent as JSON).
package com.meituan.ssologin.entity.request;

public class AssociateAssistedRequestCodeRequestDTO {
    private String account;
    private String clientId;

    public AssociateAssistedRequestCodeRequestDTO(String account, String clientId) {
        this.account = account;
        this.clientId = clientId;
    }
}
