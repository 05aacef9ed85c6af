// Stand-in for the KNB web container's KNBConfigEntity: entries of the container's config.
package com.sankuai.meituan.android.knb;

public class KNBConfigEntity {
    /** A debug script that can be injected into pages, shown by its label. */
    public static class DebugJsInject {
        public String label;
        public String labelId;
        public String url;
    }
}
