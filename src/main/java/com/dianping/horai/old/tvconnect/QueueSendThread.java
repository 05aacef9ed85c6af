/*
 * Runnable that sends one text payload to a TV over a plain TCP socket and hands the TV's reply to
 * a callback. The constructor appends an end marker to the content. run checks the TV's entry in
 * TVConnectManager, and connect tries ports 30000 to 30005 in turn, reading the whole response
 * until the TV closes the stream. For TVs that support netty, the TVConnectInfo connecting flag is
 * set before the attempt and cleared on success or after the last port fails.
 */
package com.dianping.horai.old.tvconnect;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.horai.model.ConnectTvModel;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.old.TVConnectInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class QueueSendThread implements Runnable {

    /**
     * Appended to every payload so the receiver can find where the message ends.
     */
    private static final String CONNECTION_END_STR = "\n[connection_end]\n";
    public static final int MIN_PORT = 30000;
    public static final int MAX_PORT = 30005;
    private static final String TAG = "QueueSendThread";
    public String content;
    private String ip;
    private ValueCallback<ConnectTvModel> valueCallback;
    /**
     * Port for the current attempt: starts at MIN_PORT and is raised by one on each failed
     * attempt, so the value carries across the recursive retries.
     */
    private int port = MIN_PORT;

    public QueueSendThread(String content, String ip, ValueCallback<ConnectTvModel> valueCallback) {
        this.content = content + CONNECTION_END_STR;
        this.ip = ip;
        this.valueCallback = valueCallback;
        CommonUtilsKt.sendNovaCodeLogI(QueueSendThread.class, "socket_ready_connect", "准备连接");
        Log.d("netty:socket", "准备连接" + ip);
    }

    @Override
    public void run() {
        // Without an address nothing is sent and the callback is never called.
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        // An unregistered IP sends nothing. Non-netty TVs are always contacted; netty TVs only
        // when not already connected, and they are marked connecting first.
        TVConnectInfo tv = TVConnectManager.getInstance().getTV(ip);
        if (null != tv) {
            if (!tv.isSupportNetty()) {//非NettyTv
                connect();
            } else {
                if (!tv.isConnected()) {//NettyTv需要判断连接
                    tv.setConnecting(true);
                    connect();
                }
            }
        }
    }

    private void connect() {
        Socket socket = null;
        OutputStream os = null;
        BufferedReader reader = null;
        try {
            // A fixed 500 ms pause precedes every attempt, retries included. Six failed ports
            // therefore cost at least 3 s of pauses plus up to 3 s of connect timeout each.
            Thread.sleep(500);
            socket = new Socket();
            // Connect times out after 3000 ms. No read timeout is set, so readLine below blocks
            // until the TV closes the stream or the socket fails.
            socket.connect(new InetSocketAddress(ip, port), 3000);
            os = socket.getOutputStream();
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // The payload, end marker included, is sent as UTF-8 bytes.
            os.write(content.getBytes("utf-8"));
            os.flush();
            String read;
            StringBuilder sb = new StringBuilder();
            // readLine strips line breaks, so multi-line responses are joined with no separators.
            while ((read = reader.readLine()) != null) {
                sb.append(read);
            }
            // The callback fires only if the response is non-empty.
            callbackServerResult(sb);

            TVConnectInfo TVconnectInfo2 = TVConnectManager.getInstance().getTV(ip);
            if (TVconnectInfo2 != null) {
                TVconnectInfo2.setConnecting(false);
            }
            Log.d("connect_step", "socket连接完成" + ip + ":" + port);
            CommonUtilsKt.sendNovaCodeLogI(QueueSendThread.class, "socket_connect_end", "socket连接完成" + ip + ":" + port);
        } catch (Exception e) {
            e.printStackTrace();
            // 连接失败时依次尝试下一个端口
            if (port < MAX_PORT) {
                port++;
                connect();
            } else {
                TVConnectInfo TVconnectInfo = TVConnectManager.getInstance().getTV(ip);
                if (TVconnectInfo != null) {
                    TVconnectInfo.setConnecting(false);
                    if (TVconnectInfo.isSupportNetty()) { //NettyTv连接失败提示
                        NovaCodeLog.e(getClass(), "tv", e.getMessage());
                        // Only netty TVs get a failure callback. Its text carries the last port
                        // tried, e.g. "{'code':30005}"; non-netty TVs get no callback on failure.
                        callbackServerResult(new StringBuilder("{'code':" + port + "}"));
                        Log.d("netty:socket", "socket连接失败" + ip + port);
                        CommonUtilsKt.sendNovaCodeLogI(QueueSendThread.class, "socket_connect_fail", "socket连接失败" + ip + port);
                    }
                }
            }
        } catch (Throwable t) {
            // Non-Exception throwables only trigger a garbage collection request: no retry, no
            // callback and no change to the connecting flag.
            System.gc();
        } finally {
            // Reader, stream and socket are closed in reverse order of opening, each in its own
            // try, so one failing close does not skip the others.
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (null != socket) {
                try {
                    socket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    private void callbackServerResult(final StringBuilder isReceive) {
        // Null or zero-length responses are dropped. Otherwise the raw text is passed on with the
        // target IP in a ConnectTvModel.
        if (valueCallback != null && !TextUtils.isEmpty(isReceive)) {
            String isSuccess = isReceive.toString();
            valueCallback.onReceiveValue(new ConnectTvModel(isSuccess, ip));
        }
    }
}
