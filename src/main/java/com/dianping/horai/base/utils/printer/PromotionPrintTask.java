/*
 * Prints a receipt whose content comes from a PrinterMealInfo: a shop header, an optional block
 * with queue number, wait time and promotions, an optional deal verification result, and a footer.
 * The constructor ties the task to a Fragment's lifecycle. print() assembles the items through
 * getPrintInfo and starts the job via PrinterTaskUtils, storing the returned PrintTask so that the
 * fragment's destroy event can stop it. Printer events are forwarded to an IHoraiPrintCallback
 * held only weakly, and failures and successes are also logged.
 */
package com.dianping.horai.base.utils.printer;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.model.DealPrinterData;
import com.dianping.horai.base.model.PrinterMealInfo;
import com.dianping.horai.base.model.PromotionPrinterData;
import com.dianping.horai.base.printer.HoraiPrinterException;
import com.dianping.horai.base.printer.IHoraiPrintCallback;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.DateUtils;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.znct.holy.printer.core.PrintTask;
import com.dianping.znct.holy.printer.core.listener.DPPosPrintCallback;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.EmptyLinePrintInfo;
import com.dianping.znct.holy.printer.core.model.PrintResult;
import com.dianping.znct.holy.printer.core.model.QrcodePrintInfo;
import com.dianping.znct.holy.printer.core.model.TextPrintInfo;
import com.dianping.znct.holy.printer.core.model.WrapTextPrintInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PromotionPrintTask {
    private Context context;
    private PrinterMealInfo printInfo;
    private PrintTask printTask;
    /**
     * Held weakly so a pending job does not keep the caller alive; once the referent is collected,
     * events are no longer forwarded.
     */
    private WeakReference<IHoraiPrintCallback> printCallback;

    /**
     * Captured at construction and used for the shop name in the header.
     */
    private ShopConfigManager configManager = ShopConfigManager.getInstance();

    public PromotionPrintTask(Fragment fragment, PrinterMealInfo printInfo, IHoraiPrintCallback printCallback) {
        this.context = fragment.getContext();
        this.printCallback = new WeakReference<>(printCallback);
        this.printInfo = printInfo;

        // The observer calls onDestroy when the fragment reaches ON_DESTROY, which is the only
        // path in this class that stops the print job.
        fragment.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            void destroy() {
                PromotionPrintTask.this.onDestroy();
            }
        });
    }

    /**
     * The returned task is stored so onDestroy can reach it; calling print() again replaces the
     * reference, so only the newest job stays reachable from onDestroy.
     */
    public void print() {
        printTask = PrinterTaskUtils.print(context, getPrintInfo(), "", new DPPosPrintCallback() {
            @Override
            public void onPrePrint(long printId) {
                // Each event is passed on only while the weakly held callback still exists;
                // otherwise it is dropped without error, and every method below follows the same
                // guard.
                if (printCallback != null && printCallback.get() != null) {
                    printCallback.get().onPrePrint(printId);
                }
            }

            @Override
            public void onPrintFailed(long printId, PrintResult result) {
                // A failure goes to both the code log and the smell log, and the listener receives
                // the error code with the hint, not the message, wrapped in a
                // HoraiPrinterException.
                CommonUtilsKt.sendNovaCodeLog(PromotionPrintTask.class, "打印失败 : " + result.getErrorCode(), result.getErrorMessage());
                if (printCallback != null && printCallback.get() != null) {
                    printCallback.get().onPrintFail(printId, new HoraiPrinterException(result.getErrorCode(), result.getErrorHint()));
                }
                LogUtilsKt.sLogSmell("print_task", "promotion", result.getErrorHint(), result.getErrorMessage());
            }

            @Override
            public void onPrintSuccess(long printId, PrintResult result) {
                if (printCallback != null && printCallback.get() != null) {
                    printCallback.get().onPrintSuccess(printId);
                }
                LogUtilsKt.sLogNormal("print_task", "promotion");
            }

            @Override
            public void onPrintFinished(long printId, PrintResult result) {
                if (printCallback != null && printCallback.get() != null) {
                    printCallback.get().onPrintFinished(printId);
                }
            }

            @Override
            public void onPrintLog(long printId, String printLog) {
                if (printCallback != null && printCallback.get() != null) {
                    printCallback.get().onPrintLog(printId, printLog);
                }
            }
        });
    }

    /**
     * If print() was never called, printTask is null and the destroy event does nothing.
     */
    private void onDestroy() {
        if (printTask != null) {
            printTask.onDestory();
        }
    }

    /**
     * Items in print order are the queue number, the wait minutes, a heading and then one line per
     * promotion string, so an empty promotion list leaves the heading on its own.
     */
    private List<BasePrintInfo> getPromotionPrintInfo(PromotionPrinterData promotionData) {
        List<BasePrintInfo> list = new ArrayList<>();

        list.add(new TextPrintInfo(promotionData.getQueueNum(), 42).setBold(true).setAutoFeedPaper(false));
        list.add(new TextPrintInfo("截止叫号时已等位：" + promotionData.getWaitMin() + "分钟", 24));
        list.add(new TextPrintInfo("已享受优惠：", 24).setAlignment(0));
        for (String s : promotionData.getPromotions()) {
            list.add(new TextPrintInfo(s, 24).setAlignment(0).setMaxLineNumber(-1));
        }

        // TextUtils.isEmpty treats null and "" alike, so the QR code and its caption are added
        // only for a non-empty URL.
        if (!TextUtils.isEmpty(promotionData.getQrCodeUrl())) {
            list.add(new QrcodePrintInfo(promotionData.getQrCodeUrl()).setSize(220, 220).setSunmiErrorlevel(0).setSunmiModulesize(5));
            list.add(new TextPrintInfo("扫码领取等位优惠", 24).setAlignment(1).setMaxLineNumber(-1));
        }
        return list;
    }

    /**
     * Returns an empty list for null input. Otherwise the block sits between two dashed rules with
     * the title, and getResult() chooses between a success line plus the current time as
     * verification time, or a failure line asking staff to verify by hand.
     */
    private List<BasePrintInfo> getDealPrintInfo(DealPrinterData dealPrinterData) {
        List<BasePrintInfo> list = new ArrayList<>();

        if (dealPrinterData == null) {
            return list;
        }

        list.add(new WrapTextPrintInfo(24, "-"));
        list.add(new TextPrintInfo(dealPrinterData.getTitle(), 24).setBold(true).setAlignment(1));

        if (dealPrinterData.getResult()) {
            list.add(new TextPrintInfo("核销成功", 41).setBold(true).setAlignment(1));
            list.add(new TextPrintInfo("核销时间：" + DateUtils.getCurrentTime(), 24).setAlignment(0));
        } else {
            list.add(new TextPrintInfo("核销失败", 41).setBold(true).setAlignment(1));
            list.add(new TextPrintInfo("请联系服务员手动核销", 24).setBold(true).setAlignment(0));
        }

        list.add(new WrapTextPrintInfo(24, "-"));
        return list;
    }

    /**
     * Free-login accounts get a generic welcome line instead of the configured shop name; either
     * way a dashed rule follows.
     */
    private List<BasePrintInfo> getHeaderPrintInfo() {
        List<BasePrintInfo> list = new ArrayList<>();
        if (HoraiAccountManager.getInstance().isFreeLogin()) {
            list.add(new TextPrintInfo("欢迎光临", 24).setBold(true).setAlignment(1));
        } else {
            list.add(new TextPrintInfo(configManager.getShopName(), 24).setBold(true).setAlignment(1).setMaxLineNumber(-1));
        }
        list.add(new WrapTextPrintInfo(24, "-"));
        return list;
    }

    /**
     * The footer holds the current print time, then a closing sentence chosen by dpOpen (0 gives
     * one text, any other value the other), and ends with EmptyLinePrintInfo(2).
     */
    private List<BasePrintInfo> getBottomPrintInfo() {
        List<BasePrintInfo> list = new ArrayList<>();

        list.add(new TextPrintInfo("打印时间：" + DateUtils.getCurrentTime(), 24).setAlignment(0));
        list.add(new EmptyLinePrintInfo());
        String manageDesc = ShopConfigManager.getInstance().getInfoDetail().dpOpen == 0
                ? "排队系统由美团排队提供"
                : "本店可在大众点评APP提前在家取号，进度实时提醒，节省等待时间";
        list.add(new TextPrintInfo(manageDesc, 24).setAlignment(1).setMaxLineNumber(-1).setMaxLineNumber(-1));
        list.add(new EmptyLinePrintInfo(2));

        return list;
    }

    /**
     * The header and footer are always present, while the promotion and deal blocks are appended
     * in that order only when PrinterMealInfo supplies them. With neither block, the receipt is
     * just the header followed by the footer.
     */
    private List<BasePrintInfo> getPrintInfo() {
        List<BasePrintInfo> list = new ArrayList<>();
        list.addAll(getHeaderPrintInfo());
        if (printInfo.getPromotionPrinterData() != null) {
            list.addAll(getPromotionPrintInfo(printInfo.getPromotionPrinterData()));
        }
        if (printInfo.getDealPrinterData() != null) {
            list.addAll(getDealPrintInfo(printInfo.getDealPrinterData()));
        }
        list.addAll(getBottomPrintInfo());
        return list;
    }
}
