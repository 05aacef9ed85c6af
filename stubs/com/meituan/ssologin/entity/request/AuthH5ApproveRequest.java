// Stand-in for the SSO login request body AuthH5ApproveRequest (sent as JSON).
package com.meituan.ssologin.entity.request;

public class AuthH5ApproveRequest {

    public AuthH5ApproveRequest() {
    }
}
