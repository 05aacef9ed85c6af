// Stand-in for the older EPassport SDK's masked phone of an account looked up for finding a password.
package com.meituan.epassport.modules.password.model;

import java.io.Serializable;

public class PhoneInfo implements Serializable {
    public int result;
    public String maskMobile;

    public String getMaskMobile() {
        return maskMobile;
    }
}
