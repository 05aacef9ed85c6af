/*
 * Text sizes; PhonePrinter fits 32 NORMAL or 16 LARGE characters per line.
 */
package com.dianping.horai.printer.phoneprinter;

public enum PrintTextSize {
    NORMAL, LARGE
}
