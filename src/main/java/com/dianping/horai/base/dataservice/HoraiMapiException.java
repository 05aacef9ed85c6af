/*
 * A checked exception, so callers must catch or declare it, optionally with a message.
 */
package com.dianping.horai.base.dataservice;

public class HoraiMapiException extends Exception {
    public HoraiMapiException() {
    }

    public HoraiMapiException(String msg) {
        super(msg);
    }
}
