/*
 * Horizontal alignments whose ordinals PhonePrinter passes to the print helpers.
 */
package com.dianping.horai.printer.phoneprinter;

public enum PrintAlignment {
    LEFT, MIDDLE, RIGHT
}
