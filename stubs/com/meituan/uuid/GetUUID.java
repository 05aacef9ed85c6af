// Stand-in for the Meituan UUID SDK: a random device id made once and kept in SharedPreferences; nothing is sent.
package com.meituan.uuid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GetUUID {
    private static final GetUUID INSTANCE = new GetUUID();
    private static final String SP = "uuid_standin";
    private final List<UUIDListener> listeners = new CopyOnWriteArrayList<>();

    public static GetUUID getInstance() {
        return INSTANCE;
    }

    public void registerUUIDListener(UUIDListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public String loadUUIDFromLocalCacheInstant(Context context) {
        if (context == null) return "";
        return context.getSharedPreferences(SP, Context.MODE_PRIVATE).getString("uuid", "");
    }

    public synchronized String getUUID(Context context) {
        if (context == null) return "";
        SharedPreferences sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            sp.edit().putString("uuid", uuid).apply();
            for (UUIDListener l : listeners) l.notify(context, uuid);
        }
        return uuid;
    }

    public String getSyncUUID(Context context, Object extra) {
        return getUUID(context);
    }
}
