/*
 * Acts as the single shared client of a LAN host. It opens the connection through NettyClient,
 * sends requests as coded Messages, and turns the host's messages into listener callbacks on the
 * main thread. connect has to run first, because it stores the listeners the receive path calls
 * and hands that receive path to NettyClient. Incoming messages are filtered by apiVersion and
 * decoded where they arrive, then posted through a main-looper Handler; disConnect drops any posts
 * still queued. Queue actions store one result listener, and the next message with code 110 is
 * delivered to it.
 */
package com.dianping.horai.old.lannet;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.model.API1Data;
import com.dianping.horai.base.model.BroadcastInfo;
import com.dianping.horai.base.model.CustomVoiceInfo;
import com.dianping.horai.base.model.PromotionInfo;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.base.utils.IdleHandler;
import com.dianping.horai.localconnect.core.BroadcastOption;
import com.dianping.horai.old.lannet.business.IClientLanNeter;
import com.dianping.horai.old.lannet.business.OnClientHandleActionListener;
import com.dianping.horai.old.lannet.client.NettyClient;
import com.dianping.horai.old.lannet.core.OnReceiveListener;
import com.dianping.horai.old.lannet.core.OnResultListener;
import com.dianping.horai.old.lannet.core.OnServerConnectListener;
import com.dianping.horai.utils.lannet.data.Message;

import java.net.InetSocketAddress;
import java.util.List;

public class ClientLanNeter implements IClientLanNeter {
    private static final String TAG = "lannet";
    /**
     * volatile, so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile ClientLanNeter INSTANCE;

    /**
     * Lowest host version accepted; set by connect, and messages below it are dropped.
     */
    public int apiVersion = 1;

    /**
     * Index of the last accepted message, overwritten on every accepted message.
     */
    private int index = 0;
    /**
     * Set from connect callbacks on the main thread and cleared by disConnect; lets connect reuse
     * a live link.
     */
    private boolean isConnected = false;

