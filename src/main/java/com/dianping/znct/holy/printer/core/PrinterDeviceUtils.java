/*
 * Two static registries of connected printers, guarded by the class lock. Entries are deduplicated
 * with PrinterDevice.isSameDevice. getConnectedPrinterDeviceList filters them by PrinterManager's
 * live connection state, so a stale entry is hidden from that list rather than removed.
 */
package com.dianping.znct.holy.printer.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The printers connected now: the Bluetooth printer the printer service reported, and the built-in
 * printers that were connected by hand.
 */
public class PrinterDeviceUtils {
    private static final List<PrinterDevice> BLUETOOTH_PRINTERS = new ArrayList<>();
    private static final List<PrinterDevice> POS_PRINTERS = new ArrayList<>();

    public static synchronized void addBluetoothPrinter(PrinterDevice device) {
        if (device == null || device.getBluetoothDeivce() == null) {
            return;
        }
        // Removing first makes a re-add replace the old entry instead of duplicating it.
        removeBluetoothPrinter(device);
        BLUETOOTH_PRINTERS.add(device);
    }

    public static synchronized void removeBluetoothPrinter(PrinterDevice device) {
        if (device == null) {
            return;
        }
        // The loop runs backwards so that removing an index does not skip the element after it.
        for (int i = BLUETOOTH_PRINTERS.size() - 1; i >= 0; i--) {
            if (BLUETOOTH_PRINTERS.get(i).isSameDevice(device)) {
                BLUETOOTH_PRINTERS.remove(i);
            }
        }
    }

    static synchronized void addPosPrinter(PrinterDevice device) {
        removePosPrinter(device);
        POS_PRINTERS.add(device);
    }

    static synchronized void removePosPrinter(PrinterDevice device) {
        // The same backwards removal as for Bluetooth entries, matching by type.
        for (int i = POS_PRINTERS.size() - 1; i >= 0; i--) {
            if (POS_PRINTERS.get(i).isSameDevice(device)) {
                POS_PRINTERS.remove(i);
            }
        }
    }

    public static synchronized List<PrinterDevice> getConnectedPrinterDeviceList() {
        List<PrinterDevice> list = new ArrayList<>();
        for (PrinterDevice device : POS_PRINTERS) {
            if (PrinterManager.hasConnectedPrinter(device.getPrinterType())) {
                list.add(device);
            }
        }
        // Bluetooth entries are all listed or none, depending only on whether the service has a
        // live link.
        if (PrinterManager.hasConnectedBluetoothDevice()) {
            list.addAll(BLUETOOTH_PRINTERS);
        }
        return list;
    }

    /**
     * By Bluetooth address, or by printer type for a built-in printer.
     */
    public static synchronized PrinterDevice getConnectedPrinterDevice(String deviceId) {
        if (deviceId == null) {
            return null;
        }
        // Bluetooth addresses are checked first and compared ignoring case; built-in printers are
        // then matched by exact type.
        for (PrinterDevice device : BLUETOOTH_PRINTERS) {
            if (deviceId.equalsIgnoreCase(device.getAddress())) {
                return device;
            }
        }
        for (PrinterDevice device : POS_PRINTERS) {
            if (deviceId.equals(device.getPrinterType())) {
                return device;
            }
        }
        return null;
    }
}
