/*
 * Holds the queue and table lists, plus optional voice, promotion and broadcast data, as plain
 * get/set fields. toString writes only the queue and table lists as a JSON object.
 */
package com.dianping.horai.base.model;

import com.dianping.horai.base.initapplication.AppContext;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class API1Data implements Serializable {

    CustomVoiceInfo customVoiceInfos;

    public CustomVoiceInfo getCustomVoiceInfos() {
        return customVoiceInfos;
    }

    /**
     * Parses the response text as a JSON object; a JSONException is caught and its stack trace
     * printed rather than thrown. No field is assigned in this constructor, so every field stays
     * null.
     */
    public API1Data(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setCustomVoiceInfos(CustomVoiceInfo customVoiceInfos) {
        this.customVoiceInfos = customVoiceInfos;
    }

    List<PromotionInfo> promotionInfos;

    public List<PromotionInfo> getPromotionInfos() {
        return promotionInfos;
    }

    public void setPromotionInfos(List<PromotionInfo> promotionInfos) {
        this.promotionInfos = promotionInfos;
    }

    List<BroadcastInfo> broadcastInfos;

    public List<BroadcastInfo> getBroadcastInfos() {
        return broadcastInfos;
    }

    public void setBroadcastInfos(List<BroadcastInfo> broadcastInfos) {
        this.broadcastInfos = broadcastInfos;
    }

    List<QueueInfo> queueData;
    List<TableTypeInfo> tableData;

    /**
     * Stores the given list references as they are, so later changes to those lists show through
     * this object.
     */
    public API1Data(List<QueueInfo> queueData, List<TableTypeInfo> tableData) {

        this.queueData = queueData;
        this.tableData = tableData;
    }

    public API1Data() {

    }

    public List<QueueInfo> getQueueData() {
        return queueData;
    }

    public void setQueueData(List<QueueInfo> queueData) {
        this.queueData = queueData;
    }

    public List<TableTypeInfo> getTableData() {
        return tableData;
    }

    public void setTableData(List<TableTypeInfo> tableData) {
        this.tableData = tableData;
    }

    /**
     * Produces {"queues": [...], "tables": [...]}. Each array entry is the Gson JSON text of one
     * element, stored as a string rather than as a nested object.
     */
    @Override
    public String toString() {

        JSONArray queueArray = null;
        if (queueData != null) {
            queueArray = new JSONArray();
            for (QueueInfo queueInfo : queueData) {
                queueArray.put(AppContext.getGson().toJson(queueInfo));
            }
        }
        JSONArray tableArray = null;
        if (tableData != null) {
            tableArray = new JSONArray();
            for (TableTypeInfo tableTypeInfo : tableData) {
                tableArray.put(AppContext.getGson().toJson(tableTypeInfo));
            }
        }
        JSONObject object = new JSONObject();
        try {

            // JSONObject.put with a null value removes the key. A null list therefore leaves its
            // key out, and if both lists are null the result is {}.
            object.put("queues", queueArray);
            object.put("tables", tableArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

}
