package com.dianping.znct.holy.printer.core;

import com.dianping.znct.holy.printer.common.CommonPrinter;
import com.dianping.znct.holy.printer.epos.EposPrinter;
import com.dianping.znct.holy.printer.meituan.MeiTuanPrinter;
import com.dianping.znct.holy.printer.sunmipos.SunmiPosPrinter;
import com.dianping.znct.holy.printer.tag.TagPrinter;
import com.dianping.znct.holy.printer.usb.CommonUsbPrinter;
import com.dianping.znct.holy.printer.wangpos.WangPosPrinter;

import java.util.HashMap;
import java.util.Map;

/**
 * One printer backend per printer type, made on first use and kept: "1" Bluetooth receipt printer,
 * "2" Bluetooth label printer, "3" Sunmi, "4" WangPOS, "5" Epos, "6" Meituan POS, "7" USB printer.
 * Unknown types fall back to the Bluetooth receipt printer.
 */
public class PrinterFactory {
    private static final Map<String, DPPosPrinterService> PRINTERS = new HashMap<>();

    public static synchronized DPPosPrinterService getPrinter(String printerType) {
        String type = printerType == null ? "1" : printerType;
        DPPosPrinterService printer = PRINTERS.get(type);
        if (printer == null) {
            printer = create(type);
            PRINTERS.put(type, printer);
        }
        return printer;
    }

    private static DPPosPrinterService create(String printerType) {
        switch (printerType) {
            case "2":
                return new TagPrinter();
            case "3":
                return new SunmiPosPrinter();
            case "4":
                return new WangPosPrinter();
            case "5":
                return new EposPrinter();
            case "6":
                return new MeiTuanPrinter();
            case "7":
                return new CommonUsbPrinter();
            case "1":
            default:
                return new CommonPrinter();
        }
    }
}
