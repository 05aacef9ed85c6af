package com.meituan.epassport.base.network;

import com.google.gson.Gson;

/**
 * The one Gson that reads and writes the account server's JSON.
 */
public enum GsonProvider {
    INSTANCE;

    private final Gson gson = new Gson();

    public Gson getGson() {
        return gson;
    }
}
