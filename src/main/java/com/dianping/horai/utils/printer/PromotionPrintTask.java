/*
 * Prints a receipt listing the promotions a queued customer received, and ties the print job to a
 * Fragment's lifecycle. The constructor reads the context and registers a destroy observer. print
 * builds the ticket with getPromotionPrintInfo, starts it through PrinterTaskUtils.print and keeps
 * the returned task, so that destroying the Fragment can reach it through onDestory. Library
 * callbacks are translated into IHoraiPrintCallback calls, and each call is skipped when no
 * callback was given.
 */
package com.dianping.horai.utils.printer;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.dianping.horai.initapplication.HoraiInitApp;
import com.dianping.horai.manager.config.ShopConfigManager;
import com.dianping.horai.base.model.PromotionPrinterData;
import com.dianping.horai.base.printer.HoraiPrinterException;
import com.dianping.horai.printer.IHoraiPrintCallback;
import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.horai.utils.DateUtils;
import com.dianping.znct.holy.printer.core.PrintTask;
import com.dianping.znct.holy.printer.core.listener.DPPosPrintCallback;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.EmptyLinePrintInfo;
import com.dianping.znct.holy.printer.core.model.PrintResult;
import com.dianping.znct.holy.printer.core.model.TextPrintInfo;

import java.util.ArrayList;
import java.util.List;

public class PromotionPrintTask {
    private Context context;
    private PrintTask printTask;
    private IHoraiPrintCallback printCallback;
    private PromotionPrinterData printInfo;
    private ShopConfigManager configManager = ShopConfigManager.getInstance();

    /**
     * The context is read once here, so it is whatever the fragment returns at construction time.
     * The observer is registered before any print, so a destroy that comes after print() finds the
     * stored task.
     */
    public PromotionPrintTask(Fragment fragment, PromotionPrinterData printInfo, IHoraiPrintCallback printCallback){
        context = fragment.getContext();
        this.printCallback = printCallback;
        this.printInfo = printInfo;
        fragment.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            void destroy() {
                onDestory();
            }
        });
    }

    /**
     * Calling print again overwrites printTask, so only the most recent task is destroyed along
     * with the fragment.
     */
    public void print(){
        printTask = PrinterTaskUtils.print(context, getPromotionPrintInfo(printInfo), "", new DPPosPrintCallback() {
            @Override
            public void onPrePrint(long printId) {
                if (printCallback != null){
                    printCallback.onPrePrint(printId);
                }
            }

            @Override
            public void onPrintFailed(long printId, PrintResult printResult) {
                // A failure is first logged with the error code and message, then reported to the
                // caller as an exception built from the code and the hint rather than the message.
                CommonUtilsKt.sendNovaCodeLog(PromotionPrintTask.class, "打印失败 : " + printResult.getErrorCode(), printResult.getErrorMessage());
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

    /**
     * Does nothing if print() was never called, since printTask is still null then.
     */
    private void onDestory(){
        if (printTask != null){
            printTask.onDestory();
        }
    }

    /**
     * The layout is a header, a blank line, the queue number at size 42 in bold with auto paper
     * feed off, the wait minutes, one line per promotion, the print time and a slogan. An empty
     * promotion list leaves only the heading line before the print time, and a null list throws in
     * the for-each loop.
     */
    private List<BasePrintInfo> getPromotionPrintInfo(PromotionPrinterData printInfo) {
        List<BasePrintInfo> printInfoList = new ArrayList<>();
        // Under free login a fixed greeting is printed in place of the shop name.
        if (HoraiInitApp.getInstance().isFreeLogin()) {
            printInfoList.add(new TextPrintInfo("欢迎光临", 24).setAlignment(1));
        } else {
            printInfoList.add(new TextPrintInfo(configManager.getShopName(), 24).setAlignment(1).setMaxLineNumber(-1));
        }
        printInfoList.add(new EmptyLinePrintInfo());
        printInfoList.add(new TextPrintInfo(printInfo.getQueueNum(), 42).setBold(true).setAutoFeedPaper(false));
        printInfoList.add(new TextPrintInfo("截止叫号时已等位：" + printInfo.getWaitMin()+"分钟", 24));
        printInfoList.add(new TextPrintInfo("已享受优惠：", 24).setAlignment(0));
        for (String activity: printInfo.getPromotions()){
            printInfoList.add(new TextPrintInfo(activity, 24).setAlignment(0).setMaxLineNumber(-1));
        }
        printInfoList.add(new TextPrintInfo("打印时间：" + DateUtils.getCurrentTime(), 24).setAlignment(0));
        printInfoList.add(new EmptyLinePrintInfo());
        // A dpOpen of 0 picks the first slogan, and any other value picks the second.
        String dpSlogan = ShopConfigManager.getInstance().getInfoDetail().dpOpen == 0 ? "排队系统由美团排队提供" : "本店可在大众点评APP提前在家取号，进度实时提醒，节省等待时间";
        printInfoList.add(new TextPrintInfo(dpSlogan, 24).setAlignment(1).setMaxLineNumber(-1).setMaxLineNumber(-1));
        return printInfoList;
    }
}
