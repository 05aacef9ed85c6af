/*
 * Builds the JSON strings sent to connected TV displays and keeps the short list of queue numbers
 * currently being called. Each builder fills a JSONObject, then passes it through md5TVJson with
 * its own fixed message code, which also carries the shared type field. Callers set that type
 * first, either through setType or through the type argument that most builders take and store.
 * addQueueToInCall pushes called numbers onto a list of at most four, and a self-rescheduling
 * main-thread task expires old entries one per pass and posts a QueueDataEvent. getTVVersion
 * fetches version data through TVUpdateManager and caches the result until removeCache clears it.
 */
package com.dianping.horai.old.tvconnect.datagetter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.dianping.horai.base.constants.QueueData;
import com.dianping.horai.base.dataservice.QueueDataEvent;
import com.dianping.horai.base.manager.TVUpdateManager;
import com.dianping.horai.base.manager.UUidManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.mapimodel.OQWQueueVersionResponse;
import com.dianping.horai.base.model.CustomVoiceInfo;
import com.dianping.horai.base.model.CustomVoiceInfoDao;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.utils.NetworkUtils;
import com.dianping.horai.localconnect.core.QueueInfoIncall;
import com.dianping.horai.old.utils.LanUtilKt;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultTVDataGetter implements ITVDataGetter {

    /**
     * Sent to the TV as dataApi in the shop-info and version payloads.
     */
    public static final int DATA_API = 2;

    /**
     * Lazily created single instance, so the in-call list, the type field and the cached version
     * string are shared by every caller of getInstance.
     */
    private static DefaultTVDataGetter instance;

    /**
     * Version payload from the first successful version lookup. While it is non-empty,
     * getTVVersion returns it without calling TVUpdateManager; removeCache sets it back to null.
     */
    private String tvVersionInfo;

    public static DefaultTVDataGetter getInstance() {
        if (instance == null) {
            instance = new DefaultTVDataGetter();
        }
        return instance;
    }



    /**
     * Bound to the main looper, so checkInCallTimeRunnable runs on the main thread whatever thread
     * schedules it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Numbers currently shown as being called, newest first, kept at four or fewer by
     * addQueueToInCall.
     */
    private List<QueueInfoIncall> incallList = new ArrayList<>();
    /**
     * Posts itself again 5000 ms after every check, so once started it keeps rescheduling itself
     * on each run.
     */
    private Runnable checkInCallTimeRunnable = new Runnable() {
        @Override
        public void run() {
            checkTime();
            handler.postDelayed(checkInCallTimeRunnable, 5000);
        }
    };
    /**
     * Expires at most one entry per pass: the first entry older than 20000 ms whose queue is still
     * flagged isInCallForTv has the flag cleared and is removed. For an entry stamped at t, a pass
     * at t+25000 removes it, while a pass at t+15000 leaves it. Any further stale entries wait for
     * later 5-second passes.
     */
    private void checkTime() {
        QueueInfoIncall removeItem = null;
        for (int i = 0; i < incallList.size(); i++) {
            QueueInfoIncall tmpInCallInfo = incallList.get(i);
            if (CommonUtilsKt.currentTimeMillis() - tmpInCallInfo.time > 20000 && tmpInCallInfo.queue.isInCallForTv) {
                tmpInCallInfo.queue.isInCallForTv = false;
                removeItem = tmpInCallInfo;
                break;
            }
        }
        // When nothing matched, removeItem is null and remove returns false, since the list only
        // ever receives new non-null entries; the QueueDataEvent therefore fires only after a real
        // removal.
        boolean isRemoved = incallList.remove(removeItem);
        if (isRemoved) {
            EventBus.getDefault().post(new QueueDataEvent());
        }
    }
    /**
     * Current client type read by md5TVJson. Each builder that takes a type overwrites it, so it
     * reflects the most recent caller.
     */
    private int type = 0;



    @Override
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Stores the type first because getCallingInfoList tags its payload with the current type
     * through md5TVJson.
     */
    @Override
    public String getQueueInfoData(int type) {
        setType(type);
        return getCallingInfoList();
    }


    /**
     * Only type 0 yields a payload; any other type, or a JSONException, returns null. Unlike most
     * builders it does not store the type, so md5TVJson uses whatever type was last set.
     * getTVVersion uses it as a fallback.
     */
    @Override
    public String getShopInfo(int type) {
        if (type == 0) {
            try {
                JSONObject json2TV = new JSONObject();
                json2TV.put("shopName", ShopConfigManager.getInstance().getShopName());
                json2TV.put("serverIp", NetworkUtils.getlocalip());
                json2TV.put("serverPort", 8338);
                json2TV.put("shopId", ShopConfigManager.getInstance().getShopId());
                json2TV.put("uuid", UUidManager.INSTANCE.getUUid());
                json2TV.put("dataApi", DATA_API);
                json2TV = md5TVJson(json2TV, 1001);
                return json2TV.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Answers through the callback, not a return value. A cached tvVersionInfo is delivered at
     * once; otherwise TVUpdateManager is asked and one of two callbacks runs. The success callback
     * adds a versionInfo object and caches the result; the failure callback sends shop info
     * without versionInfo and caches nothing, so the next call asks again.
     */
    @Override
    public void getTVVersion(int type, ValueCallback<String> valueCallback) {
        setType(type);
        if (!TextUtils.isEmpty(tvVersionInfo)) {
            valueCallback.onReceiveValue(tvVersionInfo);
            return;
        }

        // Captured by both anonymous callbacks, which is why it is final.
        final JSONObject json2TV = new JSONObject();
            TVUpdateManager tvUpdateManager = new TVUpdateManager();
            tvUpdateManager.checkTVAppVersionInfo(new Function1<OQWQueueVersionResponse, Unit>() {
                @Override
                public Unit invoke(OQWQueueVersionResponse response) {
                    try {
                        json2TV.put("shopName", ShopConfigManager.getInstance().getShopName());
                        json2TV.put("serverIp", NetworkUtils.getlocalip());
                        json2TV.put("serverPort", 8338);
                        json2TV.put("shopId", ShopConfigManager.getInstance().getShopId());
                        json2TV.put("uuid", UUidManager.INSTANCE.getUUid());
                        json2TV.put("dataApi", DATA_API);
                        JSONObject versionInfo = new JSONObject();
                        versionInfo.put("versionName", response.versionMsg.versionName);
                        versionInfo.put("versionCode", response.versionMsg.versionCode);
                        versionInfo.put("content", response.versionMsg.androidNote);
                        versionInfo.put("downloadUrl", response.versionMsg.androidDownloadURL);
                        versionInfo.put("downloadFileSha1", response.versionMsg.androidSHA1);
                        versionInfo.put("forceUpdate", response.versionMsg.forceUpdate);
                        json2TV.put("versionInfo", versionInfo);
                        JSONObject json = md5TVJson(json2TV, 1001);
                        // Cached only on this path, so only a successful lookup avoids a later
                        // call to TVUpdateManager.
                        tvVersionInfo = json.toString();
                        valueCallback.onReceiveValue(tvVersionInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        valueCallback.onReceiveValue(getShopInfo(0));
                    }
                    return null;
                }
            }, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    try {
                        json2TV.put("shopName", ShopConfigManager.getInstance().getShopName());
                        json2TV.put("serverIp", NetworkUtils.getlocalip());
                        json2TV.put("serverPort", 8338);
                        json2TV.put("shopId", ShopConfigManager.getInstance().getShopId());
                        json2TV.put("uuid", UUidManager.INSTANCE.getUUid());
                        json2TV.put("dataApi", DATA_API);
                        JSONObject json = md5TVJson(json2TV, 1001);
                        valueCallback.onReceiveValue(json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
    }

    /**
     * Like the single-field builders below it, stores the type, wraps the value under one key and
     * passes it through md5TVJson; if the put fails, the payload is still sent without that key.
     */
    @Override
    public String getShopConfig(int type, String orientation) {
            setType(type);
            JSONObject shopInfo = new JSONObject();
            try {
                shopInfo.put("orientation", orientation);
            } catch (Exception e) {
                e.printStackTrace();
            }
            shopInfo = md5TVJson(shopInfo, 2002);
            return  shopInfo.toString();
    }

    @Override
    public String getTips(int type, String tips) {
            setType(type);
            JSONObject tipsJson = new JSONObject();
            try {
                tipsJson.put("tips", tips);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tipsJson = md5TVJson(tipsJson, 2003);
            return tipsJson.toString();

    }

    @Override
    public String getFontSize(int type, String fontSize) {
            setType(type);
            JSONObject fontSizeJson = new JSONObject();
            try {
                fontSizeJson.put("fontSize", fontSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
            fontSizeJson = md5TVJson(fontSizeJson, 2004);
            return fontSizeJson.toString();

    }

    @Override
    public String getQRCodeConfig(int type, String showQRCode) {
            setType(type);
            JSONObject showQRCodeJson = new JSONObject();
            try {
                showQRCodeJson.put("showQRCode", showQRCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showQRCodeJson = md5TVJson(showQRCodeJson, 2005);
            return showQRCodeJson.toString();
    }

    @Override
    public String getShopRecommand(int type, boolean openDPContent, String recommand, String shopUrl) {
            setType(type);
            JSONObject recommandJson = new JSONObject();
            try {
                recommandJson.put("openDPContent", openDPContent);
                recommandJson.put("recommand", recommand);
                recommandJson.put("shopUrl", shopUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            recommandJson = md5TVJson(recommandJson, 2011);
            return recommandJson.toString();
    }

    /**
     * Takes no type argument, so setType(type) stores the field's own value again and the payload
     * uses whatever type the caller set beforehand.
     */
    @Override
    public String getCallContent(String callContent) {
            setType(type);
            JSONObject callContentJson = new JSONObject();
            try {
                callContentJson.put("callContent", callContent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callContentJson = md5TVJson(callContentJson, 2012);
            return callContentJson.toString();
    }

    /**
     * Carries no fields of its own: the message is the empty object run through md5TVJson with
     * code 2014 and the type already set.
     */
    @Override
    public String getStopCallCode() {
            JSONObject stopCallJson = new JSONObject();
            stopCallJson = md5TVJson(stopCallJson, 2014);
            return stopCallJson.toString();
    }

    /**
     * Looks up the stored voice packet by id and embeds it as a Gson string under callPackage.
     * Returns null when no row matches.
     */
    @Override
    public String getCallPackageInfo(long voicePacketId) {
            CustomVoiceInfo customVoiceInfo = CommonUtilsKt.customVoiceInfoDao().queryBuilder()
                    .where(CustomVoiceInfoDao.Properties.VoicePacketId.eq(voicePacketId)).unique();
            if (customVoiceInfo != null) {
                JSONObject callPackageJson = new JSONObject();
                try {
                    callPackageJson.put("callPackage", new Gson().toJson(customVoiceInfo));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callPackageJson = md5TVJson(callPackageJson, 2013);
                return callPackageJson.toString();
            }
            return null;
    }

    @Override
    public String getVideoInfos(int type, int dataType, String netWorkMediaInfos) {
            setType(type);
            JSONObject videoInfosJson = new JSONObject();
            try {
                videoInfosJson.put("dataType", dataType);
                videoInfosJson.put("netMediaInfos", netWorkMediaInfos);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            videoInfosJson = md5TVJson(videoInfosJson, 2015);
            return videoInfosJson.toString();
    }

    /**
     * Every payload in this file passes through here, which hands the object, its message code and
     * the current type field to CommonUtilsKt.md5ToJson. It is public because senders also call it
     * directly for codes not built in this class, such as 1003.
     */
    public JSONObject md5TVJson(JSONObject json, int type) {
        return CommonUtilsKt.md5ToJson(json, type, this.type);
    }

    /**
     * Combines the in-call numbers, the queue list from LanUtilKt and the current time into one
     * snapshot under code 2001.
     */
    private String getCallingInfoList() {
        JSONArray callingList = getInCallList();
        JSONArray queueInfoList = LanUtilKt.getQueueInfoList();
        JSONObject tmpInCall = new JSONObject();
        try {
            tmpInCall.put("callingInfoList", callingList);
            tmpInCall.put("queueInfoList", queueInfoList);
            tmpInCall.put("dataTimeStamp", CommonUtilsKt.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        tmpInCall = md5TVJson(tmpInCall, 2001);
        return tmpInCall.toString();
    }

    /**
     * Each entry becomes a callNumber made of the queue flag followed by numberFormat of its
     * number, always paired with the same fixed color.
     */
    private JSONArray getInCallList() {
        JSONArray array = new JSONArray();
        for (QueueInfoIncall incall : incallList) {
            JSONObject inCallJson = new JSONObject();
            try {
                inCallJson.put("callNumber", (incall.queue.flag + CommonUtilsKt.numberFormat(incall.queue.num)));
                inCallJson.put("callNumberColor", "#0FFF32");
                array.put(inCallJson);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Removes the first entry matching on both flag and number. With no match, mInCallInfo stays
     * null and remove leaves the list unchanged.
     */
    @Override
    public void removeQueueFormInCall(QueueData data) {
        QueueInfoIncall mInCallInfo = null;
        for (int i = 0; i < incallList.size(); i++) {
            QueueInfoIncall tmpInCallInfo = incallList.get(i);
            if (tmpInCallInfo != null && TextUtils.equals(tmpInCallInfo.queue.flag, data.getObj().flag)
                    && tmpInCallInfo.queue.num == data.getObj().num) {
                mInCallInfo = incallList.get(i);
                break;
            }
        }
        incallList.remove(mInCallInfo);
    }

    /**
     * Skips a number already shown with the same flag and num; otherwise it inserts the number at
     * the front and trims the list to four by dropping index 4, the oldest. Example: [A,B,C,D]
     * plus E gives [E,A,B,C,D], then [E,A,B,C]. Every call also schedules the expiry check 5000 ms
     * later, including calls for duplicates.
     */
    @Override
    public void addQueueToInCall(QueueData data) {
        boolean isExisted = false;
        // The duplicate scan runs only for one to four entries: an empty list holds no duplicate,
        // and the list never grows past four.
        if (incallList.size() <= 4 && !incallList.isEmpty()) {
            for (int i = 0; i < incallList.size(); i++) {
                QueueInfoIncall tmpInCallInfo = incallList.get(i);
                if (tmpInCallInfo != null && TextUtils.equals(tmpInCallInfo.queue.flag, data.getObj().flag)
                        && tmpInCallInfo.queue.num == data.getObj().num) {
                    isExisted = true;
                    break;
                } else {
                    isExisted = false;
                }
            }
        }

        if (!isExisted) {
            incallList.add(0, new QueueInfoIncall(data.getObj(), data.getTime()));
            if (incallList.size() > 4) {
                incallList.remove(4);
            }
        }
        handler.postDelayed(checkInCallTimeRunnable, 5000);
    }

    /**
     * 清除缓存的tvVersionInfo数据，下次获取时会重新调用接口
     */
    public void removeCache() {
        tvVersionInfo = null;

    }
}
