// Stand-in for the older EPassport SDK's phone-and-SMS-code login request: its fields and the form it is posted as.
package com.meituan.epassport.modules.login.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MobileLoginInfo implements Serializable {
    private int interCode;
    private String smsCode;
    private String mobile;
    private int partType;
    private boolean waiMaiLogin;

    public int getInterCode() {
        return interCode;
    }

    public void setInterCode(int interCode) {
        this.interCode = interCode;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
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

    public Map<String, String> createPostMap() {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("sms_code", smsCode);
        map.put("intercode", String.valueOf(interCode));
        map.put("part_type", String.valueOf(partType));
        map.put("dynamic_bg_source", "");
        if (waiMaiLogin) {
            map.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
        return map;
    }

    public static MobileLoginInfo createMobile(int interCode, String mobile, String smsCode, boolean isWaimaiLogin) {
        MobileLoginInfo info = new MobileLoginInfo();
        info.setInterCode(interCode);
        info.setMobile(mobile);
        info.setSmsCode(smsCode);
        info.setWaiMaiLogin(isWaimaiLogin);
        return info;
    }
}
