package com.dianping.znct.holy.printer.core;

import android.content.Context;

import com.dianping.znct.holy.printer.common.utils.PrinterUtils;

/**
 * Static facade holding no state: every method forwards its arguments unchanged to PrinterUtils or
 * PrinterManager.
 */
public class DishMerchantPrinterManager {
    /**
     * 设置打印机纸张类型
     *
     * @param context
     */
    public static void setPrinterPaperType(Context context, int paperType) {
        PrinterUtils.setPrinterPaperType(context, paperType);
    }

    /**
     * 获取打印机纸张类型
     *
     * @param context
     * @return
     */
    public static int getPrinterPaperType(Context context) {
        return PrinterUtils.getPrinterPaperType(context);
    }

    /**
     * 调用打印机的入口
     *
     * @param printerType        打印机类型
     * @param printTime          打印次数
     * @param dpPosPrinterTaskme 打印机要打印的内容
     */
    public static void print(String printerType, int printTime, DPPosPrinterTask dpPosPrinterTaskme) {
        // printTime is the number of copies and is passed through as is.
        PrinterManager.print(printerType, printTime, dpPosPrinterTaskme);
    }
}
