/*
 * Integer codes for monitoring reports, grouped under ErrorCode as offsets from two bases.
 */
package com.sankuai.ng.common.network.monitor;

public final class CatMonitorConstants {


    public static final int BASE_CAT_CODE = 100000;

    public static final int BASE_ERROR_CODE = 101000;

    private CatMonitorConstants() {
    }

    /**
     * Each code is a base plus an offset: ERROR_JSON_PARSE is 101000 + 10 = 101010, while
     * ERROR_OTHERS uses the other base, 100000 + 999 = 100999.
     */
    public static final class ErrorCode {

        private ErrorCode() {
        }

        //thrift 返回解析json出错
        public static final int ERROR_JSON_PARSE = BASE_ERROR_CODE + 10;

        //thrift 返回数据为空
        public static final int ERROR_RESPONSE_NULL = BASE_ERROR_CODE + 11;

        //thrift 返回头信息解析异常
        public static final int ERROR_PARSE_HEADER_CODE = BASE_ERROR_CODE + 12;

        //解析异常，其他代码原因
        public static final int ERROR_PARSE_EXCEPTION_CODE = BASE_ERROR_CODE + 20;

        //未归类，通常不会出现
        public static final int ERROR_OTHERS = BASE_CAT_CODE + 999;

    }

}
