/*
 * Holds the account login fields on top of the captcha and part type from BaseLoginInfo, and turns
 * them into the string map used as post parameters. The factories fill the account fields but
 * leave part type at 0 and captcha null. createPostMap then writes a fixed set of keys and adds
 * the waimai flag and pthd only when they are set; captcha is never written to the map.
 */
package com.dianping.horai.login.epaasport.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import static com.dianping.horai.login.epaasport.extra.ParamMeasureSpec.KEY_IS_WAIMAI_LOGIN;

/**
 * 账号登录/找回密码请求接口
 *
 */
public class AccountLoginInfo extends BaseLoginInfo {

    public AccountLoginInfo() {
        super();
    }

    /**
     * Passes captcha and partType up to BaseLoginInfo; isWaiMaiLogin stays false and pthd stays
     * null.
     */
    public AccountLoginInfo(String login, String partKey, String password, String captcha, int partType, int rememberPwd) {
        super(captcha, partType);
        this.login = login;
        this.partKey = partKey;
        this.password = password;
        this.rememberPwd = rememberPwd;
    }

    /**
     * 合作方标记
     */
    private String partKey;

    /**
     * 用户名或手机号
     */
    private String login;

    /**
     * 密码
     */
    private String password;
    /**
     * 0不记住 1记住密码
     */
    private int rememberPwd;

    /**
     * 是否是外卖登陆，主要控制绑定接口的分流逻辑。
     */
    private boolean isWaiMaiLogin;

    public int getRememberPwd() {
        return rememberPwd;
    }

    public void setRememberPwd(int rememberPwd) {
        this.rememberPwd = rememberPwd;
    }

    public String getPartKey() {
        return partKey;
    }

    public void setPartKey(String partKey) {
        this.partKey = partKey;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isWaiMaiLogin() {
        return isWaiMaiLogin;
    }

    public void setWaiMaiLogin(boolean waiMaiLogin) {
        isWaiMaiLogin = waiMaiLogin;
    }

    /**
     * 爬虫登录合作方标记 "pthd"
     */
    private String pthd;

    public String getPthd() {
        return pthd;
    }

    public void setPthd(String pthd) {
        this.pthd = pthd;
    }

    @NonNull
    public Map<String, String> createPostMap() {
        // Starts from a fresh HashMap, so each call returns a new map.
        return createPostMap(new HashMap<String, String>());
    }

    @NonNull
    public Map<String, String> createPostMap(Map<String, String> postMap) {
        // A null map is replaced, so the @NonNull result holds even for null input. A given map is
        // filled in place and returned, and entries with the same keys are overwritten.
        if (postMap == null) {
            postMap = new HashMap<>();
        }
        // The getters may return null here; HashMap accepts null values, so unset fields go in as
        // null entries.
        postMap.put("part_key", getPartKey());
        postMap.put("part_type", String.valueOf(getPartType()));
        postMap.put("login", getLogin());
        postMap.put("password", getPassword());
        postMap.put("remember_password", String.valueOf(getRememberPwd()));

        // The flag's value is the key string itself; when the flag is false the key is left out
        // rather than set to false.
        if (isWaiMaiLogin()) {
            postMap.put(KEY_IS_WAIMAI_LOGIN, KEY_IS_WAIMAI_LOGIN);
        }

        // A null or empty pthd leaves the key out of the map entirely.
        if (!TextUtils.isEmpty(getPthd()))
            postMap.put("pthd", getPthd());

        return postMap;
    }

    @NonNull
    public static AccountLoginInfo createAccount(String partKey, String name, String password, boolean isWaimaiLogin) {
        // rememberPwd defaults to 0, which means the password is not remembered.
        return createAccount(partKey, name, password, 0, isWaimaiLogin);
    }

    @NonNull
    public static AccountLoginInfo createAccount(String partKey, String name, String password, int rememberPwd, boolean isWaimaiLogin) {
        AccountLoginInfo accountLoginInfo = new AccountLoginInfo();
        accountLoginInfo.setPartKey(partKey);
        accountLoginInfo.setLogin(name);
        accountLoginInfo.setPassword(password);
        accountLoginInfo.setRememberPwd(rememberPwd);
        accountLoginInfo.setWaiMaiLogin(isWaimaiLogin);
        return accountLoginInfo;
    }

    /**
     * @param partKey       合作方编号
     * @param name          用户名
     * @param password      密码
     * @param pthd          爬虫登录合作方标志
     * @param rememberPwd   0不记住 1记住密码
     * @param isWaimaiLogin 是否是外卖登陆
     */
    @NonNull
    public static AccountLoginInfo createAccount(String partKey, String name, String password, String pthd, int rememberPwd, boolean isWaimaiLogin) {
        // Same as the five-argument factory plus pthd; partType stays 0, which createPostMap sends
        // as "0".
        AccountLoginInfo accountLoginInfo = new AccountLoginInfo();
        accountLoginInfo.setPartKey(partKey);
        accountLoginInfo.setLogin(name);
        accountLoginInfo.setPassword(password);
        accountLoginInfo.setRememberPwd(rememberPwd);
        accountLoginInfo.setWaiMaiLogin(isWaimaiLogin);
        accountLoginInfo.setPthd(pthd);
        return accountLoginInfo;
    }
}
