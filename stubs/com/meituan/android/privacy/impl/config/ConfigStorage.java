// Stand-in for the privacy SDK's remote config store: no config server here, so no business has permission hints.
package com.meituan.android.privacy.impl.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ConfigStorage {
    private static volatile ConfigStorage instance;

    private ConfigStorage() {
    }

    public static ConfigStorage getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigStorage.class) {
                if (instance == null) {
                    instance = new ConfigStorage();
                }
            }
        }
        return instance;
    }

    /** The business's display name and per-permission texts; null when none are configured. */
    public PermissionHints getPermissionHints(String businessId) {
        return null;
    }

    public static class PermissionHints {
        public String displayName;
        public final Map<String, String> permission2Desc = new HashMap<>();

        public String getPermission2Desc(String permissionId) {
            return permission2Desc.get(permissionId);
        }
    }
}
