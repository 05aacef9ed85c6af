/*
 * Shared base for login request models. It holds a part type int and a captcha string and is
 * Serializable, so subclasses serialize with these fields. The no-argument constructor leaves
 * partType at 0 and captcha null.
 */
package com.dianping.horai.login.epaasport.model;

import java.io.Serializable;

/**
 * 登录接口 抽象基础类 定义验证码，银行卡code等通用参数（若后续定义通用参数，可在抽象类中拓展）
 *
 */
public abstract class BaseLoginInfo implements Serializable {
    /**
     * regioncode 地区编号 0为默认中国
     */
    private int partType;

    /**
     * 验证码
     */
    private String captcha;

    public BaseLoginInfo() {
    }

    public BaseLoginInfo(String captcha, int partType) {
        this.captcha = captcha;
        this.partType = partType;
    }

    public int getPartType() {
        return partType;
    }

    public void setPartType(int partType) {
        this.partType = partType;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
