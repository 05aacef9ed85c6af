// Stand-in for the EPassport SDK's server error: a business error code and message from the account server, with the verification data it carried.
package com.meituan.epassport.base.network.errorhandling;

import com.meituan.epassport.base.network.model.DataBaseModel;

public class ServerException extends RuntimeException {
    public int code;
    private String errorMsg;
    public String message;
    private String maskMobile;
    private String requestCode;
    private String captchaToken;
    private String ticket;
    private String verifyType;
    private boolean secondVerify;
    private DataBaseModel exceptionData;

    public ServerException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.code = errorCode;
        this.errorMsg = errorMsg;
        this.message = errorMsg;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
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

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    public String getCaptchaToken() {
        return captchaToken;
    }

    public void setCaptchaToken(String captchaToken) {
        this.captchaToken = captchaToken;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public boolean isSecondVerify() {
        return secondVerify;
    }

    public void setSecondVerify(boolean secondVerify) {
        this.secondVerify = secondVerify;
    }

    public DataBaseModel getExceptionData() {
        return exceptionData;
    }

    public void setExceptionData(DataBaseModel exceptionData) {
        this.exceptionData = exceptionData;
    }
}
