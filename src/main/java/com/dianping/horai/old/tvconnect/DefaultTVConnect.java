/*
 * Handles TV client events: connection state changes, heartbeats, and media lists a TV reports.
 * Per-TV state lives in TVConnectInfo objects held by TVConnectManager and keyed by client
 * address. onTVContected creates or updates that entry and stores a NettyReply wrapper for later
 * sends. Heartbeats and media reports act only on addresses already registered. Results reach the
 * rest of the app as EventBus posts: TVData events and, on connect, a QueueDataEvent. A single
 * shared instance comes from getInstance.
 */
package com.dianping.horai.old.tvconnect;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.horai.base.constants.TVData;
import com.dianping.horai.base.dataservice.QueueDataEvent;
import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.model.MediaInfo;
import com.dianping.horai.base.model.TVMedias;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.PreferencesUtils;
import com.dianping.horai.old.TVConnectInfo;
import com.dianping.horai.old.lannet.core.Reply;
import com.dianping.horai.old.tvconnect.datagetter.DefaultTVDataGetter;
import com.dianping.horai.old.tvconnect.sender.NettyReply;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultTVConnect implements ITVConnectConfig {
    private static DefaultTVConnect instance;


    public static DefaultTVConnect getInstance() {
        if (instance == null) {
            instance = new DefaultTVConnect();
        }
        return instance;
    }

    @Override
    public void onTVContected(String clientAddress, String tvName, Reply reply, boolean connected) {
        // An empty address is ignored entirely: no entry is registered and no event is posted.
        if (TextUtils.isEmpty(clientAddress)) {
            return;
        }

        // A new wrapper is made on every call, so the stored reply always points at the latest
        // channel.
        NettyReply nettyReply = new NettyReply(reply);
        TVConnectInfo tvConnectInfo = TVConnectManager.getInstance().getTV(clientAddress);
        // Known TV: a non-empty tvName overwrites both name and model, so a reconnect without a
        // name keeps the earlier one; the do-disconnect flag is cleared only when connecting.
        if (tvConnectInfo != null) {
            if (!TextUtils.isEmpty(tvName)) {
                tvConnectInfo.setTvName(tvName);
                tvConnectInfo.setTvmodel(tvName);
            }
            if (connected) {
                tvConnectInfo.setDoDisConnect(false);
            }
            tvConnectInfo.setConnected(connected);
            tvConnectInfo.setReply(nettyReply);
            // The manager's record is refreshed too, so its connection state and reply match the
            // updated object.
            TVConnectManager.getInstance().updateOrInsert(clientAddress, 0, connected, nettyReply);
        } else {
            // Unknown TV: the entry returned by updateOrInsert is used, and its name is set after
            // insertion.
            tvConnectInfo = TVConnectManager.getInstance().updateOrInsert(clientAddress, 0, connected, nettyReply);
            if (!TextUtils.isEmpty(tvName)) {
                tvConnectInfo.setTvName(tvName);
                tvConnectInfo.setTvmodel(tvName);
            }
        }

        // On connect it posts the connected event, logs, saves the address as the "tv_ip"
        // preference, posts QueueDataEvent and sends version info to the TV. On disconnect it only
        // posts the disconnect event and does not clear the saved "tv_ip".
        if (connected) {
            EventBus.getDefault().post(new TVData("event_tv_connected", "", clientAddress, false));
            Log.d("netty", "netty收到TV连接成功 即将同步所有数据给TV");
            CommonUtilsKt.sendNovaCodeLog(DefaultTVConnect.class, "netty_connected" + clientAddress);
            PreferencesUtils.putString(CommonUtilsKt.app(), "tv_ip", clientAddress);
            EventBus.getDefault().post(new QueueDataEvent());
            tvConnectInfo.sendTVVersionInfo2TV();
        } else {
            EventBus.getDefault().post(new TVData("event_tv_disconnect", "", clientAddress, false));
        }
    }

    @Override
    public void onTVClientHeart(String clientAddress, Reply reply) {
        // Heartbeats from unregistered addresses are ignored and get no reply.
        TVConnectInfo tvConnectInfo = TVConnectManager.getInstance().getTV(clientAddress);
        if (tvConnectInfo != null) {
            // The server's current time goes into JSON under "startTime" and is read back for the
            // log (optLong gives 0 if the put failed). The reply carries action 2007 with the JSON
            // passed through md5TVJson.
            JSONObject timeJson = new JSONObject();
            try {
                timeJson.put("startTime", CommonUtilsKt.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            long startTime = timeJson.optLong("startTime");
            CommonUtilsKt.sendNovaCodeLogI(DefaultTVConnect.class, "netty_receive_heart", "clientIp:" + clientAddress + " startTime:" + startTime);
            Log.d("netty", "netty收到TV心跳后将server的时间传给TV");
            reply.replyClient(0, 2007, DefaultTVDataGetter.getInstance().md5TVJson(timeJson, 2007).toString());
        }
    }

    @Override
    public void onTVReceiveTVLocalMedia(String clientAddress, Reply reply, TVMedias tvMedias) {
        TVConnectInfo tvConnectInfo = TVConnectManager.getInstance().getTV(clientAddress);
        if (tvConnectInfo != null && tvMedias != null) {
            // restoreConfig runs for any registered TV with non-null media, even when the data
            // type is neither 2 nor 3.
            tvConnectInfo.restoreConfig();
            // Type 2 replaces the stored media list with the reported TVMedias and writes it to
            // file.
            if (2 == tvMedias.getDataType()) {
                tvMedias.setMediaInfos(tvMedias.getMediaInfos());
                tvConnectInfo.setTvMedias(tvMedias);
                tvConnectInfo.save2File(AppContext.application);
            } else if (3 == tvMedias.getDataType()) {
                if (tvMedias.getMediaInfos() != null && !tvMedias.getMediaInfos().isEmpty()) {
                    List<MediaInfo> deletedMediaInfos = tvConnectInfo.loadDeletedMediaList();
                    // If no deleted list is stored yet, an empty one is saved first so the reload
                    // below reads a stored list rather than none.
                    if (null == deletedMediaInfos) {
                        deletedMediaInfos = new ArrayList<>();
                        tvConnectInfo.saveDeletedMediaList(deletedMediaInfos);
                    }
                    MediaInfo mediaInfo = tvMedias.getMediaInfos().get(0);
                    mediaInfo.setState(1);
                    if (null != tvConnectInfo.getTvMedias() && null != tvConnectInfo.getTvMedias().getMediaInfos() && !tvConnectInfo.getTvMedias().getMediaInfos().isEmpty()) {
                        tvConnectInfo.getTvMedias().getMediaInfos().remove(mediaInfo);
                    }
                    if (null != tvConnectInfo.netMediaList && !tvConnectInfo.netMediaList.isEmpty()) {
                        tvConnectInfo.netMediaList.remove(mediaInfo);
                    }
                    List<MediaInfo> mediaInfos = tvConnectInfo.loadDeletedMediaList();

                    boolean isExist = false;
                    for (MediaInfo mediaInfo1 : mediaInfos) {
                        if (mediaInfo1 != null && TextUtils.equals(mediaInfo1.getDisplayName(), mediaInfo.getDisplayName())) {
                            isExist = true;
                        }
                    }

                    if (!isExist && !TextUtils.isEmpty(mediaInfo.getDisplayName())) {
                        mediaInfos.add(mediaInfo);

                        tvConnectInfo.saveDeletedMediaList(mediaInfos);
                    }
                }
            }
        }
        // Posted unconditionally, even for an unknown address or null media, so listeners always
        // get a refresh signal.
        EventBus.getDefault().post(new TVData("event_tv_medias", "", "", false));
    }
}
