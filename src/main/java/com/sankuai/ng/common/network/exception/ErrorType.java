package com.sankuai.ng.common.network.exception;

/**
 * Kinds of request failure, each with the message shown when the server gives none.
 */
public enum ErrorType {
    BUSINESS("业务异常"),
    LOGIN_INVALID("登录失效，请重新登录"),
    PERMISSION_DENIED("没有权限"),
    NETWORK("网络异常，请检查网络"),
    VERSION("版本不匹配，请升级"),
    DISK_FULL("存储空间不足"),
    CONFIG_ERROR("配置错误");

    private final String errorMsg;

    ErrorType(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
