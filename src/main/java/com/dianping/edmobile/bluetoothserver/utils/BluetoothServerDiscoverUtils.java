/*
 * Watches the Bluetooth adapter and relays its changes to one listener. Construction registers a
 * broadcast receiver for found-device, discovery-finished, adapter-state and bond-state intents,
 * reports the current on/off status at once, and subscribes to EventBus for OnStateChangeEvent.
 * Adapter status is reported as 1 for on and 0 for off. Discovery is reported as 0 for started, 1
 * for finished without finds, and 2 for finished with finds. With auto discovery on, each status-1
 * report starts a fresh scan, and onDestroy removes both registrations.
 */
package com.dianping.edmobile.bluetoothserver.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.edmobile.bluetoothserver.BluetoothServerDevice;
import com.dianping.edmobile.bluetoothserver.listener.OnBluetoothDiscoverListener;
import com.dianping.edmobile.bluetoothserver.model.OnStateChangeEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 打印机扫描类
 */
public class BluetoothServerDiscoverUtils {

    private Context context;

    /**
     * May be null; every callback is guarded, so a null listener just silences the reports.
     */
    private OnBluetoothDiscoverListener onPrinterDisvocerListener;

    /**
     * When true, every status-1 report, including the one made at construction, triggers
     * startDiscoveryDevices.
     */
    private boolean isAutoDiscoveryDevices;

    /**
     * Set by any non-null found device since the last startDiscoveryDevices; decides between 2 and
     * 1 when discovery finishes.
     */
    private boolean hasNewFoundedDevice = false;

    public BluetoothServerDiscoverUtils(Context context, boolean isAutoDiscoveryDevices,
                                        OnBluetoothDiscoverListener onPrinterDisvocerListener) {
        this.context = context;
        this.onPrinterDisvocerListener = onPrinterDisvocerListener;
        this.isAutoDiscoveryDevices = isAutoDiscoveryDevices;
        PrinterLog.d();
        init(context);
    }

    private void init(Context context) {
        // bluetoothReceiver is a field initializer, so it already exists here even though it is
        // declared below the constructor.
        BluetoothServerBroadcastUtils.registerBroadcast(context, bluetoothReceiver,
                BluetoothDevice.ACTION_FOUND,
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED,
                BluetoothAdapter.ACTION_STATE_CHANGED,
                BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        // 1: 蓝牙已打开, 0: 蓝牙未打开
        if (BluetoothServerUtils.ifSupportBluetooth() && BluetoothServerUtils.ifBluetoothEnable()) {
            onBlueToothStatusChanged(1);
        } else {
            onBlueToothStatusChanged(0);
        }

        // Registered last, so connection events arrive only after the initial status report;
        // onDestroy must unregister it.
        EventBus.getDefault().register(this);
    }

    /**
     * 处理蓝牙状态
     *
     * @param status 状态
     */
    private void onBlueToothStatusChanged(int status) {
        PrinterLog.d("onBlueToothStatusChanged " + status);
        if (onPrinterDisvocerListener != null) {
            onPrinterDisvocerListener.onBlueToothStatusChanged(status);
        }

        if (status == 1 && isAutoDiscoveryDevices) {
            PrinterLog.d();
            startDiscoveryDevices();
        }
    }

    /**
     * 处理扫描状态
     *
     * @param status 扫描状态
     */
    private void onDiscoverStatusChanger(int status) {
        if (onPrinterDisvocerListener != null) {
            onPrinterDisvocerListener.onDiscoverStatusChanger(status);
        }
    }

    /**
     * 处理连接状态
     *
     * @param status 连接状态
     */
    private void onConnectStatusChanged(int status) {
        if (onPrinterDisvocerListener != null) {
            onPrinterDisvocerListener.onConnectStatusChanged(status);
        }
    }


    /**
     * 蓝牙状态改变
     *
     * @param blueToothState blueToothState
     */
    protected void bluetoothStateChanged(int blueToothState) {
        // STATE_TURNING_ON and any other value match no case and are dropped; TURNING_OFF followed
        // by OFF reports 0 twice.
        switch (blueToothState) {
            case BluetoothAdapter.STATE_ON:
                onBlueToothStatusChanged(1);
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                onBlueToothStatusChanged(0);
                break;
            case BluetoothAdapter.STATE_OFF:
                onBlueToothStatusChanged(0);
                break;
        }
    }

    /**
     * 开始扫描设备
     */
    public void startDiscoveryDevices() {
        PrinterLog.d();
        // Reset before scanning so the next finish reflects only devices found by this scan.
        hasNewFoundedDevice = false;
        // startFindDevices does nothing while a scan runs, so cancelling first forces a new scan.
        BluetoothServerUtils.stopFindDevices();
        BluetoothServerUtils.startFindDevices();
        // Status 0 is reported even when Bluetooth is off or unsupported and no scan was started.
        onDiscoverStatusChanger(0);
    }

    /**
     * 打开系统设置
     */
    public void openBluetoothSetting(Activity activity) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The user's answer comes back to the activity's onActivityResult under request code 801.
        activity.startActivityForResult(intent, 801);
    }

