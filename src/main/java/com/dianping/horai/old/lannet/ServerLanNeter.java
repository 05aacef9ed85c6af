/*
 * Runs the server side of the LAN link between this device, queue clients and TV clients, as a
 * lazily created singleton over NettyServer. init must run first: it takes the action and data
 * listeners from the multi-login config and registers a callback with NettyServer. Incoming
 * messages are posted to the main thread and sent by code either to the action listener (codes
 * below 1000) or to the TV config and EventBus (1000–2999). Outgoing methods wrap a code plus JSON
 * payload in a Message and broadcast it through NettyServer, while TVConnectManager and
 * ChannelGroups hold per-TV state keyed by client IP.
 */
package com.dianping.horai.old.lannet;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.horai.base.constants.TVData;
import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.model.API1Data;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.TVMedias;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.localconnect.core.BroadcastOption;
import com.dianping.horai.old.TVConnectInfo;
import com.dianping.horai.old.lannet.business.IServerLanNeter;
import com.dianping.horai.old.lannet.business.OnDataListener;
import com.dianping.horai.old.lannet.business.OnServerHandleActionListener;
import com.meituan.diancan.nbconnect.lannet.netty.ChannelGroups;
import com.dianping.horai.old.lannet.core.Reply;
import com.dianping.horai.old.lannet.core.Util;
import com.dianping.horai.old.lannet.data.IMultiLoginConfig;
import com.dianping.horai.utils.lannet.data.Message;
import com.dianping.horai.old.lannet.server.NettyServer;
import com.dianping.horai.old.lannet.server.OnServerHandlerListener;
import com.dianping.horai.old.tvconnect.ITVConnectConfig;
import com.dianping.horai.old.tvconnect.TVConnectManager;
import com.dianping.horai.old.tvconnect.sender.NettyReply;
import com.dianping.znct.holy.printer.core.utils.CLog;

import io.netty.channel.Channel;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 局域网网络连接框架 server端
 */
public class ServerLanNeter implements IServerLanNeter {
    private static final String TAG = "lannet";
    private OnServerHandleActionListener onServerHandleActionListener;
    /**
     * Bound to the main looper, so every posted listener callback and all message handling run on
     * the UI thread, not on the Netty thread that received the data.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Receives server lifecycle events; init posts each callback through the main-thread handler.
     */
    public static interface OnInitStateListener {
        void onInit(boolean isInit);

        void onClientConnected(int index, String clientAddress, String serverAddress, String cInfo);

        void updateAppVersion();
    }

    private OnDataListener onDataListener;

    private ServerLanNeter() {
    }

    /**
     * Volatile so that under double-checked locking another thread cannot see a reference to a
     * partly constructed instance.
     */
    private volatile static ServerLanNeter INSTANCE;

