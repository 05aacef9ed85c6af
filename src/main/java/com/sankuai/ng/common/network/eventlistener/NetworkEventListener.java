/*
 * Hooks into OkHttp's per-call event callbacks to fill one NetworkEvent per call and log it. The
 * factory makes a new listener for each Call, so a listener's fields belong to a single request.
 * callStart creates the event. Every other callback first checks isMonitorClose and then records
 * its phase. callEnd, callFailed and connectFailed queue the event to be written, so one call can
 * produce more than one log line. The monitor switch is read from the manager's provider at every
 * callback, so turning it off mid-call stops further recording and writing.
 */
package com.sankuai.ng.common.network.eventlistener;

import com.sankuai.ng.commonutils.StringUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求监听计时
 */
public class NetworkEventListener extends EventListener {

    private static final String TAG = "NetworkEventListener";
    /**
     * Null until callStart runs with monitoring open; all later callbacks test this to decide
     * whether to record.
     */
    private NetworkEvent netWorkEvent;
    private String mRequestId;
    public static boolean logable;

    /**
     * Each Call gets its own listener from this factory; sharing one listener would mix the
     * timings of concurrent requests in one event.
     */
    public static Factory get() {
        return new Factory() {
            @Override
            public EventListener create(Call call) {
                return new NetworkEventListener();
            }
        };
    }

    @Override
    public void callStart(Call call) {
        if (!NetworkEventManager.getInstance().getProvider().isOpenMonitor()) {
            return;
        }
        // Uses a caller-supplied trace id so log lines can be matched to the request, and falls
        // back to a random UUID when the header is missing or empty.
        mRequestId = call.request().header("Monitor-TraceId");
        if (StringUtils.isEmpty(mRequestId)) {
            mRequestId = UUID.randomUUID().toString();
        }
        // Every later callback writes into this object; a call that started with monitoring closed
        // records nothing, even if monitoring opens before its later callbacks.
        netWorkEvent = new NetworkEvent(call.request().url().toString(), mRequestId);
        super.callStart(call);
        netWorkEvent.record(NetworkEvent.EventType.CALL_START);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        if (isMonitorClose()) {
            return;
        }
        super.dnsStart(call, domainName);
        netWorkEvent.record(NetworkEvent.EventType.DNS_START);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        if (isMonitorClose()) {
            return;
        }
        super.dnsEnd(call, domainName, inetAddressList);
        // Stored as domainName:<host>,inetAddress:<address list>, using the list's toString.
        netWorkEvent.recordDnsEnd(String.format("domainName:%s,inetAddress:%s", domainName, inetAddressList));
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        if (isMonitorClose()) {
            return;
        }
        super.connectStart(call, inetSocketAddress, proxy);
        netWorkEvent.record(NetworkEvent.EventType.CONNECT_START);
    }

    @Override
    public void secureConnectStart(Call call) {
        if (isMonitorClose()) {
            return;
        }
        super.secureConnectStart(call);
        netWorkEvent.record(NetworkEvent.EventType.SECURE_START);
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        if (isMonitorClose()) {
            return;
        }
        super.secureConnectEnd(call, handshake);
        netWorkEvent.record(NetworkEvent.EventType.SECURE_END);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        if (isMonitorClose()) {
            return;
        }
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        // Records the connect end time and cost along with the socket address, proxy and protocol
        // actually used.
        netWorkEvent.recordConnectResult(String.format("inetSocketAddress:%s,proxy:%s，protocol:%s", inetSocketAddress, proxy, protocol));
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        if (isMonitorClose()) {
            return;
        }
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        netWorkEvent.record(NetworkEvent.EventType.CONNECT_FAILED, ioe);
        // Written at once; if OkHttp then tries another route, connectStart stamps a new start on
        // this same event, and the line written at callEnd or callFailed shows only the last
        // attempt's connect times.
        netWorkEvent.saveToFile();

    }

    @Override
    public void requestHeadersStart(Call call) {
        if (isMonitorClose()) {
            return;
        }
        super.requestHeadersStart(call);
        netWorkEvent.record(NetworkEvent.EventType.REQUEST_HEADER_START);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        if (isMonitorClose()) {
            return;
        }
        super.requestHeadersEnd(call, request);
        netWorkEvent.record(NetworkEvent.EventType.REQUEST_HEADER_END);
    }

    @Override
    public void requestBodyStart(Call call) {
        if (isMonitorClose()) {
            return;
        }
        super.requestBodyStart(call);
        netWorkEvent.record(NetworkEvent.EventType.REQUEST_BODY_START);

    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        if (isMonitorClose()) {
            return;
        }
        super.requestBodyEnd(call, byteCount);
        netWorkEvent.record(NetworkEvent.EventType.REQUEST_BODY_END);
    }

    @Override
    public void responseHeadersStart(Call call) {
        if (isMonitorClose()) {
            return;
        }
        super.responseHeadersStart(call);
        netWorkEvent.record(NetworkEvent.EventType.RESPONSE_HEADER_START);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        if (isMonitorClose()) {
            return;
        }
        super.responseHeadersEnd(call, response);
        netWorkEvent.record(NetworkEvent.EventType.RESPONSE_HEADER_END);

    }

    @Override
    public void responseBodyStart(Call call) {
        if (isMonitorClose()) {
            return;
        }
        super.responseBodyStart(call);
        netWorkEvent.record(NetworkEvent.EventType.RESPONSE_BODY_START);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        if (isMonitorClose()) {
            return;
        }
        super.responseBodyEnd(call, byteCount);
        netWorkEvent.record(NetworkEvent.EventType.RESPONSE_BODY_END);
    }

    @Override
    public void callEnd(Call call) {
        if (isMonitorClose()) {
            return;
        }
        super.callEnd(call);
        netWorkEvent.record(NetworkEvent.EventType.CALL_END);
        // Saved after the end time is stamped so the logged call cost covers the whole call.
        netWorkEvent.saveToFile();
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        if (isMonitorClose()) {
            return;
        }
        super.callFailed(call, ioe);
        // The exception's stack trace goes into the event's ex field before it is written.
        netWorkEvent.record(NetworkEvent.EventType.CALL_FAILED, ioe);
        netWorkEvent.saveToFile();
    }

    private boolean isMonitorClose() {
        // True when callStart skipped creating the event or when monitoring is now off; the null
        // test stops callbacks from failing on a call that began unmonitored.
        return netWorkEvent == null || !NetworkEventManager.getInstance().getProvider().isOpenMonitor();
    }
}
