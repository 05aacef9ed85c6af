// Stand-in for the Titans web-container library (com.dianping.titans.offline.util): a shared Gson.
package com.dianping.titans.offline.util;

import com.google.gson.Gson;

public class GsonProvider {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
