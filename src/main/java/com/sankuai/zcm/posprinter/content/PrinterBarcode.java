/*
 * Holds the settings for one barcode to print as a plain serializable value, with public fields
 * and no logic.
 */
package com.sankuai.zcm.posprinter.content;

import java.io.Serializable;

/**
 * ProjectName:  <br>
 * Package:      com.sankuai.zcm.posprinter.content <br>
 * ClassName:    PrinterBarcode <br>
 * Description:  条形码打印内容 <br>
 * <P>
 */
public class PrinterBarcode implements IPrinterContent, Serializable {

    public int height;

    public String content;

    public int barcodeType;

    public int hriPosition;

    public int offset;

    public int align;

    /**
     * Sets offset but leaves align at 0, which matches none of the AlignType values.
     */
    public PrinterBarcode(int offset, int height, String content, int barcodeType, int hriPosition) {
        this.offset = offset;
        this.height = height;
        this.content = content;
        this.barcodeType = barcodeType;
        this.hriPosition = hriPosition;
    }

    /**
     * Sets align but leaves offset at 0, so each constructor fills only one of the two placement
     * fields.
     */
    public PrinterBarcode(int height, String content, int barcodeType, int hriPosition, int align) {
        this.height = height;
        this.content = content;
        this.barcodeType = barcodeType;
        this.hriPosition = hriPosition;
        this.align = align;
    }
}
