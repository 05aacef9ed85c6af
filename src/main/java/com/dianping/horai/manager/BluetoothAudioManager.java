/*
 * Tracks and controls Bluetooth audio/video devices through the A2DP profile. A lazily created
 * singleton registers with AppLifeManager. On start it rebuilds connectedList from bonded devices
 * that are both connected and of the audio/video major class, then notifies its one registered
 * listener. connectDevice bonds a device if needed, polls every second through waitForBond until
 * bonding ends, then asks the A2DP proxy to connect. Connect and disconnect both rescan after two
 * seconds on a main-thread handler and then call the caller's callback, while hidden framework
 * methods are reached by reflection with their failures swallowed.
 */
package com.dianping.horai.manager;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.IManagerLife;
import com.dianping.horai.base.utils.CommonUtilsKt;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

public class BluetoothAudioManager implements IManagerLife {

    /**
     * Created on the first getInstance call; constructing it registers it for app lifecycle
     * callbacks.
     */
    private static BluetoothAudioManager instance;

    public static BluetoothAudioManager getInstance() {
        if (instance == null) {
            instance = new BluetoothAudioManager();
        }
        return instance;
    }

    private BluetoothAudioManager() {
        AppLifeManager.getInstance().register(this);
    }

    /**
     * Rebuilt by each findCurrentConnectDevice call; getConnectedList hands out this same list
     * object, so callers see later clears and additions.
     */
    private final ArrayList<BluetoothDevice> connectedList = new ArrayList<>();
    /**
     * Single listener told after each completed rescan; setAudioConnectListener replaces any
     * previous one.
     */
    private IAudioConnect audioConnectListener;
    public ArrayList<BluetoothDevice> getConnectedList() {
        return connectedList;
    }

    @Override
    public void onStart() {
        findCurrentConnectDevice();
    }

    @Override
    public void onDestroy() {
    }

    public interface IAudioConnect {
        void stateChange();
    }

