/*
 * Carries one Bluetooth serial link for the message layer: connect dials a device and listen waits
 * for one client, each on its own thread, and both end in connected, which then blocks that thread
 * reading. Incoming text goes to the ReadDataCache, whose listener passes each complete message to
 * handleRead to be parsed into a Message. write turns a Message into JSON plus the end mark and
 * sends it from a separate write thread. stop closes the sockets, the write thread and the cache
 * and sets state to 0; other state changes go through setState to the state listener.
 */
package com.dianping.edmobile.ble.bleservice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.dianping.edmobile.ble.BleDevice;
import com.dianping.edmobile.ble.model.ReadDataCache;
import com.meituan.diancan.nbconnect.core.Config;
import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.core.NBLog;
import com.meituan.diancan.nbconnect.core.OnConnectStateListener;
import com.meituan.diancan.nbconnect.core.OnMsgHandlerListener;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * One RFCOMM (SPP) link. Without a device it listens as the server; connect(device) dials out.
 * Messages travel as JSON text {type,index,code,data}, each ended by ReadDataCache's end mark.
 * State 0 none, 1 connecting/listening, 2 connected. Codes -1/-2 are a peer closing on purpose.
 */
public class BleService {
    /**
     * The standard Serial Port Profile UUID; the peer must use the same one for the link to be
     * found.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Config config;
    private final OnConnectStateListener onConnectStateListener;
    private final OnMsgHandlerListener onMsgHandlerListener;
    /**
     * Joins text across reads; the listener set in the constructor fires once per complete
     * message.
     */
    private final ReadDataCache readDataCache = new ReadDataCache();
    private WriteHandlerThread writeThread;
    private Handler writeHandler;
    /**
     * volatile because the connect, accept, write and calling threads all read it without the
     * lock.
     */
    private volatile int state = 0;
    /**
     * The socket in use; stop sets it to null, which is how the read loop learns the link was
     * closed from this side.
     */
    private volatile BluetoothSocket socket;
    private volatile BluetoothServerSocket serverSocket;
    private BleDevice device;

    public BleService(Config config, OnConnectStateListener onConnectStateListener, OnMsgHandlerListener onMsgHandlerListener) {
        this.config = config;
        this.onConnectStateListener = onConnectStateListener;
        this.onMsgHandlerListener = onMsgHandlerListener;
        readDataCache.setOnReadDataListener(new ReadDataCache.ReadDataListener() {
            @Override
            public void onReadData(BluetoothDevice bluetoothDevice, String data) {
                handleRead(data);
            }
        });
    }

    public int getState() {
        return state;
    }

    public BleDevice getDevice() {
        return device;
    }

    /**
     * Dials the device on a background thread; the state listener hears 1, then 2 or a failure.
     */
    public synchronized void connect(final BluetoothDevice bluetoothDevice) {
        // Set before setState so the connecting state is reported with this device.
        device = new BleDevice(bluetoothDevice);
        setState(1);
        new Thread("BleService-connect") {
            @Override
            public void run() {
                try {
                    BluetoothSocket s = bluetoothDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                    // Blocks until the link is made or fails, which is why this runs off the
                    // caller's thread.
                    s.connect();
                    connected(s);
                } catch (Throwable e) {
                    NBLog.getInstance().e(e, "bluetooth connect failed");
                    // Any failure while dialing ends with code 3; the listener hears it only if
                    // the state is not already 0.
                    BleService.this.stop(3);
                }
            }
        }.start();
    }

    /**
     * Listens for one client as the server side.
     */
    public synchronized void listen() {
        // The client is not known yet, so setState reports nothing here unless a device from an
        // earlier link is still set.
        setState(1);
        new Thread("BleService-accept") {
            @Override
            public void run() {
                try {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    // Kept in the field so stop can close it, which makes the blocking accept
                    // throw.
                    serverSocket = adapter.listenUsingRfcommWithServiceRecord(config.getDeviceName(), SPP_UUID);
                    BluetoothSocket s = serverSocket.accept();
                    // The device comes from the accepted socket, and later events report it.
                    device = new BleDevice(s.getRemoteDevice());
                    connected(s);
                } catch (Throwable e) {
                    NBLog.getInstance().e(e, "bluetooth accept failed");
                    BleService.this.stop(3);
                }
            }
        }.start();
    }

