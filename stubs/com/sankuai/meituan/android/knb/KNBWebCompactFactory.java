// Stand-in for the KNB web container's KNBWebCompactFactory: makes the web compat for an activity.
package com.sankuai.meituan.android.knb;

import android.app.Activity;

public final class KNBWebCompactFactory {
    private KNBWebCompactFactory() {
    }

    /** @param type the kind of container; the stand-in has one kind. */
    public static KNBWebCompat getKNBCompact(int type, Activity activity) {
        return new KNBWebCompat();
    }
}
