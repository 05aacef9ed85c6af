/*
 * Keeps one process-wide Bluetooth controller that ties device discovery, connection services and
 * app callbacks together. Discovery runs through BleDiscover, and every device it finds is stored
 * in DeviceRepository by MAC before the caller hears about it. Each connection is a BleService
 * kept in DeviceRecord: the server service is keyed by the local adapter address and each client
 * service by the remote MAC. The services' connection and message callbacks are posted to the main
 * thread and passed to the listeners set on this object. setConfig must run before init,
 * startBleServer or startBleService, because all three read config without a null check.
 */
package com.dianping.edmobile.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dianping.edmobile.ble.bleservice.BleService;
import com.dianping.edmobile.ble.listener.OnBleDiscoverListener;
import com.dianping.edmobile.ble.listener.OnDisCoverFilter;
import com.dianping.edmobile.ble.utils.BleUtils;
import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Config;
import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.core.NBLog;
import com.meituan.diancan.nbconnect.core.OnConnectStateListener;
import com.meituan.diancan.nbconnect.core.OnInitStateListener;
import com.meituan.diancan.nbconnect.core.OnMsgHandlerListener;
import com.meituan.diancan.nbconnect.core.data.DeviceRepository;

import java.util.ArrayList;

public class BleManager {
    /**
     * Bound to the main looper, so every listener callback below runs on the UI thread whichever
     * thread BleService reports from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by each startBleService call: true for an empty MAC, false otherwise. sendMsg and
     * disConnect read it, so the most recent call decides the role for all later sends.
     */
    private boolean isServer = false;
    /**
     * Set to true the first time a server service is started and never reset in this class.
     * startBleServer uses it to skip creating the service again.
     */
    private boolean serverInited = false;
    private Config config;
    private Application context;
    private OnConnectStateListener onConnectStateListener;
    private OnMsgHandlerListener onMsgHandlerListener;

    public Application getContext() {
        return context;
    }

