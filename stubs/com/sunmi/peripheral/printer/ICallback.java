// Stand-in for the Sunmi printer SDK's com.sunmi.peripheral.printer.ICallback (result callback of each printer command).
package com.sunmi.peripheral.printer;

import android.os.RemoteException;

public interface ICallback {
    void onRunResult(boolean isSuccess) throws RemoteException;

    void onReturnString(String result) throws RemoteException;

    void onRaiseException(int code, String msg) throws RemoteException;

    void onPrintResult(int code, String msg) throws RemoteException;
}
