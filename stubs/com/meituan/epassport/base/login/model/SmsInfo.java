// Stand-in for the EPassport SDK's SMS-code request form: calling code and phone.
package com.meituan.epassport.base.login.model;

import java.util.HashMap;
import java.util.Map;

public class SmsInfo {
    private final int interCode;
    private final String mobile;

    private SmsInfo(int interCode, String mobile) {
        this.interCode = interCode;
        this.mobile = mobile;
    }

    public static SmsInfo createInfo(int interCode, String mobile) {
        return new SmsInfo(interCode, mobile);
    }

    public Map<String, String> createPostMap() {
        Map<String, String> map = new HashMap<>();
        map.put("intercode", String.valueOf(interCode));
        map.put("mobile", mobile);
        return map;
    }
}
