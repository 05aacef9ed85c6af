/*
 * Keeps a Bluetooth printer connected on behalf of the app by handling three started-service
 * actions: connect, disconnect and keep-alive. Printer callbacks arrive through
 * mPrintStateListener, which stores a state code in mState and posts mStateRunnable to the
 * main-looper handler. That runnable updates the shared PrintData state, notifies the registered
 * connect or disconnect callbacks, sends a local broadcast, and then either arms the keep-alive
 * alarm or schedules reconnects. Reconnects are made by starting this same service again with
 * ACTION_CONNECT, so every connection attempt goes through connect(). init() must run in onCreate
 * before any intent is handled, because the handler, alarm manager and keep-alive PendingIntent
 * are all created there.
 */
package com.dianping.znct.holy.printer.common;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dianping.znct.holy.printer.common.utils.BluetoothUtils;
import com.dianping.znct.holy.printer.common.utils.PrintConfig;
import com.dianping.znct.holy.printer.common.utils.PrintData;
import com.dianping.znct.holy.printer.common.utils.PrinterUtils;
import com.dianping.znct.holy.printer.core.NewPrinterManager;
import com.dianping.znct.holy.printer.core.PrinterDevice;
import com.dianping.znct.holy.printer.core.PrinterDeviceUtils;
import com.dianping.znct.holy.printer.core.PrinterManager;
import com.dianping.znct.holy.printer.core.WorkService;
import com.dianping.znct.holy.printer.core.listener.PrinterConnectStatusListener;
import com.dianping.znct.holy.printer.core.utils.CLog;
import com.dianping.znct.holy.printer.core.utils.PrinterConstants;

public class PrinterIntentService extends WorkService {
    /**
     * Extra keys read by connect(): the target MAC address, whether the connection is automatic
     * (defaults to true), and how many retries to make after a failed attempt.
     */
    public static final String EXTRA_PRINTER_MAC = "mac_addr";
    public static final String EXTRA_PRINTER_IS_AUTO = "is_auto";
    public static final String EXTRA_RECONNECT_TIME = "reconnect_time";

    /**
     * Actions dispatched in onHandleIntent; ACTION_KEEP_ALIVE is also the action carried by
     * keepAlivePendingIntent when the alarm fires.
     */
    public static final String ACTION_CONNECT = "action_connect";
    public static final String ACTION_DISCONNECT = "action_disconnect";
    public static final String ACTION_KEEP_ALIVE = "action_keep_alive";

    public static final String BROADCAST_TAG = "com.dianping.znct.holy.printer.common.PrinterIntentService";

    /**
     * Service-only state codes passed through sendLocalBroadcast; they share the switch in
     * mStateRunnable with the PrinterConstants Bluetooth states, so their values must not equal
     * any of those.
     */
    private static final int STATE_CONNECT_FAILED = 3;
    private static final int STATE_DISCONNECT_FAILED = 4;


    /**
     * Main-looper handler, null until init runs; state handling, callback delivery and long
     * reconnects are all posted through it.
     */
    private Handler mMainHandler = null;
    private AlarmManager mAlarmMgr;
    /**
     * Restarts this service with ACTION_KEEP_ALIVE; the same instance is used to arm the alarm and
     * to cancel it.
     */
    private PendingIntent keepAlivePendingIntent;

    /**
     * Retries left for the current connection, set by connect() and decremented on each failed
     * attempt.
     */
    private int mConnectTime = 0;
    /**
     * MAC address of the printer being connected; disconnect() sets it to null, which also stops
     * further listener retries.
     */
    private String mAddr;
    /**
     * Address reported to the disconnect callbacks, copied from mAddr when disconnect() runs.
     */
    private String mDisconnectAddr;
    private boolean bIsAutoConnect = true;
    private boolean bIsAutoDisconnect = true; // 是否为非主动断开，如果不是主动断开，那么就进行重连操作
    private boolean bIsLongReconnect = false;  // 是否长时间的重连

    /**
     * Last code given to sendLocalBroadcast; mStateRunnable reads it when it runs, not when it is
     * posted, so two codes sent before the handler runs are both handled as the later one.
     */
    private int mState = 0;



