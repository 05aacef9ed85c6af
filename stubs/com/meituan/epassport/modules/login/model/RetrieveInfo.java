// Stand-in for the older EPassport SDK's request for an SMS or voice code to a phone: its fields and the form it is posted as.
package com.meituan.epassport.modules.login.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RetrieveInfo implements Serializable {
    private String mobile;
    private int intercode;
    private int partType;
    private boolean waiMaiLogin;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getIntercode() {
        return intercode;
    }

    public void setIntercode(int intercode) {
        this.intercode = intercode;
    }

    public int getPartType() {
        return partType;
    }

    public void setPartType(int partType) {
        this.partType = partType;
    }

    public boolean isWaiMaiLogin() {
        return waiMaiLogin;
    }

    public void setWaiMaiLogin(boolean waiMaiLogin) {
        this.waiMaiLogin = waiMaiLogin;
    }

    public static RetrieveInfo createMobile(int intercode, String mobile, boolean isWaimaiLogin) {
        RetrieveInfo info = new RetrieveInfo();
        info.setIntercode(intercode);
        info.setMobile(mobile);
        info.setWaiMaiLogin(isWaimaiLogin);
        return info;
    }

    public Map<String, String> createPostMap() {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("part_type", String.valueOf(partType));
        map.put("intercode", String.valueOf(intercode));
        map.put("dynamic_bg_source", "");
        if (waiMaiLogin) {
            map.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
        return map;
    }
}
