package com.meituan.ssologin.callback;

/**
 * Outcome of an authorization: success carries the style and ssoid.
 */
public interface AuthorizationListener {
    /**
     * 授权成功
     * @param authStyle
     * @param ssoid
     */
    void authorizationSuccess(String authStyle, String ssoid);
    /**
     * 授权失败
     * @param errorCode
     * @param errorMsg
     */
    void authorizationFailed(int errorCode, String errorMsg);
}
