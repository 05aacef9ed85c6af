/*
 * Prints one QR code inside a template bitmap that also carries large and small hint lines. print
 * needs a non-empty URL. It picks the code size, generates the QR and wraps the hints in a
 * PrintQrcodeConfig. PrintUtils.generateTemplateBitmap then lays everything out for the current
 * paper type and shop theme.
 */
package com.dianping.horai.base.printer.printInfo;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.model.PrintQrcodeConfig;
import com.dianping.horai.base.printer.PrintUtils;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.znct.holy.printer.core.DPPosPrinterService;
import com.dianping.znct.holy.printer.core.DishMerchantPrinterManager;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.PrintTaskConfig;

/**
 * 打印二维码
 */
public class SingleQrcodePrintInfo extends BasePrintInfo {
    private String url;
    private String[] largeHints;
    private String[] smallHints;
    private Integer width;

    public SingleQrcodePrintInfo(String url, String[] largeHints, String[] smallHints, Integer width) {
        this.url = url;
        this.largeHints = largeHints;
        this.smallHints = smallHints;
        this.width = width;
    }

    @Override
    public void print(String id, DPPosPrinterService service, PrintTaskConfig config) {
        if (!TextUtils.isEmpty(getUrl())) {
            int themeType = ShopConfigManager.getInstance().getThemeType();
            // Any positive theme type forces a 220-pixel code and ignores the configured width; a
            // theme of 0 or below uses getWidth, which defaults to 180.
            int qrcodeWidth = (0 < themeType ? 220 : getWidth() );
            Bitmap bitmap = PrintUtils.createQRImage(getUrl(), qrcodeWidth, qrcodeWidth, 0);

            PrintQrcodeConfig printQrcodeConfig = new PrintQrcodeConfig(getLargeHints(), getSmallHints());
            int paperType = DishMerchantPrinterManager.getPrinterPaperType(CommonUtilsKt.app());
            Bitmap templateBitmap = PrintUtils.generateTemplateBitmap(bitmap, paperType, printQrcodeConfig, themeType);
            service.printBitmap(templateBitmap);
        } else {
            // An empty URL prints nothing; only a log line is sent.
            CommonUtilsKt.sendNovaCodeLog(SingleQrcodePrintInfo.class, "打印时二维码的 url 是空");
        }
    }

    public String getUrl() {
        return TextUtils.isEmpty(url)?"":url;
    }

    public Integer getWidth() {
        return width == null? 180 : width;
    }

    public String[] getLargeHints() {
        // A null hint array is replaced with an empty one and stored in the field, so later calls
        // and the template code never receive null.
        if(largeHints == null){
            largeHints = new String[]{};
        }
        return largeHints;
    }

    public String[] getSmallHints() {
        if(smallHints == null){
            smallHints = new String[]{};
        }
        // Returns the stored array itself, so changes a caller makes to it also affect this print
        // info.
        return smallHints;
    }

    @Override
    public int getType() {
        return 101;
    }
}
