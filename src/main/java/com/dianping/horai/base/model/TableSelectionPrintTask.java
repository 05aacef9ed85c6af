/*
 * Turns a PrinterTableSelectionInfo into a list of printer items and submits it through
 * PrinterTaskUtils, passing the print lifecycle on to a caller's callback. print() calls
 * getPrintInfo(), which lays out the title, first section, separator, status and second section.
 * Each labelled line asks getValueFromSource() to resolve its source key against the order and
 * table models. The callback is held weakly, so print events reach the caller only while it is
 * still reachable elsewhere, and the PrintTask returned by PrinterTaskUtils is kept in a field.
 */
package com.dianping.horai.base.model;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.horai.base.printer.HoraiPrinterException;
import com.dianping.horai.base.printer.IHoraiPrintCallback;
import com.dianping.horai.base.utils.DateUtils;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.base.utils.printer.PrinterTaskUtils;
import com.dianping.znct.holy.printer.core.PrintTask;
import com.dianping.znct.holy.printer.core.listener.DPPosPrintCallback;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.PrintResult;
import com.dianping.znct.holy.printer.core.model.TextPrintInfo;
import com.dianping.znct.holy.printer.core.model.WrapTextPrintInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TableSelectionPrintTask {
    private PrintTask printTask;
    /**
     * Held weakly so this task does not keep the caller alive; each forwarder checks get() for
     * null and drops the event once the caller is gone.
     */
    private WeakReference<IHoraiPrintCallback> printCallback;
    private PrinterTableSelectionInfo printerTableSelectionInfo;
    private Context context;

    public TableSelectionPrintTask(IHoraiPrintCallback printCallback, PrinterTableSelectionInfo printerTableSelectionInfo, Context context) {
        this.printCallback = new WeakReference<>(printCallback);
        this.printerTableSelectionInfo = printerTableSelectionInfo;
        this.context = context;
    }

    /**
     * When the info is null this only logs, and no callback fires. Otherwise the whole layout is
     * built once up front, and each print event is logged and then forwarded.
     */
    public void print() {
        LogUtilsKt.debugLog("log_tag_num_print", "桌台选择打印任务开始执行");

        if (printerTableSelectionInfo != null) {
            LogUtilsKt.debugLog("log_tag_num_print", "打印信息: " + printerTableSelectionInfo.toString());
            List<BasePrintInfo> printInfo = getPrintInfo();
            LogUtilsKt.debugLog("log_tag_num_print", "生成打印项数量: " + printInfo.size());

            printTask = PrinterTaskUtils.print(context, printInfo, "", new DPPosPrintCallback() {
                @Override
                public void onPrePrint(long taskId) {
                    if (printCallback != null && printCallback.get() != null) {
                        printCallback.get().onPrePrint(taskId);
                    }
                }

                @Override
                public void onPrintSuccess(long taskId, PrintResult printResult) {
                    LogUtilsKt.debugLog("log_tag_num_print", "桌台选择打印成功");
                    if (printCallback != null && printCallback.get() != null) {
                        printCallback.get().onPrintSuccess(taskId);
                    }
                }

                @Override
                public void onPrintFailed(long taskId, PrintResult printResult) {
                    // The failure is logged with the error message, but the caller gets a
                    // HoraiPrinterException built from the error code and the error hint instead.
                    LogUtilsKt.debugLog("log_tag_num_print_error", "桌台选择打印失败 : " + printResult.getErrorCode() + ", " + printResult.getErrorMessage());
                    if (printCallback != null && printCallback.get() != null) {
                        printCallback.get().onPrintFail(taskId, new HoraiPrinterException(printResult.getErrorCode(), printResult.getErrorHint()));
                    }
                }

                @Override
                public void onPrintFinished(long taskId, PrintResult printResult) {
                    LogUtilsKt.debugLog("log_tag_num_print", "桌台选择打印完成");
                    if (printCallback != null && printCallback.get() != null) {
                        printCallback.get().onPrintFinished(taskId);
                    }
                }

                @Override
                public void onPrintLog(long taskId, String log) {
                    LogUtilsKt.debugLog("log_tag_num_print", "桌台选择打印日志: " + log);
                    if (printCallback != null && printCallback.get() != null) {
                        printCallback.get().onPrintLog(taskId, log);
                    }
                }
            });
        } else {
            LogUtilsKt.debugLog("log_tag_num_print_error", "打印信息为空，无法执行打印");
        }
    }

    private void onDestroy() {
        if (printTask != null) {
            printTask.onDestory();
        }
    }

    /**
     * Builds items in a fixed order: title, first section lines, one separator, status, then
     * second section lines. A first or second section item is skipped when it is null, has an
     * empty name, or resolves to an empty value. The list is empty only when the info is null;
     * otherwise it always holds at least the separator.
     */
    private List<BasePrintInfo> getPrintInfo() {
        List<BasePrintInfo> printInfo = new ArrayList<>();

        if (printerTableSelectionInfo == null) {
            return printInfo;
        }

        // 标题
        if (!TextUtils.isEmpty(printerTableSelectionInfo.title)) {
            printInfo.add(new TextPrintInfo(printerTableSelectionInfo.title, 30)
                    .setBold(true)
                    .setAlignment(1));
        }

        // 第一部分打印内容
        if (printerTableSelectionInfo.first != null && !printerTableSelectionInfo.first.isEmpty()) {
            for (PrinterTableSelectionInfo.PrintItem item : printerTableSelectionInfo.first) {
                if (item != null && !TextUtils.isEmpty(item.name)) {
                    String value = getValueFromSource(item.source);
                    if (!TextUtils.isEmpty(value)) {
                        // Lines are size 30 except the item named "用餐座位", which gets 42; every
                        // first section line is capped at two lines.
                        int fontSize = 30;
                        if (item.name.equals("用餐座位")) {
                            fontSize = 42;
                        }
                        TextPrintInfo textPrintInfo = new TextPrintInfo(item.name + ": " + value, fontSize)
                                .setAlignment(0);
                        textPrintInfo.setMaxLineNumber(2);

                        printInfo.add(textPrintInfo);

                        // The alignment is changed after the add and still takes effect, because
                        // the list holds this same object. The seat line also gets its own
                        // separator, so if it is the last first section item, two separators in a
                        // row precede the status.
                        if (item.name.equals("用餐座位")) {
                            textPrintInfo.setAlignment(1);
                            printInfo.add(new WrapTextPrintInfo(24, "-"));
                        }
                    }
                }
            }
        }

        // Always added, even when the first section produced nothing, so the status block is
        // always set off from what comes before it.
        printInfo.add(new WrapTextPrintInfo(24, "-"));

        // 状态部分
        if (!TextUtils.isEmpty(printerTableSelectionInfo.status)) {
            printInfo.add(new TextPrintInfo(printerTableSelectionInfo.status, 30)
                    .setAlignment(1));
        }

        // 第二部分打印内容
        if (printerTableSelectionInfo.second != null && !printerTableSelectionInfo.second.isEmpty()) {
            for (PrinterTableSelectionInfo.PrintItem item : printerTableSelectionInfo.second) {
                if (item != null && !TextUtils.isEmpty(item.name)) {
                    String value = getValueFromSource(item.source);
                    if (!TextUtils.isEmpty(value)) {
                        // Second section lines use size 24 with alignment 0 and have no line cap.
                        TextPrintInfo secondInfo = new TextPrintInfo(item.name + ": " + value, 24)
                                .setAlignment(0);
                        printInfo.add(secondInfo);
                    }
                }
            }
        }

        return printInfo;
    }

    /**
     * 根据source获取对应的数值
     *
     * @param source 数据源标识
     * @return 对应的值
     */
    private String getValueFromSource(String source) {
        // A null orderInfo makes every key resolve to "", including table.tableCode and printTime,
        // which do not read orderInfo; the caller then leaves the line off.
        if (TextUtils.isEmpty(source) || printerTableSelectionInfo.orderInfo == null) {
            return "";
        }

        try {
            switch (source) {
                case "table.tableCode":
                    // tableInfo is not checked for null here; if it is null, the exception is
                    // caught below and the line resolves to "".
                    return !TextUtils.isEmpty(printerTableSelectionInfo.tableInfo.tableCode)
                            ? printerTableSelectionInfo.tableInfo.tableCode
                            : "";

                case "queueOrder.peopleCount":
                    // A count of 4 becomes "4人".
                    return printerTableSelectionInfo.orderInfo.peopleCount + "人";

                case "queueOrder.orderRemark":
                    return !TextUtils.isEmpty(printerTableSelectionInfo.orderInfo.orderRemark)
                            ? printerTableSelectionInfo.orderInfo.orderRemark : "";

                case "queueOrder.addTime":
                    return DateUtils.dateFormatToString(printerTableSelectionInfo.orderInfo.addTime);

                case "queueOrder.printTime":
                    // Uses the time of printing, not a stored order field.
                    return DateUtils.getCurrentTime();

                case "queueOrder.preOrderTime":
                    return DateUtils.dateFormatToString(printerTableSelectionInfo.orderInfo.preOrderTime);

                case "queueOrder.waitingMinutes":
                    // A value of 15 becomes "15分钟".
                    return printerTableSelectionInfo.orderInfo.waitingMinutes + "分钟";
                // Unrecognised keys resolve to "", so their items are left off the ticket without
                // any log.
                default:
                    return "";
            }
        } catch (Exception e) {
            // Any exception while reading the models is logged and turned into "", which hides
            // that one line instead of failing the whole print.
            LogUtilsKt.debugLog("log_tag_num_print_error", "桌台选择打印获取数据异常: " + e.getMessage());
            e.printStackTrace();
            return "";
        }
    }
}
