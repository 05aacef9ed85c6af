/*
 * Reacts to TV events from the network layer: connection changes, heartbeats and media lists a TV
 * reports. Each callback looks up the TV's TVConnectInfo in TVConnectManager by client IP, updates
 * it and posts EventBus events for other components. On a successful connection it stores the IP
 * in preferences, posts a QueueDataEvent to trigger a data resync and sends version info to the
 * TV. Media reports either replace the TV's media list (data type 2) or record one deleted item in
 * the persisted deleted list (data type 3).
 */
package com.dianping.horai.utils.tvconnect;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.horai.constants.TVData;
import com.dianping.horai.dataservice.QueueDataEvent;
import com.dianping.horai.initapplication.HoraiInitApp;
import com.dianping.horai.base.model.MediaInfo;
import com.dianping.horai.model.TVMedias;
import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.PreferencesUtils;
import com.dianping.horai.utils.lannet.core.Reply;
import com.dianping.horai.utils.tvconnect.datagetter.DefaultTVDataGetter;
import com.dianping.horai.utils.tvconnect.sender.NettyReply;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultTVConnect implements ITVConnectConfig {

    private static DefaultTVConnect instance;

    /**
     * Lazily creates the shared instance on the first call and returns that same object on later
     * calls.
     */
    public static DefaultTVConnect getInstance() {
        if (instance == null){
            instance = new DefaultTVConnect();
        }
        return instance;
    }

    @Override
    public void onTVContected(String clientIp, String tvName, Reply reply, boolean isConnected) {
        // The client IP is the lookup key in TVConnectManager, so an event without one is dropped
        // before any state changes.
        if (TextUtils.isEmpty(clientIp)){
            return;
        }
        // The raw Reply is wrapped so the TV's sender and the manager both hold the same
        // NettyReply for replies to this client.
        NettyReply nettyReply = new NettyReply(reply);
        TVConnectInfo tvConnectInfo = TVConnectManager.getInstance().getTV(clientIp);
        if (tvConnectInfo != null){
            // setTvName and setTvmodel each call restoreConfig, so a new name reloads the saved
            // settings under the key built from that model.
            if (!TextUtils.isEmpty(tvName)){
                tvConnectInfo.setTvName(tvName);
                tvConnectInfo.setTvmodel(tvName);
            }
            // A successful connection clears the disconnect request flag; a disconnect leaves it
            // as it was.
            if (isConnected){
                tvConnectInfo.setDoDisConnect(false);
            }
            tvConnectInfo.setConnected(isConnected);
            tvConnectInfo.setReply(nettyReply);
            // The manager is given the same connection state and reply even though the entry
            // already exists.
            TVConnectManager.getInstance().updateOrInsert(clientIp,TVConnectInfo.TYPE_NETTY,isConnected,nettyReply);
        }else {
            // For an unknown IP the manager creates the entry, and the returned object gets the
            // name afterwards.
            tvConnectInfo = TVConnectManager.getInstance().updateOrInsert(clientIp,TVConnectInfo.TYPE_NETTY,isConnected,nettyReply);
            if (!TextUtils.isEmpty(tvName)){
                tvConnectInfo.setTvName(tvName);
                tvConnectInfo.setTvmodel(tvName);
            }
        }

        // On connect the order is: announce the connection, save the IP under "tv_ip", request a
        // queue data resync, then send version info to the TV.
        if (isConnected){
            EventBus.getDefault().post(new TVData("event_tv_connected","",clientIp,false));
            Log.d("netty","netty收到TV连接成功 即将同步所有数据给TV");
            CommonUtilsKt.sendNovaCodeLog(DefaultTVDataGetter.class,"netty_connected" + clientIp);
            //同步当前ip
            PreferencesUtils.putString(CommonUtilsKt.app(),"tv_ip",clientIp);
            EventBus.getDefault().post(new QueueDataEvent());
            tvConnectInfo.sendTVVersionInfo2TV();
        }else {
            EventBus.getDefault().post(new TVData("event_tv_disconnect","",clientIp,false));
        }
    }

    @Override
    public void onTVClientHeart(String clientIp, Reply reply) {
        // Heartbeats from IPs the manager does not know get no reply.
        TVConnectInfo tvConnectInfo = TVConnectManager.getInstance().getTV(clientIp);
        if (tvConnectInfo != null){
            JSONObject jsonObject = new JSONObject();
            try {
                // The server's current time in milliseconds is sent back so the TV can sync to the
                // server clock.
                jsonObject.put("startTime",System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CommonUtilsKt.sendNovaCodeLogI(DefaultTVConnect.class,"netty_receive_heart","clientIp:" + clientIp + " startTime:" + jsonObject.optLong("startTime"));
            Log.d("netty","netty收到TV心跳后将server的时间传给TV");
            // The reply uses message code 2007, and md5TVJson is given the same code for the
            // signed body.
            reply.replyClient(0, 2007,
                    DefaultTVDataGetter.getInstance().md5TVJson(jsonObject,2007).toString());

        }

    }

    @Override
    public void onTVReceiveTVLocalMedia(String clientIp, Reply reply, TVMedias tvMedias) {
        TVConnectInfo tvConnectInfo = TVConnectManager.getInstance().getTV(clientIp);
        // When the TV is unknown or no media came in, nothing is stored, but the media event below
        // is still posted.
        if (tvConnectInfo != null && tvMedias != null){
            // Saved settings are reloaded before the media update, so save2File below writes the
            // stored settings back with the new list.
            tvConnectInfo.restoreConfig();
            int dataType = tvMedias.getDataType();
            // Data type 2 is the TV's full media list: it replaces the stored one and the settings
            // are saved.
            if (dataType == 2){
                tvMedias.setMediaInfos(tvMedias.getMediaInfos());
                tvConnectInfo.setTvMedias(tvMedias);
                tvConnectInfo.save2File(HoraiInitApp.getApplication());
            }else if (dataType == 3){
                if (tvMedias.getMediaInfos() != null && !tvMedias.getMediaInfos().isEmpty()){
                    // A null load means nothing has been saved yet; an empty list is saved so the
                    // later load returns a list to add to.
                    if (tvConnectInfo.loadDeletedMediaList() == null){
                        //第一次获取新添加的要删除的list
                        tvConnectInfo.saveDeletedMediaList(new ArrayList<MediaInfo>());
                    }
                    MediaInfo doDelMediaInfo = tvMedias.getMediaInfos().get(0);
                    //检查是否要删除的视频在已有视屏的列表里面，有存在则从已有视屏中删除
                    doDelMediaInfo.setState(1);
                    if (tvConnectInfo.getTvMedias() != null && tvConnectInfo.getTvMedias().getMediaInfos() != null
                            && !tvConnectInfo.getTvMedias().getMediaInfos().isEmpty()){
                        tvConnectInfo.getTvMedias().getMediaInfos().remove(doDelMediaInfo);
                    }
                    if (tvConnectInfo.netMediaList != null && !tvConnectInfo.netMediaList.isEmpty()){
                        tvConnectInfo.netMediaList.remove(doDelMediaInfo);
                    }
                    //在已经存在删除列表里面，则不添加
                    List<MediaInfo> deletedMediaList = tvConnectInfo.loadDeletedMediaList();
                    boolean hasItem = false;
                    // Duplicates are found by display name, so two items with the same name count
                    // as the same deletion.
                    for (MediaInfo mediaInfo : deletedMediaList) {
                        if (mediaInfo != null &&
                                TextUtils.equals(mediaInfo.getDisplayName(),doDelMediaInfo.getDisplayName())){
                            hasItem = true;
                        }
                    }
                    // Items with an empty display name are never added to the deleted list.
                    if (!hasItem && !TextUtils.isEmpty(doDelMediaInfo.getDisplayName())){
                        //不存在才添加
                        deletedMediaList.add(doDelMediaInfo);
                        tvConnectInfo.saveDeletedMediaList(deletedMediaList);
                    }
                }
            }
        }
        // Posted on every call, including for unknown TVs, so listeners always refresh their media
        // view.
        EventBus.getDefault().post(new TVData("event_tv_medias","","",false));
    }

}
