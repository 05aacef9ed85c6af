/*
 * Sends one patch-related event to Babel's real-time log path. The event goes on a fixed channel,
 * with the caller's tag, a value of 1 and the message in the optional map.
 */
package com.meituan.android.bsdiff;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;

import java.util.HashMap;
import java.util.Map;

public class ReportUtils {
    public static final String LOAD_FAIL = "so_load_fail";
    public static final  String PATCH_FILE = "patch_file";
    private static final String PATCH_CHANNEL = "prism-report-ddd";

    /**
     * Any Throwable from building or sending the log is caught and printed, so a reporting failure
     * never reaches the caller.
     */
    public static void reprotBabel(String patchTag, String msg) {
        try {
            Log.Builder builder = new Log.Builder("");
            Map<String, Object> optional = new HashMap<>();
            optional.put("msg", msg);
            builder.reportChannel(PATCH_CHANNEL)
                    .tag(patchTag).lv4LocalStatus(true)
                    .value(1L)
                    .optional(optional);
            Babel.logRT(builder.build());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
