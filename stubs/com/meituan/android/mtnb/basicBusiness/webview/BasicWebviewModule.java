// Stand-in for the MTNB built-in "webview" module: registered by name, offers no commands.
package com.meituan.android.mtnb.basicBusiness.webview;

import com.meituan.android.interfaces.JsMessage;
import com.meituan.android.interfaces.JsNativeCommand;
import com.meituan.android.interfaces.JsNativeModule;

public class BasicWebviewModule implements JsNativeModule {
    private final ModuleInfo info = new ModuleInfo();

    public BasicWebviewModule() {
        info.setBusinessName("basic");
        info.setVersion("1.0");
        info.setName("webview");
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
