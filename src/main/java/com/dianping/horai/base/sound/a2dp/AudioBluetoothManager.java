/*
 * Keeps one process-wide helper that, on init, asks the system for the A2DP profile proxy and
 * routes audio to the first already-connected Bluetooth device. The proxy arrives asynchronously
 * in the service listener. The listener stores it in mA2dp, then raises that device's priority and
 * connects it through hidden BluetoothA2dp methods called by reflection. init also starts device
 * discovery and registers a receiver that only logs A2DP connection and playback state changes.
 */
package com.dianping.horai.base.sound.a2dp;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.horai.base.utils.CommonUtilsKt;

import java.util.List;

public class AudioBluetoothManager {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AudioBluetoothManager instance = null;

    private String TAG = "AudioBluetoothManager";

    private BluetoothAdapter bluetoothAdapter;

    /**
     * Set only by the service listener and cleared on disconnect; setPriority does nothing while
     * it is null.
     */
    private BluetoothA2dp mA2dp;

    private BluetoothProfile.ServiceListener mListener = new android.bluetooth.BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP) {
                mA2dp = null;
            }
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if(profile == BluetoothProfile.A2DP){
                // getProfileProxy delivers the proxy here some time after init returns, so mA2dp
                // is unusable before this point.
                mA2dp = (BluetoothA2dp)proxy;
                List<BluetoothDevice> deviceList = mA2dp.getConnectedDevices();
                // Only the first connected device is handled; an empty list stores the proxy
                // without connecting anything.
                if(deviceList != null && deviceList.size() > 0){
                    Log.d(TAG,"device:" + deviceList.get(0).getName());

                    connectA2dp(deviceList.get(0));
                }
            }
        }
    };

    private AudioBluetoothManager() {
        // getDefaultAdapter returns null on hardware without Bluetooth, and init uses the adapter
        // directly, so init assumes Bluetooth hardware.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static AudioBluetoothManager getInstance() {
        if (instance == null) {
            synchronized (AudioBluetoothManager.class) {
                if (instance == null) {
                    instance = new AudioBluetoothManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        // The proxy is requested only when Bluetooth is on; discovery and the receiver are set up
        // either way.
        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.getProfileProxy(CommonUtilsKt.app(), mListener, BluetoothProfile.A2DP);
        }

        bluetoothAdapter.startDiscovery();

        initReceiver();
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        // Registered on the application context, so the receiver is tied to the app rather than to
        // any screen.
        CommonUtilsKt.app().registerReceiver(mReceiver, filter);
    }

    private void connectA2dp(BluetoothDevice device) {
        // The priority value is set through reflection before the connect call.
        setPriority(device, 1000);
        // connect() is a hidden API, so it is invoked via reflection
        try {
            BluetoothA2dp.class.getMethod("connect", BluetoothDevice.class).invoke(mA2dp, device);
        } catch (Exception e) {
            // Reflection failures, such as a missing hidden method, are only printed, so a failed
            // connection attempt goes unreported.
            e.printStackTrace();
        }
    }

    private void setPriority(BluetoothDevice device, int priority) {
        if (mA2dp == null) {
            return;
        }
        try {
            // Resolved by reflection like connect; any exception is printed and ignored.
            BluetoothA2dp.class.getMethod("setPriority", BluetoothDevice.class, int.class).invoke(mA2dp, device, priority);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            Log.i(TAG, "onReceive action=" + action);
            if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                // Falls back to STATE_DISCONNECTED when the extra is absent; the state is only
                // logged.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                Log.i(TAG, "connect state=" + state);
            } else if (action.equals(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED)) {
                // Falls back to STATE_NOT_PLAYING; like the connection state, it is only logged
                // and nothing else reacts to it.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothA2dp.STATE_NOT_PLAYING);
                Log.i(TAG, "play state=" + state);
            }
        }
    };
}
