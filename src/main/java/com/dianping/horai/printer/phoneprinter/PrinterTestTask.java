/*
 * Builds a fixed sample queue ticket for checking that a printer works: a large title, a sample
 * pick-up time, a table type and number, the count ahead, a QR code and a footer, then a feed and
 * a cut. Nothing in the layout depends on input, and the callback given at construction is handed
 * back unchanged by createCallBack.
 */
package com.dianping.horai.printer.phoneprinter;

import com.dianping.horai.printer.IHoraiPrintCallback;

public class PrinterTestTask implements DPPosPrinterTask {

    private IHoraiPrintCallback printCallback;

    public PrinterTestTask(IHoraiPrintCallback printCallback) {
        this.printCallback = printCallback;
    }

    @Override
    public DPPosPrinterService createPrinterTask(DPPosPrinterService printer) {
        // Each printText is followed by feedPaper; the counts (2 after the headline items, 1
        // between sections, 4 before the cut) set the vertical spacing.
        printer.printText("测试小票", PrintTextSize.LARGE, PrintAlignment.MIDDLE);
        printer.feedPaper(2);
        printer.printText("取号时间：2018-01-01 01:01:01", PrintTextSize.NORMAL, PrintAlignment.MIDDLE);
        printer.feedPaper(2);
        printer.printText("小桌  A01", PrintTextSize.LARGE, PrintAlignment.MIDDLE);
        printer.feedPaper(2);
        printer.printText("前面还有1桌", PrintTextSize.NORMAL, PrintAlignment.MIDDLE);
        printer.feedPaper(1);
        printer.printSeperateLine();
        printer.feedPaper(1);
        printer.printText("微信扫码，查看排队进度", PrintTextSize.NORMAL, PrintAlignment.MIDDLE);
        printer.feedPaper(1);
        printer.printQRCode("美团排队——免费开通，快速使用，双平台引流。");
        printer.printSeperateLine();
        printer.feedPaper(1);
        printer.printText("排队系统由美团排队提供", PrintTextSize.NORMAL, PrintAlignment.MIDDLE);
        printer.feedPaper(4);
        printer.cutPaper();
        return printer;
    }

    @Override
    public IHoraiPrintCallback createCallBack() {
        return printCallback;
    }
}
