/*
 * Builds and starts one print job for a list of print items, filling in the settings that every
 * print in this package shares.
 */
package com.dianping.horai.utils.printer;

import android.content.Context;

import com.dianping.horai.manager.config.ShopConfigManager;
import com.dianping.znct.holy.printer.core.DishMerchantPrinterManager;
import com.dianping.znct.holy.printer.core.PrintTask;
import com.dianping.znct.holy.printer.core.listener.DPPosPrintCallback;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;

import java.util.List;

public class PrinterTaskUtils {
    /**
     * The id gets "_" plus the current millisecond count appended, so an empty printId becomes "_"
     * followed by that count. Copies are fixed at one, paper width comes from the context and
     * printer brand from shop config. The started task is returned so a caller can keep it.
     */
    public static PrintTask print(Context context, List<BasePrintInfo> printInfoList, String printId, DPPosPrintCallback printCallback) {
        return PrintTask.newInstance().setPrintInfoList(printInfoList)
                .setPrintId(printId + "_" + System.currentTimeMillis())
                .setPrintCount(1)
                .setPrintCallback(printCallback)
                .setPrintPaperWidth(DishMerchantPrinterManager.getPrinterPaperType(context))
                .setBluetoothPrinterBrand(ShopConfigManager.getInstance().getChildPrinterType())
                .print();
    }
}
