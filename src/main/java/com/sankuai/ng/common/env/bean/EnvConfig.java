/*
 * Holds one environment setup read through Gson: a feature name, an author, the app environment
 * (DEV unless the JSON sets it) and a list of keyed entries, each with a url and a swimlane.
 * Callers look up an entry by its unique key or take a shallow copy that shares the same list.
 */
package com.sankuai.ng.common.env.bean;

import com.google.gson.annotations.SerializedName;
import com.sankuai.ng.common.env.AppEnv;
import com.sankuai.ng.commonutils.StringUtils;

import java.util.List;

public class EnvConfig implements Cloneable {

    @SerializedName("feature")
    public String feature;

    @SerializedName("author")
    public String author;

    @SerializedName("appEnv")
    public AppEnv appEnv = AppEnv.DEV;

    @SerializedName("configList")
    public List<Config> configList;

    /**
     * Returns the first non-null entry whose uniqueKey equals the argument, or null for an empty
     * key or no match; configList must be non-null whenever a non-empty key is passed, since the
     * loop reads it directly.
     */
    public Config getConfigByKey(String uniqueKey) {

        if (StringUtils.isEmpty(uniqueKey)) {
            return null;
        }

        for (Config config : configList) {
            if (config != null && uniqueKey.equals(config.uniqueKey)) {
                return config;
            }
        }

        return null;
    }

    @Override
    public EnvConfig clone() {
        EnvConfig config = new EnvConfig();
        config.feature = this.feature;
        config.author = this.author;
        // The copy points at the same list object, so edits to its entries show through both
        // instances.
        config.configList = this.configList;
        config.appEnv = this.appEnv;
        return config;
    }

    @Override
    public String toString() {
        // appEnv is not part of this text.
        return "EnvConfig{" +
                "feature='" + feature + '\'' +
                ", author='" + author + '\'' +
                ", configList=" + configList +
                '}';
    }

    public static class Config {

        public String uniqueKey;

        public String url;

        public String swimlane;

        @Override
        public String toString() {
            return "Config{" +
                    "uniqueKey='" + uniqueKey + '\'' +
                    ", url='" + url + '\'' +
                    ", swimlane='" + swimlane + '\'' +
                    '}';
        }
    }
}
