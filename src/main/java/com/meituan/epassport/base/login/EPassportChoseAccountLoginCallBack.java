package com.meituan.epassport.base.login;

import com.meituan.epassport.base.network.model.TokenBaseModel;

/**
 * Both defaults return false, so the SDK handles the result. Override a method and return true to
 * take over.
 */
public class EPassportChoseAccountLoginCallBack {
    /**
     * 多个账号选择登录成功
     *
     * @return 返回 true 表示 sdk 不处理
     */
    public boolean onLoginSuccess(TokenBaseModel tokenBaseModel) {
        return false;
    }

    /**
     * 多个账号选择登录失败
     *
     * @return 返回 true 表示 sdk 不处理
     */
    public boolean onLoginFailure(Throwable throwable) {
        return false;
    }
}