    /**
     * 判断蓝牙连接情况
     * @param bluetoothDevice 待检测蓝牙
     * @return true or false
     */
    public static boolean isDeviceConnected(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) return false;
        try {
            // Looked up by reflection with setAccessible; any failure, such as the method being
            // absent, falls through to false.
            Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
            isConnectedMethod.setAccessible(true);
            return (boolean) isConnectedMethod.invoke(bluetoothDevice, (Object[]) null);
        } catch (Throwable ignored) {
        }
        return false;
    }


    /**
     * Bound to the main looper, so the delayed polls, rescans and callbacks all run on the UI
     * thread.
     */
    private static Handler boundHandler = new Handler(Looper.getMainLooper());
    /**
     * 绑定并连接音频设备
     * @param device 待连接设备
     * @param iAudioConnect 连接回调
     */
    public static void connectDevice(final BluetoothDevice device, final IAudioConnect iAudioConnect) {
        if (device == null) {
            return;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off nothing happens and the callback is not called.
        if (!bluetoothAdapter.isEnabled()) {
            return;
        }
        // Only a bonded device gets an A2DP connect; otherwise this polls every second until
        // bonding completes or fails.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            // The proxy arrives asynchronously, so the connect happens inside onServiceConnected
            // once the A2DP service binds.
            bluetoothAdapter.getProfileProxy(CommonUtilsKt.app(), new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    BluetoothA2dp a2dp = (BluetoothA2dp) proxy;
                    try {
                        // connect(BluetoothDevice) is invoked reflectively; if any step throws, no
                        // rescan or callback follows.
                        Method connect = a2dp.getClass().getMethod("connect", BluetoothDevice.class);
                        connect.setAccessible(true);
                        connect.invoke(a2dp, device);
                        // The two-second delay gives the link time to change state before the
                        // rescan reads it.
                        boundHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BluetoothAudioManager.getInstance().findCurrentConnectDevice();
                                // 不管连接成功与否都刷新蓝牙状态
                                if (iAudioConnect != null) {
                                    iAudioConnect.stateChange();
                                }
                            }
                        }, 2000);
                    } catch (Exception ignored) {

                    }
                }
                @Override
                public void onServiceDisconnected(int profile) {
                }
            }, BluetoothProfile.A2DP);
        } else {
            if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                // Already pairing: re-check in one second, and notify the caller now as well as
                // when polling ends.
                boundHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        waitForBond(device, iAudioConnect);
                    }
                }, 1000);
                if (iAudioConnect != null) {
                    iAudioConnect.stateChange();
                }
            } else {
                // Starts pairing, then polls like the bonding case; createBond's result is
                // ignored, so a start that fails leaves BOND_NONE and the first poll ends it.
                device.createBond();
                boundHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        waitForBond(device, iAudioConnect);
                    }
                }, 1000);
                if (iAudioConnect != null) {
                    iAudioConnect.stateChange();
                }
            }
        }
    }

    /**
     * Example: a device still BOND_BONDING re-enters connectDevice, which schedules another poll
     * and fires stateChange again, so the callback fires about once a second while pairing. Once
     * the device is BOND_BONDED, connectDevice takes the A2DP connect path.
     */
    private static void waitForBond(final BluetoothDevice device, final IAudioConnect iAudioConnect) {
        // Bonding was rejected or failed: stop polling instead of requesting a new bond.
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            if (iAudioConnect != null) {
                iAudioConnect.stateChange();
            }
            return;
        }
        connectDevice(device, iAudioConnect);
    }

    /**
     * 断开音频设备
     */
    public static boolean disConnectDevice(final BluetoothDevice device, final IAudioConnect iAudioConnect) {
        if (device == null) {
            return false;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            return false;
        }
        bluetoothAdapter.getProfileProxy(CommonUtilsKt.app(), new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                BluetoothA2dp a2dp = (BluetoothA2dp) proxy;
                try {
                    // 断开音频设备连接
                    Method disconnect = a2dp.getClass().getMethod("disconnect", BluetoothDevice.class);
                    disconnect.setAccessible(true);
                    disconnect.invoke(a2dp, device);

                    boundHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BluetoothAudioManager.getInstance().findCurrentConnectDevice();
                            // 不管连接成功与否都刷新蓝牙状态
                            if (iAudioConnect != null) {
                                iAudioConnect.stateChange();
                            }
                        }
                    }, 2000);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {

            }
        }, BluetoothProfile.A2DP);
        // true only means the proxy request was issued; the real outcome is known only after the
        // rescan two seconds later. false comes only from a null device or a disabled adapter.
        return true;

    }
    /**
     * 是否是音频audio video设备
     */
    public static boolean isAudioVideoDevice(BluetoothDevice device) {
        // Only the major class is compared, so headsets, speakers and car audio all count as
        // audio/video devices.
        return device != null && device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO;
    }
    /**
     * 查找当前已连接的蓝牙设备
     */
    public void findCurrentConnectDevice() {
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (ba == null || !ba.isEnabled()) {
            return;
        }
        // Cleared only after the adapter check: with Bluetooth off the previous list is kept,
        // while any later failure leaves it empty.
        this.connectedList.clear();
        try {
            // The adapter-wide connection state is read by reflection, and bonded devices are
            // scanned only when it equals STATE_CONNECTED.
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
            method.setAccessible(true);
            int bluetoothState = (int) method.invoke(ba, (Object[]) null);
            if (bluetoothState == BluetoothAdapter.STATE_CONNECTED) {
                Set<BluetoothDevice> deviceSet = ba.getBondedDevices();
                for (BluetoothDevice item : deviceSet) {
                    // 判断连接状态和设备音频
                    if (isDeviceConnected(item) && isAudioVideoDevice(item)) {
                        this.connectedList.add(item);
                    }
                }
            }
            // Fires even when no device qualified, but not when reflection threw or the adapter
            // was off.
            if (audioConnectListener != null) {
                audioConnectListener.stateChange();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setAudioConnectListener(IAudioConnect audioConnectListener) {
        this.audioConnectListener = audioConnectListener;
    }

    /**
     * After clearing, rescans still update connectedList but notify no one.
     */
    public void clearAudioConnectListener() {
        this.audioConnectListener = null;
    }
}
