/*
 * Generic envelope that Gson fills for each endpoint; callers test isSuccess, read data, and fall
 * back to their own text through getStatusMessage.
 */
package com.meituan.epassport.base.network.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Envelope of every account-server answer: a status code (0 is success), a status message and the
 * payload.
 */
@Keep
public class EPassportApiResponse<T> implements Serializable {
    private int code;
    private String message;
    private T data;

    public EPassportApiResponse() {
    }

    public EPassportApiResponse(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * Only code 0 counts, and an envelope whose JSON has no code also reads as 0.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public int getStatusCode() {
        return code;
    }

    /**
     * Returns defaultMessage when message is null or has length 0; a whitespace-only message is
     * returned as it is.
     */
    public String getStatusMessage(String defaultMessage) {
        return message == null || message.length() == 0 ? defaultMessage : message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
