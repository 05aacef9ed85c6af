// Stand-in for the Meituan hardware service SDK's IPrintCallback: the result of one print command.
package com.sankuai.hardware.mthwsrvmgrsdk;

import android.os.IInterface;

public interface IPrintCallback extends IInterface {
    void onSuccess();

    void onFailure(int code, String message);
}
