/*
 * Prints a statistics report from a server response covering a date range. print builds the page
 * with getPrintInfoList, sends it through PrinterTaskUtils.print with an empty id, and relays
 * library callbacks to the optional IHoraiPrintCallback; the returned task is not kept. The report
 * shows the response title, shop name, period and print time, then each table's name followed by
 * its indented content lines.
 */
package com.dianping.horai.utils.printer;

import android.content.Context;

import com.dianping.horai.manager.config.ShopConfigManager;
import com.dianping.horai.mapimodel.OQWStatisticalDataResponse;
import com.dianping.horai.mapimodel.OQWTableData;
import com.dianping.horai.base.printer.HoraiPrinterException;
import com.dianping.horai.printer.IHoraiPrintCallback;
import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.horai.utils.DateUtils;
import com.dianping.znct.holy.printer.core.listener.DPPosPrintCallback;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.EmptyLinePrintInfo;
import com.dianping.znct.holy.printer.core.model.PrintResult;
import com.dianping.znct.holy.printer.core.model.TextPrintInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TodayDataPrintTask {
    private Context context;
    private OQWStatisticalDataResponse todayData;
    private String begindate;
    private String enddate;
    private IHoraiPrintCallback printCallback;

    /**
     * begindate must be non-null because getPrintInfoList calls equals on it. A null enddate never
     * matches, so the period prints with the text "null" after the separator.
     */
    public TodayDataPrintTask(Context context,
                              OQWStatisticalDataResponse todayData,
                              String begindate,
                              String enddate,
                              IHoraiPrintCallback printCallback) {
        this.context = context;
        this.todayData = todayData;
        this.begindate = begindate;
        this.enddate = enddate;
        this.printCallback = printCallback;
    }

    public void print() {
        PrinterTaskUtils.print(context, getPrintInfoList(), "", new DPPosPrintCallback() {
            @Override
            public void onPrePrint(long printId) {
                if (printCallback != null) {
                    printCallback.onPrePrint(printId);
                }
            }

            @Override
            public void onPrintFailed(long printId, PrintResult printResult) {
                // Inside this anonymous callback, getClass() returns the callback's own class, so
                // the log is tagged with that class and not TodayDataPrintTask. The caller then
                // gets the error code and hint as a HoraiPrinterException.
                CommonUtilsKt.sendNovaCodeLog(getClass(), "打印失败 : " + printResult.getErrorCode(), printResult.getErrorMessage());
                if (printCallback != null) {
                    printCallback.onPrintFail(printId, new HoraiPrinterException(printResult.getErrorCode(), printResult.getErrorHint()));
                }
            }

            @Override
            public void onPrintSuccess(long printId, PrintResult printResult) {
                if (printCallback != null) {
                    printCallback.onPrintSuccess(printId);
                }
            }

            @Override
            public void onPrintFinished(long printId, PrintResult printResult) {
                if (printCallback != null) {
                    printCallback.onPrintFinished(printId);
                }
            }

            @Override
            public void onPrintLog(long printId, String logInfo) {
                if (printCallback != null) {
                    printCallback.onPrintLog(printId, logInfo);
                }
            }
        });
    }

    private List<BasePrintInfo> getPrintInfoList() {
        List<BasePrintInfo> printInfoList = new ArrayList<>();
        printInfoList.add(new TextPrintInfo(todayData.printTitle, 48).setAlignment(1));
        printInfoList.add(new EmptyLinePrintInfo());
        printInfoList.add(new TextPrintInfo(ShopConfigManager.getInstance().getShopName(), 24)
                .setAlignment(1).setMaxLineNumber(-1));
        printInfoList.add(new EmptyLinePrintInfo());
        // Equal strings print as a single date. Otherwise both are joined by the separator, so
        // begin "a" and end "b" print as "a至b" after the label.
        if (begindate.equals(enddate)) {
            printInfoList.add(new TextPrintInfo("统计时间：" + begindate, 24));
        } else {
            printInfoList.add(new TextPrintInfo("统计时间：" + begindate + "至" + enddate, 24));
        }
        printInfoList.add(new TextPrintInfo("打印时间：" + getCurrentTime(), 24));
        // Each table starts with a blank line and its name. Every content line is prefixed by
        // DateUtils.getBlankBySize(4) so it sits under the name. A null tableDataList or content
        // list throws in these loops.
        for (OQWTableData tableData : todayData.tableDataList) {
            printInfoList.add(new EmptyLinePrintInfo());
            printInfoList.add(new TextPrintInfo(tableData.tableName, 24));
            for (String content : tableData.content) {
                printInfoList.add(new TextPrintInfo(DateUtils.getBlankBySize(4) + content, 24));
            }
        }
        return printInfoList;
    }

    /**
     * Formats today's date as year-month-day using the default locale.
     */
    private String getCurrentDate() {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateString = formatter.format(date);
        return dateString;
    }

    /**
     * A new SimpleDateFormat is built on each call, so no formatter is shared between calls. Hours
     * use the 24-hour HH field, and the formatter's time zone is the device default.
     */
    private String getCurrentTime() {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dateString = formatter.format(date);
        return dateString;
    }
}
