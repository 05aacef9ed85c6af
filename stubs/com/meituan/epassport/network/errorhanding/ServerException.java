// Stand-in for the older EPassport SDK's server error: a business error code and message from the account server.
package com.meituan.epassport.network.errorhanding;

public class ServerException extends RuntimeException {
    /** Business error code of the server (the same as getErrorCode()). */
    public int code;
    /** Message of the server, as shown to the user. */
    public String message;
    private String errorMsg;
    private String maskMobile;
    private String captchaToken;

    public ServerException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.code = errorCode;
        this.errorMsg = errorMsg;
        this.message = errorMsg;
    }

    public int getErrorCode() {
        return code;
    }

    public void setErrorCode(int errorCode) {
        this.code = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** Whether the server message is meant to be shown to the user. */
    public boolean isShow() {
        return errorMsg != null && errorMsg.length() > 0;
    }

    public String getShowMessage() {
        return errorMsg;
    }

    public String getMaskMobile() {
        return maskMobile;
    }

    public void setMaskMobile(String maskMobile) {
        this.maskMobile = maskMobile;
    }

    public String getCaptchaToken() {
        return captchaToken;
    }

    public void setCaptchaToken(String captchaToken) {
        this.captchaToken = captchaToken;
    }
}
