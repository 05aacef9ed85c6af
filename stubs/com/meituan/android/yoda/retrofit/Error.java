// Stand-in for the Yoda verification SDK's error: code, message, request code, tip icons and whether the user caused it.
package com.meituan.android.yoda.retrofit;

import java.util.List;

public class Error {
    public int code;
    public String message;
    public String requestCode;
    public List<String> icons;
    public int YODErrorUserInteractionKey;

    public Error(int code) {
        this.code = code;
    }

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", message=" + message + ", requestCode=" + requestCode + "}";
    }
}
