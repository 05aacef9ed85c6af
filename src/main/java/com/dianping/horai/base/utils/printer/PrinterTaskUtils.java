/*
 * Builds and starts one print job through the printer library for a list of print items. It fills
 * in the job settings that the task classes in this package share: a timestamped id, a single
 * copy, the device's paper width and the configured Bluetooth printer brand.
 */
package com.dianping.horai.base.utils.printer;

import android.content.Context;

import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.znct.holy.printer.core.DishMerchantPrinterManager;
import com.dianping.znct.holy.printer.core.PrintTask;
import com.dianping.znct.holy.printer.core.listener.DPPosPrintCallback;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;

import java.util.List;

public class PrinterTaskUtils {
    public static PrintTask print(Context context, List<BasePrintInfo> printInfoList, String printIdPrefix, DPPosPrintCallback printCallback) {
        // The id is the prefix, an underscore and the current milliseconds, so prefix "queue" at
        // 12345 gives "queue_12345". print() comes last in the chain so that every setting is
        // applied before the job starts.
        PrintTask printTask = PrintTask.newInstance()
                .setPrintInfoList(printInfoList)
                .setPrintId(printIdPrefix + "_" + CommonUtilsKt.currentTimeMillis())
                .setPrintCount(1)
                .setPrintCallback(printCallback)
                .setPrintPaperWidth(DishMerchantPrinterManager.getPrinterPaperType(context))
                .setBluetoothPrinterBrand(ShopConfigManager.getInstance().getChildPrinterType())
                .print();
        return printTask;
    }
}
