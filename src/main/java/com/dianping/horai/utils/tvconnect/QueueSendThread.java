/*
 * Sends one text payload to a TV over a plain TCP socket and hands the TV's reply to a
 * ValueCallback. run only connects when TVConnectManager knows the IP, and either the TV does not
 * support netty or it is not connected yet. connect tries ports 30000 to 30005 in turn, calling
 * itself again with the next port after any exception. If the last port also fails, only
 * netty-capable TVs get a callback, carrying the last port as a code, and their connecting flag is
 * cleared.
 */
package com.dianping.horai.utils.tvconnect;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.horai.model.ConnectTvModel;
import com.dianping.horai.utils.CommonUtilsKt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class QueueSendThread implements Runnable {

    /**
     * MIN_PORT and MAX_PORT bound the ports tried, both inclusive, six in all.
     */
    public static final int MIN_PORT = 30000;
    public static final int MAX_PORT = 30005;
    /**
     * Appended to the payload so the receiver can tell where the content ends.
     */
    private static final String CONNECTION_END_STR = "\n[connection_end]\n";
    public String content;
    /**
     * The port is kept on the instance and is not reset, so running the same instance again starts
     * at the last port tried.
     */
    private int port = MIN_PORT;
    private static final String TAG = "QueueSendThread";
    private String ip;
    private ValueCallback<ConnectTvModel> valueCallback;

    public QueueSendThread(String autoSendServer, String ip,ValueCallback<ConnectTvModel> valueCallback) {
        this.content = autoSendServer + CONNECTION_END_STR;
        this.ip = ip;
        this.valueCallback = valueCallback;
        CommonUtilsKt.sendNovaCodeLogI(QueueSendThread.class,"socket_ready_connect","准备连接");
        Log.d("netty:socket","准备连接" + ip);
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(ip)){
            return;
        }
        // Nothing is sent for an IP the manager does not know.
        TVConnectInfo temp = TVConnectManager.getInstance().getTV(ip);
        if (temp != null) {
            if (!temp.isSupportNetty()) {
                connect();
            }else if (!temp.isConnected()) {
                // Marked as connecting only on the netty path; the flag is cleared after success
                // or after the last port fails.
                temp.setConnecting(true);
                connect();
            }
        }

    }

    private void connect() {
        Socket socket = new Socket();
        try {
        // Each attempt, retries included, waits 500 ms and then allows 3000 ms to connect, so six
        // failed ports take at least 21 s.
        Thread.sleep(500);

        socket.connect(new InetSocketAddress(ip, port), 3000);
        OutputStream out = socket.getOutputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        out.write(content.getBytes("utf-8"));
        out.flush();
        StringBuilder result = new StringBuilder();
        String buffer = "";
        // Reads until the TV closes its side, joining lines without their line breaks.
        while ((buffer = reader.readLine()) != null) {
            result.append(buffer);
        }
        callbackServerResult(result);
        reader.close();
        out.close();
        socket.close();

        //恢复数据
        TVConnectInfo connectInfo = TVConnectManager.getInstance().getTV(ip);
        if (connectInfo != null){
            connectInfo.setConnecting(false);
        }
        Log.d("connect_step","socket连接完成" + ip + port);
        CommonUtilsKt.sendNovaCodeLogI(QueueSendThread.class,"socket_connect_end","socket连接完成" + ip + port);
    }catch (Exception e){
        e.printStackTrace();
        // try the next port until MAX_PORT is reached
        if (port < MAX_PORT){
            port ++;
            // Each retry opens a new socket; this attempt's socket is still closed by the finally
            // block below.
            connect();
        }else {
            TVConnectInfo netMediaInfo = TVConnectManager.getInstance().getTV(ip);
            if (netMediaInfo != null){
                netMediaInfo.setConnecting(false);
                if (netMediaInfo.isSupportNetty()) {
                    NovaCodeLog.e(getClass(),"tv",e.getMessage());
                    // Here the port is MAX_PORT, so the callback gets "{'code':30005}".
                    StringBuilder result = new StringBuilder("{'code':"+ port + "}");

                    callbackServerResult(result);
                    Log.d("netty:socket","socket连接失败" + ip + port);
                    CommonUtilsKt.sendNovaCodeLogI(QueueSendThread.class,"socket_connect_fail","socket连接失败" + ip + port);
                }
            }
        }

    }catch (Throwable t){
        // Errors other than Exception stop the attempt with no retry and no callback.
        System.gc();
    } finally {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
    }

    /**
     * An empty response is not reported; otherwise the callback gets the raw text together with
     * the IP.
     */
    private void callbackServerResult(StringBuilder result) {
        if (valueCallback != null && !TextUtils.isEmpty(result)){
            String resu = result.toString();
            valueCallback.onReceiveValue(new ConnectTvModel(resu,ip));
        }
    }

}
