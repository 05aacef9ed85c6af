/*
 * Models a password retrieval request by mobile number and builds its post parameter map.
 * createMobile fills intercode, mobile and the waimai flag, and createPostMap reads them together
 * with the part type from BaseLoginInfo.
 */
package com.dianping.horai.login.epaasport.model;

import com.dianping.horai.login.epaasport.extra.ParamMeasureSpec;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码 找回密码model
 *
 */

public class RetrieveInfo extends BaseLoginInfo {

    /**
     * 手机号
     */
    private String mobile;

    /**
     * 地区编码 如中国区 86
     */
    private int intercode;
    /**
     * 是否是外卖忘记密码
     */
    private boolean isWaiMaiLogin;

    public RetrieveInfo() {
        super();
    }

    /**
     * intercode is kept as a number, so createPostMap sends it as text, for example "86" for 86.
     */
    public RetrieveInfo(String mobile, int intercode, String captcha, int partType) {
        super(captcha, partType);
        this.intercode = intercode;
        this.mobile = mobile;
    }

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

    public boolean isWaiMaiLogin() {
        return isWaiMaiLogin;
    }

    public void setWaiMaiLogin(boolean waiMaiLogin) {
        isWaiMaiLogin = waiMaiLogin;
    }

    /**
     * 支持重载，直接可以变更为验证码
     */
    public static RetrieveInfo createMobile(int intercode, String mobile, boolean isWaimaiLogin) {
        // partType stays 0 and captcha stays null, so the map gets part_type "0".
        RetrieveInfo info = new RetrieveInfo();
        info.setIntercode(intercode);
        info.setMobile(mobile);
        info.setWaiMaiLogin(isWaimaiLogin);
        return info;
    }

    /**
     * 事实上 动态／静态资源 变量合并操作，导致动态资源参数插入尽可能增加最后，最后考虑SOLID 重构设计
     * <p/>
     * 目前继续增量
     */
    public Map<String, String> createPostMap() {
        // Builds a new map on each call; unlike AccountLoginInfo, there is no overload that fills
        // a caller's map, and captcha is not sent.
        Map<String, String> postMap = new HashMap<>();
        postMap.put("mobile", getMobile());
        postMap.put("part_type", String.valueOf(getPartType()));
        postMap.put("intercode", String.valueOf(getIntercode()));
        // dynamic_bg_source is always sent, as an empty string.
        postMap.put("dynamic_bg_source", "");

        // Same flag convention as AccountLoginInfo: the key doubles as the value, and the key is
        // absent when the flag is false.
        if (isWaiMaiLogin()) {
            postMap.put(ParamMeasureSpec.KEY_IS_WAIMAI_LOGIN, ParamMeasureSpec.KEY_IS_WAIMAI_LOGIN);
        }
        return postMap;
    }
}
