/*
 * Logging facade that writes every message through PrinterLog.d under the tag NovaCodeLog and also
 * forwards it to one optional static listener.
 */
package com.dianping.edmobile.bluetoothserver;

import com.dianping.edmobile.bluetoothserver.utils.PrinterLog;

public class BluetoothServerLog {

    /**
     * Single shared listener; setting a new one replaces the old one, and setting null stops
     * forwarding.
     */
    public static BluetoothLogListener codeLogListener;

    public static void i(String tag, String msg) {
        PrinterLog.d("NovaCodeLog", "NovaCodeLog : " + tag + " " + msg);
        if (codeLogListener != null) {
            codeLogListener.i(BluetoothServerLog.class, tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        // Error messages still go out at debug level, marked only by the "e :" prefix; the
        // listener's e() receives them separately.
        PrinterLog.d("NovaCodeLog", "NovaCodeLog e : " + tag + " " + msg);
        if (codeLogListener != null) {
            codeLogListener.e(BluetoothServerLog.class, tag, msg);
        }
    }

    public static void setCodeLogListener(BluetoothLogListener codeLogListener) {
        BluetoothServerLog.codeLogListener = codeLogListener;
    }

    public interface BluetoothLogListener {
        void i(Class clazz, String tag, String msg);
        void e(Class clazz, String tag, String msg);
    }
}
