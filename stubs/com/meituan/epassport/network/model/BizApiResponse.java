// Stand-in for the EPassport API envelope: the payload, or an error code and message.
package com.meituan.epassport.network.model;

public class BizApiResponse<T> {
    private T data;
    private int errorCode;
    private String errorMsg;

    public BizApiResponse() {
    }

    public BizApiResponse(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return errorCode == 0 && errorMsg == null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** The server's error message, or the given text when it sent none. */
    public String getErrorMsg(String defaultMessage) {
        return errorMsg == null || errorMsg.length() == 0 ? defaultMessage : errorMsg;
    }
}
