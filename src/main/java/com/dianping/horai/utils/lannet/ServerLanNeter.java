/*
 * Runs the server side of a local-network link between this device, calling clients and TV
 * displays, on top of the singleton NettyServer. init registers callbacks with NettyServer.
 * Lifecycle events are re-posted to a main-thread Handler for the caller's OnInitStateListener.
 * Each incoming Message is dispatched on the main thread by its code, either to the
 * OnServerHandleActionListener and OnDataListener taken from the multi-login config or to the TV
 * config and TVConnectManager. The remaining methods serialise data with the shared Gson and push
 * it to clients through NettyServer broadcasts. init must run before messages arrive, because the
 * dispatch reads the listener fields it sets.
 */
package com.dianping.horai.utils.lannet;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.horai.constants.TVData;
import com.dianping.horai.initapplication.HoraiInitApp;
import com.dianping.horai.model.QueueInfo;
import com.dianping.horai.model.TVMedias;
import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.horai.utils.lannet.business.API1Data;
import com.dianping.horai.utils.lannet.business.BroadcastOption;
import com.dianping.horai.utils.lannet.business.IServerLanNeter;
import com.dianping.horai.utils.lannet.business.OnDataListener;
import com.dianping.horai.utils.lannet.business.OnServerHandleActionListener;
import com.dianping.horai.utils.lannet.core.ChannelGroups;
import com.dianping.horai.utils.lannet.core.Reply;
import com.dianping.horai.utils.lannet.core.Util;
import com.dianping.horai.utils.lannet.data.Message;
import com.dianping.horai.utils.lannet.server.NettyServer;
import com.dianping.horai.utils.lannet.server.OnServerHandlerListener;
import com.dianping.horai.utils.multilogin.IMultiLoginConfig;
import com.dianping.horai.utils.tvconnect.ITVConnectConfig;
import com.dianping.horai.utils.tvconnect.TVConnectInfo;
import com.dianping.horai.utils.tvconnect.TVConnectManager;
import com.dianping.horai.utils.tvconnect.sender.NettyReply;
import com.dianping.znct.holy.printer.core.utils.CLog;

import io.netty.channel.Channel;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton, so every connected client and TV shares one set of listeners and one
 * dispatch table.
 */
public class ServerLanNeter implements IServerLanNeter {

    private static final String TAG = "lannet";

    /**
     * Receives client data and queue actions. It is set by init and by setOnHandleActionListener,
     * and it is dereferenced without a null check when a client message is handled.
     */
    private OnServerHandleActionListener onServerHandleActionListener;

    /**
     * Bound to the main looper, so listener callbacks and message dispatch run on the UI thread
     * rather than on the thread that delivered the network event.
     */
    private Handler handler;

    /**
     * Supplies the snapshots (all data, printer data, queue data) that are serialised back to
     * clients.
     */
    private OnDataListener onDataListener;

    private ServerLanNeter() {
        handler = new Handler(Looper.getMainLooper());
    }

    private static ServerLanNeter INSTANCE;

    /**
     * Creates the instance on the first call and re-checks inside the class lock, so two threads
     * racing on that first call build only one instance.
     */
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
     * Both listeners are read from the multi-login config before the server starts, so they are in
     * place for the callbacks registered here. Calling init again replaces them and passes a new
     * callback set to NettyServer.init.
     */
    @Override
    public void init(final OnInitStateListener onInitStateListener, IMultiLoginConfig multiLoginConfig, ITVConnectConfig tvConnectConfig) {

        this.onServerHandleActionListener = multiLoginConfig.getOnServerHandleActionListener();
        this.onDataListener = multiLoginConfig.getOnDataListener();
        NettyServer.getInstance().init(new OnServerHandlerListener() {

            @Override
            public void isInited(final boolean connected) {
                // isInited arrives on a server thread, and posting hands the result to the
                // listener on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onInitStateListener.onInit(connected);
                    }
                });

            }

