/*
 * Declares the contract a printer backend implements: init and release of the service, connecting
 * through a device and connect callback, capability and connection queries, four print jobs that
 * each report through IHoraiPrintCallback, and access to the Bluetooth device.
 */
package com.dianping.horai.base.printer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dianping.horai.base.mapimodel.OQWStatisticalDataResponse;
import com.dianping.horai.base.model.PrintInfo;
import com.dianping.horai.base.model.PrinterMealInfo;
import com.dianping.horai.base.model.PrinterTableSelectionInfo;
import com.dianping.znct.holy.printer.core.PrinterDevice;

public interface IPrinterService {
    void initPrinterService();
    void releasePrinterService();
    void connectPrinter(PrinterDevice device, IHoraiPrintConnectCallback callback);
    void disconnectPrinter();
    boolean isPos();
    boolean isConnectPrinter();
    boolean isSupportConnectPrinter();

    /**
     * Each print job takes a different context type: an activity, a fragment, a plain Context, or
     * none for the daily data.
     */
    void printOrder(FragmentActivity context, PrintInfo printInfo, IHoraiPrintCallback callback);
    void printTodayData(OQWStatisticalDataResponse response, String startTimeShow, String endTimeShow, IHoraiPrintCallback callback);
    void printPromotion(Fragment context, PrinterMealInfo meal, IHoraiPrintCallback callback);
    void printTableSelection(Context context, PrinterTableSelectionInfo info, IHoraiPrintCallback callback);

    BluetoothDevice getBlueToothDevice();
}
