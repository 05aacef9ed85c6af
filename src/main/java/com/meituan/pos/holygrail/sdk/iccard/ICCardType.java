/*
 * Integer constants for three IC card categories, valued 1 through 3.
 */
package com.meituan.pos.holygrail.sdk.iccard;

public class ICCardType {
    public static final int STORAGE_CARD = 1;

    public static final int LOGIC_CARD = 2;

    public static final int SMART_CARD = 3;

}
