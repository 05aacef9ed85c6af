/*
 * Checked exception with an optional message that adds no fields or behaviour to Exception.
 */
package com.dianping.horai.dataservice;

public class HoraiMapiException extends Exception {

    public HoraiMapiException(){
    }

    public HoraiMapiException(String message) {
        super(message);
    }
}
