package com.dianping.sdk.pike.packet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** What a packet carries: its command, its fields as JSON (the @Expose ones) and an optional binary payload. */
public abstract class BaseBean {
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public abstract int command();

    public String data() {
        return GSON.toJson(this);
    }

    public byte[] payload() {
        return null;
    }
}
