/*
 * Collects the timings of one HTTP call as a flat record that Gson turns into a single log line.
 * Each phase has start, end and cost fields in epoch milliseconds, and the record methods fill
 * them as the phases happen. A phase's start must be recorded before its end, because the end
 * computes cost as end minus the stored start, and that start is zero until set. saveToFile passes
 * the append and the size check to the manager's executor, so file work runs off the calling
 * thread.
 */
package com.sankuai.ng.common.network.eventlistener;

import com.google.gson.annotations.SerializedName;
import com.sankuai.ng.commonutils.DateUtils;
import com.sankuai.ng.commonutils.FileUtils;
import com.sankuai.ng.commonutils.GsonUtils;
import com.sankuai.ng.commonutils.StringUtils;

/**
 * 网络请求事件
 */
public class NetworkEvent {

    /**
     * Written under the JSON key requestId, like every field here; the listener fills it from the
     * Monitor-TraceId header or a random UUID.
     */
    @SerializedName("requestId")
    private String requestId;

    @SerializedName("url")
    private String url;

    @SerializedName("connectStartTime")
    private long connectStartTime;

    /**
     * Set on success by recordConnectResult and on failure by record(CONNECT_FAILED, e), so it
     * holds whichever ran last.
     */
    @SerializedName("connectEndTime")
    private long connectEndTime;

    @SerializedName("connectCostTime")
    private long connectCostTime;

    /**
     * Text of the socket address, proxy and protocol; stays null if only a connect failure was
     * recorded.
     */
    @SerializedName("connectResult")
    private String connectResult;

    @SerializedName("callStartTime")
    private long callStartTime;

    @SerializedName("callEndTime")
    private long callEndTime;

    @SerializedName("callCostTime")
    private long callCostTime;

    @SerializedName("secureStartTime")
    private long secureStartTime;

    @SerializedName("secureEndTime")
    private long secureEndTime;

    @SerializedName("secureCostTime")
    private long secureCostTime;

    @SerializedName("dnsStartTime")
    private long dnsStartTime;

    @SerializedName("dnsEndTime")
    private long dnsEndTime;

    @SerializedName("dnsCostTime")
    private long dnsCostTime;

    /**
     * Domain name and resolved address list as one string, set in recordDnsEnd.
     */
    @SerializedName("dnsResult")
    private String dnsResult;

    @SerializedName("requestHeadersStartTime")
    private long requestHeadersStartTime;

    @SerializedName("requestHeadersEndTime")
    private long requestHeadersEndTime;

    @SerializedName("requestHeadersCostTime")
    private long requestHeadersCostTime;

    @SerializedName("requestBodyStartTime")
    private long requestBodyStartTime;

    @SerializedName("requestBodyEndTime")
    private long requestBodyEndTime;

    @SerializedName("requestBodyCostTime")
    private long requestBodyCostTime;

    @SerializedName("responseHeaderStartTime")
    private long responseHeaderStartTime;

    @SerializedName("responseHeaderEndTime")
    private long responseHeaderEndTime;

    @SerializedName("responseHeaderCostTime")
    private long responseHeaderCostTime;

    @SerializedName("responseBodyStartTime")
    private long responseBodyStartTime;

    @SerializedName("responseBodyEndTime")
    private long responseBodyEndTime;

    @SerializedName("responseBodyCostTime")
    private long responseBodyCostTime;

    /**
     * Stack trace text from the last call to record(EventType, Exception); a later failure
     * overwrites an earlier one.
     */
    @SerializedName("ex")
    private String ex;

    /**
     * 事件类型
     */
    public enum EventType {
        /**
         * record switches on the constant itself, so the numeric codes in type do not affect which
         * fields are set.
         */
        CALL_START(0),
        CALL_END(1),
        DNS_START(2),
        DNS_END(3),
        SECURE_START(4),
        SECURE_END(5),
        CONNECT_START(6),
        CONNECT_END(7),
        REQUEST_HEADER_START(8),
        REQUEST_HEADER_END(9),
        REQUEST_BODY_START(10),
        REQUEST_BODY_END(11),
        RESPONSE_HEADER_START(12),
        RESPONSE_HEADER_END(13),
        RESPONSE_BODY_START(14),
        RESPONSE_BODY_END(15),
        CONNECT_FAILED(16),
        CALL_FAILED(17);

        @SerializedName("type")
        int type;

        EventType(int type) {
            this.type = type;
        }
    }

    public NetworkEvent(String url, String requestId) {
        this.url = url;
        this.requestId = requestId;
    }

