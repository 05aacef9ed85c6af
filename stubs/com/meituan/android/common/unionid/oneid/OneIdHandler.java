// Stand-in for the OneId (device union id) SDK: a random id made once and kept in SharedPreferences; nothing is sent.
package com.meituan.android.common.unionid.oneid;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.common.unionid.oneid.cache.IOneIdCallback;

import java.util.UUID;

public final class OneIdHandler {
    private static volatile OneIdHandler instance;
    private final Context context;

    private OneIdHandler(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static OneIdHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (OneIdHandler.class) {
                if (instance == null) instance = new OneIdHandler(context);
            }
        }
        return instance;
    }

    public void init() {
    }

    public void getOneId(IOneIdCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("oneid_standin", Context.MODE_PRIVATE);
        String id;
        synchronized (OneIdHandler.class) {
            id = sp.getString("oneid", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("oneid", id).apply();
            }
        }
        if (callback != null) callback.call(id);
    }
}