            @Override
            public void onClientConnectStatusChanged(String remoteIP, Reply reply, boolean status) {
                // Runs on the delivering thread without posting. The IP is re-derived from the
                // reply's channel, and only TVs already known to TVConnectManager by that IP are
                // reported.
                Channel clientChannel = reply.getChannel();
                String clientIp = Util.getClientIp(clientChannel);
                TVConnectInfo tvConnectInfo = TVConnectManager.getInstance().getTV(clientIp);
                if (tvConnectInfo != null) {
                    tvConnectConfig.onTVContected(clientIp, tvConnectInfo.getTvName(), reply, status);
                }
            }

            @Override
            public void onNewClientConnected(final int clientNum, final String remoteIp, final String localIp, final String time) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onInitStateListener.onClientConnected(clientNum, remoteIp, localIp, time);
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
            public void onMsgHandle(final Message msg, final Channel channel) {
                // The client IP is read before posting, while still on the delivering thread.
                String clientIp = Util.getClientIp(channel);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int action = msg.getCode();
                        // A fresh Reply wraps the channel the message came in on, so any answer
                        // goes back only to that client.
                        Reply replyClientListener = new Reply(channel);
                        // codes below 1000 come from calling clients, 1000..2999 from TVs
                        if (action < 1000) {
                            // Codes below 1000 that are not listed here fall through with no
                            // reply. Codes of 3000 and above match neither branch and are dropped.
                            switch (action) {
                                case 109:
                                    onServerHandleActionListener.onConnect(msg.getIndex(), action, replyClientListener, onDataListener);
                                    // After onConnect, the client also receives the full data set
                                    // as a code 99 reply, which is the same code broadcastAllData
                                    // uses.
                                    replyClientListener.replyClient(0, 99, HoraiInitApp.getGson().toJson(onDataListener.getAllData()));
                                    break;
                                case 96:
                                case 97:
                                case 98:
                                case 99:
                                    // Codes 96 to 99 are forwarded with the sender's index
                                    // unchanged.
                                    onServerHandleActionListener.onHandleDataAction(msg.getIndex(), action, replyClientListener, onDataListener);
                                    break;
                                case 95:
                                    // Answers with the printer data, serialised as JSON under the
                                    // same code 95.
                                    replyClientListener.replyClient(0, 95,
                                            HoraiInitApp.getGson().toJson(onDataListener.getPrinterData()));
                                    break;
                                case 100:
                                case 101:
                                case 102:
                                case 103:
                                case 106:
                                    // These codes carry a QueueInfo as JSON in the message data.
                                    QueueInfo queueInfo = HoraiInitApp.getGson().fromJson(msg.getData(), QueueInfo.class);
                                    onServerHandleActionListener.onHandleQueueAction(queueInfo, action, replyClientListener, onDataListener);
                                    break;
                                case 0:
                                    // Code 0 is answered with code 111 carrying the server's
                                    // current time as startTime. A client that echoes it back as
                                    // code 111 lets logTime measure the round trip: sent at 10000
                                    // ms and returned at 10350 ms gives 350 ms.
                                    JSONObject data = new JSONObject();
                                    try {
                                        data.put("startTime", System.currentTimeMillis());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    replyClientListener.replyClient(0, 111, data.toString());
                                    break;
                                case 111:
                                    logTime(false, clientIp, msg, channel);
                                    break;
                            }
                        } else if (action < 3000) {
                            switch (action) {
                                case 1000:
                                    Log.d("netty", "netty收到TV心跳");
                                    // The heartbeat is handed on with the reply, so the config can
                                    // answer on the same channel.
                                    tvConnectConfig.onTVClientHeart(clientIp, replyClientListener);
                                    break;
                                case 1002:
                                    // Looked up before parsing, so an already registered TV keeps
                                    // its record and only has its name, model and version updated.
                                    TVConnectInfo tvConnectInfo = TVConnectManager.getInstance().getTV(Util.getClientIp(channel));
                                    try {
                                        JSONObject jsonObject = new JSONObject(msg.getData());
                                        Log.d("netty", "netty收到连接成功消息" + jsonObject.toString());
                                        CommonUtilsKt.sendNovaCodeLog(ServerLanNeter.class, "netty_connect_receive", "clientIp:" + clientIp + " code:" + action);
                                        // A message without a tvInfo object makes optString throw
                                        // inside the try, so nothing is registered or reported. A
                                        // missing versionCode defaults to 0.
                                        JSONObject tvInfo = jsonObject.optJSONObject("tvInfo");
                                        String name = tvInfo.optString("name");
                                        int appVersion = tvInfo.optInt("versionCode", 0);
                                        if (tvConnectInfo != null) {
                                            // An empty name leaves the stored name, model and
                                            // version untouched, but the connection is still
                                            // reported as established.
                                            if (!TextUtils.isEmpty(name)) {
                                                tvConnectInfo.setTvName(name);
                                                tvConnectInfo.setTvmodel(name);
                                                tvConnectInfo.setVersionCode(appVersion);
                                            }
                                            tvConnectConfig.onTVContected(clientIp, name, replyClientListener, true);
                                        } else {
                                            // For an unknown IP, a record is created with the
                                            // reply wrapped in NettyReply, then filled in the same
                                            // way as a known one.
                                            tvConnectInfo = TVConnectManager.getInstance().updateOrInsert(clientIp, 0, true, new NettyReply(replyClientListener));
                                            if (!TextUtils.isEmpty(name)) {
                                                tvConnectInfo.setTvName(name);
                                                tvConnectInfo.setTvmodel(name);
                                                tvConnectInfo.setTvmodel(name);
                                                tvConnectInfo.setVersionCode(appVersion);
                                            }
                                            tvConnectConfig.onTVContected(clientIp, name, replyClientListener, true);
                                        }
                                        // The channel is added to ChannelGroups only if absent, so
                                        // repeated 1002 messages on one channel do not add it
                                        // twice.
                                        if (!ChannelGroups.contains(channel)) {
                                            ChannelGroups.add(channel);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 1004:
                                    Log.d("netty", "netty收到已有其它排队设备连接消息");
                                    CommonUtilsKt.sendNovaCodeLog(ServerLanNeter.class, "netty_already_connect", "clientIp:" + clientIp + " code:" + action);
                                    // The in-use condition is turned into an EventBus TVData event
                                    // carrying the client IP and false, for subscribers elsewhere.
                                    EventBus.getDefault().post(new TVData("event_tv_connect_in_use", "", clientIp, false));
                                    break;
                                case 1005:
                                    Log.d("netty", "netty收到消息MD5格式错误");
                                    // The format error is published the same way under a separate
                                    // event name.
                                    EventBus.getDefault().post(new TVData("event_tv_connect_error", "", clientIp, false));
                                    break;
                                case 2008:
                                    // TVs report round-trip timing under this code. It takes the
                                    // same path as code 111 but is labelled as a TV.
                                    logTime(true, clientIp, msg, channel);
                                    break;
                                case 2016:
                                    // The TV's local media list is parsed from JSON and handed to
                                    // the config together with the reply.
                                    TVMedias tvMedias = HoraiInitApp.getGson().fromJson(msg.getData(), TVMedias.class);
                                    tvConnectConfig.onTVReceiveTVLocalMedia(clientIp, replyClientListener, tvMedias);
                                    break;
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Elapsed time is now minus the startTime echoed in the message JSON. A missing startTime
     * reads as 0, so the figure becomes the full epoch milliseconds and exceeds the threshold.
     * Results over 2000 ms are also sent through sendNovaCodeLog: 2500 ms is reported, while 1800
     * ms is only logged locally. Parse errors are printed and dropped.
     */
    private void logTime(boolean tv, String clientIp, Message msg, Channel channel) {
        String data = msg.getData();
        try {
            JSONObject object = new JSONObject(data);
            long startTime = object.optLong("startTime");
            long endTime = System.currentTimeMillis();
            long time = endTime - startTime;
            Log.d("netty", "netty收到TV回复的时间 " + object.toString());
            String logTime = (tv ? "TV" : "叫号机") + "耗时统计：" + time + "ms " + " 服务端IP：" + channel.localAddress() + "客户端IP：" + clientIp + "  " + msg.getData();
            CLog.i("test netty time", logTime);
            if (time > 2000) {
                CommonUtilsKt.sendNovaCodeLog(ServerLanNeter.class, "Netty Time", logTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks for the caller of init. Every one of them is invoked on the main thread through
     * handler.
     */
    public interface OnInitStateListener {
        void onInit(boolean connected);

        void onClientConnected(int clientNum, String remoteIp, String localIp, String time);

        void updateAppVersion();
    }

    @Override
    public void broadcast(Message msg) {
        // Sends to all clients through NettyServer. broadcastTv goes through its separate TV
        // broadcast instead.
        NettyServer.getInstance().broadcast(msg);
    }

    public void broadcastTv(Message msg) {
        NettyServer.getInstance().broadcastTv(msg);
    }

    public void broadcastAllData(int index, API1Data data) {
        // Codes 99, 98 and 97 here match codes that the dispatch in init treats as data actions.
        // The payload is the API1Data serialised with the shared Gson.
        broadcastData(index, 99, data);
    }

    /**
     * 广播 queue
     */
    public synchronized void broadcastQueueData(int index, API1Data data) {
        // Only this broadcast method is synchronized, so concurrent queue broadcasts are
        // serialised on the singleton while the others are not.
        broadcastData(index, 98, data);
    }

    /**
     * 广播 广播
     */
    public void broadcastBroadcastData(int index, API1Data broadcast) {
        broadcastData(index, 97, broadcast);
    }

    public void broadcastAction(int index, int what, String data) {
        // Sends only the index and code, with an empty payload.
        Message message = new Message(index, what, "");
        NettyServer.getInstance().broadcast(message);
    }

    private void broadcastData(int index, int action, API1Data data) {
        Message message = new Message(index, action, HoraiInitApp.getGson().toJson(data));
        NettyServer.getInstance().broadcast(message);
    }

    public void playCallNum(int index, String message) {
        // A call-number announcement goes out as code 100 with the message string as its data.
        Message queueAction1 = new Message(index, 100, message);
        broadcast(queueAction1);
    }

    public void playBroadcast(int index, BroadcastOption message) {
        // Code 105, with the BroadcastOption serialised as JSON.
        Message queueAction1 = new Message(index, 105, HoraiInitApp.getGson().toJson(message));
        broadcast(queueAction1);
    }

    public void logout(int index) {
        // The logout broadcast is issued before shutDown, so it is sent while the server is still
        // running.
        Message message = new Message(index, 108, "登出");
        NettyServer.getInstance().broadcast(message);
        shutDown();
    }

    /**
     * 队列信息变化
     */
    private void updateQueueInfo(int index, int action) {
        // Broadcasts the full queue snapshot from onDataListener under the caller's code.
        Message message = new Message(index,
                action, HoraiInitApp.getGson().toJson(onDataListener.getAllQueueData()));
        NettyServer.getInstance().broadcast(message);
    }

    @Override
    public void shutDown() {
        NettyServer.getInstance().shutDown();
    }

    public void disConnect(String ip) {
        // Closes the client connection or connections that ChannelGroups tracks for this IP.
        ChannelGroups.disConnect(ip);
    }

    public OnServerHandleActionListener getOnHandleActionListener() {
        return onServerHandleActionListener;
    }

    public void setOnHandleActionListener(OnServerHandleActionListener onServerHandleActionListener) {
        // Affects every later dispatch, including Runnables already posted but not yet run,
        // because they read the field when they execute.
        this.onServerHandleActionListener = onServerHandleActionListener;
    }

}
