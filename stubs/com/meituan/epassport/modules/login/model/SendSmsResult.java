// Stand-in for the older EPassport SDK's answer to a send-SMS-code request.
package com.meituan.epassport.modules.login.model;

import java.io.Serializable;

public class SendSmsResult implements Serializable {
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
