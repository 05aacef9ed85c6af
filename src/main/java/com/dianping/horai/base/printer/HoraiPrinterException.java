package com.dianping.horai.base.printer;

/**
 * A failed print: the printer's error code (for example 1000 when no printer is connected) and its
 * hint as the message.
 */
public class HoraiPrinterException extends Exception {

    private final int code;

    public HoraiPrinterException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
