/*
 * Reports each network response to a CAT monitor after the rest of the Rx chain has produced it.
 * intercept maps the response stream. For every non-cached response it derives a command name, a
 * status code, approximate sent and received byte counts and an extend JSON string. It then calls
 * monitorService.pvCat and passes the response on unchanged. Any exception while reporting is
 * caught and printed, so monitoring does not replace or fail the response.
 */
package com.sankuai.meituan.mapfoundation.starship.interceptor;

import android.content.Context;
import android.net.Uri;

import com.dianping.monitor.MonitorService;
import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public class MapCatInterceptor implements CatInterceptor {

    /**
     * Kept from the constructor; after construction only monitorService is used by intercept.
     */
    Context context;
    int appID;
    String uuid, versionName;
    MonitorService monitorService;

    public MapCatInterceptor(Context context, int appID, String uuid, String versionName) {
        this.context = context;
        this.appID = appID;
        this.uuid = uuid;
        this.versionName = versionName;

        // Anonymous subclass so that the monitor reports the given uuid as its union id.
        monitorService = new BaseMonitorService(context, appID, versionName) {
            @Override
            protected String getUnionid() {
                return uuid;
            }
        };
    }

    @Override
    public Observable<Response> intercept(RxInterceptor.RxChain chain) {

        final Request request = chain.request();
        return chain.proceed(request).map(new Func1<Response, Response>() {
            @Override
            public Response call(Response response) {

                if (response.isCache()) {
                    // 本地缓存不上报
                    return response;
                }

                try {
                    // 状态码
                    int statusCode = response.statusCode();
                    // Only 204 and 205 are rewritten to fixed report codes; every other status,
                    // e.g. 200, is reported as is.
                    if (statusCode == 204) {
                        statusCode = 7980204;
                    } else if (statusCode == 205) {
                        statusCode = 7980205;
                    }

                    // 命令字
                    String cmd;
                    // Without a catCommand, the command is host followed by path; host "a" and
                    // path "/x/y" give "a/x/y", and the query is dropped.
                    if (request.catCommand() == null || request.catCommand().isEmpty()) {
                        Uri uri = Uri.parse(request.url());
                        cmd = uri.getHost() + uri.getPath();
                    } else {
                        cmd = request.catCommand();
                    }

                    // 发送字节数
                    long sent;
                    InputStream isIn = request.input();
                    // A markable body stream is rewound to its mark first, so available() is
                    // measured from there rather than from wherever sending left it.
                    if (isIn != null && isIn.markSupported()) {
                        isIn.reset();
                    }
                    // Sent bytes are body plus header text plus URL. A 100-byte body, 40 bytes of
                    // header text and a 60-byte URL give 200.
                    sent = (isIn == null ? 0 : isIn.available()) + computeHeaderSize(request.headers()) + request.url().getBytes().length;

                    // 收到字节数
                    long received = (response.result() == null ? 0 : response.result().length) + computeHeaderSize(response.headers());

                    // extend
                    String extend = "";
                    // The extend map becomes a JSON object. A null or empty map leaves extend as
                    // "".
                    Map<String, String> extendMaps = request.getCatExtendMap();
                    if (extendMaps != null && !extendMaps.isEmpty()) {
                        JSONObject extendObject = new JSONObject();
                        for (String key : extendMaps.keySet()) {
                            extendObject.put(key, extendMaps.get(key));
                        }
                        extend = extendObject.toString();
                    }

                    String usrUrl = request.url();
                    // For URLs containing render=0, the reported URL has every occurrence of the
                    // host text replaced by a fixed host; the request itself is not changed.
                    if (usrUrl.contains("render=0")) {
                        usrUrl = usrUrl.replace(Uri.parse(request.url()).getHost(), "maprender-pre-load-data.com");
                    }
                    monitorService.pvCat(
                            0L,
                            // CAT命令字
                            cmd,
                            // 业务自定义逻辑码，当同一个命令字有不同错误的时候，用于区分
                            0,
                            // 网络通道类型
                            response.tunnel,
                            // 请求出口
                            response.source,
                            // 状态码
                            statusCode,
                            // 发送字节数
                            (int) sent,
                            // 收到字节数
                            (int) received,
                            // 响应时间
                            (int) response.getTimeInterval(),
                            // 本次连接所建立的ip
                            response.ip,
                            // 其它业务序列参数
                            extend,
                            // 采样率
                            request.samplingRate(),
                            // 请求地址
                            usrUrl,
                            // 原先的请求地址
                            response.originalUrl(),
                            // 请求方法
                            request.method(),
                            // 发送的头部
                            request.headers(),
                            // 收到的头部
                            response.headers(),
                            // traceid head
                            null,
                            ""
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }
        });
    }

    /**
     * Approximates header size as the byte length of every key and value joined with no
     * separators, in the default charset. {"a":"bc"} gives 3; a null or empty map gives 0.
     */
    private int computeHeaderSize(Map<String, String> headers) {
        if (headers == null || headers.size() == 0) {
            return 0;
        }
        StringBuilder builder = new StringBuilder();
        for (String key : headers.keySet()) {
            builder.append(key).append(headers.get(key));
        }
        return builder.toString().getBytes().length;
    }

}
