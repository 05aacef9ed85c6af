package com.dianping.edmobile.base.utils;

import android.content.Context;
import android.util.TypedValue;

/** Small view helpers of the shared base. */
public class Utils {

    /** dp to pixels on the context's display. */
    public static float convertDpToPixel(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
