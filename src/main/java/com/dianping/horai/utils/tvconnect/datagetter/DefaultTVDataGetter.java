/*
 * Builds the signed JSON messages that this device sends to a TV display, and tracks which queue
 * numbers the TV is currently showing as called. Each getter fills a JSONObject with its own
 * fields and passes it to md5TVJson. That method adds a numeric message code, the device uuid, a
 * timestamp, an MD5 signature and a transport label taken from the type last stored by setType.
 * addQueueToInCall and removeQueueFormInCall maintain incallList, which getQueueInfoData
 * serializes, while a main-looper runnable repeating every 5 seconds expires old calls and posts a
 * QueueDataEvent. The version message is cached until removeCache clears it.
 */
package com.dianping.horai.utils.tvconnect.datagetter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.dianping.horai.base.manager.UUidManager;
import com.dianping.horai.constants.QueueData;
import com.dianping.horai.dataservice.QueueDataEvent;
import com.dianping.horai.manager.TVUpdateManager;
import com.dianping.horai.manager.config.ShopConfigManager;
import com.dianping.horai.mapimodel.OQWQueueVersionResponse;
import com.dianping.horai.model.CustomVoiceInfo;
import com.dianping.horai.model.CustomVoiceInfoDao;
import com.dianping.horai.utils.BusinessUtilKt;
import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.horai.utils.NetworkUtils;
import com.dianping.nvnetwork.cache.MD5;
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
     * Created on the first getInstance call and returned on every later call.
     */
    private static DefaultTVDataGetter instance;

    /**
     * Bound to the main looper, so checkInCallTimeRunnable and the list changes it makes run on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Prepended to code, uuid and time to form the string that md5TVJson hashes.
     */
    private static final String KEY = "YOUR_TV_SIGN_KEY";

    /**
     * Sent as dataApi in the version message; getShopInfo writes the same literal value 2
     * directly.
     */
    public static final int DATA_API = 2;

    /**
     * Signed version message reused by getTVVersion while it is non-empty; removeCache sets it
     * back to null.
     */
    private String tvVersionInfo;

    public static DefaultTVDataGetter getInstance() {
        if (instance == null) {
            instance = new DefaultTVDataGetter();
        }
        return instance;
    }

    /**
     * Calls currently shown on the TV, newest at index 0; addQueueToInCall keeps at most four.
     */
    private List<QueueInfoIncall> incallList = new ArrayList<>();

    @Override
    public String getQueueInfoData(int type) {
        // Stored before building the message so md5TVJson labels it with this caller's transport.
        this.setType(type);
        return getCallingInfoList();
    }

    @Override
    public String getShopInfo(final int type) {

        // Only type 0 produces a message; any other type, or a JSONException while filling it,
        // returns null.
        if (type == 0) {
            JSONObject shopInfoAndtvInfo = null;
            try {
                shopInfoAndtvInfo = new JSONObject();
                shopInfoAndtvInfo.put("shopName",ShopConfigManager.getInstance().getShopName());
                shopInfoAndtvInfo.put("serverIp", NetworkUtils.getlocalip());
                shopInfoAndtvInfo.put("serverPort", 8338);
                shopInfoAndtvInfo.put("shopId", ShopConfigManager.getInstance().getShopId());
                shopInfoAndtvInfo.put("uuid", UUidManager.INSTANCE.getUUid());
                shopInfoAndtvInfo.put("dataApi", 2);

                // Uses message code 1001, the same code as the version message but without
                // versionInfo.
                JSONObject jsonObject = md5TVJson(shopInfoAndtvInfo, 1001);
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        return null;
    }

    /**
     * Read by md5TVJson, where 0 becomes "netty" and any other value becomes "bluetooth"; every
     * getter that calls setType overwrites it.
     */
    private int type = 0;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public void getTVVersion(final int type, final ValueCallback<String> valueCallback) {
        this.setType(type);
        // A cache hit answers synchronously and makes no version request.
        if (!TextUtils.isEmpty(tvVersionInfo)) {
            valueCallback.onReceiveValue(tvVersionInfo);
            return;
        } else {

            final JSONObject json2TV = new JSONObject();
            // On success, sends the shop fields plus a versionInfo object built from the response,
            // and caches the signed string.
            new TVUpdateManager().checkTVAppVersionInfo(new Function1<OQWQueueVersionResponse, Unit>() {
                @Override
                public Unit invoke(OQWQueueVersionResponse it) {
                    try {
                        json2TV.put("shopName", ShopConfigManager.getInstance().getShopName());
                        json2TV.put("serverIp", NetworkUtils.getlocalip());
                        json2TV.put("serverPort", 8338);
                        json2TV.put("shopId", ShopConfigManager.getInstance().getShopId());
                        json2TV.put("uuid", UUidManager.INSTANCE.getUUid());
                        json2TV.put("dataApi", DATA_API);

                        JSONObject jsonTvVersion = new JSONObject();
                        jsonTvVersion.put("versionName",it.versionMsg.versionName);
                        jsonTvVersion.put("versionCode",it.versionMsg.versionCode);
                        jsonTvVersion.put("content",it.versionMsg.androidNote);
                        jsonTvVersion.put("downloadUrl",it.versionMsg.androidDownloadURL);
                        jsonTvVersion.put("downloadFileSha1",it.versionMsg.androidSHA1);
                        jsonTvVersion.put("forceUpdate",it.versionMsg.forceUpdate);
                        json2TV.put("versionInfo",jsonTvVersion);

                        JSONObject jsonObject = md5TVJson(json2TV, 1001);
                        // Later calls return this exact string, with the same time and md5, until
                        // removeCache runs.
                        tvVersionInfo = jsonObject.toString();

                        valueCallback.onReceiveValue(tvVersionInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If anything above throws, for example on a null versionMsg, the caller
                        // gets the plain shop message from getShopInfo(0) and nothing is cached.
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

                                JSONObject jsonObject = md5TVJson(json2TV, 1001);
                                valueCallback.onReceiveValue(jsonObject.toString());
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                            return null;
                        }
                    });

        }
    }

    @Override
    public String getShopConfig(int type, String orientation) {

        this.setType(type);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("orientation",orientation);
        } catch (Exception e) {
            e.printStackTrace();

        }

        // The message is signed and returned even if the put failed, so the TV receives only the
        // signature fields.
        return md5TVJson(jsonObject,2002).toString();
    }

    @Override
    public String getTips(int type, String tips) {
        this.setType(type);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("tips",tips);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return md5TVJson(jsonObject,2003).toString();
    }

    @Override
    public String getFontSize(int type, String fontSize) {

        this.setType(type);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("fontSize",fontSize);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return md5TVJson(jsonObject,2004).toString();
    }

    @Override
    public String getQRCodeConfig(int type, String qrCodeConfig) {
        this.setType(type);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("showQRCode",qrCodeConfig);
        } catch (JSONException e) {
            e.printStackTrace();

        }

        return md5TVJson(jsonObject,2005).toString();
    }

    @Override
    public String getShopRecommand(int type, boolean opendgcontent,String desc,String url) {
        this.setType(type);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("openDPContent",opendgcontent);
            jsonObject.put("recommand",desc);
            jsonObject.put("shopUrl",url);
        } catch (JSONException e) {
            e.printStackTrace();

        }

        return md5TVJson(jsonObject,2011).toString();
    }

    @Override
    public String getCallContent(String obj) {
        // This method has no type parameter, so the transport label stays whatever the previous
        // setType left.
        this.setType(type);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("callContent",obj);
        } catch (JSONException e) {
            e.printStackTrace();

        }

        return md5TVJson(jsonObject,2012).toString();
    }

    @Override
    public String getStopCallCode() {

        // Carries no payload of its own, only the code 2014 and the signature fields; the stored
        // type is not changed.
        JSONObject jsonObject = new JSONObject();
        return md5TVJson(jsonObject,2014).toString();
    }

    @Override
    public String getCallPackageInfo(long packageId) {

        // Looks up the custom voice package by its id; when no row matches, null is returned and
        // nothing is built.
        CustomVoiceInfo voiceInfo = CommonUtilsKt.customVoiceInfoDao().queryBuilder().where(CustomVoiceInfoDao.Properties.Id.eq(packageId)).unique();
        if(voiceInfo != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The package is serialized by Gson into a string, so the TV receives it as a JSON
                // string value rather than a nested object.
                jsonObject.put("callPackage",new Gson().toJson(voiceInfo));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return md5TVJson(jsonObject,2013).toString();
        }
        return  null;
    }

    @Override
    public String getVideoInfos(int type, int dataType,String videoInfos) {
        this.setType(type);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("dataType",dataType);
            // videoInfos is already a string, so it is embedded as a string value, not as a parsed
            // array.
            jsonObject.put("netMediaInfos",videoInfos);
        } catch (JSONException e) {
            e.printStackTrace();

        }

        return md5TVJson(jsonObject,2015).toString();
    }

    /**
     * Combines the current calls, the queue list from BusinessUtilKt and a dataTimeStamp into a
     * code 2001 message.
     */
    private String getCallingInfoList() {
        JSONArray callingInfoListJson;
        JSONArray queueInfoListJson;
        JSONObject jsonContent;

        callingInfoListJson = getInCallList();

        queueInfoListJson = BusinessUtilKt.getQueueInfoList();

        jsonContent = new JSONObject();
        try {
            jsonContent.put("callingInfoList", callingInfoListJson);
            jsonContent.put("queueInfoList", queueInfoListJson);
            jsonContent.put("dataTimeStamp", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return md5TVJson(jsonContent,2001).toString();
    }

    private Runnable checkInCallTimeRunnable = new Runnable() {
        @Override
        public void run() {
            checkTime();

            // Reschedules itself, so once started the check repeats every 5 seconds.
            handler.postDelayed(checkInCallTimeRunnable, 5000);
        }
    };

    // Drops one entry that has been shown as calling on the TV for more than 20 seconds
    private void checkTime() {
        // Removes at most one entry per tick: if four entries expire together, they leave at 0, 5,
        // 10 and 15 seconds after the first tick.
        QueueInfoIncall qq = null;
        for (int i = 0; i < incallList.size(); i++) {
            QueueInfoIncall it = incallList.get(i);
            // An entry must be older than 20 seconds and still flagged isInCallForTv; the flag is
            // cleared before the entry is removed.
            if (System.currentTimeMillis() - it.time > 20000 && it.queue.isInCallForTv) {
                it.queue.isInCallForTv = false;
                qq = it;
                break;
            }
        }
        // When nothing expired, qq is null, remove returns false and no event is posted.
        boolean removed = incallList.remove(qq);
        if (removed) {
            EventBus.getDefault().post(new QueueDataEvent());
        }
    }


    private JSONArray getInCallList() {
        JSONArray callingInfoListJson = new JSONArray();
        for (QueueInfoIncall it : incallList) {
            JSONObject callingInfo = new JSONObject();
            try {
                // The displayed number is the queue flag followed by numberFormat applied to num;
                // the colour is fixed for every call.
                String flagNum = it.queue.flag + BusinessUtilKt.numberFormat(it.queue.num);
                callingInfo.put("callNumber", flagNum);
                callingInfo.put("callNumberColor", "#0FFF32");

                callingInfoListJson.put(callingInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return callingInfoListJson;
    }

    public void removeQueueFormInCall(final QueueData qd) {
        QueueInfoIncall queueInfoIncall = null;

        for (int i = 0; i < incallList.size(); i++) {
            QueueInfoIncall it = incallList.get(i);
            // Matches by flag and num rather than by object, and removes only the first match; no
            // event is posted and the timer is left running.
            if (it != null && TextUtils.equals(it.queue.flag, qd.getObj().flag) && it.queue.num == qd.getObj().num) {
                queueInfoIncall = incallList.get(i);
                break;
            }
        }

        incallList.remove(queueInfoIncall);
    }

    // Newest call goes first; at most four calls are kept
    public void addQueueToInCall(final QueueData qd) {
        boolean hasThisQ = false;
        // The list is capped at four below, so this check runs on every call; an empty list skips
        // the loop.
        if (incallList.size() <= 4) {
            if (incallList.isEmpty() == false) {
                for (int i = 0; i < incallList.size(); i++) {
                    QueueInfoIncall it = incallList.get(i);
                    if (it != null && TextUtils.equals(it.queue.flag, qd.getObj().flag) && it.queue.num == qd.getObj().num) {
                        hasThisQ = true;
                        break;
                    }
                }
            }
        }

        // Calling a number already shown does not move it to the front or refresh its time.
        if (!hasThisQ) {
            incallList.add(0, new QueueInfoIncall(qd.getObj(), qd.getTime()));
            if (incallList.size() > 4) {
                // For example, with [D,C,B,A] and a new call E, the list becomes [E,D,C,B,A] and
                // the oldest entry, A at index 4, is dropped.
                incallList.remove(4);
            }
        }

        // Removing the pending run first keeps a single repeating chain, and each new call delays
        // the next expiry check by 5 seconds.
        handler.removeCallbacks(checkInCallTimeRunnable);
        handler.postDelayed(checkInCallTimeRunnable, 5000);
    }

    public void removeCache() {
        // Forces the next getTVVersion call to request version info again.
        tvVersionInfo = null;
    }


    // Adds code, id, timestamp and an MD5 signature over them for the TV side
    public  JSONObject md5TVJson(JSONObject json,int code){

        // Mutates and returns the same JSONObject it was given. The hash input is KEY followed by
        // the decimal code, the uuid and the millisecond time, for example KEY + "2001" + uuid +
        // time.
        try {
            String unionId = UUidManager.INSTANCE.getUUid();
            json.put("code",code);
            json.put("unionid", unionId);
            long time = System.currentTimeMillis();
            json.put("time", time);
            json.put("md5", MD5.getMD5(KEY + code + unionId + time));
            json.put("type",getType() == 0 ? "netty":"bluetooth");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
