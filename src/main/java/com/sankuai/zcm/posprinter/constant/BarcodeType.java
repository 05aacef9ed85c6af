package com.sankuai.zcm.posprinter.constant;

/**
 * projectName：projectname <br>
 * package：com.sankuai.zcm.posprinter.constant <br>
 * className：BarcodeType <br>
 * description： 条码类型<br>
 * <P>
 */
public class BarcodeType {
    /**
     * UPC-A型
     */
    public static final int UPC_A = 1;
    /**
     * UPC-E型
     */
    public static final int UPC_E = 2;
    /**
     * EAN13型
     */
    public static final int EAN13 = 3;
    /**
     * EAN8型
     */
    public static final int EAN8 = 4;
    /**
     * CODE39型
     */
    public static final int CODE39 = 5;
    /**
     * ITF型
     */
    public static final int ITF = 6;
    /**
     * CODABAR型
     */
    public static final int CODABAR = 7;
    /**
     * CODE93型
     */
    public static final int CODE93 = 8;
    /**
     * CODE128型
     */
    public static final int CODE128 = 9;
}
