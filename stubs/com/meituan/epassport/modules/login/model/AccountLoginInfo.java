// Stand-in for the older EPassport SDK's account-and-password login request: its fields and the form it is posted as.
package com.meituan.epassport.modules.login.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AccountLoginInfo implements Serializable {
    private String partKey;
    private int partType;
    private String login;
    private String password;
    private String captcha;
    private int rememberPwd;
    private boolean waiMaiLogin;
    private String pthd;

    public String getPartKey() {
        return partKey;
    }

    public void setPartKey(String partKey) {
        this.partKey = partKey;
    }

    public int getPartType() {
        return partType;
    }

    public void setPartType(int partType) {
        this.partType = partType;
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

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public int getRememberPwd() {
        return rememberPwd;
    }

    public void setRememberPwd(int rememberPwd) {
        this.rememberPwd = rememberPwd;
    }

    public boolean isWaiMaiLogin() {
        return waiMaiLogin;
    }

    public void setWaiMaiLogin(boolean waiMaiLogin) {
        this.waiMaiLogin = waiMaiLogin;
    }

    public String getPthd() {
        return pthd;
    }

    public void setPthd(String pthd) {
        this.pthd = pthd;
    }

    public Map<String, String> createPostMap() {
        return createPostMap(new HashMap<>());
    }

    public Map<String, String> createPostMap(Map<String, String> postMap) {
        if (postMap == null) {
            postMap = new HashMap<>();
        }
        postMap.put("part_key", partKey);
        postMap.put("part_type", String.valueOf(partType));
        postMap.put("login", login);
        postMap.put("password", password);
        postMap.put("remember_password", String.valueOf(rememberPwd));
        if (waiMaiLogin) {
            postMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
        if (!TextUtils.isEmpty(pthd)) {
            postMap.put("pthd", pthd);
        }
        return postMap;
    }

    public static AccountLoginInfo createAccount(String partKey, String name, String password, boolean isWaimaiLogin) {
        return createAccount(partKey, name, password, 0, isWaimaiLogin);
    }

    public static AccountLoginInfo createAccount(String partKey, String name, String password, int rememberPwd, boolean isWaimaiLogin) {
        return createAccount(partKey, name, password, null, rememberPwd, isWaimaiLogin);
    }

    public static AccountLoginInfo createAccount(String partKey, String name, String password, String pthd, int rememberPwd, boolean isWaimaiLogin) {
        AccountLoginInfo info = new AccountLoginInfo();
        info.setPartKey(partKey);
        info.setLogin(name);
        info.setPassword(password);
        info.setPthd(pthd);
        info.setRememberPwd(rememberPwd);
        info.setWaiMaiLogin(isWaimaiLogin);
        return info;
    }
}
