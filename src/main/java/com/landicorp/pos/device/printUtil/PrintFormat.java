package com.landicorp.pos.device.printUtil;

/**
 * Character scale of a text line (width x height); SCALE_NLL is a line with no text format
 * (a paper feed).
 */
public enum PrintFormat {
    SCALE_NLL,
    SCALE_1X1,
    SCALE_1X2,
    SCALE_1X3,
    SCALE_2X1,
    SCALE_2X2,
    SCALE_2X3,
    SCALE_3X1,
    SCALE_3X2,
    SCALE_3X3
}
