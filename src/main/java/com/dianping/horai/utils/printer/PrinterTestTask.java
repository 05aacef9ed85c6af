/*
 * Prints a fixed sample queue ticket, independent of real queue data. getPrintInfoList assembles a
 * title, a sample take-number time, a table number, the queue position, a QR code and a closing
 * slogan. print hands these to PrinterTaskUtils.print with an empty id. The caller's callback goes
 * straight to the print library, and the returned task is not kept, so nothing here can later
 * destroy the job.
 */
package com.dianping.horai.utils.printer;

import android.content.Context;

import com.dianping.horai.manager.config.ShopConfigManager;
import com.dianping.znct.holy.printer.core.listener.DPPosPrintCallback;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.EmptyLinePrintInfo;
import com.dianping.znct.holy.printer.core.model.QrcodePrintInfo;
import com.dianping.znct.holy.printer.core.model.TextPrintInfo;
import com.dianping.znct.holy.printer.core.model.WrapTextPrintInfo;

import java.util.ArrayList;
import java.util.List;

public class PrinterTestTask {
    private Context context;
    private DPPosPrintCallback printCallback;

    public PrinterTestTask(Context context, DPPosPrintCallback printCallback) {
        this.context = context;
        this.printCallback = printCallback;
    }

    public void print() {
        PrinterTaskUtils.print(context, getPrintInfoList(), "", printCallback);
    }

    /**
     * Items print in list order. Each TextPrintInfo takes its text and a size (60 for title and
     * table, 24 otherwise), EmptyLinePrintInfo adds a blank line, and the two
     * WrapTextPrintInfo(24, "-") entries bracket the QR section.
     */
    private List<BasePrintInfo> getPrintInfoList() {
        List<BasePrintInfo> printInfoList = new ArrayList<>();
        printInfoList.add(new TextPrintInfo("测试小票", 60).setAlignment(1));
        printInfoList.add(new EmptyLinePrintInfo());
        printInfoList.add(new TextPrintInfo("取号时间：2019-01-01 01:01:01", 24)
                .setAlignment(1));
        printInfoList.add(new EmptyLinePrintInfo());
        printInfoList.add(new TextPrintInfo("小桌  A01", 60).setAlignment(1));
        printInfoList.add(new EmptyLinePrintInfo());
        printInfoList.add(new TextPrintInfo("前面还有1桌", 24).setAlignment(1));
        printInfoList.add(new WrapTextPrintInfo(24, "-"));
        printInfoList.add(new EmptyLinePrintInfo());
        printInfoList.add(new TextPrintInfo("微信扫码，查看排队进度", 24).setAlignment(1));
        printInfoList.add(new QrcodePrintInfo("美团排队——免费开通，快速使用，双平台引流。"));
        printInfoList.add(new WrapTextPrintInfo(24, "-"));
        printInfoList.add(new EmptyLinePrintInfo());
        // The slogan depends on the shop's dpOpen flag: 0 picks the first text, and any other
        // value picks the second.
        String slogan = ShopConfigManager.getInstance().getInfoDetail().dpOpen == 0 ? "排队系统由美团排队提供" : "还可通过大众点评APP、美团APP可在线取号哟";
        printInfoList.add(new TextPrintInfo(slogan, 24).setAlignment(1).setMaxLineNumber(-1));
        return printInfoList;
    }
}
