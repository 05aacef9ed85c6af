/*
 * Text alignment options, each carrying a numeric code from 0 to 2.
 */
package com.dianping.znct.holy.printer.core;

public enum PrintAlignment {
    LEFT(0),
    MIDDLE(1),
    RIGHT(2);

    public int mType;

    PrintAlignment(int type) {
        mType = type;
    }

}
