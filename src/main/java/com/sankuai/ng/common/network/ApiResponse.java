/*
 * Wraps a server reply as a data payload plus a numeric code and a message, mapped by their JSON
 * names. isSuccessful treats a code of 0 as success. The error-code and error-message accessors
 * read and write the same code and message fields.
 */
package com.sankuai.ng.common.network;

import com.google.gson.annotations.SerializedName;
import com.sankuai.ng.commonutils.StringUtils;

/**
 * Description     网络统一返回数据包装类
 *
 */
public class ApiResponse<T> {
    /**
     * Only this code counts as success; every other value, including the default -1, is a failure.
     */
    private static final int CODE_OK = 0;

    @SerializedName("data")
    private T data;

    /**
     * Starts at -1 so that an object whose code is never set reports failure.
     */
    @SerializedName("code")
    private int code = -1;

    /**
     * Starts as an empty string, so getErrorMsg(String) returns its default until a message is
     * set.
     */
    @SerializedName("message")
    private String message = "";

    public boolean isSuccessful() {
        return code == CODE_OK;
    }

    /**
     * 获取响应的错误码
     *
     * @return 错误码
     */
    public int getErrorCode() {
        return code;
    }

    public void setErrorCode(int errorCode) {
        this.code = errorCode;
    }

    public void setErrorMessage(String message) {
        this.message = message;
    }

    /**
     * 获取响应的错误信息
     *
     * @return
     */
    public String getErrorMsg() {
        return message;
    }

    /**
     * 获取响应的错误信息
     *
     * @return
     */
    public String getErrorMsg(String defaultMsg) {
        // An empty message, such as the initial "", falls back to the caller's default text.
        if (StringUtils.isEmpty(message)) {
            return defaultMsg;
        }
        return message;
    }

    /**
     * 获取响应的数据信息
     *
     * @return
     */
    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ApiResponse{" +
                "message='" + message + '\'' +
                ", data=" + data +
                ", code=" + code +
                '}';
    }
}
