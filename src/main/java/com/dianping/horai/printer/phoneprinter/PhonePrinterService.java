/*
 * Adapts the app's IPrinterService to the Bluetooth phone printer. Initialisation builds the
 * PrintService instance and restores the saved device. Each print request is wrapped in its own
 * task type and handed to DPPosPrinterTaskPool, and release saves the device before disconnecting
 * and releasing the pool's printer.
 */
package com.dianping.horai.printer.phoneprinter;

import android.app.Activity;

import com.dianping.horai.model.PrintInfo;
import com.dianping.horai.base.model.PromotionPrinterData;
import com.dianping.horai.model.TodayData;
import com.dianping.horai.printer.IHoraiPrintCallback;
import com.dianping.horai.printer.IPrinterService;
import com.dianping.horai.printer.phoneprinter.resservice.ResService;
import com.dianping.horai.utils.CommonUtilsKt;

public class PhonePrinterService implements IPrinterService {
    @Override
    public void initPrinterService() {
        // PrintService.getService throws until this creates the instance; later calls keep the
        // first instance.
        PrintService.initService(ResService.ResServiceType.SINGLE_SYNC, 1);
        BluetoothUtils.restoreDevice(CommonUtilsKt.app().getApplicationContext());
    }

    @Override
    public void printOrder(Activity activity, PrintInfo orders, IHoraiPrintCallback callback) {
        DPPosPrinterTaskPool.submitPrintTask(new OrderPrintTask(orders, callback), 1);
    }

    @Override
    public void printPromotion(Activity activity, PromotionPrinterData orders,
                               IHoraiPrintCallback callback) {
        DPPosPrinterTaskPool.submitPrintTask(new PromotionPrintTask(orders, callback), 1);
    }

    @Override
    public void connectPrinter() {
        DPPosPrinterTaskPool.connectPrinter();
    }

    @Override
    public void disconnectPrinter() {
        DPPosPrinterTaskPool.disConnectPrinter();
    }

    @Override
    public void releasePrinterService() {
        // Saved before the disconnect below, so the next initPrinterService can restore it.
        BluetoothUtils.saveDevice(CommonUtilsKt.app().getApplicationContext());
        DPPosPrinterTaskPool.disConnectPrinter();
        DPPosPrinterTaskPool.getPrinterService().releasePrinter();
    }

    @Override
    public boolean isConnectPrinter() {
        // Reports only whether a bonded Bluetooth device exists, not whether a socket is open.
        return BluetoothUtils.ifHasBondBluetoothDevice();
    }

    @Override
    public void printTodayData(Activity activity, TodayData todayData, IHoraiPrintCallback callback) {
        DPPosPrinterTaskPool.submitPrintTask(new ToadyDataPrintTask(todayData, callback), 1);
    }
}
