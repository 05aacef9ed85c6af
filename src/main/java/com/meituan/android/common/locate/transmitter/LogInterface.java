/*
 * Callback that receives transmitter diagnostic messages, one string per call.
 */
package com.meituan.android.common.locate.transmitter;

public interface LogInterface {
    void log(String msg);
}
