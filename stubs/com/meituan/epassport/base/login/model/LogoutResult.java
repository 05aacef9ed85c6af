// Stand-in for the EPassport SDK's sign-out result.
package com.meituan.epassport.base.login.model;

import java.io.Serializable;

public class LogoutResult implements Serializable {
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
