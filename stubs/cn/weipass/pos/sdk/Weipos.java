// Stand-in for the WangPOS (weipass) SDK's cn.weipass.pos.sdk.Weipos (the device service entry).
package cn.weipass.pos.sdk;

import android.content.Context;

public interface Weipos {
    interface OnInitListener {
        void onInitOk();

        void onError(String message);

        void onDestroy();
    }

    void init(Context context, OnInitListener listener);

    LatticePrinter openLatticePrinter();
}
