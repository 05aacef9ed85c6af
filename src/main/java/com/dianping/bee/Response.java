/*
 * Result of one upload: an HTTP-style status code, the raw body bytes, and a lazily parsed JSON
 * view of the body.
 */
package com.dianping.bee;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {

    /**
     * Negative codes lie outside the 2xx range, so isSuccess is false for both.
     */
    public final static int CODE_CANCEL = -100;
    public final static int CODE_PREPARED_FAILED = -200;

    public int statusCode;

    public byte[] resultObj;

    public boolean isSuccess() {
        // Integer division: 204 / 100 = 2 counts as success, and 302 / 100 = 3 does not.
        return statusCode / 100 == 2;
    }

    private JSONObject jsonResult;

    /**
     * Parsed once with the platform default charset and then cached. A failed parse or a
     * non-success status caches and returns an empty JSONObject.
     */
    public JSONObject getJsonResult() {
        if (jsonResult != null) {
            return jsonResult;
        } else {
            if (isSuccess()) {
                String json = new String(resultObj);
                try {
                    return jsonResult = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (jsonResult == null) {
                jsonResult = new JSONObject();
            }
            return jsonResult;
        }
    }

    public void setJsonResult(JSONObject jsonResult) {
        this.jsonResult = jsonResult;
    }
}
