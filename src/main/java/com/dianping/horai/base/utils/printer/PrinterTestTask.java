/*
 * Prints a fixed sample ticket for checking a printer. The constructor stores the context and
 * callback, and print() builds the item list and hands it to PrinterTaskUtils.print, which reports
 * progress to that callback.
 */
package com.dianping.horai.base.utils.printer;

import android.content.Context;

import com.dianping.horai.base.manager.config.ShopConfigManager;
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

    /**
     * The returned PrintTask is not kept, so results reach the caller only through printCallback.
     */
    public void print() {
        PrinterTaskUtils.print(context, getPrintInfoList(), "", printCallback);
    }

    /**
     * The items are hard-coded sample content, including the pick-up time, table label and queue
     * position, so each call produces the same ticket apart from the closing line.
     */
    private List<BasePrintInfo> getPrintInfoList() {
        List<BasePrintInfo> list = new ArrayList<>();
        list.add(new TextPrintInfo("测试小票", 60).setAlignment(1));
        list.add(new EmptyLinePrintInfo());

        list.add(new TextPrintInfo("取号时间：2019-01-01 01:01:01", 24).setAlignment(1));

        list.add(new EmptyLinePrintInfo());

        list.add(new TextPrintInfo("小桌  A01", 60).setAlignment(1));

        list.add(new EmptyLinePrintInfo());

        list.add(new TextPrintInfo("前面还有1桌", 24).setAlignment(1));
        list.add(new WrapTextPrintInfo(24, "-"));

        list.add(new EmptyLinePrintInfo());

        list.add(new TextPrintInfo("微信扫码，查看排队进度", 24).setAlignment(1));
        list.add(new QrcodePrintInfo("美团排队——免费开通，快速使用，双平台引流。"));

        list.add(new WrapTextPrintInfo(24, "-"));

        list.add(new EmptyLinePrintInfo());
        // The closing line depends on the shop's dpOpen flag, read each time the list is built: 0
        // selects one fixed sentence and any other value selects the other.
        String manageDesc = ShopConfigManager.getInstance().getInfoDetail().dpOpen == 0
                ? "排队系统由美团排队提供"
                : "还可通过大众点评APP、美团APP可在线取号哟";
        list.add(new TextPrintInfo(manageDesc, 24).setAlignment(1).setMaxLineNumber(-1));

        return list;
    }
}
