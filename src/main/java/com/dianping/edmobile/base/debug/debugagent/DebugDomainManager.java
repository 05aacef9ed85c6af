/*
 * Keeps a per-host choice of alternative domain for debugging. The per-host beta, ppe and alpha
 * domains are loaded from a JSON asset, and the chosen host-to-domain mapping is stored in
 * SharedPreferences. The lazily created singleton restores the saved choice before loading the
 * asset, so a saved choice is kept even if the asset is missing. Callers read a choice with
 * getDomain, set one host with setDomain, or switch every host with updateAllDomain, which also
 * saves. setDomain does not save, so call save if a single-host change should outlast the process.
 */
package com.dianping.edmobile.base.debug.debugagent;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dianping.edmobile.base.app.EdMobileAppCompat;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DebugDomainManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DebugDomainManager instance;

    public enum DebugDomainEnv {
        ONLINE, BETA, PPE, ALPHA
    }

    /**
     * Maps each host to its configured alternative domains, filled from the asset.
     */
    private Map<String, DebugDomain> debugDomainMap;
    /**
     * Maps each host to the domain currently in use; a host with no entry has no override.
     */
    private Map<String, String> currentDomainMap;


    private DebugDomainManager() {
        debugDomainMap = new ConcurrentHashMap<>();
        currentDomainMap = new ConcurrentHashMap<>();

        // Restoring before loading the asset keeps the saved choice independent of the asset list.
        restore();

        // 初始化debugDomainMap数据
        try {
            Context ctx = EdMobileAppCompat.instance();
            InputStream is = ctx.getAssets().open("domainconfig.json");

            // Reads the whole asset in one call sized by available(), then decodes the bytes with
            // the platform's default charset.
            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();
            String json = new String(buffer);

            // A missing asset throws IOException, which is printed, leaving the domain list empty.
            JsonArray array = new Gson().fromJson(json, JsonArray.class);
            update(array);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static DebugDomainManager getInstance() {
        if (instance == null) {
            synchronized (DebugDomainManager.class) {
                if (instance == null) {
                    instance = new DebugDomainManager();
                }
            }
        }

        return instance;
    }

    /**
     * Replaces the whole list: it clears first, so a null or empty array leaves no domains.
     * Entries that are null or lack a host are dropped. When two entries share a host, the later
     * one wins because it is put last.
     */
    private void update(JsonArray debugDomainArray) {
        clear();

        if (debugDomainArray == null || debugDomainArray.size() <= 0) {
            return;
        }

        List<DebugDomain> debugDomainList = new Gson().fromJson(debugDomainArray, new TypeToken<List<DebugDomain>>(){}.getType());

        if (debugDomainList != null && debugDomainList.size() > 0) {
            for (DebugDomain debugDomain: debugDomainList) {
                if (debugDomain == null || debugDomain.host == null) {
                    continue;
                }

                debugDomainMap.put(debugDomain.host, debugDomain);
            }
        }
    }

    /**
     * Clears only the configured domains; current choices are kept.
     */
    public void clear() {
        debugDomainMap.clear();
    }

    /**
     * Returns null when the host has no override.
     */
    @Nullable
    public String getDomain(@NonNull String host) {
        return currentDomainMap.get(host);
    }

    /**
     * Rebuilds the choice from scratch: each host with a non-empty domain for the given
     * environment gets that domain, and every other host gets no entry. ONLINE leaves the map
     * empty. For example, a host with beta set and ppe empty is mapped under BETA but has no entry
     * under PPE. The result is saved, replacing earlier single-host choices.
     */
    public void updateAllDomain(DebugDomainEnv env) {
        currentDomainMap.clear();

        switch (env) {
            case BETA:
                for (String host : debugDomainMap.keySet()) {
                    DebugDomain debugDomain = debugDomainMap.get(host);

                    if (TextUtils.isEmpty(debugDomain.beta)) {
                        continue;
                    }

                    currentDomainMap.put(debugDomain.host, debugDomain.beta);
                }
                break;
            case PPE:
                for (String host : debugDomainMap.keySet()) {
                    DebugDomain debugDomain = debugDomainMap.get(host);

                    if (TextUtils.isEmpty(debugDomain.ppe)) {
                        continue;
                    }

                    currentDomainMap.put(debugDomain.host, debugDomain.ppe);
                }
                break;
            case ALPHA:
                for (String host : debugDomainMap.keySet()) {
                    DebugDomain debugDomain = debugDomainMap.get(host);

                    if (TextUtils.isEmpty(debugDomain.alpha)) {
                        continue;
                    }

                    currentDomainMap.put(debugDomain.host, debugDomain.alpha);
                }
                break;
            case ONLINE:
            default:
                break;
        }

        save();
    }

    /**
     * A null domain removes the override. Nothing is written to storage here.
     */
    public void setDomain(@NonNull String host, @Nullable String currentDomain) {
        if (currentDomain != null) {
            currentDomainMap.put(host, currentDomain);
        } else {
            currentDomainMap.remove(host);
        }
    }

    /**
     * Returns a new list, so changing it does not change the map.
     */
    public List<DebugDomain> getDomains() {
        return new ArrayList<>(debugDomainMap.values());
    }

    /**
     * Stores the choice as a JSON object under a fixed key; apply writes asynchronously.
     */
    public void save() {
        Context context = EdMobileAppCompat.instance();

        SharedPreferences sharedPreferences = context.getSharedPreferences("com.dianping.mapidebugagent", Context.MODE_PRIVATE);
        String value = new Gson().toJson(currentDomainMap);

        sharedPreferences.edit().putString("debug_domain_selected", value).apply();
    }

    /**
     * An absent or empty stored value leaves the choice empty; this reads the same file and key
     * that save writes.
     */
    private void restore() {
        Context context = EdMobileAppCompat.instance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.dianping.mapidebugagent", Context.MODE_PRIVATE);
        String debugDomainValue = sharedPreferences.getString("debug_domain_selected", "");

        if (!TextUtils.isEmpty(debugDomainValue)) {
            Map<String, String> tmpCurrentDomainMap = new Gson().fromJson(debugDomainValue, new TypeToken<Map<String, String>>(){}.getType());
            currentDomainMap.putAll(tmpCurrentDomainMap);
        }
    }

    /**
     * Gson target for one asset entry. A field missing from the JSON stays null, and
     * updateAllDomain skips an empty or null environment domain.
     */
    public class DebugDomain {
        @SerializedName("host")
        public String host;

        @SerializedName("name")
        public String name;

        @SerializedName("beta")
        public String beta;

        @SerializedName("ppe")
        public String ppe;

        @SerializedName("alpha")
        public String alpha;
    }
}
