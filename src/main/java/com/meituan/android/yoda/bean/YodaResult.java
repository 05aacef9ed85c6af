package com.meituan.android.yoda.bean;

import com.meituan.android.yoda.retrofit.Error;

import java.util.Map;

/**
 * Reply of the verification service: status 1 on success, the payload (prompt, action ...) in
 * data, the failure in error.
 */
public class YodaResult {
    public int status;
    public Map<String, Object> data;
    public Error error;

    @Override
    public String toString() {
        return "YodaResult{status=" + status + ", data=" + data + ", error=" + error + "}";
    }
}
