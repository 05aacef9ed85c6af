/*
 * Prints a statistics report from an OQWStatisticalDataResponse: the report title, the shop name,
 * the covered date or date range, the print time, and then each data table with its name and
 * indented rows. print() builds the items in getPrintInfoList and starts the job through
 * PrinterTaskUtils. Each printer event is passed straight to the IHoraiPrintCallback given to the
 * constructor.
 */
package com.dianping.horai.base.utils.printer;

import android.content.Context;

import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.mapimodel.OQWStatisticalDataResponse;
import com.dianping.horai.base.mapimodel.OQWTableData;
import com.dianping.horai.base.printer.HoraiPrinterException;
import com.dianping.horai.base.printer.IHoraiPrintCallback;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.DateUtils;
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
    /**
     * Held by a strong reference; when it is null, printer events are simply not forwarded.
     */
    private IHoraiPrintCallback printCallback;

    public TodayDataPrintTask(Context context, OQWStatisticalDataResponse todayData, String begindate, String enddate, IHoraiPrintCallback printCallback) {
        this.context = context;
        this.todayData = todayData;
        this.begindate = begindate;
        this.enddate = enddate;
        this.printCallback = printCallback;
    }

    /**
     * The returned PrintTask is not stored, so outcomes arrive only through the callback methods
     * below.
     */
    public void print() {
        PrinterTaskUtils.print(context, getPrintInfoList(), "", new DPPosPrintCallback() {
            @Override
            public void onPrePrint(long printId) {
                if (printCallback != null) {
                    printCallback.onPrePrint(printId);
                }
            }

            @Override
            public void onPrintFailed(long printId, PrintResult result) {
                // The log is tagged with getClass() of this anonymous callback object, and the
                // listener receives the error code with the hint rather than the message.
                CommonUtilsKt.sendNovaCodeLog(getClass(), "打印失败 : " + result.getErrorCode(), result.getErrorMessage());
                if (printCallback != null) {
                    printCallback.onPrintFail(printId, new HoraiPrinterException(result.getErrorCode(), result.getErrorHint()));
                }
            }

            @Override
            public void onPrintSuccess(long printId, PrintResult result) {
                if (printCallback != null) {
                    printCallback.onPrintSuccess(printId);
                }
            }

            @Override
            public void onPrintFinished(long printId, PrintResult result) {
                if (printCallback != null) {
                    printCallback.onPrintFinished(printId);
                }
            }

            @Override
            public void onPrintLog(long printId, String printLog) {
                if (printCallback != null) {
                    printCallback.onPrintLog(printId, printLog);
                }
            }
        });
    }

    /**
     * Items follow a fixed order: title, empty line, shop name, empty line, statistics date, print
     * time, then the tables.
     */
    private List<BasePrintInfo> getPrintInfoList() {
        List<BasePrintInfo> printInfoList = new ArrayList<>();

        // 标题
        printInfoList.add(new TextPrintInfo(todayData.printTitle, 48).setAlignment(1));

        printInfoList.add(new EmptyLinePrintInfo());

        // 店铺名称
        printInfoList.add(new TextPrintInfo(ShopConfigManager.getInstance().getShopName(), 24)
                .setAlignment(1).setMaxLineNumber(-1));

        printInfoList.add(new EmptyLinePrintInfo());

        // Equal dates print a single date after the label; otherwise both dates are joined by the
        // range marker, so begindate "A" and enddate "B" print as A至B.
        if (begindate.equals(enddate)) {
            // 统计日期
            printInfoList.add(new TextPrintInfo("统计时间：" + begindate, 24));
        } else {
            // 统计日期范围
            printInfoList.add(new TextPrintInfo("统计时间：" + begindate + "至" + enddate, 24));
        }

        // 打印时间
        printInfoList.add(new TextPrintInfo("打印时间：" + getCurrentTime(), 24));

        // Each table adds an empty line, its name and then one line per content string, so an
        // empty tableDataList leaves only the heading lines.
        for (OQWTableData tableData : todayData.tableDataList) {
            printInfoList.add(new EmptyLinePrintInfo());

            printInfoList.add(new TextPrintInfo(tableData.tableName, 24));

            for (String content : tableData.content) {
                // Rows are indented by prefixing the string returned by
                // DateUtils.getBlankBySize(4) to each content line.
                printInfoList.add(new TextPrintInfo(DateUtils.getBlankBySize(4) + content, 24));
            }
        }

        return printInfoList;
    }

    /**
     * Formats the current day with the same approach as getCurrentTime, but without the time of
     * day.
     */
    private String getCurrentDate() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(date);
    }

    /**
     * A new SimpleDateFormat is created per call because that class is not thread-safe. HH gives a
     * 24-hour clock in the device's default locale, so a time in the afternoon prints as 14:05:09.
     */
    private String getCurrentTime() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(date);
    }
}
