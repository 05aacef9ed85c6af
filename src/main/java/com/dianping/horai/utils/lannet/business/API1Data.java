/*
 * Holds the queue, table type, promotion, broadcast and custom voice data that is exchanged over
 * the LAN link. LanNetUtils.parseApiDada fills it with Gson from a message's data. toString sends
 * back only the queue and table lists, as a JSON object with the keys "queues" and "tables". The
 * String constructor parses its input only to check it and leaves every field null.
 */
package com.dianping.horai.utils.lannet.business;

import com.dianping.horai.initapplication.HoraiInitApp;
import com.dianping.horai.model.BroadcastInfo;
import com.dianping.horai.model.CustomVoiceInfo;
import com.dianping.horai.model.PromotionInfo;
import com.dianping.horai.model.QueueInfo;
import com.dianping.horai.model.TableTypeInfo;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API1数据
 */
public class API1Data implements Serializable {
    List<QueueInfo> queueData;
    List<TableTypeInfo> tableData;
    List<PromotionInfo> promotionInfos;
    List<BroadcastInfo> broadcastInfos;
    CustomVoiceInfo customVoiceInfos;

    public CustomVoiceInfo getCustomVoiceInfos() {
        return customVoiceInfos;
    }

    public void setCustomVoiceInfos(CustomVoiceInfo customVoiceInfos) {
        this.customVoiceInfos = customVoiceInfos;
    }

    public List<PromotionInfo> getPromotionInfos() {
        return promotionInfos;
    }

    public void setPromotionInfos(List<PromotionInfo> promotionInfos) {
        this.promotionInfos = promotionInfos;
    }

    public List<BroadcastInfo> getBroadcastInfos() {
        return broadcastInfos;
    }

    public void setBroadcastInfos(List<BroadcastInfo> broadcastInfos) {
        this.broadcastInfos = broadcastInfos;
    }

    public API1Data(List<QueueInfo> queueData, List<TableTypeInfo> tableData) {
        this.queueData = queueData;
        this.tableData = tableData;
    }

    // 只解析校验json，不填充任何字段
    public API1Data(String jsonstr) {
        // A malformed string only prints a stack trace, so the caller still gets an instance whose
        // fields are all null.
        try {
            JSONObject jsonObject = new JSONObject(jsonstr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
     * 将API1Data的queueData和tableData转化为json返回给客户端
     */
    public String toString() {
        // A null list leaves its array null. Putting a null value into an org.json JSONObject
        // drops that key, so null data gives no "queues" or "tables" key at all, while an empty
        // list gives [].
        JSONArray queueInfosJsAar = null;
        JSONArray tablesJsAar = null;
        if (this.queueData != null) {
            queueInfosJsAar = new JSONArray();
            for (QueueInfo q : this.queueData) {
                // Gson turns each element into a string before it is put in the array, so the
                // output holds quoted JSON strings rather than nested objects. A client has to
                // parse each element a second time.
                String queueInfo = HoraiInitApp.getGson().toJson(q);
                queueInfosJsAar.put(queueInfo);
            }

        }
        if (this.tableData != null) {
            tablesJsAar = new JSONArray();
            for (TableTypeInfo q : this.tableData) {
                String queueInfo = HoraiInitApp.getGson().toJson(q);
                tablesJsAar.put(queueInfo);
            }

        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Both keys are always attempted; only a JSONException from put is caught, and it
            // leaves whatever was already put in place.
            jsonObject.put("queues", queueInfosJsAar);
            jsonObject.put("tables", tablesJsAar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