    //蓝牙连接监听
    private final PrinterConnectStatusListener mPrintStateListener = new PrinterConnectStatusListener() {
        /**
         * 正在连接
         */
        @Override
        public void onPrinterConnecting() {
            log("PrinterConnectStatusListener", "onPrinterConnecting");
            sendLocalBroadcast(2);
        }

        /**
         * 连接成功
         */
        @Override
        public void onPrinterConnectSuccess() {
            log("PrinterConnectStatusListener", "onPrinterConnectSuccess");
            sendLocalBroadcast(1);
        }

        /**
         * 连接失败，还有重连次数时进行重连
         */
        @Override
        public void onPrinterConnectFailed() {
            // Runs after each failed attempt; retries stay inside this callback, so only the final
            // failure reaches mStateRunnable.
            log("PrinterConnectStatusListener", "onPrinterConnectFailed " + mConnectTime + " " + bIsAutoConnect);
            // With mConnectTime 3, the first three failures each decrement and retry (3→2→1→0),
            // and the fourth failure falls through to STATE_CONNECT_FAILED.
            if (mConnectTime > 0 && bIsAutoConnect) {
                mConnectTime--;
                // Blocks the calling thread for reconnectInterval milliseconds before the next
                // attempt.
                printSleep(PrintData.getIntance().mConfig.reconnectInterval);
                // If no Bluetooth printer exists or mAddr was cleared by disconnect(), no retry is
                // made and the failure is reported instead.
                if (PrinterManager.getPrinter(PrinterManager.getBluetoothPrinterType()) != null && mAddr != null) {
                    log("PrinterConnectStatusListener", "connectPrinter " + mAddr);
                    PrinterManager.getPrinter(PrinterManager.getBluetoothPrinterType()).connectPrinter(mAddr);
                    return;
                }
            }
            sendLocalBroadcast(STATE_CONNECT_FAILED);
        }


        /**
         * 断开连接成功
         */
        @Override
        public void onPrinterDisConnectSuccess() {
            log("PrinterConnectStatusListener", "onPrinterDisConnectSuccess");
            sendLocalBroadcast(0);
        }

        /**
         * 断开连接失败
         */
        @Override
        public void onPrinterDisConnectFailed() {
            log("PrinterConnectStatusListener", "onPrinterDisConnectFailed");
            sendLocalBroadcast(STATE_DISCONNECT_FAILED);
        }

    };

    /**
     * Runs on the main looper; builds a local broadcast carrying the state code, the current mAddr
     * and the auto-connect flag, then acts on the code.
     */
    private Runnable mStateRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setAction(PrintData.getIntance().PRINT_STATE_CHANGED_ACTION);
            int state = mState;
            intent.putExtra("state", state);
            intent.putExtra("mac", mAddr);
            intent.putExtra("auto", bIsAutoConnect);

            switch (state) {
                // 正在连接
                case PrinterConstants.BLUETOOTH_STATE_CONNECTING:
                    log("mStateRunnable", "PrinterConstants.BLUETOOTH_STATE_CONNECTING");
                    PrintData.getIntance().mState = PrinterConstants.BLUETOOTH_STATE_CONNECTING;
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                    break;

                // 已连接
                case PrinterConstants.BLUETOOTH_STATE_CONNECTED:
                    log("mStateRunnable", "PrinterConstants.BLUETOOTH_STATE_CONNECTED");
                    // A success ends any long-reconnect series, so the next failure will again
                    // send the disconnected broadcast once.
                    PrintData.getIntance().mState = PrinterConstants.BLUETOOTH_STATE_CONNECTED;
                    bIsLongReconnect = false;
                    onConnectSuccess();
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                    // Arms the keep-alive alarm only after the connected broadcast has been sent.
                    startKeepAlive();
                    break;

                // 连接失败，自动连接时进入长时间重连
                case STATE_CONNECT_FAILED:
                    log("mStateRunnable", "STATE_CONNECT_FAILED");
                    PrintData.getIntance().mState = PrinterConstants.BLUETOOTH_STATE_DISCONNECTED;
                    onConnectFailed(mAddr);
                    PrintData.getIntance().mState = PrinterConstants.BLUETOOTH_STATE_DISCONNECTED;

                    // 长重连开始的时候，才发送断开连接状态
                    if (bIsAutoConnect) {
                        if (!bIsLongReconnect) {
                            bIsLongReconnect = true;
                            intent.putExtra("state", 0);
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent); // 第一次断开的时候发送状态
                        }

                        log("mStateRunnable", "startLongReconnect");
                        startLongReconnect();
                    }
                    break;

