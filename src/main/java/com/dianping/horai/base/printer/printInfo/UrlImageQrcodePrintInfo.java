/*
 * Prints an image fetched by URL as a single bitmap, obtained from PrintBitmapCacheUtils at the
 * given width and height.
 */
package com.dianping.horai.base.printer.printInfo;

import android.text.TextUtils;

import com.dianping.horai.base.printer.PrintBitmap;
import com.dianping.horai.base.printer.PrintBitmapCacheUtils;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.znct.holy.printer.core.DPPosPrinterService;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.PrintTaskConfig;

/**
 * 打印图片二维码
 */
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
    public void print(String id, DPPosPrinterService service, PrintTaskConfig config) {
        if (!TextUtils.isEmpty(getUrl())) {
            PrintBitmap printBitmap = PrintBitmapCacheUtils.getPrintBitmap(url, width, height);
            // If the cache utility yields no bitmap, the task ends silently, with no log line,
            // unlike the empty-URL branch.
            if (printBitmap.getBitmap() != null) {
                service.printBitmap(printBitmap.getBitmap());
            }
        } else {
            CommonUtilsKt.sendNovaCodeLog(UrlImageQrcodePrintInfo.class, "打印时图片的 url 是空");
        }
    }

    public String getUrl() {
        return TextUtils.isEmpty(url)?"":url;
    }

    public Integer getWidth() {
        // Width and height each default to 180 when not given.
        return width == null? 180 : width;
    }

    public Integer getHeight() {
        return height == null? 180 : height;
    }

    @Override
    public int getType() {
        // Type code 102, distinct from the 100 and 101 used by the two QR print infos.
        return 102;
    }
}