    /**
     * Stamps the current time for a phase boundary. An end type also computes cost from its
     * matching start, e.g. start 1000 and end 1250 give cost 250.
     */
    public void record(EventType eventType) {
        switch (eventType) {
            case CALL_START:
                callStartTime = System.currentTimeMillis();
                break;
            case CALL_END:
                callEndTime = System.currentTimeMillis();
                callCostTime = callEndTime - callStartTime;
                break;
            case DNS_START:
                dnsStartTime = System.currentTimeMillis();
                break;
            case SECURE_START:
                secureStartTime = System.currentTimeMillis();
                break;
            case SECURE_END:
                secureEndTime = System.currentTimeMillis();
                secureCostTime = secureEndTime - secureStartTime;
                break;
            case CONNECT_START:
                connectStartTime = System.currentTimeMillis();
                break;
            case REQUEST_HEADER_START:
                requestHeadersStartTime = System.currentTimeMillis();
                break;
            case REQUEST_HEADER_END:
                requestHeadersEndTime = System.currentTimeMillis();
                requestHeadersCostTime = requestHeadersEndTime - requestHeadersStartTime;
                break;
            case REQUEST_BODY_START:
                requestBodyStartTime = System.currentTimeMillis();
                break;
            case REQUEST_BODY_END:
                requestBodyEndTime = System.currentTimeMillis();
                requestBodyCostTime = requestBodyEndTime - requestBodyStartTime;
                break;
            case RESPONSE_HEADER_START:
                responseHeaderStartTime = System.currentTimeMillis();
                break;
            case RESPONSE_HEADER_END:
                responseHeaderEndTime = System.currentTimeMillis();
                responseHeaderCostTime = responseHeaderEndTime - responseHeaderStartTime;

                break;
            case RESPONSE_BODY_START:
                responseBodyStartTime = System.currentTimeMillis();
                break;
            case RESPONSE_BODY_END:
                responseBodyEndTime = System.currentTimeMillis();
                responseBodyCostTime = responseBodyEndTime - responseBodyStartTime;
                break;
            // DNS_END and CONNECT_END carry extra text and go through recordDnsEnd and
            // recordConnectResult, and both failure types need the exception overload. Here those
            // types change nothing.
            default:
                break;
        }

    }

    public void record(NetworkEvent.EventType eventType, Exception e) {
        // Set before the switch, so any event type passed here overwrites ex, not only the two
        // failure types.
        ex = StringUtils.getStackTraceString(e);
        switch (eventType) {
            case CALL_FAILED:
                callEndTime = System.currentTimeMillis();
                // Shares callEndTime and callCostTime with CALL_END, so a failed call logs its
                // duration in the same fields as a finished one.
                callCostTime = callEndTime - callStartTime;
                break;
            case CONNECT_FAILED:
                connectEndTime = System.currentTimeMillis();
                connectCostTime = connectEndTime - connectStartTime;
                break;
            default:
                break;
        }
    }

    /**
     * DNS end gets its own method so that the resolved addresses can be stored next to the cost.
     */
    public void recordDnsEnd(String s) {
        dnsEndTime = System.currentTimeMillis();
        dnsCostTime = dnsEndTime - dnsStartTime;
        dnsResult = s;
    }

    /**
     * Serves as CONNECT_END; cost is measured from the latest connectStartTime.
     */
    public void recordConnectResult(String s) {
        connectEndTime = System.currentTimeMillis();
        connectCostTime = connectEndTime - connectStartTime;
        connectResult = s;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Pipe-separated line: the time when toString runs, the current thread and the JSON of
        // every field, ended by a newline so each appended entry stays on its own line. Called
        // from saveToFile's task, so the time and thread are those of the executor, not of the
        // network callback.
        builder.append(String.format("%s|%s|%s\n",
                DateUtils.formatFullMicroTime(System.currentTimeMillis()),
                Thread.currentThread(),
                GsonUtils.toJson(this)));
        return builder.toString();
    }


    public void saveToFile() {
        // The task reads this object when it runs, not when it is queued, so fields changed after
        // saveToFile can still appear in the written line.
        NetworkEventManager.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // The final true makes the write an append; the size check follows so that
                // rollover sees the new length.
                FileUtils.writeFile(NetEventFileHelper.getNetLogName(NetworkEventManager.getInstance().getProvider().getLogPathDir()), NetworkEvent.this.toString(), true);
                NetEventFileHelper.checkAndSaveFile(NetEventFileHelper.getNetLogName(NetworkEventManager.getInstance().getProvider().getLogPathDir()));
            }
        });
    }
}
