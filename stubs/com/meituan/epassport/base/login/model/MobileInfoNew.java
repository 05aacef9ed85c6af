// Stand-in for the EPassport SDK's phone sign-in form: calling code, phone, SMS code (and verify type or secret), or a post map taken over as it is.
package com.meituan.epassport.base.login.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MobileInfoNew implements Serializable {
    private final HashMap<String, String> postMap = new HashMap<>();

    public MobileInfoNew(int interCode, String mobile, String smsCode) {
        postMap.put("intercode", String.valueOf(interCode));
        postMap.put("mobile", mobile);
        postMap.put("sms_code", smsCode);
    }

    public MobileInfoNew(int interCode, String mobile, String smsCode, String verifyType, boolean waiMaiLogin) {
        this(interCode, mobile, smsCode);
        if (verifyType != null) {
            postMap.put("verify_type", verifyType);
        }
        if (waiMaiLogin) {
            postMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
    }

    public MobileInfoNew(Map<String, String> postMap) {
        if (postMap != null) {
            this.postMap.putAll(postMap);
        }
    }

    public String getMobile() {
        return postMap.get("mobile");
    }

    /** A fresh copy each call, so a caller may add its own fields. */
    public Map<String, String> createPostMap() {
        return new HashMap<>(postMap);
    }
}
