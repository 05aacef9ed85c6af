package com.dianping.horai.base.utils.meituanTts;

import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.horai.base.initapplication.iTTsInfo;

import java.util.UUID;

/**
 * The app's credentials for the speech engine: the app key is the application's package name, the
 * secret is made once on this device at random and kept in its preferences. No key service issues
 * them: the engine's SDK only pairs the secret with the key it was built with.
 */
public class HoraiTtsInfo implements iTTsInfo {
    private static final String PREFERENCES = "horai_tts_info";
    private static final String SECRET = "secret";

    private final Context context;

    public HoraiTtsInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public String getAppKey() {
        return context.getPackageName();
    }

    @Override
    public synchronized String getSecretKey() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String secret = preferences.getString(SECRET, null);
        if (secret == null) {
            secret = UUID.randomUUID().toString();
            preferences.edit().putString(SECRET, secret).apply();
        }
        return secret;
    }
}
