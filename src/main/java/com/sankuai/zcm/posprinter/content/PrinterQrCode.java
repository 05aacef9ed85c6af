package com.sankuai.zcm.posprinter.content;

import java.io.Serializable;

/**
 * ProjectName:  <br>
 * Package:      com.sankuai.zcm.posprinter.content <br>
 * ClassName:    PrinterQrCode <br>
 * Description:  二维码打印内容 <br>
 * <P>
 */

public class PrinterQrCode implements IPrinterContent, Serializable {

    public int height;

    public String content;

    public int offset;

    /**
     * Values are stored with no checks. PrinterContentWrapper passes its height, which is 280
     * unless changed.
     */
    public PrinterQrCode(int offset, int height, String content) {
        this.offset = offset;
        this.height = height;
        this.content = content;
    }
}
