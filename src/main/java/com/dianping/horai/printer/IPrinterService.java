package com.dianping.horai.printer;

import android.app.Activity;

import com.dianping.horai.base.model.PromotionPrinterData;
import com.dianping.horai.model.PrintInfo;
import com.dianping.horai.model.TodayData;

/**
 * The phone's ticket printer as CommonPrinter drives it: connect, print tickets, promotion slips
 * and the day's figures, release.
 */
public interface IPrinterService {

    void initPrinterService();

    void printOrder(Activity activity, PrintInfo orders, IHoraiPrintCallback callback);

    void printPromotion(Activity activity, PromotionPrinterData orders, IHoraiPrintCallback callback);

    void connectPrinter();

    void disconnectPrinter();

    void releasePrinterService();

    boolean isConnectPrinter();

    void printTodayData(Activity activity, TodayData todayData, IHoraiPrintCallback callback);
}