    private void connected(BluetoothSocket s) throws Exception {
        // Set before the read loop, which compares against it to tell its own socket from one
        // cleared by stop.
        socket = s;
        writeThread = new WriteHandlerThread("BleService-write");
        writeThread.start();
        // Writes are posted to this handler so socket output runs on the write thread, not the
        // reading one.
        writeHandler = new Handler(writeThread.getLooper());
        setState(2);
        InputStream in = s.getInputStream();
        byte[] buffer = new byte[1024];
        int n;
        // Each chunk of up to 1024 bytes is decoded and appended; a read returning 0 or -1, or
        // socket no longer being s, ends the loop.
        while (socket == s && (n = in.read(buffer)) > 0) {
            readDataCache.append(s.getRemoteDevice(), new String(buffer, 0, n, UTF8));
        }
        // Only an end of stream on the still-current socket counts as a lost link; after stop the
        // socket is null and nothing more is reported.
        if (socket == s) {
            stop(3);
        }
    }

    private void handleRead(String data) {
        try {
            JSONObject json = new JSONObject(data);
            Message message = new Message(json.optInt("type"), json.optInt("index"), json.optInt("code"), json.optString("data"));
            // Codes -1 and -2 mean the peer is closing: the message handler hears it first, then
            // stop(4) reports the close.
            if (message.getCode() == -1 || message.getCode() == -2) {
                onMsgHandlerListener.onHandleDisConnect(device, message);
                stop(4);
            } else {
                onMsgHandlerListener.onHandlerReadMsg(device, message);
            }
        } catch (Throwable e) {
            // Text that is not JSON is logged and dropped; the link stays up.
            NBLog.getInstance().e(e, "bluetooth message unreadable");
        }
    }

    /**
     * Queues the message on the write thread; dropped when not connected.
     */
    public void write(final Message message) {
        // Captured so the posted write goes to the socket that was current at the call, not one
        // set later.
        final BluetoothSocket s = socket;
        if (state != 2 || s == null || writeHandler == null) {
            NBLog.getInstance().d("bluetooth not connected, message dropped");
            return;
        }
        writeHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("type", message.getType());
                    json.put("index", message.getIndex());
                    json.put("code", message.getCode());
                    json.put("data", message.getData());
                    OutputStream out = s.getOutputStream();
                    // The end mark after the JSON lets the peer's cache find where this message
                    // ends.
                    out.write((json.toString() + ReadDataCache.CONNECTION_END_STR).getBytes(UTF8));
                    out.flush();
                } catch (Throwable e) {
                    NBLog.getInstance().e(e, "bluetooth write failed");
                    // A failed write is treated as a lost link.
                    BleService.this.stop(3);
                }
            }
        });
    }

    /**
     * Closes the link. The code says why: 2 reset before a new connect, 3 link lost, 4 closed
     * on purpose. Any code but 2 is reported to the state listener when a link was open.
     */
    public synchronized void stop(int code) {
        // The old state decides whether anything is reported: at 0 no link was open.
        int old = state;
        BluetoothSocket s = socket;
        // Cleared before closing so the read loop, no longer seeing its socket, does not call stop
        // again.
        socket = null;
        try {
            if (s != null) {
                s.close();
            }
            if (serverSocket != null) {
                serverSocket.close();
                serverSocket = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (writeThread != null) {
            writeThread.cancel();
            writeThread = null;
            writeHandler = null;
        }
        // Leftover partial text from this link must not join the next link's first message.
        readDataCache.clear();
        state = 0;
        // Example: stop(2) from state 2 resets quietly; stop(3) or stop(4) from state 2 sets the
        // device to 0 and reports; any stop from state 0 reports nothing.
        if (code != 2 && old != 0 && device != null) {
            device.setConnectStatus(0);
            onConnectStateListener.onConnectFailed(device, code, "蓝牙连接已断开");
        }
    }

    public void shutDown() {
        // Code 4, so an open link is reported as closed on purpose.
        stop(4);
    }

    /**
     * Keeps the device's status equal to the service state; stop sets 0 directly instead of
     * calling this, so 0 reaches the listener as onConnectFailed.
     */
    private void setState(int state) {
        this.state = state;
        if (device != null) {
            device.setConnectStatus(state);
            onConnectStateListener.onConnectingOrSuccess(device, state);
        }
    }
}
