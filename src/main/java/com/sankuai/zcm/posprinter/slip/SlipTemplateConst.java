/*
 * Holds the string constants that describe slip template elements, text alignment, image path
 * prefixes, barcode types, readable-text positions, default code heights and slip owners. It also
 * turns barcode type and text position strings into the integer codes the printer layer takes.
 * Both converters fall back to a default code on null or unknown input instead of failing.
 */
package com.sankuai.zcm.posprinter.slip;

import com.sankuai.zcm.posprinter.constant.BarcodeType;

public class SlipTemplateConst {

    // 底单元素类型
    public static final String TYPE_TEXT = "TEXT";
    public static final String TYPE_IMAGE = "IMAGE";
    public static final String TYPE_BARCODE = "BARCODE";
    public static final String TYPE_QR_CODE = "QR_CODE";
    public static final String TYPE_DIVIDER = "DIVIDER";
    public static final String TYPE_LINE_FEED = "LINE_FEED";

    // 文字对齐方式
    public static final String ALIGN_LEFT = "LEFT";
    public static final String ALIGN_CENTER = "CENTER";
    public static final String ALIGN_RIGHT = "RIGHT";

    // 图片路径前缀常量
    public static final String IMAGE_PATH_PREFIX_ASSETS = "assets://";
    public static final String IMAGE_PATH_PREFIX_SD = "sd://";

    // 条码类型常量
    public static final String BARCODE_TYPE_UPC_A = "UPC_A";
    public static final String BARCODE_TYPE_UPC_E = "UPC_E";
    public static final String BARCODE_TYPE_EAN13 = "EAN13";
    public static final String BARCODE_TYPE_EAN8 = "EAN8";
    public static final String BARCODE_TYPE_CODE39 = "CODE39";
    public static final String BARCODE_TYPE_ITF = "ITF";
    public static final String BARCODE_TYPE_CODABAR = "CODABAR";
    public static final String BARCODE_TYPE_CODE93 = "CODE93";
    public static final String BARCODE_TYPE_CODE128 = "CODE128";


    // 条码/二维码可读文字位置常量
    public static final String BARCODE_HRI_POS_NONE = "NONE";
    public static final String BARCODE_HRI_POS_ABOVE = "ABOVE";
    public static final String BARCODE_HRI_POS_BELOW = "BELOW";
    public static final String BARCODE_HRI_POS_BOTH = "BOTH";

    // 条形码/QR码高度常量，默认值
    public static final int BARCODE_HEIGHT_DEFAULT = 100;
    public static final int QR_CODE_HEIGHT_DEFAULT = 220;

    // 单据所属人常量
    public static final String BELONGS_MERCHANT = "MERCHANT";
    public static final String BELONGS_CARD_HOLDER = "CARD_HOLDER";

    /**
     * 转换条形码类型为底层类型编号
     *
     * @param type 条形码字符串类型
     * @return 对应的类型编号
     */
    public static int convertBarcodeType(String type) {
        // The guard is needed because a switch on a null String throws NullPointerException; null
        // gets 0, the same result as an unrecognised name.
        if (type == null) {
            return 0;
        }
        // Matching uses String equality, so it is case-sensitive: "CODE128" maps to
        // BarcodeType.CODE128, while "code128" falls through to the default and yields 0.
        switch (type) {
            case BARCODE_TYPE_UPC_A:
                return BarcodeType.UPC_A;
            case BARCODE_TYPE_UPC_E:
                return BarcodeType.UPC_E;
            case BARCODE_TYPE_EAN13:
                return BarcodeType.EAN13;
            case BARCODE_TYPE_EAN8:
                return BarcodeType.EAN8;
            case BARCODE_TYPE_CODE39:
                return BarcodeType.CODE39;
            case BARCODE_TYPE_ITF:
                return BarcodeType.ITF;
            case BARCODE_TYPE_CODABAR:
                return BarcodeType.CODABAR;
            case BARCODE_TYPE_CODE93:
                return BarcodeType.CODE93;
            case BARCODE_TYPE_CODE128:
                return BarcodeType.CODE128;
            // 0 is returned for any name outside the nine constants above, so callers cannot tell
            // an unknown name from a null one.
            default:
                return 0;
        }
    }

    /**
     * 转换条形码可读性文字位置为底层类型编号
     *
     * @param position 可读文字位置字符串
     * @return 对应的位置编号
     */
    public static int convertBarcodeHriPosition(String position) {
        if (position == null) {
            return 1; // 默认 NONE
        }
        // Maps NONE, ABOVE, BELOW and BOTH to 1 through 4 in that order; for example "BELOW"
        // yields 3, while "below" does not match because matching is case-sensitive.
        switch (position) {
            case BARCODE_HRI_POS_NONE:
                return 1;
            case BARCODE_HRI_POS_ABOVE:
                return 2;
            case BARCODE_HRI_POS_BELOW:
                return 3;
            case BARCODE_HRI_POS_BOTH:
                return 4;
            default:
                // Unknown positions get 1, the same code as NONE and as null input.
                return 1;
        }
    }
}
