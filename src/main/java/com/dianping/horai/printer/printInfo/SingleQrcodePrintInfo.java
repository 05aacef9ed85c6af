/*
 * Prints one QR code with optional large and small hint lines. print builds the code from the URL
 * at the configured width and wraps the hint arrays in a PrintQrcodeConfig.
 * PrintUtils.generateTemplatePrintBitmap then lays everything out for the current paper type, and
 * the result goes to the printer. An empty URL only produces a log entry.
 */
package com.dianping.horai.printer.printInfo;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dianping.horai.base.model.PrintQrcodeConfig;
import com.dianping.horai.base.printer.PrintUtils;
import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.znct.holy.printer.core.DPPosPrinterService;
import com.dianping.znct.holy.printer.core.DishMerchantPrinterManager;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.PrintTaskConfig;

public class SingleQrcodePrintInfo extends BasePrintInfo {
    private String url;
    private Integer width;
    private String[] largeHints;
    private String[] smallHints;

    public SingleQrcodePrintInfo(String url, String[] largeHints, String[] smallHints, Integer width) {
        this.url = url;
        this.largeHints = largeHints;
        this.smallHints = smallHints;
        this.width = width;
    }

    @Override
    public int getType() {
        return 101;
    }

    @Override
    public void print(String printerType, DPPosPrinterService printer, PrintTaskConfig printTaskConfig) {
        if (TextUtils.isEmpty(getUrl())) {
            CommonUtilsKt.sendNovaCodeLog(SingleQrcodePrintInfo.class,"打印时二维码的 url 是空");
        } else {
            Bitmap qrcodeBitmap = PrintUtils.createQRImage(getUrl(), getWidth(), getWidth(), 0);
            PrintQrcodeConfig printQrcodeConfig = new PrintQrcodeConfig(getLargeHints(), getSmallHints());
            Bitmap templatePrintbitmap = PrintUtils.generateTemplatePrintBitmap(qrcodeBitmap, DishMerchantPrinterManager.getPrinterPaperType(CommonUtilsKt.app()), printQrcodeConfig);
            printer.printBitmap(templatePrintbitmap);
        }
    }

    public String getUrl() {
        return TextUtils.isEmpty(url) ? "" : url;
    }

    public Integer getWidth() {
        // Falls back to 180 pixels when no width was given. The code is square, so this one value
        // sets both sides.
        return null == width ? 180 : width;
    }

    public String[] getLargeHints() {
        // A null array is replaced by an empty one and stored in the field. Later calls and
        // PrintQrcodeConfig therefore get a non-null array.
        if (largeHints == null) {
            largeHints = new String[0];
        }
        return largeHints;
    }

    public String[] getSmallHints() {
        if (smallHints == null) {
            smallHints = new String[0];
        }
        return smallHints;
    }
}
