/*
 * Parameter map keys; requestCode, responseCode, secondVerify and ticket are the keys
 * VerifyTransform fills after a successful Yoda verification.
 */
package com.meituan.epassport.base.constants;

public class ParamsConstant {

    public static final String REQUEST_CODE = "request_code";

    public static final String RESPONSE_CODE = "response_code";

    public static final String REQUEST_CODE_NEW = "requestCode";

    public static final String RESPONSE_CODE_NEW = "responseCode";

    public static final String SECOND_VERIFY = "secondVerify";

    public static final String YODA_TICKET = "ticket";

}
