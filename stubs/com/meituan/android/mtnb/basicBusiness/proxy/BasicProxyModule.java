// Stand-in for the MTNB built-in "proxy" module: registered by name, offers no commands.
package com.meituan.android.mtnb.basicBusiness.proxy;

import com.meituan.android.interfaces.JsMessage;
import com.meituan.android.interfaces.JsNativeCommand;
import com.meituan.android.interfaces.JsNativeModule;

public class BasicProxyModule implements JsNativeModule {
    private final ModuleInfo info = new ModuleInfo();

    public BasicProxyModule() {
        info.setBusinessName("basic");
        info.setVersion("1.0");
        info.setName("proxy");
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
