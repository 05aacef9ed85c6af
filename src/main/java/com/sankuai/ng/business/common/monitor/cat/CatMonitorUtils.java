/*
 * Static helpers for HTTP monitoring records that decide whether a record is complete enough to
 * report and which status code to report.
 */
package com.sankuai.ng.business.common.monitor.cat;

import com.sankuai.ng.commonutils.StringUtils;

import java.net.HttpURLConnection;

public final class CatMonitorUtils {

    private CatMonitorUtils() {

    }

    public static boolean checkAvailable(CatHttpInfo info) {
        if (info == null) {
            return false;
        }

        if (StringUtils.isEmpty(info.getUrl())) {
            return false;
        }

        if (info.getResponseTime() < 0) {
            return false;
        }
        return true;
    }

    public static int mergeHttpCode(final int originHttpCode, int mobileCode) {
        // A non-200 original code wins, and only on 200 does the other code count: (500, 0) gives
        // 500 and (200, 401) gives 401.
        if (originHttpCode != HttpURLConnection.HTTP_OK) {
            return originHttpCode;
        } else {
            return mobileCode;
        }
    }

}
