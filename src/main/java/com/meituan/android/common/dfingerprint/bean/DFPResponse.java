package com.meituan.android.common.dfingerprint.bean;

import com.google.gson.annotations.SerializedName;

/** Body of the fingerprint id answer: code 0 means data holds the id and its expiry time (ms). */
public class DFPResponse {
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("dfp")
        private String dataDfp = "";
        @SerializedName("exp")
        private long dataExp;

        public String getDataDfp() {
            return dataDfp;
        }

        public long getDataExp() {
            return dataExp;
        }
    }
}
