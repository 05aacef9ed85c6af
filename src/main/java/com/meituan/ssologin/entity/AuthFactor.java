package com.meituan.ssologin.entity;

import java.io.Serializable;

/**
 * One second-factor way offered by the server (code such as "sms" or "pwd", a display name and
 * an icon url). Travels in intents, hence Serializable.
 */
public class AuthFactor implements Serializable {
    private String code;
    private String name;
    private String icon;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
