/*
 * Receives pushed message tasks as a JSON array, with AES parameters and a long.
 */
package com.dianping.horai.base.service.push;

import org.json.JSONArray;
import org.json.JSONObject;

public interface OnPushListener {
    //产生推送消息
    void onReceive(JSONArray messageTaskJson, JSONObject aesParams, long extParam);
}