    /**
     * Only the most recent queue action's listener is kept; a second action sent before the reply
     * replaces the first listener.
     */
    private OnResultListener onResultListener;
    private OnBroadcastReceiveListener broadcastReceiveListener;
    private OnClientHandleActionListener handleAction;
    private OnReceiveListener onReceiveListener = new OnReceiveListener() {
        @Override
        public void handleReceive(final Message msg) {
            // A host message whose version is lower is logged and ignored, e.g. version 1 when
            // apiVersion is 2.
            if (msg.getApiVersion() >= apiVersion) {
                index = msg.getIndex();
                switch (msg.getCode()) {
                    case 96: //单收语音配置信息
                        // JSON is parsed before posting, so only the listener call itself runs on
                        // the main thread.
                        final API1Data finalApi1Data3 = AppContext.getGson().fromJson(msg.getData(), API1Data.class);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                broadcastReceiveListener.onReceiveCutomVoiceinfo(finalApi1Data3.getCustomVoiceInfos());
                            }
                        });
                        break;
                    case 98:  //队列信息
                        final API1Data finalApi1Data1 = AppContext.getGson().fromJson(msg.getData(), API1Data.class);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                broadcastReceiveListener.onReceiveQueueData(finalApi1Data1.getQueueData(), finalApi1Data1.getTableData(), finalApi1Data1.getPromotionInfos());
                            }
                        });
                        break;
                    case 105:  //客户端播报
                        final BroadcastOption option = AppContext.getGson().fromJson(msg.getData(), BroadcastOption.class);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleAction.onPlayBroadcast(option);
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
                    case 110:  //回复信息
                        // Reply to a queue action, passed with result 0 to the listener stored by
                        // sendQueueStatus, if there is one.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (onResultListener != null) {
                                    onResultListener.onResult(0, msg.getData());
                                }
                            }
                        });
                        break;
                    // Full data set; 109 is also the code loadAllData sends, so its answer lands
                    // here.
                    case 99:
                    case 109:
                        final API1Data finalApi1Data2 = AppContext.getGson().fromJson(msg.getData(), API1Data.class);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                broadcastReceiveListener.onReceiveAllData(finalApi1Data2.getQueueData(), finalApi1Data2.getTableData(), finalApi1Data2.getPromotionInfos(), finalApi1Data2.getBroadcastInfos(), finalApi1Data2.getCustomVoiceInfos());
                            }
                        });
                        break;
                    case 100:   //客户端语音播报
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleAction.onPlayAudio(msg.getData());
                            }
                        });
                        break;
                    // Queue changes from the host only signal a refresh; the message data is not
                    // read.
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
                    // Reply code of loadPrinterData; the whole decoded object goes to the
                    // listener.
                    case 95:
                        final API1Data finalApi1Data4 = AppContext.getGson().fromJson(msg.getData(), API1Data.class);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                broadcastReceiveListener.onReceivePrinterDate(finalApi1Data4);
                            }
                        });

                        break;
                    case 97: //接收播发内容更新信息
                        final API1Data data = AppContext.getGson().fromJson(msg.getData(), API1Data.class);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                broadcastReceiveListener.onReceiveBroadcasts(data.getBroadcastInfos());
                            }
                        });
                        break;
                    case 111: //心跳包：
                        // A heartbeat is answered at once on the receiving thread: the same data
                        // is echoed in a new message, with no reply listener.
                        Message message = new Message(0, 0, 111, msg.getData());
                        send(message, null);
                        break;
                }
            } else {
                Log.e("LanNet", "主机版本过低");
            }

        }
    };
    private Handler handler;

    /**
     * Bound to the main looper, so every posted listener callback runs on the UI thread.
     */
    private ClientLanNeter() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Created lazily; the second null check inside the lock stops two threads from both building
     * an instance.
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
     * Version and listeners are stored on every call, even when already connected, so later
     * messages reach the newest listeners.
     */
    @Override
    public void connect(int apiVersion, String inetString, int port, final OnServerConnectListener onServerConnectListener,
                        final OnBroadcastReceiveListener broadcastReceiveListener,
                        final OnClientHandleActionListener handleAction) {
        this.apiVersion = apiVersion;
        this.broadcastReceiveListener = broadcastReceiveListener;
        this.handleAction = handleAction;
        // The receive path is registered before either reusing or opening the link.
        NettyClient.getInstance().init(onReceiveListener);
        // An existing link is reused: success and a full reload run through IdleHandler instead of
        // opening a new connection.
        if (isConnected) {
            IdleHandler.handle(new Runnable() {
                @Override
                public void run() {
                    onServerConnectListener.onConnectSuccess();
                    ClientLanNeter.getInstance().loadAllData();
                }
            });
            return;
        }
        NettyClient.getInstance().connect(new InetSocketAddress(inetString, port), new OnServerConnectListener() {
            @Override
            public void onConnectSuccess() {
                // The outcome is posted to the main thread, and isConnected changes only when that
                // post runs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isConnected = true;
                        onServerConnectListener.onConnectSuccess();
                        ClientLanNeter.getInstance().loadAllData();
                    }
                });

            }

            @Override
            public void onConnectFailed(final String tip) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isConnected = false;
                        onServerConnectListener.onConnectFailed(tip);
                    }
                });


            }
        });
    }

    public void onDestroy() {
        disConnect();
    }

    @Override
    public void disConnect() {
        // A null token removes every pending post, so decoded messages still queued are not
        // delivered after the disconnect.
        handler.removeCallbacksAndMessages(null);
        isConnected = false;
        NettyClient.getInstance().disConnecte();

    }

    @Override
    public void send(Message message, OnReceiveListener onReceiveListener) {
        NettyClient.getInstance().send(message, onReceiveListener);
    }

    public void loadAllData() {
        // The answer, with code 109, is routed to onReceiveAllData.
        send(new Message(0, 109, "loadAll"), onReceiveListener);
    }

    public void callNum(QueueInfo queueInfo, OnResultListener listener) {
        sendQueueStatus(100, queueInfo, listener);
    }

    public void repast(QueueInfo queueInfo, OnResultListener listener) {
        sendQueueStatus(101, queueInfo, listener);

    }

    public void past(QueueInfo queueInfo, OnResultListener listener) {
        sendQueueStatus(102, queueInfo, listener);
    }

    public void cancel(QueueInfo queueInfo, OnResultListener listener) {
        sendQueueStatus(103, queueInfo, listener);
    }

    public void modify(QueueInfo queueInfo, OnResultListener listener) {
        sendQueueStatus(106, queueInfo, listener);
    }

    /**
     * Shared by the five queue actions. It remembers the listener for the 110 reply and sends the
     * queue entry as JSON under the given code, e.g. cancel sends 103. The inbound switch treats
     * these same codes as play-audio or queue-changed signals.
     */
    private void sendQueueStatus(int code, QueueInfo queueInfo, OnResultListener listener) {
        this.onResultListener = listener;
        send(new Message(0, code, AppContext.getGson().toJson(queueInfo)), onReceiveListener);
    }

    public void loadPrinterData() {
        // Sent with an empty payload; the answer, with code 95, reaches onReceivePrinterDate.
        send(new Message(0, 95, ""), onReceiveListener);
    }

    /**
     * Receives the data-bearing codes 95 to 99 and 109, always on the main thread.
     */
    public static interface OnBroadcastReceiveListener {
        void onReceiveAllData(List<QueueInfo> queueInfos, List<TableTypeInfo> tableTypeInfos, List<PromotionInfo> promotionInfos, List<BroadcastInfo> broadcastInfos, CustomVoiceInfo customVoiceInfos);

        void onReceiveCutomVoiceinfo(CustomVoiceInfo customVoiceInfo);

        void onReceiveQueueData(List<QueueInfo> queueInfos, List<TableTypeInfo> tableTypeInfos, List<PromotionInfo> promotionInfos);

        void onReceiveBroadcasts(List<BroadcastInfo> broadcasts);

        void onReceivePrinterDate(API1Data data);

        void onError(String errMsg);
    }

    public int getApiVersion() {
        return apiVersion;
    }

    /**
     * Changing this takes effect on the next message received, which is accepted or dropped
     * against the new value.
     */
    public void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }
}
