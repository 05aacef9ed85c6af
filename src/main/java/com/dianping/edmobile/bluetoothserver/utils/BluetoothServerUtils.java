/*
 * Static helpers around the default Bluetooth adapter and one remembered device. The remembered
 * device lives in a static field, and its address is persisted under a fixed preferences key.
 * setBluetoothDevice updates both, getBluetoothDevice(Context) lazily rebuilds the field from the
 * stored address, and removeDevice clears both. Other helpers check support and enabled state,
 * start and stop discovery, list bonded devices, pick a display name, start bonding, and format a
 * stack trace.
 */
package com.dianping.edmobile.bluetoothserver.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.dianping.edmobile.bluetoothserver.BluetoothServerDevice;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙工具类，读取保存连接信息
 */
public class BluetoothServerUtils {

    /**
     * Cache of the remembered device, shared by every caller in the process; null until set or
     * rebuilt from preferences.
     */
    private static BluetoothDevice bluetoothDevice;

    // 保存连接信息的key
    private static final String BLUETOOTH_SAVE_KEY = "com.dianping.bluetoothserver.bluetooth_device_key";

    /**
     * 获取连接过的设备地址
     *
     * @param context context
     * @return saved address
     */
    public static String getConnectBluetoothDeviceAddress(Context context) {
        return getBluetoothSaveKey(context);
    }

    /**
     * 从PreferenceUtil 中获取key
     */
    private static String getBluetoothSaveKey(Context context) {
        // An empty value means no address is stored, which is also what removeDevice writes.
        String key = BluetoothServerPreferencesUtils.getString(context, BLUETOOTH_SAVE_KEY, "");
        if (!TextUtils.isEmpty(key)) {
            return key;
        }
        return "";
    }

    /**
     * 获取连接成功过的蓝牙设备
     *
     * @return bluetoothDevice
     */
    public static BluetoothDevice getBluetoothDevice(Context context) {
        // A cached device takes priority, so the stored address is read only while the cache is
        // null.
        if (bluetoothDevice == null) {
            String key = getBluetoothSaveKey(context);
            if (TextUtils.isEmpty(key)) {
                return null;
            }

            try {
                // getRemoteDevice rejects a malformed address with an exception; it is caught and
                // the cache stays null, so the next call tries again.
                bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bluetoothDevice;
    }

    /**
     * 根据address创建蓝牙设备
     *
     * @param address address
     * @return BluetoothDevice
     */
    public static BluetoothDevice getBluetoothDevice(String address) {

        if (TextUtils.isEmpty(address)) {
            return null;
        }

        try {
            // Nothing is cached here; each call returns a fresh lookup, or null for an empty or
            // rejected address.
            return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setBluetoothDevice(Context context, BluetoothDevice device) {
        // The cache is set first because saveDevice persists its address. A null device clears the
        // cache but leaves the old stored address, which getBluetoothDevice(Context) will then
        // read back.
        bluetoothDevice = device;
        saveDevice(context);
    }

    /**
     * 获取已经连接过的设备
     *
     * @return list
     */
    public static ArrayList<BluetoothDevice> getBondedDevices() {
        ArrayList<BluetoothDevice> deviceList = new ArrayList<>();
        if (!BluetoothServerUtils.ifSupportBluetooth()) {
            return deviceList;
        }

        if (!BluetoothServerUtils.ifBluetoothEnable()) {
            return deviceList;
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Every early exit returns the same empty list, so callers never get null.
        if (bluetoothAdapter.getBondedDevices() == null || bluetoothAdapter.getBondedDevices().size() == 0) {
            return deviceList;
        }
        deviceList.addAll(bluetoothAdapter.getBondedDevices());
        return deviceList;
    }

    /**
     * 查找设备
     *
     * @return result
     */
    public static boolean startFindDevices() {

        if (!BluetoothServerUtils.ifSupportBluetooth()) {
            return false;
        }
        if (!BluetoothServerUtils.ifBluetoothEnable()) {
            return false;
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Returns true whether a new scan started or one was already running; startDiscovery's own
        // result is ignored.
        if (!bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.startDiscovery();
        }

        return true;
    }

    /**
     * 停止扫描蓝牙设备
     *
     * @return result
     */
    public static boolean stopFindDevices() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            return false;
        }

        // True only when a running scan was actually cancelled.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
            return true;
        }

        return false;
    }

    /**
     * 检查是否支持蓝牙
     *
     * @return result
     */
    public static boolean ifSupportBluetooth() {

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {
            return true;
        }
        return false;
    }

    /**
     * 检查蓝牙是否打开
     *
     * @return result
     */
    public static boolean ifBluetoothEnable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * 获取蓝牙设备名字，如果没有名字就返回地址
     *
     * @param bluetoothDevice bluetoothDevice
     * @return result
     */
    public static String getBluetoothDeviceName(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            return "";
        }

        String name = bluetoothDevice.getName();

        // An unnamed device returns its MAC address, and a null device returns an empty string.
        if (TextUtils.isEmpty(name)) {
            return bluetoothDevice.getAddress();
        }
        return name;
    }

    /**
     * 保存连接的device的信息
     *
     * @param context context
     */
    public static void saveDevice(Context context) {

        // Does nothing when no device is cached.
        if (bluetoothDevice != null) {
            saveBluetoothSaveKey(context, bluetoothDevice.getAddress());
        }
    }

    /**
     * 保存key信息
     *
     * @param address address
     */
    public static void saveBluetoothSaveKey(Context context, String address) {
        BluetoothServerPreferencesUtils.putString(context, BLUETOOTH_SAVE_KEY, address);
    }

    /**
     * 移除设备
     *
     * @param context context
     */
    public static void removeDevice(Context context) {
        // An empty string is stored rather than deleting the key; getBluetoothSaveKey reads it as
        // no device.
        saveBluetoothSaveKey(context, "");
        bluetoothDevice = null;
    }

    /**
     * 查找是否在列表中
     *
     * @param devices devices
     * @param device  device
     * @return BluetoothServerDevice
     */
    public static BluetoothServerDevice findDeviceInList(List<BluetoothServerDevice> devices, BluetoothServerDevice device) {
        // Compares MAC addresses ignoring case and returns the first hit; a null device gives
        // null.
        if (device == null) {
            return null;
        }
        for (BluetoothServerDevice serverDevice : devices) {
            if (serverDevice.getBluetoothDeivce().getAddress().equalsIgnoreCase(device.getBluetoothDeivce().getAddress())) {
                return serverDevice;
            }
        }
        return null;
    }

    /**
     * 绑定打印机
     *
     * @param device device
     */
    public static void bondDevice(Context context, BluetoothDevice device) {
        // createBond is public from API 19. Older releases reach the same method by reflection,
        // and if that fails the user is told to pair manually and the system Bluetooth settings
        // open.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            device.createBond();
        } else {
            try {
                Method m = BluetoothDevice.class.getMethod(
                        "createBond");
                m.invoke(device);
            } catch (Exception e) {
                // 跳转到系统的蓝牙设置界面
                Toast.makeText(context, "自动配对失败,请手动配对打印机", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setAction("android.settings.BLUETOOTH_SETTINGS");
                context.startActivity(intent);
            }
        }
    }

    /**
     * 异常转字符串
     *
     * @param throwable throwable
     * @return result
     */
    public static String stackTracetoString(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Writes the full trace, including causes, into the in-memory writer.
        throwable.printStackTrace(pw);
        return sw.toString();
    }

    public static void restoreDevice(Context context) {
    }

}
