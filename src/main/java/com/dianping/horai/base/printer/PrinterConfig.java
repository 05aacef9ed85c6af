/*
 * Defines integer codes for two printer types and two paper types, 58 and 80.
 */
package com.dianping.horai.base.printer;

/*
    打印设置
 */
public class PrinterConfig {
    public static int PRINTER_TYPE_JIABO = 1;
    public static int PRINTER_TYPE_SIUPU = 2;

    public static int PAPER_TYPE_58 = 0;
    public static int PAPER_TYPE_80 = 1;
}
