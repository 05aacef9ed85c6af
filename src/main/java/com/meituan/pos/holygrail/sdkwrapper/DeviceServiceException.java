/*
 * Builds device-service exceptions on BaseException. When a constructor is given only a code, it
 * fills in the message from DeviceServiceError.getErrorMessage.
 */
package com.meituan.pos.holygrail.sdkwrapper;

import android.text.TextUtils;

import com.meituan.pos.exception.BaseException;

public class DeviceServiceException extends BaseException {

    /** 业务异常Code常量 */
    public DeviceServiceException(int errorCode) {
        this(errorCode, DeviceServiceError.getErrorMessage(errorCode));
    }

    /** 业务异常Code常量, 自定义异常信息 */
    public DeviceServiceException(int errorCode, String message) {
        // The int code is passed on as its decimal string. A null or empty message falls back to
        // the table text, so (106010, "") gives code "106010" with the PIN-entry timeout message.
        this(errorCode + "", TextUtils.isEmpty(message) ? DeviceServiceError.getErrorMessage(errorCode) : message);
    }

    /** 需要组合异常Code */
    public DeviceServiceException(int errorCode, BaseException cause) {
        this(errorCode, DeviceServiceError.getErrorMessage(errorCode), cause);
    }

    public DeviceServiceException(String errorCode, String message) {
        super(errorCode, message);
    }

    public DeviceServiceException(int errorCode, String message, BaseException cause) {
        super(errorCode, message, cause);
    }

    public DeviceServiceException(String errorCode, String message, BaseException cause) {
        super(errorCode, message, cause);
    }
}