    public static ServerLanNeter getInstance() {
        if (INSTANCE == null) {
            synchronized (ServerLanNeter.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ServerLanNeter();
                }
            }
        }
        return INSTANCE;
    }

    public OnDataListener getOnDataListener() {
        return onDataListener;
    }

    /**
     * Both listeners are stored before NettyServer starts, because the message dispatch below
     * reads them; until init runs they are null and getOnDataListener returns null.
     */
    @Override
    public void init(final OnInitStateListener onInitStateListener, IMultiLoginConfig multiLoginConfig, final ITVConnectConfig tvConnectConfig) {
        this.onServerHandleActionListener = multiLoginConfig.getOnServerHandleActionListener();
        this.onDataListener = multiLoginConfig.getOnDataListener();
        NettyServer.getInstance().init(new OnServerHandlerListener() {
            @Override
            public void isInited(final boolean isInit) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onInitStateListener.onInit(isInit);
                    }
                });
            }

            @Override
            public void onClientConnectStatusChanged(String clientIp, Reply reply, boolean isConnect) {
                // The clientIp argument is replaced with the address taken from the reply's
                // channel. Only TVs already known to TVConnectManager are reported, and this
                // callback runs directly on the calling thread with no handler post.
                clientIp = Util.getClientIp(reply.getChannel());
                TVConnectInfo tvConnectInfo = TVConnectManager.getInstance().getTV(clientIp);
                if (tvConnectInfo != null) {
                    tvConnectConfig.onTVContected(clientIp, tvConnectInfo.getTvName(), reply, isConnect);
                }

            }

            @Override
            public void onNewClientConnected(int count, String serverIp, String remoteIp, String cInfo) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onInitStateListener.onClientConnected(count, serverIp, remoteIp, cInfo);
                    }
                });
            }

            @Override
            public void onNeedUpdateVersion() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onInitStateListener.updateAppVersion();
                    }
                });
            }

            @Override
            public void onMsgHandle(final Message msg, Channel channel) {
                // The IP is read from the channel before posting, so the queued Runnable only uses
                // the captured value.
                final String clientIp = Util.getClientIp(channel);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int code = msg.getCode();
                        Reply reply = new Reply(channel);

                        // Codes below 1000 come from queue clients, codes 1000–2999 from TV
                        // clients; any code not listed in a switch is ignored without a reply.
                        if (code < 1000) {
                            switch (code) {
                                case 109://链接信息
                                    // After the listener handles the connection, the client is
                                    // sent all current data under code 99, the same code it uses
                                    // to request that data.
                                    onServerHandleActionListener.onConnect(msg.getIndex(), code, reply, onDataListener);
                                    reply.replyClient(0, 99, AppContext.getGson().toJson(onDataListener.getAllData()));
                                    break;
                                case 100:
                                case 101:
                                case 102:
                                case 103:
                                case 106://排队相关操作
                                    // Queue operations carry a QueueInfo as JSON in the message
                                    // data; the listener gets the operation code so it can tell
                                    // the operations apart.
                                    QueueInfo queueInfo = AppContext.getGson().fromJson(msg.getData(), QueueInfo.class);
                                    onServerHandleActionListener.onHandleQueueAction(queueInfo, code, reply, onDataListener);
                                    break;
                                case 99://要获取API1的所有数据
                                    onServerHandleActionListener.onHandleDataAction(msg.getIndex(), code, reply, onDataListener);
                                    break;
                                case 98://要获取排号流水
                                    onServerHandleActionListener.onHandleDataAction(msg.getIndex(), code, reply, onDataListener);
                                    break;
                                case 96:
                                case 97://要获取播号信息
                                    onServerHandleActionListener.onHandleDataAction(msg.getIndex(), code, reply, onDataListener);
                                    break;
                                case 95://获取打印机列表
                                    // The printer list is answered directly here with code 95
                                    // rather than passed to the action listener.
                                    reply.replyClient(0, 95, AppContext.getGson().toJson(onDataListener.getPrinterData()));
                                    break;
                                case 0://收到心跳
                                    // Heartbeat reply: the server stamps its current time as
                                    // startTime and sends code 111; when the client echoes a 111
                                    // back, logTime measures the round trip from that stamp.
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("startTime", CommonUtilsKt.currentTimeMillis());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    reply.replyClient(0, 111, jsonObject.toString());
                                    break;
                                case 111://收到心跳回复，统计耗时
                                    logTime(false, clientIp, msg, channel);
                                    break;
                            }
                        } else if (code < 3000) {

                            switch (code) {
                                case 1002:
                                    // TV handshake. The data must be a JSON object with a tvInfo
                                    // object; if tvInfo is absent, optJSONObject returns null, the
                                    // next line throws, and the catch block skips the callback and
                                    // the channel registration.
                                    TVConnectInfo tvConnectInfo = TVConnectManager.getInstance().getTV(Util.getClientIp(channel));
                                    try {
                                        JSONObject object = new JSONObject(msg.getData());
                                        Log.d("netty", "netty收到连接成功消息" + object.toString());
                                        CommonUtilsKt.sendNovaCodeLog(ServerLanNeter.class, "netty_connect_receive", "clientIp:" + clientIp + " code:" + code);
                                        JSONObject tvInfoJson = object.optJSONObject("tvInfo");
                                        String tvModel = tvInfoJson.optString("name");
                                        int versionCode = tvInfoJson.optInt("versionCode", 0);
                                        // For a known TV, name, model and version are overwritten
                                        // only when a non-empty name arrived; otherwise a new
                                        // record is created with a NettyReply wrapping this reply,
                                        // and both paths report the TV as connected.
                                        if (tvConnectInfo != null) {
                                            if (!TextUtils.isEmpty(tvModel)) {
                                                tvConnectInfo.setTvName(tvModel);
                                                tvConnectInfo.setTvmodel(tvModel);
                                                tvConnectInfo.setVersionCode(versionCode);
                                            }
                                            tvConnectConfig.onTVContected(clientIp, tvModel, reply, true);
                                        } else {
                                            TVConnectInfo tvConnectInfo1 = TVConnectManager.getInstance().updateOrInsert(clientIp, 0, true, new NettyReply(reply));
                                            if (!TextUtils.isEmpty(tvModel)) {
                                                tvConnectInfo1.setTvName(tvModel);
                                                tvConnectInfo1.setTvmodel(tvModel);
                                                tvConnectInfo1.setTvmodel(tvModel);
                                                tvConnectInfo1.setVersionCode(versionCode);
                                            }
                                            tvConnectConfig.onTVContected(clientIp, tvModel, reply, true);
                                        }
                                        // The contains check keeps the same TV channel from being
                                        // added to ChannelGroups twice on repeated handshakes.
                                        if (!ChannelGroups.contains(channel)) {
                                            ChannelGroups.add(channel);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 1000:
                                    Log.d("netty", "netty收到TV心跳");
                                    tvConnectConfig.onTVClientHeart(clientIp, reply);
                                    break;
                                case 1004:
                                    Log.d("netty", "netty收到已有其它排队设备连接消息");
                                    CommonUtilsKt.sendNovaCodeLog(ServerLanNeter.class, "netty_already_connect", "clientIp:" + clientIp + " code:" + code);
                                    // Rejection notices are not answered; they go to EventBus as
                                    // TVData events with the client IP so other components can
                                    // react.
                                    EventBus.getDefault().post(new TVData("event_tv_connect_in_use", "", clientIp, false));
                                    break;
                                case 1005:
                                    Log.d("netty", "netty收到消息MD5格式错误");
                                    EventBus.getDefault().post(new TVData("event_tv_connect_error", "", clientIp, false));
                                    break;
                                case 2016:
                                    // The TV's local media list arrives as TVMedias JSON and goes
                                    // to the TV config together with a reply for answering.
                                    TVMedias tvMedias = AppContext.getGson().fromJson(msg.getData(), TVMedias.class);
                                    tvConnectConfig.onTVReceiveTVLocalMedia(clientIp, reply, tvMedias);
                                    break;
                                case 2008://tv回复心跳
                                    logTime(true, clientIp, msg, channel);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Computes round-trip time from the startTime the server put in its earlier heartbeat.
     * Example: startTime 10000 and now 12500 give 2500 ms, which is above 2000 and is also sent as
     * a remote log. If startTime is missing, optLong yields 0, so the elapsed time equals the
     * current clock value. Parse errors are only printed.
     */
    private void logTime(boolean isTv, String clientIp, Message msg, Channel channel) {
        String responseData = msg.getData();
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            long startTime = jsonObject.optLong("startTime");

            long time = CommonUtilsKt.currentTimeMillis() - startTime;
            Log.d("netty", "netty收到TV回复的时间 " + jsonObject.toString());

            String logInfo = (isTv ? "TV" : "叫号机") + "耗时统计：" + time + "ms " + " 服务端IP：" + channel.localAddress() + "客户端IP：" + clientIp + "  " + msg.getData();
            CLog.i("test netty time", logInfo);
            if (time > 2000) {
                CommonUtilsKt.sendNovaCodeLog(ServerLanNeter.class, "Netty Time", logInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void broadcast(Message msg) {
        NettyServer.getInstance().broadcast(msg);
    }

    public void broadcastTv(Message msg) {
        NettyServer.getInstance().broadcastTv(msg);
    }


    /**
     * Codes 99, 98 and 97 used by these broadcast helpers match the codes clients send to request
     * all data, the queue flow and the call-number info.
     */
    public void broadcastAllData(int index, API1Data data) {
        broadcastData(index, 99, data);
    }

    /**
     * Synchronized on the singleton, so two queue-data broadcasts do not run at the same time.
     */
    public synchronized void broadcastQueueData(int index, API1Data data) {
        broadcastData(index, 98, data);
    }

    public void broadcastBroadcastData(int index, API1Data data) {
        broadcastData(index, 97, data);
    }

    public void broadcastAction(int index, int code, String data) {
        Message msg = new Message(index, code, "");
        NettyServer.getInstance().broadcast(msg);
    }

    /**
     * Serialises the whole API1Data with the shared Gson instance and sends it to all clients
     * under the given code.
     */
    private void broadcastData(int index, int code, API1Data data) {
        Message msg = new Message(index, code, AppContext.getGson().toJson(data));

        NettyServer.getInstance().broadcast(msg);
    }

    /**
     * The number is sent as the raw message data, not as JSON, under code 100.
     */
    public void playCallNum(int index, String num) {
        broadcast(new Message(index, 100, num));
    }

    /**
     * The broadcast option is serialised to JSON and sent under code 105.
     */
    public void playBroadcast(int index, BroadcastOption broadcastOption) {
        broadcast(new Message(index, 105, AppContext.getGson().toJson(broadcastOption)));
    }

    /**
     * The logout notice (code 108) is broadcast before shutDown so clients can receive it while
     * the server is still running.
     */
    public void logout(int index) {
        Message msg = new Message(index, 108, "登出");
        NettyServer.getInstance().broadcast(msg);
        shutDown();
    }


    /**
     * Broadcasts all queue data from the data listener under the caller's code; it reads
     * onDataListener, so it depends on init having run.
     */
    private void updateQueueInfo(int index, int code) {
        Message msg = new Message(index, code, AppContext.getGson().toJson(onDataListener.getAllQueueData()));
        NettyServer.getInstance().broadcast(msg);
    }

    @Override
    public void shutDown() {
        NettyServer.getInstance().shutDown();
    }

    /**
     * Closes the connection registered in ChannelGroups for this IP.
     */
    public void disConnect(String clientIp) {
        ChannelGroups.disConnect(clientIp);
    }

    public OnServerHandleActionListener getOnHandleActionListener() {
        return onServerHandleActionListener;
    }

    /**
     * Replaces the listener that later incoming messages are sent to; messages already posted to
     * the handler read the field when they run.
     */
    public void setOnHandleActionListener(OnServerHandleActionListener onHandleActionListener) {
        this.onServerHandleActionListener = onHandleActionListener;
    }

}
