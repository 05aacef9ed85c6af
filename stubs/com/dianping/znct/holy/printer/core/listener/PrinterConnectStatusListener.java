// Stand-in for the Dianping printer SDK (com.dianping.znct.holy.printer.core.listener): a printer's connection state changes.
package com.dianping.znct.holy.printer.core.listener;

public interface PrinterConnectStatusListener {
    void onPrinterConnecting();

    void onPrinterConnectSuccess();

    void onPrinterConnectFailed();

    void onPrinterDisConnectSuccess();

    void onPrinterDisConnectFailed();
}