                case PrinterConstants.BLUETOOTH_STATE_DISCONNECTED:// 已断开，非主动断开时重连
                    log("mStateRunnable", "PrinterConstants.BLUETOOTH_STATE_DISCONNECTED");
                    PrintData.getIntance().mState = PrinterConstants.BLUETOOTH_STATE_DISCONNECTED;
                    stopKeepAlive();
                    // bIsAutoDisconnect is true unless disconnect() or onDestroy() cleared it, so
                    // an unexpected drop starts a reconnect using the configured retry count.
                    if (bIsAutoDisconnect) {
                        log("mStateRunnable", "startReconnectAction");
                        startReconnectAction(PrintData.getIntance().mConfig.reconnectTime);
                    } else {
                        // A user disconnect completes here; the flag is set back to true so that a
                        // later unexpected drop will reconnect again.
                        bIsAutoDisconnect = true;
                        onDisconnectSuccess();
                        intent.putExtra("auto", bIsAutoDisconnect);// 将 Intent 参数修改为自动重联
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                    }
                    break;

                // The keep-alive alarm is cancelled and the shared state is set to disconnected
                // even though the disconnect failed; the flag is restored so that later drops
                // reconnect.
                case STATE_DISCONNECT_FAILED:
                    log("mStateRunnable", "STATE_DISCONNECT_FAILED");
                    PrintData.getIntance().mState = PrinterConstants.BLUETOOTH_STATE_DISCONNECTED;
                    stopKeepAlive();
                    onDisconnectFailed();
                    if (!bIsAutoDisconnect) {
                        bIsAutoDisconnect = true;
                    }
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Posted by startLongReconnect after reconnectLongInterval; each run starts a new
     * ACTION_CONNECT cycle.
     */
    private Runnable mLongReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // 轮询的时候重连次数使用默认值
            startReconnectAction(PrintConfig.DEFAULT_RECONNECT_TIME);
        }
    };


    /**
     * The name is passed to WorkService; the no-arg constructor supplies a fixed name.
     */
    public PrinterIntentService(String name) {
        super(name);
    }

    public PrinterIntentService() {
        super("PrinterIntentService");
    }

    /**
     * init runs here, so the handler and alarm objects exist before any intent is handled.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        log("onCreate", "");
        init();
    }

    /**
     * On API 26 and later the service runs in the foreground with notification id 100 on a
     * low-importance channel. START_REDELIVER_INTENT asks the system to restart the service and
     * redeliver the last intent if the process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        log("onStartCommand", "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(this.getApplicationContext()); //获取一个Notification构造器
            builder.setSmallIcon(android.R.drawable.stat_notify_chat) // 设置图标
                    .setContentTitle("示例排队服务正在运行") //设置标题
                    .setContentText("请勿关闭"); //消息内容

            String channelId = "com.dianping.horai.service.printer";
            String channelName = channelId;
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW);
            //LOW优先级的Notification不会在通知栏顶部弹起显示
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel id is set on the builder only when the channel could be registered.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
                builder.setChannelId(channelId);
            }
            startForeground(100, builder.build());   //将Service置于前台
        }

        return START_REDELIVER_INTENT;
    }

    /**
     * Registers the printer listener first, then creates the handler and builds the keep-alive
     * PendingIntent; an exception while building the alarm objects is printed and ignored.
     */
    public void init() {
        initPrinter();

        mMainHandler = new Handler(Looper.getMainLooper());
        try {
            mAlarmMgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), getClass());
            intent.setAction(ACTION_KEEP_ALIVE);
            // Request code 0 and flags 0, so later calls with an equal intent resolve to the same
            // PendingIntent, which stopKeepAlive relies on to cancel it.
            keepAlivePendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mPrintStateListener becomes the source of every connection state code this service handles.
     */
    private void initPrinter() {
        PrinterManager.initPrinter(getApplicationContext(), mPrintStateListener, null);
    }

    /**
     * Resolves the BluetoothDevice for mAddr. If that fails, it reports failure with code "1"
     * instead of success. Otherwise it registers the device with PrinterDeviceUtils and reports
     * success on the main thread. Only a callback registered in PrintData is notified.
     */
    private void onConnectSuccess() {
        final BluetoothDevice device = BluetoothUtils.getBluetoothDevice(mAddr);
        if (device == null) {
            if (PrintData.getIntance().mConnectCallbackList != null) {
                loge("onConnectSuccess", "打印机连接成功但是获取 bluetoothDevice 失败 : " + mAddr);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PrintData.getIntance().mConnectCallbackList.onFailed("1", mAddr, "");
                    }
                });
            }
            return;
        }

        PrinterDeviceUtils.addBluetoothPrinter(new PrinterDevice(NewPrinterManager.getBluetoothPrinterType(), device));
        if (PrintData.getIntance().mConnectCallbackList != null) {
            log("onConnectSuccess", "mConnectCallbackList onSuccess " + mAddr);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    PrintData.getIntance().mConnectCallbackList.onSuccess("1", mAddr);
                }
            });
        }
    }

    /**
     * Takes the address as a parameter so that connect() can report an address it rejected and
     * never stored in mAddr.
     */
    private void onConnectFailed(final String addr) {
        if (PrintData.getIntance().mConnectCallbackList != null) {
            log("connect", "mConnectCallbackList onFailed " + addr);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    PrintData.getIntance().mConnectCallbackList.onFailed("1", addr, "");
                }
            });
        }
    }

    /**
     * Removes the printer built from the device that BluetoothUtils returns for the context, then
     * notifies the disconnect callback with mDisconnectAddr.
     */
    private void onDisconnectSuccess() {
        PrinterDeviceUtils.removeBluetoothPrinter(new PrinterDevice(NewPrinterManager.getBluetoothPrinterType(), BluetoothUtils.getBluetoothDevice(getApplicationContext())));
        if (PrintData.getIntance().mDisconnectCallbackList != null) {
            log("mStateRunnable", "mDisconnectCallbackList onSuccess " + mDisconnectAddr);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    PrintData.getIntance().mDisconnectCallbackList.onSuccess("1", mDisconnectAddr);
                }
            });
        }
    }

    /**
     * Reports a failed disconnect to the registered disconnect callback, using the address saved
     * by disconnect().
     */
    private void onDisconnectFailed() {
        if (PrintData.getIntance().mDisconnectCallbackList != null) {
            log("mStateRunnable", "mDisconnectCallbackList onFailed " + mDisconnectAddr);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    PrintData.getIntance().mDisconnectCallbackList.onFailed("1", mDisconnectAddr, "");
                }
            });
        }
    }

    // 按配置的长间隔进行重连
    private void startLongReconnect() {
        // Does nothing if init has not yet created the handler; resetEnvironment removes a pending
        // run.
        log("startLongReconnect", "");
        if (mMainHandler != null) {
            log("startLongReconnect", "postDelayed");
            mMainHandler.postDelayed(mLongReconnectRunnable, PrintData.getIntance().mConfig.reconnectLongInterval);
        }
    }

    /**
     * Does not broadcast by itself: it records the code and posts mStateRunnable, so all state
     * handling runs in order on the main looper.
     */
    private void sendLocalBroadcast(int state) {
        log("sendLocalBroadcast", "state = " + state);
        mState = state;
        mMainHandler.post(mStateRunnable); // 在主线程上按顺序处理状态
    }

    /**
     * Reconnects only when the current state is neither connecting nor connected and PrinterUtils
     * allows the service to start. The request is sent as an automatic ACTION_CONNECT for mAddr
     * with the given retry count.
     */
    private void startReconnectAction(int connectTimes) {
        if (mState != PrinterConstants.BLUETOOTH_STATE_CONNECTING
                && mState != PrinterConstants.BLUETOOTH_STATE_CONNECTED
                && PrinterUtils.canStartService(getApplicationContext())) {
            Intent intent = new Intent(getBaseContext(), PrinterIntentService.class);
            intent.setAction(PrinterIntentService.ACTION_CONNECT);
            intent.putExtra(PrinterIntentService.EXTRA_PRINTER_MAC, mAddr);
            intent.putExtra(PrinterIntentService.EXTRA_PRINTER_IS_AUTO, true);
            intent.putExtra(PrinterIntentService.EXTRA_RECONNECT_TIME, connectTimes); // 自动连接时的重连次数
            // Clearing the connect callback means the results of this automatic reconnect are not
            // reported to a caller's earlier connect request.
            PrintData.getIntance().mConnectCallbackList = null;
            try {
                getBaseContext().startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // When no reconnect is started, the series ends, so the next failure sends the
            // disconnected broadcast again.
            bIsLongReconnect = false;
        }
    }

    /**
     * An interruption is printed and not rethrown, and the call simply returns early.
     */
    private void printSleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null intent, a missing action and any unknown action are all ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        log("onHandleIntent", "");
        if (intent == null) {
            log("onHandleIntent", "intent == null");
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            log("onHandleIntent", "action == null");
            return;
        }

        switch (action) {
            case ACTION_CONNECT:
                log("onHandleIntent", "ACTION_CONNECT");
                connect(intent);
                break;

            case ACTION_DISCONNECT:
                log("onHandleIntent", "ACTION_DISCONNECT");
                disconnect();
                break;

            case ACTION_KEEP_ALIVE:
                keepAlive();
                break;
        }
    }

    /**
     * Marks the disconnect as user-initiated so that the DISCONNECTED state reports success
     * instead of reconnecting. It also clears mAddr so that pending listener retries stop.
     */
    private void disconnect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        bIsAutoDisconnect = false;
        bIsLongReconnect = false;
        mDisconnectAddr = mAddr;
        mAddr = null;
        // With Bluetooth off, no listener callback is expected, so the state is set here. Success
        // is reported and the printer removed only if a disconnect callback is registered, and in
        // that branch bIsAutoDisconnect stays false until a later state or keepAlive resets it.
        if (adapter != null && adapter.isEnabled()) {
            log("disconnect", "disConnectPrinter");
            PrinterManager.getPrinter(PrinterManager.getBluetoothPrinterType()).disConnectPrinter();
        } else {
            PrintData.getIntance().mState = PrinterConstants.BLUETOOTH_STATE_DISCONNECTED;
            if (PrintData.getIntance().mDisconnectCallbackList != null) {
                log("disconnect", "mDisconnectCallbackList.onSuccess " + mDisconnectAddr);

                onDisconnectSuccess();

            }
        }
    }

    /**
     * 连接指定蓝牙设备
     *
     * @param intent
     */
    private void connect(Intent intent) {
        // Rejects a missing adapter, a disabled adapter and a null or empty address by marking the
        // state disconnected and reporting failure, without trying to connect.
        String addr = intent.getStringExtra(EXTRA_PRINTER_MAC);
        log("connect", "addr = " + addr);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // 如果没有蓝牙或者蓝牙没有打开,或者未传入 MAC 地址，直接返回连接失败
        if (adapter == null || !adapter.isEnabled() || addr == null || addr.isEmpty()) {
            log("connect", "mState = PrinterConstants.BLUETOOTH_STATE_DISCONNECTED");
            PrintData.getIntance().mState = PrinterConstants.BLUETOOTH_STATE_DISCONNECTED;
            onConnectFailed(addr);
            return;
        }

        // For the same address, an attempt already in progress is left alone and an existing
        // connection only reports success again. Other states fall through and reconnect without
        // resetting the environment.
        if (mAddr != null && mAddr.equalsIgnoreCase(addr)) {
            if (PrinterHelper.getInstance().getState() == PrinterConstants.BLUETOOTH_STATE_CONNECTING) {
                log("connect", "BLUETOOTH_STATE_CONNECTING " + addr);
                return;
            } else if (PrinterHelper.getInstance().getState() == PrinterConstants.BLUETOOTH_STATE_CONNECTED) {
                log("connect", "BLUETOOTH_STATE_CONNECTED " + addr);

                onConnectSuccess();
                return;
            }
        } else {
            log("connect", "resetEnvironment " + addr);
            // For a new target, or when mAddr is null, pending long reconnects and queued state
            // events for the old target are dropped.
            resetEnvironment();
        }

        mAddr = addr;
        // A missing extra counts as automatic.
        bIsAutoConnect = intent.getBooleanExtra(EXTRA_PRINTER_IS_AUTO, true);
        // 自动连接的情况下，重连的次数为配置的信息，否则使用默认信息
        mConnectTime = intent.getIntExtra(EXTRA_RECONNECT_TIME, bIsAutoConnect ?
                PrintData.getIntance().mConfig.reconnectTime : PrintConfig.DEFAULT_RECONNECT_TIME);
        log("connect", "connectPrinter " + PrinterManager.getBluetoothPrinterType() + " " + addr);
        PrinterManager.getPrinter(PrinterManager.getBluetoothPrinterType()).connectPrinter(mAddr);
    }

    /**
     * 连接一个新的设备前，需要重置环境，防止在连接过程中，手动指定链接其他的设备
     */
    private void resetEnvironment() {
        // Ending the long-reconnect series means the next connect failure starts a new one with a
        // fresh disconnected broadcast.
        bIsLongReconnect = false;
        if (mMainHandler != null) {
            mMainHandler.removeCallbacks(mLongReconnectRunnable);
            log("mMainHandler", "removeCallbacks mStateRunnable");
            mMainHandler.removeCallbacks(mStateRunnable); // 删除之前的状态变化事件，防止之前堆积的事件在影响后续的状态
        }
    }

    /**
     * Runs when the keep-alive alarm fires. With Bluetooth unavailable it marks the state
     * disconnected and cancels the alarm. Otherwise it pings the printer only while the shared
     * state is connected.
     */
    private void keepAlive() {
        BluetoothAdapter adapter = null;
        try {
            adapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            e.printStackTrace();
            loge("keepAlive", e.getMessage());
        }

        // 如果没有蓝牙或者蓝牙没有打开,直接返回连接失败
        if (adapter == null || !adapter.isEnabled()) {
            log("keepAlive", "mState = PrinterConstants.BLUETOOTH_STATE_DISCONNECTED");
            PrintData.getIntance().mState = PrinterConstants.BLUETOOTH_STATE_DISCONNECTED;
            stopKeepAlive();
            return;
        }

        //配置标记为自动断开
        bIsAutoDisconnect = true;
        if (PrintData.getIntance().mState == PrinterConstants.BLUETOOTH_STATE_CONNECTED) {
            // An exact alarm fires once, so on API 23 and later it is re-armed here on every tick;
            // below that, the repeating alarm from startKeepAlive keeps firing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                long period = PrintData.getIntance().mConfig.keepAliveInterval;
                mAlarmMgr.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + period, keepAlivePendingIntent);
            }
            PrinterManager.keepAlive();
        }
    }

    /**
     * The first tick fires keepAliveInterval after the connection; with an interval of 60000 the
     * first keep-alive runs one minute later.
     */
    private void startKeepAlive() {
        long period = PrintData.getIntance().mConfig.keepAliveInterval;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mAlarmMgr.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + period, keepAlivePendingIntent);
        } else {
            mAlarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + period, period, keepAlivePendingIntent);
        }
    }

    /**
     * Cancels the alarm matching keepAlivePendingIntent, which covers both the one-shot and the
     * repeating form.
     */
    private void stopKeepAlive() {
        mAlarmMgr.cancel(keepAlivePendingIntent);
    }

    /**
     * Marks the teardown as intentional so the resulting DISCONNECTED state does not trigger a
     * reconnect. It then disconnects unless PrinterManager reports a POS printer, drops queued
     * handler work and cancels the keep-alive alarm.
     */
    @Override
    public void onDestroy() {
        log("onDestroy", "");
        if (PrinterManager.getPrinter(PrinterManager.getPrinterType()) != null) {
            bIsAutoDisconnect = false;
            if (!PrinterManager.isPos()) {
                PrinterManager.getPrinter(PrinterManager.getBluetoothPrinterType()).disConnectPrinter();
            }
        }

        resetEnvironment();
        stopKeepAlive();
        super.onDestroy();
    }

    private void log(String hitTag, String msg, Exception e) {
        final String TAG = "PrinterIntentService";
        CLog.i(TAG, "[" + hitTag + "] " + msg + " : " + PrinterUtils.stackTracetoString(e));
    }

    /**
     * Info-level log line prefixed with the calling step in brackets; loge below writes the same
     * format at error level.
     */
    private void log(String hitTag, String msg) {
        final String TAG = "PrinterIntentService";
        CLog.i(TAG, "[" + hitTag + "] " + msg);
    }

    private void loge(String hitTag, String msg) {
        final String TAG = "PrinterIntentService";
        CLog.e(TAG, "[" + hitTag + "] " + msg);
    }

}
