package com.sankuai.zcm.posprinter.content;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * ProjectName:  <br>
 * Package:      com.sankuai.zcm.posprinter.content <br>
 * ClassName:    PrinterImage <br>
 * Description:  图片打印内容 <br>
 * <P>
 */
public class PrinterImage implements IPrinterContent, Serializable {

    /**
     * 偏移量，从左到右的距离
     */
    public int offset;

    public Bitmap image;

    /**
     * Keeps the given Bitmap by reference, so later changes to that Bitmap affect what gets
     * printed.
     */
    public PrinterImage(int offset, Bitmap image) {
        this.offset = offset;
        this.image = image;
    }
}
