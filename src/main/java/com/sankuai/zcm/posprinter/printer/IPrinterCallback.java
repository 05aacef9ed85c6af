/*
 * Callback that receives a result code when a print job finishes.
 */
package com.sankuai.zcm.posprinter.printer;

import android.os.RemoteException;

public interface IPrinterCallback {
    void onFinish(int resultCode) throws RemoteException;
}
