/*
 * Unchecked exception that carries the given pos_id string as its message.
 */
package com.dianping.znct.holy.printer.core.exception;

public class PrinterNotSupportedException extends RuntimeException {
    public PrinterNotSupportedException(String pos_id) {
        super(pos_id);
    }
}
