// Stand-in for the older EPassport SDK's answer to SMS and password requests: result 1 for done, plus masked phone and token.
package com.meituan.epassport.modules.password.model;

import java.io.Serializable;

public class PhoneResult implements Serializable {
    public int result;
    public String maskMobile;
    public String token;

    public int getResult() {
        return result;
    }

    public String getToken() {
        return token;
    }
}
