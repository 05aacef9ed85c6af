/*
 * Holds a phone-number login request: the number, its country calling code, the SMS code and a
 * flag. The session id and part type go to the base class. createPostMap reads the current values
 * when it is called, so setter changes made before that call are sent.
 */
package com.dianping.horai.login.epaasport.module;

import android.support.annotation.NonNull;

import com.dianping.horai.login.epaasport.model.BaseLoginInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Description：mobile信息的封装
 */

public class MobileLoginInfo extends BaseLoginInfo {

    private int interCode;
    private String smsCode;
    private String mobile;
    private boolean isWaiMaiLogin;


    /**
     * Leaves interCode at 0, mobile and smsCode null and the flag false until the setters run.
     */
    public MobileLoginInfo() {
    }

    /**
     * 手机号 + 验证码登录
     *
     * @param mobile    手机号
     * @param interCode 国家码
     * @param smsCode   验证码
     * @param sessionId
     */
    public MobileLoginInfo(String mobile, int interCode, String smsCode, String sessionId, int partType) {
        // Passes sessionId and partType up to the base class; createPostMap later reads the part
        // type back through getPartType.
        super(sessionId, partType);
        this.interCode = interCode;
        this.mobile = mobile;
        this.smsCode = smsCode;
    }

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

    public boolean isWaiMaiLogin() {
        return this.isWaiMaiLogin;
    }

    /**
     * The flag is never set by either constructor, so it stays false unless this setter is called.
     */
    public void setWaiMaiLogin(boolean waiMaiLogin) {
        this.isWaiMaiLogin = waiMaiLogin;
    }

    @NonNull
    public Map<String, String> createPostMap() {
        // Numbers are turned to strings with String.valueOf, so interCode 86 is sent as "86". A
        // null mobile or smsCode is stored as a null map value.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", getMobile());
        map.put("sms_code", getSmsCode());
        map.put("intercode", String.valueOf(getInterCode()));
        map.put("part_type", String.valueOf(getPartType()));
        // This key is always present, with an empty value.
        map.put("dynamic_bg_source", "");
        // The isWaiMaiLogin key is added only when the flag is true, and its value repeats the key
        // name.
        if (isWaiMaiLogin()) {
            map.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
        return map;
    }
}
