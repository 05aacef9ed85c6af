package com.dianping.argus.model;

import org.json.JSONObject;

/** Told when the logging configuration changes. */
public interface IConfigureChangeListener {
    void configChanged(JSONObject changedConfigure);
}
