// Stand-in for the MTNB JS bridge module registry.
package com.meituan.android.interfaces;

import java.util.List;

public interface JsNativeModuleManager {
    List<JsNativeModule.ModuleInfo> getModuleInfo();

    JsNativeCommand getCommand(JsMessage msg);

    void addModule(JsNativeModule module);
}
