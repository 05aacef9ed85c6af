/*
 * Keeps a process-wide handle on the Bluetooth A2DP profile and calls connect on the first device
 * that profile reports as connected. init requests the A2DP proxy when the adapter is on, starts
 * device discovery and registers a broadcast receiver. Once the proxy arrives, the listener stores
 * it, raises that device's priority, and calls connect, with both methods looked up by reflection.
 * The receiver only logs A2DP connection and playback state changes.
 */
package com.dianping.horai.sound.a2dp;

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

import com.dianping.horai.utils.CommonUtilsKt;

import java.lang.reflect.Method;
import java.util.List;

public class AudioBluetoothManager {
    private String TAG = "AudioBluetoothManager";
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile AudioBluetoothManager instance;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothA2dp mA2dp;

    private AudioBluetoothManager() {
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
        // The proxy is requested only while the adapter is enabled. If it is off, mA2dp stays null
        // and no connect is attempted, though discovery and the receiver are still started.
        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.getProfileProxy(CommonUtilsKt.app(), mListener, BluetoothProfile.A2DP);
        }
        bluetoothAdapter.startDiscovery();
        initReceiver();
    }

    private BluetoothProfile.ServiceListener mListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP) {
                // With the proxy cleared, setPriority skips its call.
                mA2dp = null;
            }
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.A2DP) {
                mA2dp = (BluetoothA2dp) proxy;
                List<BluetoothDevice> mDevices = mA2dp.getConnectedDevices();
                if (null != mDevices && mDevices.size() > 0) {
                    Log.d(TAG, "device:" + mDevices.get(0).getName());
                    // Only the first device in the list is used.
                    connectA2dp(mDevices.get(0));
                }
            }
        }
    };

    private void initReceiver(){
        IntentFilter filter = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);        //蓝牙播放状态发生改变
        CommonUtilsKt.app().registerReceiver(mReceiver, filter);
    }

    private void connectA2dp(BluetoothDevice device) {
        // 1000: 自动连接优先级
        setPriority(device, 1000);
        // Any failure here, such as the method not being found or mA2dp being null when invoke
        // runs, is printed and swallowed.
        try {
            Method m = BluetoothA2dp.class.getMethod("connect", BluetoothDevice.class);
            m.invoke(mA2dp, device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPriority(BluetoothDevice device, int value) {
        if (mA2dp != null) {
            try {
                Method m = BluetoothA2dp.class.getMethod("setPriority", BluetoothDevice.class, int.class);
                m.invoke(mA2dp, device, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                Log.i(TAG, "onReceive action=" + action);
                if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                    // Missing extras default to disconnected or not playing; both branches only
                    // log.
                    final int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                    Log.i(TAG, "connect state=" + state);
                } else if (action.equals(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED)) {
                    final int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_NOT_PLAYING);
                    Log.i(TAG, "play state=" + state);
                }
            }
        }
    };
}
