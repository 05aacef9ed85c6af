package com.sankuai.zcm.posprinter.constant;

/**
 * projectName：projectname <br>
 * package：com.sankuai.zcm.posprinter.constant <br>
 * className：FontScale <br>
 * description ：打印字符高度字符宽度放大，参考Epson-ESC <br>
 * <br>
 * width * height,（宽度 * 高度）<br>
 * <P>
 */
public class FontScale {

    /**
     * 原始宽高
     */
    public static final int FONT_SCALE_WIDTH_HEIGHT_1X1 = 0x1;

    /**
     * 原始宽*高2倍
     */
    public static final int FONT_SCALE_WIDTH_HEIGHT_1X2 = 0x2;

    /**
     *原始宽*高3倍
     */
    public static final int FONT_SCALE_WIDTH_HEIGHT_1X3 = 0x3;

    /**
     * 原始宽2*高
     */
    public static final int FONT_SCALE_WIDTH_HEIGHT_2X1 = 0x4;

    /**
     * 原始宽2*高2
     */
    public static final int FONT_SCALE_WIDTH_HEIGHT_2X2 = 0x5;

    /**
     * 原始宽2*高3
     */
    public static final int FONT_SCALE_WIDTH_HEIGHT_2X3 = 0x6;

    /**
     * 原始宽3*高
     */
    public static final int FONT_SCALE_WIDTH_HEIGHT_3X1 = 0x7;

    /**
     * 原始宽3*高2
     */
    public static final int FONT_SCALE_WIDTH_HEIGHT_3X2 = 0x8;

    /**
     * 原始宽3*高3
     */
    public static final int FONT_SCALE_WIDTH_HEIGHT_3X3 = 0x9;
}
