/*
 * Quiet close helper used by the file and gzip helpers in their finally blocks.
 */
package com.sankuai.ng.commonutils;

import java.io.Closeable;

public class IOUtils {

    /**
     * Closes c quietly; null is allowed.
     */
    public static void close(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            // Close failures are only printed, so cleanup never hides the caller's own result.
            e.printStackTrace();
        }
    }
}
