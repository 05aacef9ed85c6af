/*
 * Wraps one upload result, holding a status code and raw body bytes, and parses the body lazily
 * into a cached JSON object.
 */
package com.dianping.argus.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报日志的响应实体
 * <p>
 */
public class Response {
    public int statusCode;//status code
    public byte[] resultObj;    //return result
    private JSONObject jsonResult;

    public boolean isSuccess() {
        // Integer division keeps the hundreds digit: 204/100 = 2 counts as success, while 304/100
        // = 3 does not.
        return statusCode / 100 == 2;
    }

    /**
     * Never returns null: a non-2xx status or unparsable body yields an empty object, which is
     * cached so later calls skip parsing.
     */
    public JSONObject getJsonResult() {
        if (jsonResult != null) {
            return jsonResult;
        }
        if (isSuccess()) {
            // Decodes with the platform default charset.
            String result = new String(resultObj);
            try {
                jsonResult = new JSONObject(result);
                return jsonResult;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonResult == null) {
            jsonResult = new JSONObject();
        }
        return jsonResult;
    }

    public void setJsonResult(JSONObject jsonResult) {
        this.jsonResult = jsonResult;
    }
}
