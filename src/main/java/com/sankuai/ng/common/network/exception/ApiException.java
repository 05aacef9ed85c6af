/*
 * Exception that carries a classified network or business error: an ErrorType, a numeric code, a
 * message, a handled flag and a map of extra data. Instances come from the static builder
 * overloads, which start from nothing, a cause, an ApiResponse or a thrift Status. Chained setters
 * that return this then refine them. ExceptionCenter later reads the code, sets the type and the
 * handled flag, and may overwrite the message.
 */
package com.sankuai.ng.common.network.exception;

import com.sankuai.ng.common.network.ApiResponse;
import com.sankuai.ng.commonutils.StringUtils;
import com.sankuai.sjst.local.server.http.response.thrift.Status;

/**
 * @Description 自定义异常
 */
/**
 *ApiException，以建造者模式构建异常信息
 */
public class ApiException extends Exception {

    /**
     * Stays BUSINESS until errorType(...) or ExceptionCenter changes it, and it is the last
     * fallback source of text in getErrorMsg.
     */
    private ErrorType errorType = ErrorType.BUSINESS;

    /**
     * -1 means no code was set, and ExceptionCenter has no case for it, so such an exception keeps
     * its type and flag.
     */
    private int errorCode = -1;

    private String errorMsg;

    /**
     * ExceptionCenter sets this true for the codes it turns into bus events; the 405 case posts an
     * event yet sets it false.
     */
    private boolean isHandle = false;
    private java.util.Map<String, Object> extra = new java.util.HashMap<>();


    public ApiException() {
        super();
    }

    public ApiException(Throwable throwable) {
        super(throwable);
    }

    public ApiException(ApiResponse resp) {
        super();
        errorCode = resp.getErrorCode();
        errorMsg = resp.getErrorMsg("");
    }

    public ApiException(Status status) {
        super();
        errorCode = status.getCode();
        errorMsg = status.getMessage();
    }

    public static ApiException builder() {
        return new ApiException();
    }

    public static ApiException builder(Throwable throwable) {
        return new ApiException(throwable);
    }

    public static ApiException builder(ApiResponse apiResponse) {
        return new ApiException(apiResponse);
    }

    public static ApiException builder(Status status) {
        return new ApiException(status);
    }

    public boolean isHandle() {
        return isHandle;
    }

    public void setHandle(boolean isHandle) {
        this.isHandle = isHandle;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the first non-empty of the own errorMsg, the caller's msg and the type's default
     * text; e.g. errorMsg null and msg "timeout" gives "timeout".
     */
    public String getErrorMsg(String msg) {
        if (!StringUtils.isEmpty(errorMsg)) {
            return errorMsg;
        }
        if (!StringUtils.isEmpty(msg)) {
            return msg;
        }
        return errorType.getErrorMsg();
    }

    public String getErrorMsg() {
        return getErrorMsg("");
    }

    public ApiException errorType(ErrorType errorType) {
        this.errorType = errorType;
        return this;
    }

    public ApiException errorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public ApiException errorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    /**
     * Merges into the existing map, so a key already present takes the new value; a null map
     * changes nothing.
     */
    public ApiException addExtra(java.util.Map<String, Object> extra) {
        if (extra != null) {
            this.extra.putAll(extra);
        }
        return this;
    }

    @Override
    public String toString() {
        return "ApiException{errorType=" + errorType + ", errorCode=" + errorCode + ", errorMsg='" + errorMsg
                + "', isHandle=" + isHandle + "}";
    }
}
