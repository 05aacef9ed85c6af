/*
 * Collects live diagnostic state about Shark connections, HTTP and CIP request counters and the
 * SharkPush link. It subscribes to NVDebugEvent objects on RxBus and folds each one into fields of
 * a single shared instance. init subscribes once and handles events on the Android main thread,
 * then asks for initial state by posting android.os.Message queries on the same bus; the control
 * methods post similar messages to close or reconnect tunnels. Connection IPs are turned into city
 * names by an asynchronous HTTP lookup whose results are cached per IP. After each event or
 * resolved city, the registered change listener is told to refresh.
 */
package com.dianping.nvnetwork.debug;

import android.os.Message;
import android.text.TextUtils;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.http.impl.RxDefaultHttpService;
import com.dianping.nvnetwork.util.RxBus;

import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

class NVNetworkDebug {

    //QueryShark初始化状态
    public static final int CODE_DEBUG_QUERY_SHARK_INIT_DATA = 30001;
    //US关闭Shark连接
    public static final int CODE_DEBUG_CLOSE_SHARK_TUNNEL = 30002;
    //US发起Shark重连接
    public static final int CODE_DEBUG_RE_CONNECT_SHARK_TUNNEL = 30003;

    //QuerySharkPush初始化状态
    private static final int CODE_DEBUG_QUERY_SHARK_PUSH_INIT_DATA = 10004;
    //US关闭SharkPush连接
    private static final int CODE_DEBUG_CLOSE_SHARK_PUSH_TUNNEL = 10005;
    //US发起SharkPush重连接
    private static final int CODE_DEBUG_RE_CONNECT_SHARK_PUSH_TUNNEL = 10006;

    /**
     * Set directly by tunnel status events and recomputed as "connection map is non-empty"
     * whenever a connection is added or removed.
     */
    public boolean debugTunnelStatus;
    /**
     * Known Shark connections keyed by connId; an entry already present is merged in place with
     * update rather than replaced.
     */
    public Map<String, NVDebugSharkConnInfo> sharkConnInfoMap = new ConcurrentHashMap<>();

    /**
     * Static counters that are only ever incremented, on the main thread by the event subscriber;
     * destory does not reset them.
     */
    public static int debugHttpReqCount;
    public static int debugCipReqCount;
    public static int debugHttpReqSucceeded;
    public static int debugCipReqSucceeded;
    public static int debugHttpReqFailed;
    public static int debugCipReqFailed;
    public static int debugCipReqFailoverCount;


    public boolean debugSharkPushStatus;
    /**
     * Key is the SharkPush server IP and value its city, which stays null until the lookup
     * answers; the whole entry is null while SharkPush is reported down.
     */
    public Map.Entry<String, String> debugSharkPushIpAndCity;
    public int debugSharkPushLoginStatus;
    public static int debugSharkPushReceiveMsgCount;

    /**
     * City cache keyed by IP. An entry with a null value means a lookup was started and has not
     * succeeded, and its presence stops any further lookup for that IP.
     */
    private ConcurrentHashMap<String, Map.Entry<String, String>> cityInfos = new ConcurrentHashMap<>();

    /**
     * Non-null only between init and destory; it keeps init from subscribing twice.
     */
    private Subscription subscription;

    private NVNetworkDebugChangeListener changeListener;

    private RxDefaultHttpService httpService;

    /**
     * volatile is required for the double-checked locking in instance to publish a fully
     * constructed object to other threads.
     */
    private static volatile NVNetworkDebug nvNetworkDebug;

    private NVNetworkDebug() {
        httpService = new RxDefaultHttpService();
    }

    public static NVNetworkDebug instance() {
        if (nvNetworkDebug == null) {
            synchronized (NVNetworkDebug.class) {
                if (nvNetworkDebug == null) {
                    nvNetworkDebug = new NVNetworkDebug();
                }
            }
        }
        return nvNetworkDebug;
    }

