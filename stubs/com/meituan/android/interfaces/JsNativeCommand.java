// Stand-in for the MTNB JS bridge command.
package com.meituan.android.interfaces;

public interface JsNativeCommand {
    void addListener(Listener listener);

    interface Listener {
        void onCommandResult(JsNativeCommandResult result, JsMessage msg);
    }
}
