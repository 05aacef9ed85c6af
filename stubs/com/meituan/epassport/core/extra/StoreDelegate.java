// Stand-in for the older EPassport SDK's store of the logged-in account: keeps it as JSON in the app's shared preferences.
package com.meituan.epassport.core.extra;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.meituan.epassport.modules.login.model.User;

public class StoreDelegate {
    // The same preferences (and key) that the SDK's BizPersistUtil saves the logged-in account to.
    private static final String PREFS = "epassport_biz_persist";
    private static final String KEY_USER = "user";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveUserInfo(Context context, User user) {
        if (context == null) {
            return;
        }
        if (user == null) {
            prefs(context).edit().remove(KEY_USER).apply();
        } else {
            prefs(context).edit().putString(KEY_USER, new Gson().toJson(user)).apply();
        }
    }

    /** The saved account, or null when nobody is logged in. */
    public static User getUserInfo(Context context) {
        if (context == null) {
            return null;
        }
        String json = prefs(context).getString(KEY_USER, null);
        return json == null ? null : new Gson().fromJson(json, User.class);
    }
}
