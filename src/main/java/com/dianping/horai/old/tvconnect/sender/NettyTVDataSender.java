/*
 * Pushes queue, shop and call data to TV clients through a Netty reply channel when one is set,
 * and otherwise to the older socket TVs tracked by TVConnectManager. Each payload is built by the
 * shared DefaultTVDataGetter in type 0 and sent under a numeric message code through
 * reply.replyClient. For old TVs, the payload is queued as one QueueSendThread per address.
 * Handshake answers from old TVs come back through valueCallback, which marks the TV connected,
 * posts EventBus events and starts a main-thread Handler loop. That loop resends queue and version
 * data every 60 seconds until disConnect clears it.
 */
package com.dianping.horai.old.tvconnect.sender;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.dianping.horai.base.constants.TVData;
import com.dianping.horai.model.ConnectTvModel;
import com.dianping.horai.base.model.ITVDataSender;
import com.dianping.horai.base.model.ITVReply;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.old.TVConnectInfo;
import com.dianping.horai.old.lannet.ServerLanNeter;
import com.dianping.horai.utils.lannet.data.Message;
import com.dianping.horai.old.tvconnect.QueueSendThread;
import com.dianping.horai.old.tvconnect.TVConnectManager;
import com.dianping.horai.old.tvconnect.datagetter.DefaultTVDataGetter;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class NettyTVDataSender implements ITVDataSender {


    /**
     * Set only by setReply. While it is null, the config, tips, font size, QR code,
     * recommendation, call and video sends do nothing, and the shop info, version and queue info
     * sends fall back to old TVs.
     */
    private NettyReply reply;
    /**
     * Holds the last non-empty version string from the data getter. It is written in the callback
     * and read right after being set.
     */
    private String tvVersion;

    public NettyTVDataSender() {
        // Puts the shared getter into type 0 at construction, the same type passed to the getter
        // calls below.
        DefaultTVDataGetter.getInstance().setType(0);

    }


    @Override
    public void setReply(ITVReply iReply) {
        // The cast requires the passed reply to be a NettyReply; any other ITVReply throws
        // ClassCastException here.
        reply = (NettyReply) iReply;
    }

    @Override
    public void sendShopInfoTo2TV() {
        String shopInfo = DefaultTVDataGetter.getInstance().getShopInfo(0);
        // The reply must be both set and active. An inactive reply falls through to old TVs, with
        // the handshake callback attached so their answer gets parsed.
        if (reply != null && reply.isActive()) {
            reply.replyClient(1001, shopInfo);
        } else {
            send2OldTv(shopInfo, true);
        }
    }


    @Override
    public void sendTVVersionInfo2TV() {
        // The version arrives asynchronously in the callback, so nothing is sent until it does,
        // and an empty value sends nothing at all.
        DefaultTVDataGetter.getInstance().getTVVersion(0, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

                if (!TextUtils.isEmpty(s)) {
                    tvVersion = s;

                    if (reply != null && reply.isActive()) {
                        reply.replyClient(1001, tvVersion);
                    } else {
                        // Old TVs get the version with the handshake callback attached, then the
                        // queue data without one.
                        send2OldTv(tvVersion, true);
                        send2OldTv(DefaultTVDataGetter.getInstance().getQueueInfoData(0), false);
                    }
                }
            }
        });
    }

    /**
     * The boolean parameter shadows the reply field. It only chooses whether each send carries
     * valueCallback, so TV answers are parsed only for sends made with true.
     */
    private void send2OldTv(String shopInfo, boolean reply) {
        for (Map.Entry<String, TVConnectInfo> entry : TVConnectManager.getInstance().getTvConnectInfos().entrySet()) {
            TVConnectInfo tvConnectInfo = entry.getValue();
            // Skips null entries, TVs marked for disconnect and any whose type is not 0, so only
            // type-0 TVs receive data here.
            if (tvConnectInfo == null || tvConnectInfo.isDoDisConnect() || tvConnectInfo.getType() != 0) {
                continue;
            }
            if (reply) {
                // Each send runs on TVConnectManager's executor, one QueueSendThread per TV
                // address.
                TVConnectManager.getInstance().exec(new QueueSendThread(shopInfo, tvConnectInfo.getAddress(), valueCallback));
            } else {
                TVConnectManager.getInstance().exec(new QueueSendThread(shopInfo, tvConnectInfo.getAddress(), null));
            }
        }
    }


    @Override
    public void sendQueueInfoList() {
        String data = DefaultTVDataGetter.getInstance().getQueueInfoData(0);
        Message message = new Message(1, 0, 2001, data);
        // This checks only for null, unlike sendShopInfoTo2TV, which also checks isActive. With no
        // reply, the data is both broadcast over ServerLanNeter and sent to old TVs.
        if (reply == null) {
            ServerLanNeter.getInstance().broadcastTv(message);
            send2OldTv(data, false);
        } else {
            reply.replyClient(2001, data);
        }
    }


    @Override
    public void sendConfig(String config) {
        if (reply != null)
            reply.replyClient(2002, DefaultTVDataGetter.getInstance().getShopConfig(0, config));
    }

    @Override
    public void sendTips(String templateInfo) {
        if (reply != null)
            reply.replyClient(2003, DefaultTVDataGetter.getInstance().getTips(0, templateInfo));
    }


    @Override
    public void sendFontSize(String data) {
        if (reply != null)
            reply.replyClient(2004, DefaultTVDataGetter.getInstance().getFontSize(0, data));
    }


    @Override
    public void sendQRCodeConfig(String data) {
        if (reply != null)
            reply.replyClient(2005, DefaultTVDataGetter.getInstance().getQRCodeConfig(0, data));
    }

    @Override
    public void sendRecommand(boolean showCooking, String tip, String menus) {
        if (reply != null) {
            String data = DefaultTVDataGetter.getInstance().getShopRecommand(0, showCooking, tip, menus);
            reply.replyClient(2011, data);
        }
    }


    @Override
    public void sendCallNum(String message) {
        // Resets the getter to type 0 first, because getCallContent takes no type argument and
        // relies on the getter's current type.
        DefaultTVDataGetter.getInstance().setType(0);

        if (reply != null)
            reply.replyClient(2012, DefaultTVDataGetter.getInstance().getCallContent(message));
    }


    @Override
    public void sendStopCallNum() {
        DefaultTVDataGetter.getInstance().setType(0);
        if (reply != null)
            reply.replyClient(2014, DefaultTVDataGetter.getInstance().getStopCallCode());
    }

    @Override
    public void sendCallPackage(long incentivePackage) {
        DefaultTVDataGetter.getInstance().setType(0);
        if (reply != null)
            reply.replyClient(2013, DefaultTVDataGetter.getInstance().getCallPackageInfo(incentivePackage));

    }


    @Override
    public void sendVideoInfos(int type, String videoPlayItems) {
        if (reply != null)
            reply.replyClient(2015, DefaultTVDataGetter.getInstance().getVideoInfos(0, type, videoPlayItems));
    }

    @Override
    public void disConnect(String address) {
        if (reply != null) {
            // Before closing, tells the Netty client with an empty JSON object passed through
            // md5TVJson under code 1003.
            reply.replyClient(1003, DefaultTVDataGetter.getInstance().md5TVJson(new JSONObject(), 1003).toString());
        }
        // Cancels the pending 60-second resend loop posted by the handshake callback or by
        // runnable.
        handler.removeCallbacksAndMessages(null);
        ServerLanNeter.getInstance().disConnect(address);
    }


    /**
     * Parses a TV's JSON answer to a handshake send; obj.ipAddr identifies the TV in
     * TVConnectManager. Any exception, including one from a null obj or a missing tvInfo object,
     * is caught and only printed.
     */
    private ValueCallback<ConnectTvModel> valueCallback = new ValueCallback<ConnectTvModel>() {
        @Override
        public void onReceiveValue(ConnectTvModel obj) {
            try {
                JSONObject responseJson = new JSONObject(obj.jsonString);
                int code = responseJson.optInt("code");
                switch (code) {
                    case 1002:
                        Log.d("netty:socket", "socket收到连接成功消息" + responseJson.toString());
                        CommonUtilsKt.sendNovaCodeLog(NettyTVDataSender.class, "socket_connect_receive", "" + code);
                        JSONObject tvInfo = responseJson.optJSONObject("tvInfo");
                        String name = tvInfo.optString("name");
                        int versionCode = tvInfo.optInt("versionCode", 0);
                        TVConnectInfo tvConnectInfo = TVConnectManager.getInstance().getTV(obj.ipAddr);
                        // An unknown or already connected TV is ignored, so a repeated 1002 answer
                        // does not start a second resend loop.
                        if (tvConnectInfo == null || tvConnectInfo.isConnected()) {
                            return;
                        }

                        // The name is stored both as the TV name and as the model. With an empty
                        // name, the version code is not stored either.
                        if (!TextUtils.isEmpty(name)) {
                            tvConnectInfo.setTvName(name);
                            tvConnectInfo.setTvmodel(name);
                            tvConnectInfo.setVersionCode(versionCode);
                        }

                        int dataApi = tvInfo.optInt("dataApi", 0);
                        // A positive dataApi only flags Netty support and leaves the TV
                        // unconnected here. A missing or zero dataApi completes the old-style
                        // connection at once.
                        if (dataApi > 0) {
                            tvConnectInfo.setSupportNetty(true);
                        } else {
                            tvConnectInfo.setSupportNetty(false);
                            tvConnectInfo.setConnected(true);
                            EventBus.getDefault().post(new TVData("event_tv_connected", "", obj.ipAddr, false));
                            //连接上了就立马获取tv版本信息
                            sendTVVersionInfo2TV();
                            // Starts the resend loop. For a given TV, this runs only while it is
                            // not yet connected, because connected TVs return early above.
                            handler.postDelayed(runnable, 60000);
                        }
                        break;
                    case 1004:
                        Log.d("netty:socket", "socket收到TV已经被其它排队设备连接" + responseJson.toString());
                        EventBus.getDefault().post(new TVData("event_tv_connect_in_use", "", obj.ipAddr, false));

                        break;

                    // Codes 30000 to 30005 are all treated alike: an error event is posted and the
                    // TV is dropped from TVConnectManager.
                    case 30000:
                    case 30001:
                    case 30002:
                    case 30003:
                    case 30004:
                    case 30005:
                        EventBus.getDefault().post(new TVData("event_tv_connect_error", "", obj.ipAddr, false));
                        TVConnectInfo connectInfo = TVConnectManager.getInstance().getTV(obj.ipAddr);
                        if (connectInfo != null) {
                            TVConnectManager.getInstance().remove(obj.ipAddr);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public ITVReply getReply() {
        return reply;
    }

    /**
     * Each run first clears pending callbacks so that only one loop stays scheduled. It then
     * resends queue and version data and posts itself again for 60000 ms later.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacksAndMessages(null);
            sendQueueInfoList();
            sendTVVersionInfo2TV();
            handler.postDelayed(runnable, 60000);
        }
    };

    /**
     * Bound to the main looper, so the resend loop runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
}
