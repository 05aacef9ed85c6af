/*
 * Fetches localized strings through I18nHelper only when the required params enable multilingual
 * support. Otherwise each method returns defaultValue unchanged and ignores the params map.
 */
package com.meituan.epassport.base.utils;

import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.i18n.I18nHelper;

import java.util.Map;

public class EpassportTextUtils {

    public static String getI18nText(String key, String defaultValue) {//国际化
        if (ParamsManager.INSTANCE.getRequiredParams().getMultilingualEnabled()) {
            return I18nHelper.getI18nInterface().getI18nText(key, defaultValue);
        }
        return defaultValue;
    }

    public static String getI18nText(String key, Map<String, Object> params, String defaultValue) {
        if (ParamsManager.INSTANCE.getRequiredParams().getMultilingualEnabled()) {
            return I18nHelper.getI18nInterface().getI18nText(key, params, defaultValue);
        }
        return defaultValue;
    }
}
