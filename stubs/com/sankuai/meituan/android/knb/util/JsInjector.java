// Stand-in for the KNB web container's JsInjector: debug switches for injected page scripts, kept in memory.
package com.sankuai.meituan.android.knb.util;

import com.sankuai.meituan.android.knb.KNBConfigEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class JsInjector {
    private static final JsInjector INSTANCE = new JsInjector();

    private volatile boolean vConsoleable;
    private volatile boolean jsInjectable;
    private final Set<String> injectIds = Collections.synchronizedSet(new HashSet<String>());
    private final List<KNBConfigEntity.DebugJsInject> debugList = new ArrayList<>();

    private JsInjector() {
    }

    public static JsInjector getInstance() {
        return INSTANCE;
    }

    public boolean enableVConsole() {
        return vConsoleable;
    }

    public void setVConsoleable(boolean enable) {
        vConsoleable = enable;
    }

    public boolean enableJsInject() {
        return jsInjectable;
    }

    public void setJsInjectable(boolean enable) {
        jsInjectable = enable;
    }

    /** The debug scripts offered by the container's config; there is no config, so none. */
    public List<KNBConfigEntity.DebugJsInject> getDebugList() {
        return debugList;
    }

    public boolean enableInject(String labelId) {
        return injectIds.contains(labelId);
    }

    public void addInjectId(String labelId) {
        injectIds.add(labelId);
    }

    public void removeInjectId(String labelId) {
        injectIds.remove(labelId);
    }
}
