/*
 * Holds the numeric codes for printer brands and paper widths; PrintBitmapThreadPool compares
 * PAPER_TYPE_80 with the configured paper type to pick the printable width.
 */
package com.dianping.horai.printer;

public class PrinterConfig {
    public static int PRINTER_TYPE_JIABO = 1;
    public static int PRINTER_TYPE_SIUPU = 2;

    public static int PAPER_TYPE_58 = 0;
    public static int PAPER_TYPE_80 = 1;
}
