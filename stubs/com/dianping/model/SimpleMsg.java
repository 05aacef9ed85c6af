// Stand-in for the Dianping model library (com.dianping.model): the short message an MApi failure carries.
package com.dianping.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleMsg {
    private final String title;
    private final String content;
    private final int statusCode;

    public SimpleMsg(String title, String content, int statusCode) {
        this.title = title;
        this.content = content;
        this.statusCode = statusCode;
    }

    public String title() {
        return title;
    }

    public String content() {
        return content;
    }

    public int statusCode() {
        return statusCode;
    }

    public String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("title", title);
            o.put("content", content);
            o.put("statusCode", statusCode);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }

    @Override
    public String toString() {
        return "SimpleMsg[" + statusCode + "] " + title + ": " + content;
    }
}
