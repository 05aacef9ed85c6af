/*
 * Runs a Bluetooth serial link with worker threads, one field for each kind: AcceptThread waits
 * for an incoming peer, ConnectThread dials out, and ConnectedThread reads and writes once linked.
 * start and connect cancel the workers first; whichever of accept or connect succeeds calls
 * connected, which cancels the others and starts the reader. The reader decodes input, feeds
 * ReadData split on endMark, and gives each message to the callback with the peer address; end of
 * stream or a read error calls connectionLost. State changes happen under the object lock, and
 * each is posted on EventBus.
 */
package com.dianping.edmobile.bluetoothserver.bluetoothchat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.dianping.edmobile.bluetoothserver.BluetoothServerDevice;
import com.dianping.edmobile.bluetoothserver.listener.BluetoothServerCallback;
import com.dianping.edmobile.bluetoothserver.model.OnStateChangeEvent;
import com.dianping.edmobile.bluetoothserver.model.ReadData;
import com.dianping.edmobile.bluetoothserver.utils.PrinterLog;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * One RFCOMM (serial port profile) link: listens for a peer, or connects to one, then reads
 * messages that end with the end mark and writes bytes. States: 0 none, 1 listening, 2 connecting,
 * 3 connected; each change is posted as an OnStateChangeEvent.
 */
public class BluetoothChatService {
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private static final String NAME = "BluetoothChatService";
    /**
     * The Serial Port Profile UUID, which the peer must also use.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Given to every ReadData so incoming text is split into messages at this mark.
     */
    private final String endMark;
    private final BluetoothAdapter adapter;
    private int state = STATE_NONE;
    private boolean autoDisconnect;
    /**
     * Set when a link opens and on each read by the reader thread, and read without the lock.
     */
    private long lastReceiveDataTime;
    private BluetoothServerDevice connectedDevice;
    /**
     * Set by connect and kept afterward, so links opened through start also report to it.
     */
    private BluetoothServerCallback callback;
    private AcceptThread acceptThread;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;

    public BluetoothChatService(String endMark) {
        this.endMark = endMark;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int state) {
        this.state = state;
        EventBus.getDefault().post(new OnStateChangeEvent(state));
    }

    public synchronized BluetoothServerDevice getConnectedDevice() {
        // The device is returned only when fully connected, never while listening or connecting.
        return state == STATE_CONNECTED ? connectedDevice : null;
    }

    public synchronized boolean hasConnectedDevice() {
        return getConnectedDevice() != null;
    }

    public long getLastReceiveDataTime() {
        return lastReceiveDataTime;
    }

    public void setAutoDisconnect(boolean autoDisconnect) {
        this.autoDisconnect = autoDisconnect;
    }

    /**
     * Drops any link and listens for an incoming one.
     */
    public synchronized void start() {
        // Any open or pending link is closed before listening.
        cancelThreads();
        // With no adapter or Bluetooth off, the state goes to none and nothing listens.
        if (adapter == null || !adapter.isEnabled()) {
            setState(STATE_NONE);
            return;
        }
        acceptThread = new AcceptThread();
        acceptThread.start();
        // The lock is held until this returns, so an accept that succeeds at once still posts
        // CONNECTED after LISTEN.
        setState(STATE_LISTEN);
    }

    public synchronized void connect(BluetoothServerDevice device, boolean secure, BluetoothServerCallback callback) {
        this.callback = callback;
        // Fails through the callback before touching any running link, so a bad request leaves an
        // existing link open; the name is empty when there is no device.
        if (device == null || device.getBluetoothDeivce() == null || adapter == null) {
            if (callback != null) {
                callback.onFailed(device == null ? "" : device.getName(), "", "no bluetooth device");
            }
            return;
        }
        cancelThreads();
        connectThread = new ConnectThread(device, secure);
        connectThread.start();
        // As in start, the lock makes CONNECTING post before any success or failure from the new
        // thread.
        setState(STATE_CONNECTING);
    }

    public synchronized void stop() {
        PrinterLog.d("stop autoDisconnect = " + autoDisconnect);
        cancelThreads();
        connectedDevice = null;
        setState(STATE_NONE);
    }

