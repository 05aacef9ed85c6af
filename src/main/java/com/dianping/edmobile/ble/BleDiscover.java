/*
 * Turns the system Bluetooth broadcasts into calls on one OnBleDiscoverListener: devices found
 * (passed through an optional filter and wrapped as BleDevice), scan start and finish, adapter on
 * and off, and bond changes. init must run first; it drops any earlier registration, stores the
 * context, listener and filter, and registers the receiver. With autoConnect a scan starts in init
 * when Bluetooth is on, and again each time the adapter turns on. stopAndUnregister stops scanning
 * and removes the receiver, and init calls it itself before registering again.
 */
package com.dianping.edmobile.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dianping.edmobile.ble.listener.OnBleDiscoverListener;
import com.dianping.edmobile.ble.listener.OnDisCoverFilter;
import com.dianping.edmobile.ble.utils.BleUtils;

import java.util.ArrayList;

/**
 * Bluetooth discovery through the system broadcasts. Discover status 0 started, 1 finished;
 * on/off 0 off, 1 on; bond status the BluetoothDevice bond state.
 */
public class BleDiscover {
    /**
     * Created on first use; every getInstance caller shares its listener, filter and registration.
     */
    private static BleDiscover instance;
    private Context context;
    private boolean autoConnect;
    private OnBleDiscoverListener listener;
    private OnDisCoverFilter filter;
    /**
     * True only between a registration in init and the next stopAndUnregister, so
     * unregisterReceiver is not called for a receiver that was never registered.
     */
    private boolean registered;

    public static BleDiscover getInstance() {
        // Locked on the class so two threads calling at once cannot each build an instance.
        synchronized (BleDiscover.class) {
            if (instance == null) {
                instance = new BleDiscover();
            }
        }
        return instance;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts that come before init has set a listener, or that carry no action, are
            // ignored.
            if (listener == null || action == null) {
                return;
            }
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A null filter lets every found device through; otherwise only devices the filter
                // returns true for reach the listener.
                if (device != null && (filter == null || filter.filter(device))) {
                    listener.onFoundNewDevice(new BleDevice(device));
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                listener.onDiscoverStatusChanged(0);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                listener.onDiscoverStatusChanged(1);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing state extra reads as ERROR, which matches neither branch, so nothing
                // is reported; the turning-on and turning-off states are ignored too.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    listener.onBleOnOffChanged(0);
                } else if (state == BluetoothAdapter.STATE_ON) {
                    listener.onBleOnOffChanged(1);
                    // With autoConnect, scanning starts again whenever the adapter comes back on.
                    if (autoConnect) {
                        startDiscoveryDevices();
                    }
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Reads as BOND_NONE when the extra is missing.
                listener.onBondStatusChanged(intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
            }
        }
    };

    /**
     * Registers for the discovery broadcasts; with autoConnect a scan starts at once.
     */
    public void init(Context context, boolean autoConnect, OnBleDiscoverListener listener, OnDisCoverFilter filter) {
        // Uses the old context to drop the old registration, so a second init does not register
        // the same receiver twice.
        stopAndUnregister();
        this.context = context;
        this.autoConnect = autoConnect;
        this.listener = listener;
        this.filter = filter;
        // With no context the fields are still set but nothing is registered, so no events arrive
        // and registered stays false.
        if (context == null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(receiver, intentFilter);
        registered = true;
        // Reports off at once, since no state-changed broadcast comes for an adapter that is
        // already off.
        if (!BleUtils.ifBluetoothEnable()) {
            listener.onBleOnOffChanged(0);
        } else if (autoConnect) {
            startDiscoveryDevices();
        }
    }

    public void startDiscoveryDevices() {
        BleUtils.stopFindDevices();
        BleUtils.startFindDevices();
    }

    public void stopAndUnregister() {
        BleUtils.stopFindDevices();
        // Only the context stored by the last init is used to unregister.
        if (registered && context != null) {
            // unregisterReceiver throws when the receiver is not registered with that context; the
            // error is printed and registered is cleared anyway.
            try {
                context.unregisterReceiver(receiver);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        registered = false;
    }

    public BleDevice findDeviceInList(ArrayList<BleDevice> list, BleDevice bleDevice) {
        return BleUtils.findDeviceInList(list, bleDevice);
    }

    public void openBluetoothSetting(Activity activity) {
        try {
            // Opens the system Bluetooth settings screen; no screen to handle the intent, or a
            // null activity, ends in the catch.
            activity.startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
