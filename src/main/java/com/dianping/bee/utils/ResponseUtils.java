package com.dianping.bee.utils;

import android.text.TextUtils;

import com.dianping.bee.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUtils {
    /**
     * Get a response acorrding to a status code.
     */
    public static Response errorResponse(int status) {
        return errorResponse(status, null);
    }

    /**
     * Get a response acorrding to a server error message.
     */
    public static Response errorResponse(String message) {
        // A message-only error always uses status 400.
        return errorResponse(400, message);
    }

    /**
     * Get a response according to a status code and a server error message.
     */
    public static Response errorResponse(int status, String message) {
        Response response = new Response();
        response.statusCode = status;

        // A null or empty message leaves the JSON result unset. Otherwise the message is stored
        // under "msg".
        if (!TextUtils.isEmpty(message)) {
            JSONObject result = new JSONObject();
            try {
                result.put("msg", message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            response.setJsonResult(result);
        }

        return response;
    }
}
