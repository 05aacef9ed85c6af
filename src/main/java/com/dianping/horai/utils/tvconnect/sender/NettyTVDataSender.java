/*
 * Sends queue, shop and call data to TVs over the LAN, either through an attached NettyReply or,
 * for TVs without one, by running a QueueSendThread per registered TV. Payloads come from the
 * shared DefaultTVDataGetter singleton with type 0 and carry a message code such as 2001 for queue
 * data. Answers to thread-based sends flow into valueCallback, which finishes the handshake: on
 * code 1002 a TV without data API support is marked connected and a 60-second refresh loop starts
 * on the main-thread handler. disConnect sends code 1003 and stops that loop.
 */
package com.dianping.horai.utils.tvconnect.sender;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.dianping.horai.constants.TVData;
import com.dianping.horai.model.ConnectTvModel;
import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.horai.utils.lannet.ServerLanNeter;
import com.dianping.horai.utils.lannet.data.Message;
import com.dianping.horai.utils.tvconnect.QueueSendThread;
import com.dianping.horai.utils.tvconnect.TVConnectInfo;
import com.dianping.horai.utils.tvconnect.TVConnectManager;
import com.dianping.horai.utils.tvconnect.datagetter.DefaultTVDataGetter;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import com.dianping.horai.base.model.ITVDataSender;
import com.dianping.horai.base.model.ITVReply;

public class NettyTVDataSender implements ITVDataSender {

