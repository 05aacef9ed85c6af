// Stand-in for the MTNB built-in "storage" module: registered by name, offers no commands.
package com.meituan.android.mtnb.storage;

import com.meituan.android.interfaces.JsMessage;
import com.meituan.android.interfaces.JsNativeCommand;
import com.meituan.android.interfaces.JsNativeModule;

public class BasicStorageModule implements JsNativeModule {
    private final ModuleInfo info = new ModuleInfo();

    public BasicStorageModule() {
        info.setBusinessName("basic");
        info.setVersion("1.0");
        info.setName("storage");
    }

    @Override
    public ModuleInfo getInfo() {
        return info;
    }

    @Override
    public boolean isSupport(JsMessage msg) {
        return false;
    }

    @Override
    public JsNativeCommand getCommand(JsMessage msg) {
        return null;
    }
}
