package com.meituan.ssologin.entity.response;

/**
 * Reply carrying the request code that opens a Yoda verification.
 */
public class YodaCodeResponse {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String requestCode;
        /**
         * Null when the server sends none; only requestCode is named by the class comment.
         */
        private String todoCheckUrl;

        public String getRequestCode() {
            return requestCode;
        }

        public String getTodoCheckUrl() {
            return todoCheckUrl;
        }
    }
}
