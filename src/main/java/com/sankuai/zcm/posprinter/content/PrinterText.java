package com.sankuai.zcm.posprinter.content;

import java.io.Serializable;

/**
 * ProjectName:  <br>
 * Package:      com.sankuai.zcm.posprinter.content <br>
 * ClassName:    PrinterText <br>
 * Description:  文本打印内容 <br>
 * <P>
 */
public class PrinterText implements IPrinterContent, Serializable {

    /**
     * 偏移量，从左到右的距离
     */
    public int offset;

    /**
     * Expected to hold a FontType value. PrinterContentWrapper defaults this to FONT_TYPE_2.
     */
    public int fontType;

    /**
     * Expected to be a FontScale value from 1 to 9. A value of 1 leaves width and height
     * unchanged.
     */
    public int fontScale;

    public String content;

    public PrinterText(int offset, int fontType, int fontScale, String content) {
        this.offset = offset;
        this.fontType = fontType;
        this.fontScale = fontScale;
        this.content = content;
    }
}
