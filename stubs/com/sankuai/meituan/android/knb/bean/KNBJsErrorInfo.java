// Stand-in for the KNB web container's KNBJsErrorInfo: an error code and message returned to a page's JS call.
package com.sankuai.meituan.android.knb.bean;

public class KNBJsErrorInfo {
    public static final KNBJsErrorInfo Error_521_Params_Miss_or_Invalid =
            new KNBJsErrorInfo(521, "params missing or invalid");

    private final int errorCode;
    private final String errorMsg;

    public KNBJsErrorInfo(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
