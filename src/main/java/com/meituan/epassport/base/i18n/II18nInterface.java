package com.meituan.epassport.base.i18n;

import java.util.Map;

/**
 * Texts in the user's language, installed by the host; each call falls back to the default text.
 */
public interface II18nInterface {

    String getI18nText(String key, String defaultValue);

    String getI18nText(String key, Map<String, Object> params, String defaultValue);
}
