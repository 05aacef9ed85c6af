// Stand-in for the older EPassport SDK's answer to an SMS code check: result 1 for valid, and the token for the next step.
package com.meituan.epassport.modules.password.model;

import java.io.Serializable;

public class SmsCodeVerifyResult implements Serializable {
    public int result;
    public String token;

    public String getToken() {
        return token;
    }
}
