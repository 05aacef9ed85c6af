package com.dianping.znct.holy.printer.core.model;

import android.graphics.Bitmap;

import com.dianping.znct.holy.printer.core.DPPosPrinterService;
import com.dianping.znct.holy.printer.core.utils.PrinterConstants;

/**
 * A picture on the slip (logo, QR code image). The bitmap is not serialised with the task.
 */
public class ImagePrintInfo extends BasePrintInfo {
    private transient Bitmap bitmap;

    public ImagePrintInfo(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int getType() {
        return PrinterConstants.PRINT_INFO_IMAGE;
    }

    @Override
    public void print(String printerType, DPPosPrinterService dpPosPrinterService, PrintTaskConfig printTaskConfig) {
        if (bitmap != null) {
            dpPosPrinterService.printBitmap(bitmap);
        }
    }
}
