package com.meituan.pos.holygrail.sdk.data;

/**
 * @className: Error
 * @packageName: com.meituan.pos.holygrail.sdk.data
 * @description: sdk错误码
 */

public class Error {
    /**
     * Zero means success. The failure codes here sit in the 101xxx range.
     */
    public final static int SUCCESS = 0;
    // 服务异常
    public final static int SERVICE_CRASH = 101001;
    // 请求异常
    public final static int REQUEST_EXCEPTION = 101002;
}