    /**
     * Can be called repeatedly: the subscription is created only once, but both initial-state
     * queries are posted on every call.
     */
    public void init() {
        if (subscription == null) {
            // observeOn moves event handling to the main thread, so every field update below and
            // the listener callback run there.
            subscription = RxBus.getDefault().toObserverable(NVDebugEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<NVDebugEvent>() {
                        @Override
                        public void call(NVDebugEvent event) {
                            switch (event.code) {
                                case NV_DEBUG_EVENT_CODE_SHARK_TUNNEL_STATUS_CHANGE:
                                    // The payload must be a Boolean for this code.
                                    debugTunnelStatus = (boolean) event.data;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_HTTP_REQUEST_COUNT_ADD:
                                    debugHttpReqCount++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_HTTP_REQUEST_SUCCEEDED_COUNT_ADD:
                                    debugHttpReqSucceeded++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_HTTP_REQUEST_FAILED_COUNT_ADD:
                                    debugHttpReqFailed++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CIP_REQUEST_COUNT_ADD:
                                    debugCipReqCount++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CIP_REQUEST_SUCCEEDED_COUNT_ADD:
                                    debugCipReqSucceeded++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CIP_REQUEST_FAILED_COUNT_ADD:
                                    debugCipReqFailed++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CIP_REQUEST_FAILOVER_COUNT_ADD:
                                    debugCipReqFailoverCount++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_ADDED:
                                    // An added connection is merged into the stored entry with the
                                    // same connId, or stored as is; the city lookup then fills
                                    // connInfo.city from the cache or starts a request.
                                    NVDebugSharkConnInfo connInfo = (NVDebugSharkConnInfo) event.data;
                                    NVDebugSharkConnInfo oldConnInfo = sharkConnInfoMap.get(connInfo.connId);
                                    if (oldConnInfo != null) {
                                        oldConnInfo.update(connInfo);
                                    } else {
                                        sharkConnInfoMap.put(connInfo.connId, connInfo);
                                    }
                                    queryIpCityInfo(connInfo);
                                    debugTunnelStatus = sharkConnInfoMap.size() > 0;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_INFO_CHANGE:
                                    // Changes for a connId that is not in the map are ignored.
                                    connInfo = (NVDebugSharkConnInfo) event.data;
                                    oldConnInfo = sharkConnInfoMap.get(connInfo.connId);
                                    if (oldConnInfo != null) {
                                        oldConnInfo.update(connInfo);
                                    }
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_REMOVED:
                                    connInfo = (NVDebugSharkConnInfo) event.data;
                                    sharkConnInfoMap.remove(connInfo.connId);
                                    debugTunnelStatus = sharkConnInfoMap.size() > 0;
                                    break;

                                case NV_SHARK_PUSH_DEBUG_EVENT_CODE_TUNNEL_STATUS_CHANGE:
                                    // Non-null data is the SharkPush server IP as a String, and
                                    // null clears both status and IP entry. This path calls the
                                    // String overload directly, so it skips the cityInfos cache
                                    // and issues a request each time.
                                    if (event.data != null) {
                                        debugSharkPushStatus = true;
                                        debugSharkPushIpAndCity = new AbstractMap.SimpleEntry<>((String) event.data, null);
                                        queryIpCityInfo(debugSharkPushIpAndCity.getKey());
                                    } else {
                                        debugSharkPushStatus = false;
                                        debugSharkPushIpAndCity = null;
                                    }
                                    break;
                                case NV_SHARK_PUSH_DEBUG_EVENT_CODE_LOGIN_STATUS_CHANGE:
                                    // The payload must be an Integer for this code.
                                    debugSharkPushLoginStatus = (int) event.data;
                                    break;
                                case NV_SHARK_PUSH_DEBUG_EVENT_CODE_RECEIVE_MSG:
                                    debugSharkPushReceiveMsgCount++;
                                    break;
                            }
                            // Reached for every event, including codes not handled above, so the
                            // listener can be notified without any field changing.
                            if (changeListener != null) {
                                changeListener.notifyChange();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors are only printed; once onError runs, RxJava delivers no
                            // further events to this subscriber.
                            throwable.printStackTrace();
                        }
                    });
        }
        // The query messages carry only a what code and are posted after the subscription exists.
        Message sharkInitQuery = new Message();
        sharkInitQuery.what = CODE_DEBUG_QUERY_SHARK_INIT_DATA;
        RxBus.getDefault().post(sharkInitQuery);

        Message sharkPushInitQuery = new Message();
        sharkPushInitQuery.what = CODE_DEBUG_QUERY_SHARK_PUSH_INIT_DATA;
        RxBus.getDefault().post(sharkPushInitQuery);
    }

    /**
     * Fetches the city for ip with a GET to an external lookup service, running the call on the io
     * scheduler and handling the result on the main thread. A non-success response, or a body that
     * is not JSON or has no city field, leaves every city unchanged, with only a printed trace;
     * transport errors are dropped silently.
     */
    private void queryIpCityInfo(final String ip) {
        Request request = new Request.Builder().url("http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json&ip=" + ip).get();
        httpService.exec(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                        if (response.isSuccess()) {
                            try {
                                JSONObject json = new JSONObject(new String(response.result()));
                                String city = json.getString("city");
                                // Fills the placeholder made by the connection overload; the
                                // SharkPush path creates none, so its city is never cached.
                                Map.Entry<String, String> ipInfo = cityInfos.get(ip);
                                if (ipInfo != null) {
                                    ipInfo.setValue(city);
                                }
                                //更新当前map中所有ip是ip的city
                                for (String k : sharkConnInfoMap.keySet()) {
                                    NVDebugSharkConnInfo info = sharkConnInfoMap.get(k);
                                    if (ip.equals(info.ip)) {
                                        info.city = city;
                                    }
                                }
                                //更新SharkPush的城市信息
                                if (debugSharkPushIpAndCity != null && debugSharkPushIpAndCity.getKey().equals(ip)) {
                                    debugSharkPushIpAndCity.setValue(city);
                                }
                                if (changeListener != null) {
                                    changeListener.notifyChange();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Gives connInfo a city without duplicate requests. Example: two connections to the same IP
     * arrive one after the other; the first finds no cache entry, stores (ip, null) and starts a
     * request; the second finds that entry with a null value and returns; when the response comes,
     * the loop in the String overload sets the city on both stored connections.
     */
    private void queryIpCityInfo(NVDebugSharkConnInfo connInfo) {
        // A city that is already known is never overwritten.
        if (!TextUtils.isEmpty(connInfo.city)) {
            return;
        }
        Map.Entry<String, String> entry = cityInfos.get(connInfo.ip);
        if (entry != null) {
            // A null value means the lookup is pending or has failed, so nothing is copied and no
            // new request is made.
            if (entry.getValue() != null) {
                connInfo.city = entry.getValue();
            }
            return;
        }
        Map.Entry<String, String> ipAndCity = new AbstractMap.SimpleEntry<>(connInfo.ip, null);
        //无论下面请求响应与否,先占位
        cityInfos.put(connInfo.ip, ipAndCity);
        queryIpCityInfo(connInfo.ip);
    }

    /**
     * Only stops event handling; counters, maps and the listener stay as they are, and a later
     * init subscribes again.
     */
    public void destory() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    public void setTunnelType(int type) {
        // Passes the chosen tunnel type straight to NVGlobal.setForceTunnel.
        NVGlobal.setForceTunnel(type);
    }

    public void closeSharkTunnel() {
        // Each control method posts an android.os.Message with its code on RxBus; this class does
        // not handle those messages itself.
        Message message = new Message();
        message.what = CODE_DEBUG_CLOSE_SHARK_TUNNEL;
        RxBus.getDefault().post(message);
    }

    public void reConnectSharkTunnel() {
        Message message = new Message();
        message.what = CODE_DEBUG_RE_CONNECT_SHARK_TUNNEL;
        RxBus.getDefault().post(message);
    }

    public void closeSharkPushTunnel() {
        Message message = new Message();
        message.what = CODE_DEBUG_CLOSE_SHARK_PUSH_TUNNEL;
        RxBus.getDefault().post(message);
    }

    public void reConnectSharkPushTunnel() {
        Message message = new Message();
        message.what = CODE_DEBUG_RE_CONNECT_SHARK_PUSH_TUNNEL;
        RxBus.getDefault().post(message);
    }

    /**
     * notifyChange is always called on the main thread, from the event subscriber and from the
     * city lookup callback.
     */
    public interface NVNetworkDebugChangeListener {

        void notifyChange();
    }

    public void setChangeListener(NVNetworkDebugChangeListener changeListener) {
        // Only one listener is held; a new call replaces the previous one and null stops
        // notifications.
        this.changeListener = changeListener;
    }
}
