package com.meituan.android.mtnb.system;

import com.meituan.android.interfaces.JsNativeCommand;
import com.meituan.android.mtnb.JsAbstractModule;

/** The "system" module of the basic business: answers whether an app is installed. */
public class BasicSystemModule extends JsAbstractModule {
    public BasicSystemModule() throws Exception {
        super();
    }

    @Override
    protected void onInit() throws Exception {
        // looked up by name: the command class is built in a later pass than this module
        addCommand("appInstalled", Class.forName("com.meituan.android.mtnb.system.AppInstalledCommand").asSubclass(JsNativeCommand.class));
    }

    @Override
    protected String getBusinessName() {
        return "basic";
    }

    @Override
    protected String getCurrentName() {
        return "system";
    }

    @Override
    protected String getVersion() {
        return "1.0";
    }
}
