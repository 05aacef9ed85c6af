// Stand-in for the older EPassport SDK's record of a login error already handled by the captcha flow (code, message, consumed).
package com.meituan.epassport.network.errorhanding;

public class ErrorEnvelope {
    private int errorCode;
    private String errorMessage;
    private boolean comsumed;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isComsumed() {
        return comsumed;
    }

    public void setComsumed(boolean comsumed) {
        this.comsumed = comsumed;
    }
}
