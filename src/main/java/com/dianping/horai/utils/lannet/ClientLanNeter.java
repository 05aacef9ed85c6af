/*
 * Client side of a LAN link to a host device, kept as a process-wide singleton on top of
 * NettyClient. connect stores the listeners and registers the receive callback, and on success
 * requests the full data set. Each incoming Message is routed by its code to the
 * OnBroadcastReceiveListener (data snapshots) or the OnClientHandleActionListener (actions and
 * queue changes), and each listener call is posted to the main thread. Queue requests such as
 * calling, passing or cancelling an entry are sent as JSON under a code. The host's result comes
 * back as code 110 to the listener given with the most recent request, and heartbeats with code
 * 111 are echoed back.
 */
package com.dianping.horai.utils.lannet;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dianping.horai.initapplication.HoraiInitApp;
import com.dianping.horai.model.BroadcastInfo;
import com.dianping.horai.model.CustomVoiceInfo;
import com.dianping.horai.model.PromotionInfo;
import com.dianping.horai.model.QueueInfo;
import com.dianping.horai.model.TableTypeInfo;
import com.dianping.horai.base.utils.IdleHandler;
import com.dianping.horai.utils.lannet.business.API1Data;
import com.dianping.horai.utils.lannet.business.BroadcastOption;
import com.dianping.horai.utils.lannet.business.IClientLanNeter;
import com.dianping.horai.utils.lannet.business.OnClientHandleActionListener;
import com.dianping.horai.utils.lannet.client.NettyClient;
import com.dianping.horai.utils.lannet.core.OnReceiveListener;
import com.dianping.horai.utils.lannet.core.OnResultListener;
import com.dianping.horai.utils.lannet.core.OnServerConnectListener;
import com.dianping.horai.utils.lannet.data.Message;

import java.net.InetSocketAddress;
import java.util.List;

public class ClientLanNeter implements IClientLanNeter {
    private OnResultListener onResultListener;
    private OnBroadcastReceiveListener broadcastReceiveListener;
    private OnClientHandleActionListener handleAction;
    private final static String TAG = "lannet";
    private static ClientLanNeter INSTANCE;
    /**
     * Minimum host protocol version accepted; messages with a lower version are logged and
     * dropped.
     */
    public int apiVersion = 1;
    /**
     * Overwritten with the index of each accepted message.
     */
    private int index = 0;

    private ClientLanNeter() {
    }

