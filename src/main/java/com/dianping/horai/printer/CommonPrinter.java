package com.dianping.horai.printer;

import android.app.Activity;
import android.content.Context;

import com.dianping.horai.model.PrintInfo;
import com.dianping.horai.base.model.PromotionPrinterData;
import com.dianping.horai.model.TodayData;
import com.dianping.horai.printer.phoneprinter.BluetoothUtils;
import com.dianping.horai.printer.phoneprinter.PhonePrinterService;

/**
 * Static facade over a single PhonePrinterService instance.
 */
public class CommonPrinter {

    /**
     * Null until initPrinterService runs. Every delegating call throws NullPointerException before
     * then.
     */
    private static IPrinterService printerService = null;

    public static IPrinterService getPrinterService(){
        return printerService;
    }

    /**
     * Each call builds a new instance. The previous one is dropped without releasePrinterService.
     */
    public static void initPrinterService(){
        printerService = new PhonePrinterService();
        printerService.initPrinterService();
    }

    public static void connectPrinter(){
        printerService.connectPrinter();
    }

    public static void printOrder(Activity activity, PrintInfo printInfo , IHoraiPrintCallback printCallback){
        printerService.printOrder(activity, printInfo,printCallback);
    }

    public static void printPromotion(Activity activity, PromotionPrinterData data , IHoraiPrintCallback printCallback){
        printerService.printPromotion(activity, data, printCallback);
    }

    public static void disconnectPrinter() {
        printerService.disconnectPrinter();
    }

    public static void releasePrinterService(){
        printerService.releasePrinterService();
    }

    public static boolean isConnectPrinter(){
        return printerService.isConnectPrinter();
    }

    /**
     * Always true, independent of the service.
     */
    public static boolean isSupportConnectPrinter(){
        return true;
    }

    /**
     * Reads the Bluetooth address directly, so it works before initPrinterService.
     */
    public static String getDeviceAddress(Context context){
        String address = BluetoothUtils.getConnectBluetoothDeviceAddress(context);
        return address;
    }

    public static void printTodayData(Activity activity, TodayData data, IHoraiPrintCallback printCallback){
        printerService.printTodayData(activity, data, printCallback);
    }

}
