package com.dianping.argus.logger;

import org.json.JSONObject;

/** Records one log entry (with an optional image) for later upload. */
public interface Logger {
    void newLog(String type, String tag, String message, JSONObject extraInfo);

    void newLog(String type, String tag, String message, String imagePath, JSONObject extraInfo);
}
