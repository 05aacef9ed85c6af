// Stand-in for the Meituan printer service's PrintCallback (AIDL): the result of one print command.
package com.meituan.printerservice2;

import android.os.IInterface;

public interface PrintCallback extends IInterface {
    void onSuccess();

    void onFailure(int errorCode, String errorString);
}
