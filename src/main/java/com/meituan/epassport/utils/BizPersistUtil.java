/*
 * Keeps everything in one private `SharedPreferences` file, with Gson turning objects to and from
 * JSON strings. `saveAccountInfo` writes the user whole and copies its `partKey` aside as the last
 * tenant. The name and weak-password setters patch one property of the stored JSON and do nothing
 * when no user is stored. History is a JSON list of account names, and each remembered password
 * sits under its own key built from the account name. Writes use `apply`, so the disk write
 * finishes after the call returns.
 */
package com.meituan.epassport.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.AccountSavingInfo;
import com.meituan.epassport.modules.login.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * What the merchant login keeps on the device: the logged-in user (token and account, as JSON),
 * the accounts logged in before (newest first) and, for those who asked to remember it, their
 * password. Tenant ids are the "partKey" of the last saved user.
 */
public class BizPersistUtil {
    private static final String PREFS = "epassport_biz_persist";
    private static final String KEY_USER = "user";
    private static final String KEY_HISTORY = "history_accounts";
    private static final String KEY_SAVED_PREFIX = "saved_account_";
    private static final String KEY_LAST_TENANT = "last_tenant_id";
    /**
     * With ten kept, saving an eleventh distinct account drops the oldest one at the end of the
     * list.
     */
    private static final int MAX_HISTORY = 10;
    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveAccountInfo(Context context, User user) {
        if (context == null || user == null) {
            return;
        }
        JsonObject json = GSON.toJsonTree(user).getAsJsonObject();
        SharedPreferences.Editor editor = prefs(context).edit().putString(KEY_USER, json.toString());
        // Only a present, non-null `partKey` replaces the last tenant, so saving a user without
        // one keeps the earlier tenant id.
        if (json.has("partKey") && !json.get("partKey").isJsonNull()) {
            editor.putString(KEY_LAST_TENANT, json.get("partKey").getAsString());
        }
        editor.apply();
    }

    /** The saved user; an empty one when nobody is logged in. */
    public static User getUser(Context context) {
        String json = prefs(context).getString(KEY_USER, null);
        return GSON.fromJson(TextUtils.isEmpty(json) ? "{}" : json, User.class);
    }

    /**
     * Only the user entry goes; the last tenant id, history and remembered passwords stay.
     */
    public static void clearUser(Context context) {
        prefs(context).edit().remove(KEY_USER).apply();
    }

    public static void changeAccountName(Context context, String newAccount) {
        updateUser(context, "login", newAccount);
    }

    public static void changeIsWeakPassword(Context context, int isWeakPassword) {
        String json = prefs(context).getString(KEY_USER, null);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // The stored JSON is edited as a tree, so properties that `User` does not declare survive
        // the rewrite.
        JsonObject object = new JsonParser().parse(json).getAsJsonObject();
        object.addProperty("isWeakPassword", isWeakPassword);
        prefs(context).edit().putString(KEY_USER, object.toString()).apply();
    }

    private static void updateUser(Context context, String property, String value) {
        String json = prefs(context).getString(KEY_USER, null);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        JsonObject object = new JsonParser().parse(json).getAsJsonObject();
        // `addProperty` with a String stores a JSON string, and a null value stores JSON null.
        object.addProperty(property, value);
        prefs(context).edit().putString(KEY_USER, object.toString()).apply();
    }

    public static String getLastTenantId(Context context) {
        // Gives "" rather than null when no tenant has been saved.
        return prefs(context).getString(KEY_LAST_TENANT, "");
    }

    public static String getBoundTenantId(Context context) {
        return getLastTenantId(context);
    }

    public static List<String> getHistoryList(Context context) {
        String json = prefs(context).getString(KEY_HISTORY, null);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        List<String> list = GSON.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        // Gson yields null when the stored text is the JSON literal null, so this keeps the result
        // non-null.
        return list == null ? new ArrayList<String>() : list;
    }

    public static void saveAccountToHistory(Context context, String account) {
        if (context == null || TextUtils.isEmpty(account)) {
            return;
        }
        List<String> list = getHistoryList(context);
        // Removing before inserting at 0 moves an existing account to the front instead of
        // duplicating it, e.g. [b, a, c] with a becomes [a, b, c].
        list.remove(account);
        list.add(0, account);
        while (list.size() > MAX_HISTORY) {
            list.remove(list.size() - 1);
        }
        prefs(context).edit().putString(KEY_HISTORY, GSON.toJson(list)).apply();
    }

    /** Remembers the account with its password (and whether to fill it in next time). */
    public static void saveAccountAndPwdToHistory(Context context, AccountLoginInfo info) {
        if (context == null || info == null || TextUtils.isEmpty(info.getLogin())) {
            return;
        }
        saveAccountToHistory(context, info.getLogin());
        // The whole info is stored under the prefix plus the login, e.g. saved_account_u1; a later
        // save for the same login replaces it.
        prefs(context).edit().putString(KEY_SAVED_PREFIX + info.getLogin(), GSON.toJson(info)).apply();
    }

    /** The remembered account and password, or null when the account was not remembered. */
    public static AccountSavingInfo getPasswordOfUser(Context context, String account) {
        if (context == null || TextUtils.isEmpty(account)) {
            return null;
        }
        String json = prefs(context).getString(KEY_SAVED_PREFIX + account, null);
        // Read back as `AccountSavingInfo` though written from an `AccountLoginInfo`, so only JSON
        // fields whose names the two classes share come through.
        return TextUtils.isEmpty(json) ? null : GSON.fromJson(json, AccountSavingInfo.class);
    }
}