    public void setContext(Application context) {
        this.context = context;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * The whole check runs under the class lock, so two threads calling at first use still get one
     * shared instance.
     */
    public static BleManager getInstance() {
        synchronized (BleManager.class) {
            if (instance == null) {
                synchronized (BleManager.class) {
                    instance = new BleManager();
                }
            }
        }
        return instance;
    }

    private static BleManager instance;

    /**
     * 初始化工具配置
     *
     * @param context      application
     * @param listener     listener to init
     * @param isOpenBleNow not used
     */
    public void init(Application context, final OnInitStateListener listener, boolean isOpenBleNow) {
        // The adapter's current name is saved into config so the onBleOnOffChanged handler can set
        // it back when Bluetooth turns on again. If Bluetooth is unsupported, the listener gets
        // false together with whatever name config already holds.
        this.context = context;
        if (BleUtils.ifSupportBluetooth()) {
            //保存原始名称
            NBLog.getInstance().d("蓝牙名称修改前:" + BluetoothAdapter.getDefaultAdapter().getName());
            config.setDeviceName(BluetoothAdapter.getDefaultAdapter().getName());
            listener.onInit(true, "", config.getDeviceName());
        } else {
            listener.onInit(false, "", config.getDeviceName());
        }
    }

    public void setBleDiscoverListener(OnBleDiscoverListener onBleDiscoverListener) {
        setBleDiscoverListener(false, onBleDiscoverListener, null);
    }

    public void setBleDiscoverListener(boolean autoConnect, final OnBleDiscoverListener onBleDiscoverListener, OnDisCoverFilter onDisCoverFilter) {
        // Uses the context stored by init, so init should run first. The wrapper puts found
        // devices into DeviceRepository and handles on/off changes before passing each event on
        // unchanged.
        BleDiscover.getInstance().init(context, autoConnect, new OnBleDiscoverListener() {
            @Override
            public void onFoundNewDevice(BleDevice bleDevice) {
                DeviceRepository.getInstance().putFound(bleDevice.getMacAddress(), bleDevice);
                onBleDiscoverListener.onFoundNewDevice(bleDevice);
            }

            @Override
            public void onBleOnOffChanged(int type) {
                // Type 0 disconnects the device of every recorded service and type 1 applies the
                // saved name again. Any other type is only passed to the caller.
                if (type == 0) {
                    //断开连接
                    for (int i = 0; i < DeviceRecord.getInstance().getChatServiceList().size(); i++) {
                        BleService bleService = DeviceRecord.getInstance().getChatServiceList().get(i);
                        disConnect(bleService.getDevice());
                    }
                } else if (type == 1) {
                    //重新设置蓝牙昵称
                    if (null != config) {
                        BluetoothAdapter.getDefaultAdapter().setName(config.getDeviceName());
                    }
                }
                onBleDiscoverListener.onBleOnOffChanged(type);
            }

            @Override
            public void onDiscoverStatusChanged(int type) {
                onBleDiscoverListener.onDiscoverStatusChanged(type);
            }

            @Override
            public void onBondStatusChanged(int type) {
                onBleDiscoverListener.onBondStatusChanged(type);
            }
        }, onDisCoverFilter);
    }

    public void setOnConnectStateListener(OnConnectStateListener onConnectStateListener) {
        this.onConnectStateListener = onConnectStateListener;
    }

    public void setOnMsgHandlerListener(OnMsgHandlerListener onMsgHandlerListener) {
        this.onMsgHandlerListener = onMsgHandlerListener;
    }

    /**
     * unregister bluetooth
     */
    public void unregister() {
        // Any failure while stopping discovery is only printed, so callers can call this even if
        // discovery never started.
        try {
            BleDiscover.getInstance().stopAndUnregister();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * connect ble device use ble device object
     *
     * @param bleDevice devices
     */
    public void connect(BleDevice bleDevice) {
        // startBleService returns the service already stored for this MAC, or a new one, after
        // calling stop(2) on it. If anything in the connect steps throws, the same service is
        // stopped again with 2.
        final BleService bleService = startBleService(bleDevice.getMacAddress());
        try {
            NBLog.getInstance().d(bleDevice.getDeviceName(), bleDevice.getMacAddress());
            // Cancel discovery before connecting
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            bleService.connect(bleDevice.getBluetoothDevice());
        } catch (Throwable e) {
            e.printStackTrace();
            bleService.stop(2);
        }
    }

    public boolean isServerInited() {
        return serverInited;
    }

    public void startBleServer(OnInitStateListener listener) {
        // Only the first call creates the server service. Later calls report success straight away
        // with the current config name.
        if (!isServerInited()) {
            startBleService(null);
            listener.onInit(true, "", config.getDeviceName());
        } else {
            listener.onInit(true, "", config.getDeviceName());
        }
    }

    @SuppressLint("HardwareIds")
    public BleService startBleService(String macAddress) {
        // A null or empty MAC means server mode: the key becomes the local adapter address and
        // both role flags are set. Any other value is client mode, keyed by that MAC.
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = BluetoothAdapter.getDefaultAdapter().getAddress();
            isServer = true;
            serverInited = true;
        } else {
            isServer = false;
        }
        BleService bleService = DeviceRecord.getInstance().get(macAddress);
        if (bleService == null) {
            try {
                // The anonymous listeners read onConnectStateListener and onMsgHandlerListener
                // when each event arrives, so listeners set after this service was built still
                // receive its events.
                bleService = new BleService(config, new OnConnectStateListener() {
                    @Override
                    public void onConnectingOrSuccess(final BaseDevice baseDevice, final int type) {
                        NBLog.getInstance().d("onConnectingOrSuccess: " + baseDevice.getDeviceName() + "1连接中 2已连接：" + baseDevice.getConnectStatus());
                        // Only types 1 and 2 are passed on. Any other value is logged and dropped.
                        if (type == 1) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (onConnectStateListener != null) {
                                        onConnectStateListener.onConnectingOrSuccess(baseDevice, 1);
                                    }
                                }
                            });
                        } else if (type == 2) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (onConnectStateListener != null) {
                                        onConnectStateListener.onConnectingOrSuccess(baseDevice, 2);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onConnectFailed(final BaseDevice baseDevice, final int errorType, final String errorMsg) {
                        NBLog.getInstance().d("onConnectFailed: " + baseDevice.getDeviceName() + "1连接中 2已连接：" + baseDevice.getConnectStatus() + errorMsg);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (onConnectStateListener != null) {
                                    onConnectStateListener.onConnectFailed(baseDevice, errorType, errorMsg);
                                }
                            }
                        });
                    }
                }, new OnMsgHandlerListener() {
                    @Override
                    public void onHandlerReadMsg(final BaseDevice bleDevice, final Message readMessage) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (onMsgHandlerListener != null) {
                                    onMsgHandlerListener.onHandlerReadMsg(bleDevice, readMessage);
                                }
                            }
                        });
                    }

                    @Override
                    public void onHandlerWriteMsg(final BaseDevice bleDevice, final Message writeMessage) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (onMsgHandlerListener != null) {
                                    onMsgHandlerListener.onHandlerWriteMsg(bleDevice, writeMessage);
                                }
                            }
                        });
                    }

                    @Override
                    public void onHandleDisConnect(final BaseDevice baseDevice, final Message message) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (onMsgHandlerListener != null) {
                                    onMsgHandlerListener.onHandleDisConnect(baseDevice, message);
                                }
                                // Disconnects also go to config's event handler, after the app
                                // listener, in the same posted task.
                                if (config != null && config.getEventHandler() != null) {
                                    config.getEventHandler().onHandleDisConnect(baseDevice, message);
                                }
                            }
                        });
                    }
                });
                // If the constructor throws, this put never runs: nothing is recorded and null is
                // returned at the catch.
                DeviceRecord.getInstance().put(macAddress, bleService);
            } catch (Throwable e) {
                e.printStackTrace();
                return bleService;
            }
        }
        try {
            // Runs for new and reused services alike, so every caller gets a service that has just
            // had stop(2) called on it.
            bleService.stop(2);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bleService;
    }

    /**
     * connect ble device
     *
     * @param macAddress the ble mac address connected
     */
    public void connect(String macAddress) {
        try {
            // check mac address
            boolean checkResult = !TextUtils.isEmpty(macAddress) && BluetoothAdapter.checkBluetoothAddress(macAddress);
            if (!checkResult) {
                if (onConnectStateListener != null) {
                    onConnectStateListener.onConnectFailed(null, 2, "mac 地址无效");
                }
                return;
            }
            BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
            if (remoteDevice == null) {
                if (onConnectStateListener != null) {
                    onConnectStateListener.onConnectFailed(null, 2, "未找到对应设备");
                }
                return;
            }
            BleDevice bleDevice = new BleDevice(remoteDevice);
            connect(bleDevice);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * discover ble devices
     */
    public void startDiscoveryDevices() {
        BleDiscover.getInstance().startDiscoveryDevices();
    }

    /**
     * find device in list, if the same mac will be found
     *
     * @param list      list for found list
     * @param bleDevice the device found now
     */
    public BleDevice findDeviceInList(ArrayList<BleDevice> list, BleDevice bleDevice) {
        return BleDiscover.getInstance().findDeviceInList(list, bleDevice);
    }

    public void openBluetoothSetting(Activity context) {
        BleDiscover.getInstance().openBluetoothSetting(context);
    }

    /**
     * send message
     *
     * @param msgRoute 消息路由 -1 客户端断开连接 -2 服务端断开连接
     * @param msg      消息体
     */
    @SuppressLint("HardwareIds")
    public void sendMsg(final BaseDevice targetDevice, int msgRoute, String msg) {
        try {
            // The write callback is posted before the service lookup, so the app sees
            // onHandlerWriteMsg even when no service is found and nothing is written.
            final Message message = new Message(0, msgRoute, msg);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onMsgHandlerListener != null) {
                        onMsgHandlerListener.onHandlerWriteMsg(targetDevice, message);
                    }
                }
            });
            String macAddress;
            // In server mode every message goes through the single service keyed by the local
            // address, and targetDevice only labels the callback. In client mode targetDevice's
            // MAC picks the service, so a null target throws and the throwable is only printed.
            if (isServer) {
                macAddress = BluetoothAdapter.getDefaultAdapter().getAddress();
            } else {
                macAddress = targetDevice.getMacAddress();
            }
            BleService bleService = DeviceRecord.getInstance().get(macAddress);
            if (bleService != null) {
                bleService.write(message);
            } else {
                NBLog.getInstance().d("蓝牙服务端未找到，无法发送蓝牙消息");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * open ble be discover
     *
     * @param activity activity
     */
    public void openBleBeDisCover(Activity activity) {
        try {
            // Asks the system to make the device discoverable for 300 seconds. Failures such as a
            // null activity are only printed.
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            activity.startActivity(discoverableIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 断开连接
     */
    public void disConnect(BaseDevice baseDevice) {
        try {
            // Only devices with connect type 1 are handled, and only when a service is recorded
            // under the device's own MAC.
            if (baseDevice.getConnectType() != 1) {
                return;
            }
            if (DeviceRecord.getInstance().get(baseDevice.getMacAddress()) == null) {
                //设备已经断开连接了
                return;
            }
            //设置主动断开连接
            baseDevice.setDoDisConnect(true);
            // The stored repository copy is marked in the same way and saved again with status 0,
            // so lookups by MAC see it as disconnected.
            BaseDevice baseDeviceDp = DeviceRepository.getInstance().getDeviceByMacAddress(baseDevice.getMacAddress());
            if (baseDeviceDp != null) {
                baseDeviceDp.setDoDisConnect(true);
                baseDeviceDp.setConnectStatus(0);
                DeviceRepository.getInstance().add(baseDeviceDp);
            }
            // No service is stopped here. The method only sends a message with route -2 (server)
            // or -1 (client) through sendMsg.
            if (isServer) {
                sendMsg(baseDevice, -2, "蓝牙服务端主动断开连接");
            } else {
                sendMsg(baseDevice, -1, "蓝牙客户端端主动断开连接");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public void shutDown() {
        try {
            // Services stay in DeviceRecord after shutDown. A throw from one service skips the
            // services after it in the snapshot.
            for (BleService connectBleConnect : DeviceRecord.getInstance().getChatServiceList()) {
                if (connectBleConnect != null) {
                    connectBleConnect.shutDown();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