    /**
     * Takes the thread under the lock but writes outside it, so a slow write does not block state
     * changes; bytes go out as given, with no end mark added.
     */
    public void write(byte[] out) {
        ConnectedThread thread;
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                return;
            }
            thread = connectedThread;
        }
        // If the link is cancelled in between, the write on the closed socket fails and is only
        // logged.
        thread.write(out);
    }

    /**
     * Callers hold the lock. Cancelling closes each worker's socket, which makes its blocking
     * accept, connect or read throw and the thread end.
     */
    private void cancelThreads() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothServerDevice device) {
        cancelThreads();
        connectedDevice = device;
        // Starts the receive time at connect, before any data arrives.
        lastReceiveDataTime = System.currentTimeMillis();
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
        setState(STATE_CONNECTED);
        if (callback != null) {
            // The name comes from the device wrapper, the address from the socket's remote device.
            callback.onSuccess(device.getName(), socket.getRemoteDevice().getAddress());
        }
    }

    /**
     * Runs on the connect thread; the callback is called outside the lock.
     */
    private void connectionFailed(BluetoothServerDevice device, String reason) {
        synchronized (this) {
            connectThread = null;
            setState(STATE_NONE);
        }
        if (callback != null) {
            callback.onFailed(device.getName(), device.getBluetoothDeivce().getAddress(), reason);
        }
    }

    /**
     * Called by the reader when its stream ends; the callback is not told.
     */
    private void connectionLost() {
        synchronized (this) {
            connectedDevice = null;
            connectedThread = null;
            setState(STATE_NONE);
        }
    }

    private class AcceptThread extends Thread {
        private BluetoothServerSocket serverSocket;

        AcceptThread() {
            try {
                // On failure serverSocket stays null, so run returns at once and the state remains
                // LISTEN.
                serverSocket = adapter.listenUsingRfcommWithServiceRecord(NAME, SPP_UUID);
            } catch (IOException e) {
                PrinterLog.d("listen failed " + e.getMessage());
            }
        }

        @Override
        public void run() {
            // A null from accept just retries; cancel closing the server socket makes accept throw
            // and ends the loop.
            while (serverSocket != null && BluetoothChatService.this.getState() != STATE_CONNECTED) {
                BluetoothSocket socket;
                try {
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    break;
                }
                if (socket != null) {
                    // connected cancels this thread and closes the server socket, so one start
                    // accepts one peer.
                    connected(socket, new BluetoothServerDevice(socket.getRemoteDevice()));
                    break;
                }
            }
        }

        void cancel() {
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothServerDevice device;
        private BluetoothSocket socket;

        ConnectThread(BluetoothServerDevice device, boolean secure) {
            this.device = device;
            try {
                // secure picks an authenticated, encrypted RFCOMM socket; otherwise an insecure
                // one.
                socket = secure ? device.getBluetoothDeivce().createRfcommSocketToServiceRecord(SPP_UUID)
                        : device.getBluetoothDeivce().createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            } catch (IOException e) {
                PrinterLog.d("create socket failed " + e.getMessage());
            }
        }

        @Override
        public void run() {
            if (socket == null) {
                connectionFailed(device, "create socket failed");
                return;
            }
            // Discovery is stopped first because a running scan slows down connecting.
            adapter.cancelDiscovery();
            try {
                socket.connect();
            } catch (IOException e) {
                cancel();
                // String.valueOf turns a null message into the text null.
                connectionFailed(device, String.valueOf(e.getMessage()));
                return;
            }
            connected(socket, device);
        }

        void cancel() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private InputStream input;
        private OutputStream output;
        /**
         * One buffer per link, so text is joined only within this link.
         */
        private final ReadData readData = new ReadData(endMark);

        ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            try {
                input = socket.getInputStream();
                output = socket.getOutputStream();
            } catch (IOException e) {
                PrinterLog.d("streams failed " + e.getMessage());
            }
            // Read once so each message callback reports the address without touching the socket.
            final String address = socket.getRemoteDevice().getAddress();
            readData.setOnReadDataListener(new ReadData.ReadDataListener() {
                @Override
                public void onReadData(String data) {
                    if (callback != null) {
                        callback.OnReceiveData(data, address);
                    }
                }
            });
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            while (input != null) {
                try {
                    int count = input.read(buffer);
                    // -1 is end of stream; a read of 0 just loops again.
                    if (count < 0) {
                        break;
                    }
                    lastReceiveDataTime = System.currentTimeMillis();
                    // Each chunk is decoded on its own; ReadData joins the text and fires once per
                    // end mark.
                    readData.append(new String(buffer, 0, count, "utf-8"));
                } catch (IOException e) {
                    break;
                }
            }
            // Every exit from the loop, including one forced by cancel, ends here.
            connectionLost();
        }

        void write(byte[] bytes) {
            try {
                if (output != null) {
                    output.write(bytes);
                    output.flush();
                }
            } catch (IOException e) {
                // Write errors are only logged; the link is ended by the reader, not here.
                PrinterLog.d("write failed " + e.getMessage());
            }
        }

        void cancel() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
