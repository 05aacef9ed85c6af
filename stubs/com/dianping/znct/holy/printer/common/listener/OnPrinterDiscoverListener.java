// Stand-in for the Dianping printer SDK (com.dianping.znct.holy.printer.common.listener): told about printers found by a Bluetooth scan.
package com.dianping.znct.holy.printer.common.listener;

public interface OnPrinterDiscoverListener {
}
