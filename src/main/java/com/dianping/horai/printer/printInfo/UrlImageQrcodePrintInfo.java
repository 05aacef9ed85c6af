/*
 * Prints an image loaded from a URL instead of a generated code. print passes the URL and the
 * requested size to PrintBitmapCacheUtils and prints the bitmap that comes back. An empty URL is
 * only logged.
 */
package com.dianping.horai.printer.printInfo;

import android.text.TextUtils;

import com.dianping.horai.printer.PrintBitmap;
import com.dianping.horai.printer.PrintBitmapCacheUtils;
import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.znct.holy.printer.core.DPPosPrinterService;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.PrintTaskConfig;

public class UrlImageQrcodePrintInfo extends BasePrintInfo {
    private String url;
    private Integer width;
    private Integer height;

    public UrlImageQrcodePrintInfo(String url, Integer width, Integer height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getType() {
        return 102;
    }

    @Override
    public void print(String printerType, DPPosPrinterService printer, PrintTaskConfig printTaskConfig) {
        if (TextUtils.isEmpty(getUrl())) {
            CommonUtilsKt.sendNovaCodeLog(UrlImageQrcodePrintInfo.class,"打印时图片的 url 是空");
        } else {
            PrintBitmap printBitmap = PrintBitmapCacheUtils.getPrintBitmap(url, width, height);
            // When the lookup yields no bitmap, nothing is printed and nothing is logged.
            if (printBitmap.getBitmap() != null) {
                printer.printBitmap(printBitmap.getBitmap());
            }
        }

    }

    public String getUrl() {
        return TextUtils.isEmpty(url) ? "" : url;
    }

    public Integer getWidth() {
        // Width and height default to 180 when not supplied.
        return null == width ? 180 : width;
    }

    public Integer getHeight() {
        return null == height ? 180 : height;
    }
}
