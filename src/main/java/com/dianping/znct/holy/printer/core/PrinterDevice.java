/*
 * Wraps a user-selectable printer, either a built-in backend identified by type alone or a
 * Bluetooth device with an address. Status is worked out on each call rather than stored. For
 * Bluetooth devices it comes from PrinterDeviceUtils, PrinterManager and the shared PrintData
 * state; for built-in ones, from their backend through PrinterManager. connect and disconnect hand
 * Bluetooth devices to the PrinterHelper service and handle built-in ones directly. Built-in
 * devices are recorded in PrinterDeviceUtils so they appear in the connected-device list.
 */
package com.dianping.znct.holy.printer.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.dianping.znct.holy.printer.common.PrinterHelper;
import com.dianping.znct.holy.printer.common.listener.PrintCallback;
import com.dianping.znct.holy.printer.common.utils.BluetoothUtils;
import com.dianping.znct.holy.printer.common.utils.PrintData;
import com.dianping.znct.holy.printer.core.utils.PrinterConstants;

/**
 * A printer the user can pick: a built-in POS printer (by type) or a Bluetooth printer (type "1" or
 * "2" with its device). Status: 0 not connected, 1 connecting, 2 connected.
 */
public class PrinterDevice {
    /**
     * The values getStatus returns.
     */
    public static final int STATUS_DISCONNECTED = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_CONNECTED = 2;

    private String printerType;
    private String name;
    private BluetoothDevice bluetoothDevice;

    public PrinterDevice(String printerType, String name) {
        this.printerType = printerType;
        this.name = name;
    }

    public PrinterDevice(String printerType, BluetoothDevice bluetoothDevice) {
        this.printerType = printerType;
        this.bluetoothDevice = bluetoothDevice;
        // With a null device the name stays null and isBluetoothPrinter reports false, so the
        // instance behaves as a built-in printer of the given type.
        if (bluetoothDevice != null) {
            this.name = bluetoothDevice.getName();
        }
    }

    public String getPrinterType() {
        return printerType;
    }

    public String getName() {
        return name;
    }

    public BluetoothDevice getBluetoothDeivce() {
        return bluetoothDevice;
    }

    /**
     * An empty string for built-in printers, so address comparisons never meet null.
     */
    public String getAddress() {
        return bluetoothDevice == null ? "" : bluetoothDevice.getAddress();
    }

    public boolean isBluetoothPrinter() {
        return bluetoothDevice != null;
    }

    public int getStatus() {
        if (isBluetoothPrinter()) {
            // Connected needs both this address recorded in PrinterDeviceUtils and a live
            // Bluetooth link reported by the service.
            if (PrinterDeviceUtils.getConnectedPrinterDevice(getAddress()) != null
                    && PrinterManager.hasConnectedBluetoothDevice()) {
                return STATUS_CONNECTED;
            }
            // Connecting only when the shared state is connecting and its MAC address matches this
            // device, ignoring case.
            if (PrintData.getIntance().mState == PrinterConstants.BLUETOOTH_STATE_CONNECTING
                    && getAddress().equalsIgnoreCase(PrintData.getIntance().mMacAddress)) {
                return STATUS_CONNECTING;
            }
            return STATUS_DISCONNECTED;
        }
        return PrinterManager.hasConnectedPrinter(printerType) ? STATUS_CONNECTED : STATUS_DISCONNECTED;
    }

    /**
     * Bluetooth printers connect through the printer service (the device chosen is kept as the
     * Bluetooth printer, as BluetoothUtils asks); a built-in printer is connected when its backend can
     * print, and becomes the current printer type.
     */
    public void connect(Context context, PrintCallback callback) {
        if (isBluetoothPrinter()) {
            // The device and its type are saved, and the helper is initialised with the shared
            // config, before connect is asked for this address.
            BluetoothUtils.setBluetoothDevice(context.getApplicationContext(), bluetoothDevice);
            PrinterManager.setBluetoothPrinterType(printerType);
            PrinterHelper.getInstance().init(context.getApplicationContext(), PrintData.getIntance().mConfig);
            PrinterHelper.getInstance().connect(getAddress(), callback);
            return;
        }
        DPPosPrinterService printer = PrinterManager.getPrinter(printerType);
        // The backend is initialised before canPrint is asked. connectPrinter gets an empty
        // address here, because a built-in printer has no device.
        printer.initPrint(context.getApplicationContext(), null);
        if (printer.canPrint() && printer.connectPrinter(getAddress())) {
            // On success the printer becomes the current type and is recorded, so getStatus and
            // the connected list report it.
            printer.saveConnectStatus(true);
            PrinterManager.setPrinterType(printerType);
            PrinterDeviceUtils.addPosPrinter(this);
            if (callback != null) {
                callback.onSuccess(printerType, "");
            }
        } else {
            printer.saveConnectStatus(false);
            if (callback != null) {
                // The same "2000" code covers both a backend that cannot print and a failed
                // connect.
                callback.onFailed(printerType, "2000", "printer can not print");
            }
        }
    }

    public void disconnect(Context context, PrintCallback callback) {
        if (isBluetoothPrinter()) {
            PrinterHelper.getInstance().init(context.getApplicationContext(), PrintData.getIntance().mConfig);
            PrinterHelper.getInstance().disconnect(callback);
            return;
        }
        // A built-in disconnect only clears the saved status and the record, and always reports
        // success.
        PrinterManager.getPrinter(printerType).saveConnectStatus(false);
        PrinterDeviceUtils.removePosPrinter(this);
        if (callback != null) {
            callback.onSuccess(printerType, "");
        }
    }

    public boolean isSameDevice(PrinterDevice other) {
        // Devices of different types never match.
        if (other == null || !TextUtils.equals(printerType, other.printerType)) {
            return false;
        }
        if (isBluetoothPrinter() || other.isBluetoothPrinter()) {
            // A built-in printer's address is empty, so it never matches a Bluetooth device with
            // an address. Two built-in printers of the same type always match.
            return getAddress().equalsIgnoreCase(other.getAddress());
        }
        return true;
    }
}
