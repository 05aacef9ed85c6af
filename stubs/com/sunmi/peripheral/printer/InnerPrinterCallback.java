// Stand-in for the Sunmi printer SDK's com.sunmi.peripheral.printer.InnerPrinterCallback (told when the built-in
// printer service is bound or lost).
package com.sunmi.peripheral.printer;

public abstract class InnerPrinterCallback {
    protected abstract void onConnected(SunmiPrinterService service);

    protected abstract void onDisconnected();

    void connected(SunmiPrinterService service) {
        onConnected(service);
    }
}
