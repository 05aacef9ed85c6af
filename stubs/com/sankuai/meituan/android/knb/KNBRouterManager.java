// Stand-in for the KNB web container's KNBRouterManager: the open web activities and their URLs.
package com.sankuai.meituan.android.knb;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class KNBRouterManager {
    private static final KNBRouterManager INSTANCE = new KNBRouterManager();

    private final List<Entry> stack = new ArrayList<>();

    private KNBRouterManager() {
    }

    public static KNBRouterManager getInstance() {
        return INSTANCE;
    }

    public synchronized void pushActivity(String url, Activity activity) {
        stack.add(new Entry(url, activity));
    }

    public synchronized void popActivity(Activity activity) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity == activity) {
                stack.remove(i);
                return;
            }
        }
    }

    private static final class Entry {
        final String url;
        final Activity activity;

        Entry(String url, Activity activity) {
            this.url = url;
            this.activity = activity;
        }
    }
}
