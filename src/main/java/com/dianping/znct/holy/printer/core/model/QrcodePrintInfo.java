/*
 * Prints one QR code for text by calling printQRCode with the task config, size, module size and
 * error level. Missing or invalid settings are replaced with defaults inside print, and those
 * defaults are written back into the fields, so they remain for later prints of the same object.
 */
package com.dianping.znct.holy.printer.core.model;

import com.dianping.znct.holy.printer.core.DPPosPrinterService;
import com.dianping.znct.holy.printer.core.utils.PrinterConstants;

import java.io.Serializable;

public class QrcodePrintInfo extends BasePrintInfo implements Serializable {
    private String text;

    //二维码宽度
    private Integer width;

    //二维码高度
    private Integer height;

    // 二维码大小，单位为模块，默认为6（商米）
    private Integer sunmiModulesize;

    //二维码纠错等级，默认为2（商米）
    private Integer sunmiErrorlevel;

    public QrcodePrintInfo(String text) {
        this.text = text;
    }

    public QrcodePrintInfo setText(String text) {
        this.text = text;
        return this;
    }

    public QrcodePrintInfo setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public QrcodePrintInfo setSunmiErrorlevel(int sunmiErrorlevel) {
        this.sunmiErrorlevel = sunmiErrorlevel;
        return this;
    }

    public QrcodePrintInfo setSunmiModulesize(int sunmiModulesize) {
        this.sunmiModulesize = sunmiModulesize;
        return this;
    }

    @Override
    public void print(String printerType,DPPosPrinterService dpPosPrinterService, PrintTaskConfig printTaskConfig) {
        // Both dimensions reset together: setSize(300, 0) prints at 250 by 250 and discards the
        // valid width.
        if (width == null || width <= 0 || height == null || height <= 0) {
            width = 250;
            height = 250;
        }
        if (sunmiModulesize == null || sunmiModulesize <= 0) {
            sunmiModulesize = 6;
        }
        // Error level 0 is kept as valid; only null or negative values become 2.
        if (sunmiErrorlevel == null || sunmiErrorlevel <= -1) {
            sunmiErrorlevel = 2;
        }

        dpPosPrinterService.printQRCode(printTaskConfig, text, width, height, sunmiModulesize, sunmiErrorlevel);

    }

    @Override
    public int getType() {
        return PrinterConstants.PRINT_INFO_QRCODE;
    }
}