    /**
     * 销毁
     */
    public void onDestroy() {
        // Call once when the owner is destroyed; it cancels a running scan and removes both
        // registrations made in init.
        BluetoothServerUtils.stopFindDevices();
        context.unregisterReceiver(bluetoothReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接受状态变化事件
     *
     * @param onStateChangeEvent 状态变化事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnStateChangeEvent onStateChangeEvent) {
        // States 0 and 1 map to connect status 0, state 2 maps to 1, and state 3 maps to 2; any
        // other state is ignored. For example, an event with state 2 yields
        // onConnectStatusChanged(1).
        switch (onStateChangeEvent.getState()) {
            case 0:
            case 1:
                if (onPrinterDisvocerListener != null) {
                    onPrinterDisvocerListener.onConnectStatusChanged(0);
                }
                break;
            case 2:
                if (onPrinterDisvocerListener != null) {
                    onPrinterDisvocerListener.onConnectStatusChanged(1);
                }
                break;
            case 3:
                if (onPrinterDisvocerListener != null) {
                    onPrinterDisvocerListener.onConnectStatusChanged(2);
                }
                break;
        }
    }

    /**
     * 蓝牙状态改变广播
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            if (paramIntent == null || paramIntent.getAction() == null) {
                return;
            }

            if (paramIntent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice localBluetoothDevice = paramIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The wrapper is built before the null check, but only a non-null device is
                // reported and sets the found flag.
                BluetoothServerDevice denpenDevice = new BluetoothServerDevice(localBluetoothDevice);
                if (localBluetoothDevice != null) {
                    hasNewFoundedDevice = true;
                    PrinterLog.d("ACTION_FOUND");
                    if (onPrinterDisvocerListener != null) {
                        onPrinterDisvocerListener.newFoundedDevice(denpenDevice);
                    }
                }
            } else if (paramIntent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                // This broadcast also follows a cancelled scan, so the value reported depends on
                // the flag at that moment.
                PrinterLog.d("ACTION_DISCOVERY_FINISHED");
                // 2: 找到了设备, 1: 没有找到设备
                onDiscoverStatusChanger(hasNewFoundedDevice ? 2 : 1);
            } else if (paramIntent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields Integer.MIN_VALUE, which matches no case in
                // bluetoothStateChanged and is ignored.
                bluetoothStateChanged(paramIntent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -2147483648));
            }

        }
    };

    /**
     * 查找是否在列表里
     *
     * @param devices devices
     * @param device  device
     * @return device
     */
    public static BluetoothServerDevice findDeviceInList(List<BluetoothServerDevice> devices, BluetoothServerDevice device) {
        if (device == null) {
            return null;
        }
        for (BluetoothServerDevice serverDevice : devices) {
            // Matches by MAC address, ignoring case, and returns the first hit; the devices list
            // and both wrapped devices must be non-null.
            if (serverDevice.getBluetoothDeivce().getAddress().equalsIgnoreCase(device.getBluetoothDeivce().getAddress())) {
                return serverDevice;
            }
        }
        return null;
    }

}
