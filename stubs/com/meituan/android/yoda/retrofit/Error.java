// Stand-in for the Yoda verification SDK's error: code, message, request code, tip icons and whether the user caused it.
package com.meituan.android.yoda.retrofit;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Error {
    public int code;
    public String message;
    public String requestCode;
    public List<String> icons;
    public int YODErrorUserInteractionKey;

    public Error(int code) {
        this.code = code;
    }

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The error in a verification server answer: the "error" object if there is one, else the
     * answer itself ({"code", "message", "requestCode", "icons"}). Unreadable text gives code -1.
     */
    public static Error parseJsonResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject body = json.optJSONObject("error");
            if (body == null) {
                body = json;
            }
            Error error = new Error(body.optInt("code", -1), body.optString("message", null));
            error.requestCode = body.optString("requestCode", null);
            JSONArray icons = body.optJSONArray("icons");
            if (icons != null) {
                error.icons = new ArrayList<>();
                for (int i = 0; i < icons.length(); i++) {
                    error.icons.add(icons.optString(i));
                }
            }
            return error;
        } catch (Exception e) {
            return new Error(-1, response);
        }
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", message=" + message + ", requestCode=" + requestCode + "}";
    }
}