    /**
     * Set through setReply; when null, most sends do nothing, while queue data is broadcast
     * instead.
     */
    private NettyReply reply;
    private String tvVersion;
    /**
     * Handles answers to send2OldTv sends made with needCallBack; value.ipAddr selects the
     * TVConnectManager entry, and any exception while handling is caught and printed.
     */
    private ValueCallback<ConnectTvModel> valueCallback=new ValueCallback<ConnectTvModel>() {
        @Override
        public void onReceiveValue(ConnectTvModel value) {
            try {
                JSONObject data = new JSONObject(value.jsonString);
                int msg_type = data.optInt("code");
                switch (msg_type) {
                    case 1002:
                        Log.d("netty:socket", "socket收到连接成功消息" + data.toString());
                        CommonUtilsKt.sendNovaCodeLog(NettyTVDataSender.class,"socket_connect_receive",msg_type+"");
                        JSONObject tvInfo = data.optJSONObject("tvInfo");
                        String name = tvInfo.optString("name");
                        int versionCode = tvInfo.optInt("versionCode", 0);
                        TVConnectInfo tv = TVConnectManager.getInstance().getTV(value.ipAddr);
                        // Only an entry not yet connected is updated, so a repeated 1002 for the
                        // same address changes nothing.
                        if (tv != null && !tv.isConnected()) {
                            if (!TextUtils.isEmpty(name)) {
                                tv.setTvName(name);
                                tv.setTvmodel(name);
                                tv.setVersionCode(versionCode);
                            }
                            int dataApi = tvInfo.optInt("dataApi", 0);
                            // A positive dataApi marks the TV as a Netty client and leaves it
                            // unconnected here; otherwise it is treated as an old TV: marked
                            // connected, sent the version, and refreshed every 60 seconds.
                            if (dataApi > 0) {
                                tv.setSupportNetty(true);
                            } else {
                                tv.setSupportNetty(false);
                                tv.setConnected(true);
                                EventBus.getDefault().post(new TVData("event_tv_connected", "",value.ipAddr,false));
                                sendTVVersionInfo2TV();
                                handler.postDelayed(runnable, 60 * 1000);
                            }
                        }
                        break;
                    case 1004:
                        Log.d("netty:socket", "socket收到TV已经被其它排队设备连接" + data.toString());
                        EventBus.getDefault().post(new TVData("event_tv_connect_in_use","",value.ipAddr,false));
                        break;
                    // Codes 30000 to 30005 all post an error event and remove the TV entry when
                    // one exists.
                    case 30000:
                    case 30001:
                    case 30002:
                    case 30003:
                    case 30004:
                    case 30005:
                        EventBus.getDefault().post(new TVData("event_tv_connect_error","",value.ipAddr,false));
                        TVConnectInfo tv1 = TVConnectManager.getInstance().getTV(value.ipAddr);
                        if(tv1!=null){
                            TVConnectManager.getInstance().remove(value.ipAddr);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private Runnable runnable =new Runnable() {
        @Override
        public void run() {
            // Clearing every pending task first keeps a single refresh scheduled even if the loop
            // was started twice; afterwards it reschedules itself 60 * 1000 ms later.
            handler.removeCallbacksAndMessages(null);
            sendQueueInfoList();
            sendTVVersionInfo2TV();
            handler.postDelayed(runnable,60*1000);
        }
    };
    /**
     * Runs on the main thread; runnable and disConnect both clear all of its tasks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    public NettyTVDataSender() {

        // The call methods set type 0 again before their getters, since the Bluetooth sender may
        // have changed the shared singleton.
        DefaultTVDataGetter.getInstance().setType(0);
    }

    @Override
    public void setReply(ITVReply reply) {
        // The cast requires a NettyReply; any other ITVReply implementation throws
        // ClassCastException.
        this.reply = (NettyReply) reply;
    }

    @Override
    public void sendShopInfoTo2TV() {
        String shopInfo = DefaultTVDataGetter.getInstance().getShopInfo(0);
        // An active reply gets the shop info as code 1001; otherwise each old TV gets it with
        // valueCallback attached.
        if (reply != null && reply.isActive()) {
            reply.replyClient(1001, shopInfo);
        } else {
            //兼容老版本的TV
            send2OldTv(shopInfo, true);
        }
    }

    @Override
    public void sendTVVersionInfo2TV() {
        DefaultTVDataGetter.getInstance().getTVVersion(0, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // An empty version is dropped. Without an active reply, each old TV gets the
                // version with the callback and then queue data without it.
                if (!TextUtils.isEmpty(value)) {
                    tvVersion = value;
                    if (reply != null && reply.isActive()) {
                        reply.replyClient(1001,value);
                    } else {
                        //兼容老版本的TV
                        send2OldTv(tvVersion, true);
                        send2OldTv(DefaultTVDataGetter.getInstance().getQueueInfoData(0), false);
                    }
                }
            }
        });
    }

    private void send2OldTv(String content, boolean needCallBack) {
        Map<String, TVConnectInfo> tvConnectInfos = TVConnectManager.getInstance().getTvConnectInfos();
        for (Map.Entry<String, TVConnectInfo> item : tvConnectInfos.entrySet()) {
            TVConnectInfo value = item.getValue();
            // Only entries of type 0 not flagged isDoDisConnect are sent to; each gets its own
            // QueueSendThread through TVConnectManager.exec.
            if (value != null && !value.isDoDisConnect() && value.getType() == 0) {
                if (needCallBack) {
                    TVConnectManager.getInstance().exec(new QueueSendThread(content, value.getAddress(), valueCallback));
                }else{
                    TVConnectManager.getInstance().exec(new QueueSendThread(content, value.getAddress(), null));
                }
            }
        }
    }

    @Override
    public void sendQueueInfoList() {
        String content = DefaultTVDataGetter.getInstance().getQueueInfoData(0);
        Message message=new Message(1, 0,2001,content);
        // With no reply, the code 2001 Message is broadcast to every LAN TV and the content is
        // also sent to old TVs; with a reply only that TV gets it and the Message goes unused.
        if (reply == null) {
            ServerLanNeter.getInstance().broadcastTv(message);
            send2OldTv(content, false);
        } else {
            reply.replyClient(2001, content);
        }
    }

    @Override
    public void sendConfig(String content) {
        // This and the remaining sends need a reply and do nothing without one; their codes run
        // from 2002 to 2015.
        if (reply != null) {
            reply.replyClient(2002, DefaultTVDataGetter.getInstance().getShopConfig(0, content));
        }
    }

    @Override
    public void sendTips(String content) {
        if (reply != null) {
            reply.replyClient(2003, DefaultTVDataGetter.getInstance().getTips(0, content));
        }
    }

    @Override
    public void sendFontSize(String content) {
        if (reply != null) {
            reply.replyClient(2004, DefaultTVDataGetter.getInstance().getFontSize(0, content));
        }
    }

    @Override
    public void sendQRCodeConfig(String content) {
        if (reply != null) {
            reply.replyClient(2005, DefaultTVDataGetter.getInstance().getQRCodeConfig(0, content));
        }
    }

    @Override
    public void sendRecommand(boolean openDp, String content, String dpHref) {
        if (reply != null) {
            reply.replyClient(2011, DefaultTVDataGetter.getInstance().getShopRecommand(0, openDp, content, dpHref));
        }
    }

    @Override
    public void sendCallNum(String callContent) {
        DefaultTVDataGetter.getInstance().setType(0);
        if (reply != null) {
            reply.replyClient(2012, DefaultTVDataGetter.getInstance().getCallContent(callContent));
        }
    }

    @Override
    public void sendStopCallNum() {
        DefaultTVDataGetter.getInstance().setType(0);
        if (reply != null) {
            reply.replyClient(2014, DefaultTVDataGetter.getInstance().getStopCallCode());
        }
    }

    @Override
    public void sendCallPackage(long packageId) {
        DefaultTVDataGetter.getInstance().setType(0);
        if (reply != null) {
            reply.replyClient(2013, DefaultTVDataGetter.getInstance().getCallPackageInfo(packageId));
        }
    }

    @Override
    public void sendVideoInfos(int total, String ids) {
        if (reply != null) {
            reply.replyClient(2015, DefaultTVDataGetter.getInstance().getVideoInfos(0, total, ids));
        }
    }

    @Override
    public void disConnect(String address) {
        if (reply != null) {
            // The 1003 notice goes out before the refresh loop is cleared and the LAN connection
            // for address is closed.
            reply.replyClient(1003, DefaultTVDataGetter.getInstance().md5TVJson(new JSONObject(), 1003).toString());
        }
        handler.removeCallbacksAndMessages(null);
        ServerLanNeter.getInstance().disConnect(address);
    }

    public ITVReply getReply() {
        return reply;
    }
}