    /**
     * Double-checked creation, so the lock is taken only while no instance exists yet.
     */
    public static ClientLanNeter getInstance() {
        if (INSTANCE == null) {
            synchronized (ClientLanNeter.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ClientLanNeter();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 连接服务器
     */
    @Override
    public void connect(int apiVersion, String serverIp, int port,
                        final OnServerConnectListener onServerConnectListener,
                        OnBroadcastReceiveListener onBroadcastReceiveListener,
                        OnClientHandleActionListener handleAction) {
        // Listeners are stored before NettyClient.init registers the receive callback, which reads
        // these fields for every message.
        this.apiVersion = apiVersion;
        broadcastReceiveListener = onBroadcastReceiveListener;
        this.handleAction = handleAction;
        NettyClient.getInstance().init(onReceiveListener);
        // When already connected no new connection is opened; success and the full data load are
        // handed to IdleHandler.handle instead.
        if (isConnected) {
            IdleHandler.handle(new Runnable() {
                @Override
                public void run() {
                    onServerConnectListener.onConnectSuccess();
                    getInstance().loadAllData();
                }
            });
        } else {
            // Both outcomes are reposted to the main-thread handler, where isConnected is updated
            // before the caller's listener runs. On success loadAllData then asks the host for
            // everything.
            NettyClient.getInstance().connect(new InetSocketAddress(serverIp, port), new OnServerConnectListener() {
                @Override
                public void onConnectSuccess() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isConnected = true;
                            onServerConnectListener.onConnectSuccess();
                            getInstance().loadAllData();
                        }
                    });
                }

                @Override
                public void onConnectFailed(String error) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isConnected = false;
                            onServerConnectListener.onConnectFailed(error);
                        }
                    });
                }
            });
        }
    }

    public void onDestroy() {
        disConnect();
    }

    @Override
    public void disConnect() {
        // Passing null removes every pending post from this handler, so no queued callback runs
        // after disconnecting.
        handler.removeCallbacksAndMessages(null);
        NettyClient.getInstance().disConnecte();
        isConnected = false;
    }

    public interface OnBroadcastReceiveListener {
        void onReceiveQueueData(List<QueueInfo> queueInfos, List<TableTypeInfo> tableInfos, List<PromotionInfo> promotionInfos);

        void onReceivePrinterDate(API1Data api1Data);

        void onReceiveBroadcasts(List<BroadcastInfo> broadcastInfos);

        void onReceiveCutomVoiceinfo(CustomVoiceInfo customVoiceInfo);

        void onReceiveAllData(List<QueueInfo> queueInfos, List<TableTypeInfo> tableInfos, List<PromotionInfo> promotionInfos, List<BroadcastInfo> broadcastInfos, CustomVoiceInfo customVoiceInfo);

        void onError(String error);
    }

    /**
     * Gson parsing happens inside this callback before posting, and only the listener call is
     * moved to the main thread. Codes not listed are ignored. With apiVersion 2, a message
     * carrying version 1 is dropped, while version 2 or 3 is handled.
     */
    private OnReceiveListener onReceiveListener = new OnReceiveListener() {
        @Override
        public void handleReceive(Message msg) {
            if (msg.getApiVersion() >= apiVersion) {
                index = msg.getIndex();
                switch (msg.getCode()) {
                    // 全部数据
                    case 99:
                    // Code 109 is also the code loadAllData sends, so the host's reply to that
                    // request is handled here as the full data set, like 99.
                    case 109:
                        final API1Data api1Data = HoraiInitApp.getGson().fromJson(msg.getData(), API1Data.class);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                broadcastReceiveListener.onReceiveAllData(api1Data.getQueueData(), api1Data.getTableData(), api1Data.getPromotionInfos(), api1Data.getBroadcastInfos(), api1Data.getCustomVoiceInfos());
                            }
                        });
                        break;
                    // 打印机数据
                    case 95:
                        // Code 95 matches loadPrinterData's request, and the whole parsed API1Data
                        // is passed on.
                        final API1Data api1Data2 = HoraiInitApp.getGson().fromJson(msg.getData(), API1Data.class);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                broadcastReceiveListener.onReceivePrinterDate(api1Data2);
                            }
                        });
                        break;

                    // An incoming 100 plays audio with the raw data string, although callNum also
                    // sends 100 outward.
                    case 100:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleAction.onPlayAudio(msg.getData());
                            }
                        });

                        break;
                    // These match the codes of repast, past, cancel and modify. Only a change
                    // notice is raised, and the payload is not read.
                    case 101:
                    case 102:
                    case 103:
                    case 106:

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleAction.onQueueInfoChanged();
                            }
                        });

                        break;
                    case 105:
                        // The payload is parsed as a BroadcastOption rather than API1Data, then
                        // passed to onPlayBroadcast.
                        final BroadcastOption option = HoraiInitApp.getGson().fromJson(msg.getData(), BroadcastOption.class);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleAction.onPlayBroadcast(option);
                            }
                        });
                        break;
                    case 97:
                        final API1Data api1Data3 = HoraiInitApp.getGson().fromJson(msg.getData(), API1Data.class);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                broadcastReceiveListener.onReceiveBroadcasts(api1Data3.getBroadcastInfos());
                            }
                        });

                        break;
                    case 96:
                        final API1Data api1Data5 = HoraiInitApp.getGson().fromJson(msg.getData(), API1Data.class);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                broadcastReceiveListener.onReceiveCutomVoiceinfo(api1Data5.getCustomVoiceInfos());
                            }
                        });
                        break;
                    case 108:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleAction.onServerLogout();
                            }
                        });

                        break;

                    // 执行结果
                    case 110:
                        // The result goes to whichever listener sendQueueStatus stored last, with
                        // a fixed 0 as the first argument; nothing happens when none is set.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (onResultListener != null)
                                    onResultListener.onResult(0, msg.getData());
                            }
                        });
                        break;
                    case 98:
                        final API1Data api1Data4 = HoraiInitApp.getGson().fromJson(msg.getData(), API1Data.class);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only queues, tables and promotions are passed on for code 98,
                                // unlike the full set for 99 and 109.
                                broadcastReceiveListener.onReceiveQueueData(api1Data4.getQueueData(), api1Data4.getTableData(), api1Data4.getPromotionInfos());
                            }
                        });
                        break;
                    // 心跳,原样回复
                    case 111:
                        // The heartbeat reply keeps the received data and is sent at once from
                        // this callback rather than through the handler, with no reply listener.
                        Message message = new Message(0, 0, 111, msg.getData());
                        send(message, null);
                        break;
                }
            } else {
                Log.e("LanNet", "主机版本过低");
            }
        }
    };
    /**
     * Bound to the main looper, so every posted listener call runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set true only by a successful connect callback and false on failure or disConnect. connect
     * reads it to skip reconnecting.
     */
    private boolean isConnected = false;


    @Override
    public void send(Message msg, OnReceiveListener onReceiveListener) {
        // The given listener is handed to NettyClient unchanged; the heartbeat reply passes null.
        NettyClient.getInstance().send(msg, onReceiveListener);
    }


    /**
     * 请求服务端数据
     */
    public void loadAllData() {
        // The host answers with code 109, which is dispatched to onReceiveAllData.
        Message msg = new Message(0, 109, "loadAll");
        send(msg, onReceiveListener);
    }

    /**
     * 呼号
     */
    public void callNum(QueueInfo queueInfo, OnResultListener onResultListener) {
        sendQueueStatus(100, queueInfo, onResultListener);
    }

    /**
     * 重排
     */
    public void repast(QueueInfo queueInfo, OnResultListener onResultListener) {
        sendQueueStatus(101, queueInfo, onResultListener);
    }

    /**
     * 过号
     */
    public void past(QueueInfo queueInfo, OnResultListener onResultListener) {
        sendQueueStatus(102, queueInfo, onResultListener);
    }

    /**
     * 取消排队
     */
    public void cancel(QueueInfo queueInfo, OnResultListener onResultListener) {
        sendQueueStatus(103, queueInfo, onResultListener);
    }

    /**
     * 修改排队信息
     */

    public void modify(QueueInfo queueInfo, OnResultListener onResultListener) {
        sendQueueStatus(106, queueInfo, onResultListener);
    }

    /**
     * The result listener lives in one field, so a second request sent before the first result
     * arrives replaces it, and both code 110 results reach the newer listener. The queue entry is
     * serialized with the application's Gson and sent under the given status code.
     */
    private void sendQueueStatus(int status, QueueInfo queueInfo, OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
        String json = HoraiInitApp.getGson().toJson(queueInfo);
        Message msg = new Message(0, status, json);
        send(msg, onReceiveListener);
    }

    /**
     * 请求打印机数据
     */
    public void loadPrinterData() {
        // The payload is empty; the host answers with code 95.
        Message msg = new Message(0, 95, "");
        send(msg, onReceiveListener);
    }

    public int getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }
}
