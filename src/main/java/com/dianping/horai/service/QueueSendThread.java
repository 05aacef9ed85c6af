/*
 * Sends a text payload over TCP to port 30000 of the given host on its own thread, then passes the
 * server's reply to a callback. The constructor appends an end marker to the payload. run connects
 * with a 1000 ms timeout, writes the payload as UTF-8 and reads reply lines until the peer closes
 * its side. It then hands the joined text to callbackServerResult, while connection and I/O errors
 * are only logged.
 */
package com.dianping.horai.service;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.horai.utils.CommonUtilsKt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

public class QueueSendThread extends Thread {
    private ValueCallback<String> valueCallback;
    private static final String TAG = QueueSendThread.class.getSimpleName();
    private String ip;
    /**
     * The marker has a line break on each side, so it sits on a line of its own after the payload.
     */
    private static final String CONNECTION_END_STR = "\n[connection_end]\n";
    public String content;
    public QueueSendThread(String pcontent, String pip, ValueCallback<String> pCallback) {
        // For example, a payload "A" is stored as "A\n[connection_end]\n".
        this.content = pcontent + CONNECTION_END_STR;
        this.ip = pip;
        this.valueCallback = pCallback;
    }

    @Override
    public void run() {

        Socket socket = new Socket();
        try {
            SocketAddress socketAddress = new InetSocketAddress(ip, 30000);
            socket.connect(socketAddress, 1000);
            OutputStream os = socket.getOutputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            os.write(content.getBytes("utf-8"));
            os.flush();
            StringBuilder builder = new StringBuilder();
            String s = null;
            // readLine returns null only once the server closes its side, so the loop blocks until
            // then. Line breaks are dropped, so a reply "a\nb" arrives as "ab".
            while ( (s = reader.readLine()) != null) {
                builder.append(s);
            }
            // The callback runs on this worker thread, not on the thread that started it.
            callbackServerResult(builder);
            reader.close();
            os.close();
            socket.close();

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            NovaCodeLog.e(getClass(), "tv", CommonUtilsKt.stackTraceToString(e));
        } catch (IOException e) {
            e.printStackTrace();
            NovaCodeLog.e(getClass(), "tv", CommonUtilsKt.stackTraceToString(e));
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }


    private void callbackServerResult(StringBuilder result) {
        // A missing callback or an empty reply means nothing is delivered and no error is raised.
        if (valueCallback != null && !TextUtils.isEmpty(result)) {
            String res = result.toString();
            valueCallback.onReceiveValue(res);
        }
    }
}
