/*
 * Bridges the SDK's required parameters, held by ParamsManager.INSTANCE, and a flat string-keyed
 * map. getParams reads each value from IRequiredParams into a new HashMap. setParams pushes a map
 * with the same keys through IParamsUpdater, so the KEY_ constants are the contract for both
 * directions. A map returned by getParams can be passed back to setParams.
 */
package com.meituan.epassport.base.mcsupport;

import com.meituan.epassport.base.IParamsUpdater;
import com.meituan.epassport.base.IRequiredParams;
import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class RequiredParamsAdapter implements IRequiredParamsAdapter {
    /**
     * Keys used by both getParams and setParams; renaming one breaks round trips for callers that
     * keep these maps.
     */
    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_APP_SECRET = "appSecret";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_SUB_BRAND_WAI_MAI_APP_KEY = "subBrandWaiMaiAppKey";
    private static final String KEY_SUB_BRAND_WAI_MAI_APP_SECRET = "subBrandWaiMaiAppSecret";
    private static final String KEY_BG_SOURCE = "bgSource";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_FINGER_PRINT = "fingerPrint";
    private static final String KEY_PART_TYPE = "partType";
    private static final String KEY_PART_KEY = "partKey";
    private static final String KEY_LOG_DEBUG = "logDebug";
    private static final String KEY_BIZ_SERVICE_PHONE = "bizServicePhone";
    private static final String KEY_LANGUAGE_ENV = "languageEnv";
    private static final String KEY_INTER_CODE_ENV = "interCodeEnv";
    private static final String KEY_BIZ_LINE = "bizLine";

    @Override
    public Map<String, Object> getParams() {
        // Values are read when this runs, so the returned map reflects the parameters at that
        // moment and does not follow later updates.
        IRequiredParams params = ParamsManager.INSTANCE.getRequiredParams();
        Map<String, Object> paramsMap = new HashMap<>();
        // HashMap accepts null values, so every key is present even when its getter returns null.
        paramsMap.put(KEY_APP_KEY, params.getAppKey());
        paramsMap.put(KEY_APP_SECRET, params.getAppSecret());
        paramsMap.put(KEY_APP_VERSION, params.getAppVersion());
        paramsMap.put(KEY_SUB_BRAND_WAI_MAI_APP_KEY, params.getSubBrandWaimaiAppKey());
        paramsMap.put(KEY_SUB_BRAND_WAI_MAI_APP_SECRET, params.getSubBrandWaimaiAppSecret());
        paramsMap.put(KEY_BG_SOURCE, params.getBgSource());
        paramsMap.put(KEY_UUID, params.getUUID());
        paramsMap.put(KEY_FINGER_PRINT, params.getFp());
        paramsMap.put(KEY_PART_TYPE, params.getPartType());
        paramsMap.put(KEY_PART_KEY, params.getPartKey());
        paramsMap.put(KEY_LOG_DEBUG, params.getLogDebug());
        paramsMap.put(KEY_BIZ_SERVICE_PHONE, params.getBizServicePhone());
        paramsMap.put(KEY_LANGUAGE_ENV, params.getLanguageEnv());
        paramsMap.put(KEY_INTER_CODE_ENV, params.getInterCodeEnv());
        paramsMap.put(KEY_BIZ_LINE, params.getBizLine());
        return paramsMap;
    }

    @Override
    public void setParams(Map<String, Object> params) {
        // Setters run in order with no rollback: if a cast fails part way, the earlier setters
        // have already applied and the later ones are skipped.
        IParamsUpdater paramsUpdater = ParamsManager.INSTANCE.getParamsUpdater();
        try {
            paramsUpdater.setAppKey((String) params.get(KEY_APP_KEY));
            paramsUpdater.setAppSecret((String) params.get(KEY_APP_SECRET));
            paramsUpdater.setAppVersion((String) params.get(KEY_APP_VERSION));
            paramsUpdater.setSubBrandWaiMaiAppKey((String) params.get(KEY_SUB_BRAND_WAI_MAI_APP_KEY));
            paramsUpdater.setSubBrandWaiMaiAppSecret((String) params.get(KEY_SUB_BRAND_WAI_MAI_APP_SECRET));
            // bgSource and partType must be Integer and logDebug must be Boolean; for example, a
            // Long 3 under bgSource throws ClassCastException at this line.
            paramsUpdater.setBgSource((Integer) params.get(KEY_BG_SOURCE));
            paramsUpdater.setUuid((String) params.get(KEY_UUID));
            paramsUpdater.setFp((String) params.get(KEY_FINGER_PRINT));
            paramsUpdater.setPartType((Integer) params.get(KEY_PART_TYPE));
            paramsUpdater.setPartKey((String) params.get(KEY_PART_KEY));
            paramsUpdater.setLogDebug((Boolean) params.get(KEY_LOG_DEBUG));
            paramsUpdater.setBizServicePhone((String) params.get(KEY_BIZ_SERVICE_PHONE));
            paramsUpdater.setLanguageEnv((String) params.get(KEY_LANGUAGE_ENV));
            paramsUpdater.setInterCodeEnv((String) params.get(KEY_INTER_CODE_ENV));
            paramsUpdater.setBizLine((String) params.get(KEY_BIZ_LINE));
        } catch (Throwable t) {
            LogUtils.error("RequiredParamsAdapter", t);
        }
    }
}
