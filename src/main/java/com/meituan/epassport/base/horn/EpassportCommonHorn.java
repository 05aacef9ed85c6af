/*
 * Keeps an in-memory map from intent keys to per-platform open switches, filled from a remotely
 * delivered JSON config and mirrored in local storage under the same key. init first applies the
 * last stored JSON so the cache can be ready before any remote answer, then registers for Horn
 * updates, passing the app key and an SDK version as parameters. Each update is parsed with Gson;
 * only a non-null parse replaces the cache, and only remote updates are written back to storage.
 * verifyIntent reads the cache, or parses storage directly while the cache is still null, and
 * answers false for an empty or unknown intent.
 */
package com.meituan.epassport.base.horn;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.horn.Horn;
import com.meituan.epassport.base.IRequiredParams;
import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class EpassportCommonHorn {
    private static final String KEY_EPASSPORT_COMMON = "epassport_common";
    /**
     * Null until some content parses to a non-null map; each later parse replaces the whole map
     * rather than merging into it.
     */
    private static Map<String, EpassportDowngradeBean> cache;

    public static CIPStorageCenter getCIPStorageCenter(Context context) {
        return CIPStorageCenter.instance(context, KEY_EPASSPORT_COMMON);
    }

    public static void setString(Context context, String key, String value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        getCIPStorageCenter(context).setString(key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return getCIPStorageCenter(context).getString(key, defaultValue);
    }

    public static void init(Context context) {
        try {
            getEPMRNHornFromCIP(context);
            IRequiredParams requiredParams = ParamsManager.INSTANCE.getRequiredParams();
            Map<String, Object> map = new HashMap<>();
            map.put("appKey", requiredParams.getAppKey());
            map.put("sdkVersion", "7.16.0");
            // The callback captures context so that each remote update can also be written to
            // storage.
            Horn.register(KEY_EPASSPORT_COMMON, (hornEnabled, content) -> updateByCommonHorn(hornEnabled, content, context, false), map);

        } catch (Exception ignore) {
        }
    }

    private static void getEPMRNHornFromCIP(Context context) {
        String cipString = getString(context, KEY_EPASSPORT_COMMON, "");
        // isCIP true keeps the stored string from being written back onto itself; an empty stored
        // string parses to null in Gson, leaving the cache untouched.
        updateByCommonHorn(true, cipString, context, true);
    }

    private static void updateByCommonHorn(boolean hornEnabled, String content, Context context, boolean isCIP) {
        if (!hornEnabled) {
            return;
        }
        Map<String, EpassportDowngradeBean> epassportDowngradeBeans = null;
        try {
            epassportDowngradeBeans = changeToMap(content);
        } catch (Exception e) {
            try {
                LogUtils.error("EpassportCommonHorn", e);
            } catch (Exception ignored) {
                return;
            }
        }
        try {
            if (epassportDowngradeBeans == null) {
                return;
            }
            // Assigned only after a non-null parse, so malformed or empty content leaves the
            // previous cache in place.
            cache = epassportDowngradeBeans;
            if (!isCIP) {
                setString(context, KEY_EPASSPORT_COMMON, content);
            }
        } catch (Exception ignored) {
        }
    }

    private static Map<String, EpassportDowngradeBean> changeToMap(String content) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        // The anonymous TypeToken subclass carries the generic map type, so Gson builds
        // EpassportDowngradeBean values instead of plain maps.
        Type reqT = new TypeToken<Map<String, EpassportDowngradeBean>>() {
        }.getType();

        return gson.fromJson(content, reqT);
    }

    public static boolean verifyIntent(Context context, String intent) {
        if (TextUtils.isEmpty(intent)) {
            return false;
        }
        Map<String, EpassportDowngradeBean> beanMap = cache;
        if (beanMap == null) {
            String content = getString(context, KEY_EPASSPORT_COMMON, "");
            // This fallback parse is not stored in cache, so every call repeats it until an update
            // fills the cache.
            beanMap = changeToMap(content);
        }

        if (beanMap != null) {
            if (beanMap.containsKey(intent)) {
                EpassportDowngradeBean epassportDowngradeBean = beanMap.get(intent);
                // Only the Android switch counts, e.g. an entry
                // {"iosOpen":true,"androidOpen":false} answers false.
                return epassportDowngradeBean.isAndroidOpen();
            }
            return false;

        }
        return false;
    }
}
