// Stand-in for the Yoda verification SDK's look of its verification pages (toolbar title, custom UI settings).
package com.meituan.android.yoda;

import org.json.JSONObject;

public class YodaUIConfig {
    private String toolbarTitle;
    private JSONObject uiConfig;

    public static YodaUIConfig newInstance() {
        return new YodaUIConfig();
    }

    public YodaUIConfig setToolbarTitle(String toolbarTitle) {
        this.toolbarTitle = toolbarTitle;
        return this;
    }

    public YodaUIConfig setUIConfig(JSONObject uiConfig) {
        this.uiConfig = uiConfig;
        return this;
    }

    public String getToolbarTitle() {
        return toolbarTitle;
    }

    public JSONObject getUIConfig() {
        return uiConfig;
    }
}
