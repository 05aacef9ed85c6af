/*
 * Tracks the one Bluetooth printer the app prints to, and wraps the platform Bluetooth adapter.
 * The chosen device's address is stored in preferences, and the device object is cached in a
 * static field. getBluetoothDevice and restoreDevice rebuild that cache by matching the saved
 * address against the bonded devices, which can only be read while an adapter exists and is
 * enabled. setBluetoothDevice, saveDevice and removeDevice keep the cache and the stored address
 * in step. The status checks combine adapter state, the cached device and the connection state of
 * the shared printer service.
 */
package com.dianping.horai.printer.phoneprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.dianping.horai.HoraiApplication;
import com.dianping.horai.base.utils.PreferencesUtils;
import com.dianping.util.CollectionUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BluetoothUtils {

    /**
     * Preference key that holds the chosen device's MAC address; an empty string means no device
     * is chosen.
     */
    private static final String BLUETOOTH_SAVE_KEY = "com.dianping.horai.bluetooth_device_key";
    /**
     * Process-wide cache of the chosen device, shared by every static method here; it stays null
     * until a device is set or resolved from the saved address.
     */
    private static BluetoothDevice bluetoothDevice;

    /**
     * Reads only the stored address and does not touch the adapter; returns an empty string when
     * no address is saved.
     */
    public static String getConnectBluetoothDeviceAddress(Context context) {
        return PreferencesUtils.getString(context, BLUETOOTH_SAVE_KEY, "");
    }


    /**
     * Resolves the cache lazily: if nothing is cached and the saved address is not empty, it scans
     * the bonded devices for an address match, ignoring case. The loop does not break, so the last
     * match wins. If Bluetooth is off or the device is no longer bonded, the result stays null and
     * the lookup runs again on the next call.
     */
    public static BluetoothDevice getBluetoothDevice(Context context) {
        if (bluetoothDevice == null) {
            String deviceAddress = PreferencesUtils.getString(context, BLUETOOTH_SAVE_KEY, "");
            if (!TextUtils.isEmpty(deviceAddress)) {
                List<BluetoothDevice> bluetoothDeviceList = BluetoothUtils.getBondedDevices();
                for (BluetoothDevice tempDevice : bluetoothDeviceList) {
                    if (tempDevice.getAddress().equalsIgnoreCase(deviceAddress)) {
                        bluetoothDevice = tempDevice;
                    }
                }
            }
        }
        return bluetoothDevice;
    }

    /**
     * Caches the device and stores its address through the application context. Passing null
     * clears only the cache, because saveDevice skips null, so the old address stays stored and
     * can be resolved again later.
     */
    public static void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        BluetoothUtils.bluetoothDevice = bluetoothDevice;
        saveDevice(HoraiApplication.Companion.instance());
    }

    /**
     * Builds a new list on each call; the list is empty when there is no adapter, when the adapter
     * is off or when nothing is bonded.
     */
    public static ArrayList<BluetoothDevice> getBondedDevices() {
        ArrayList<BluetoothDevice> list = new ArrayList<>();
        if (ifSupportBluetooth() && ifBluetoothEnable()) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (CollectionUtils.isNonEmpty(bluetoothAdapter.getBondedDevices())) {
                list.addAll(bluetoothAdapter.getBondedDevices());
            }
        }
        return list;
    }

    /**
     * Returns true when discovery was requested or is already running, and false when Bluetooth is
     * missing or off.
     */
    public static boolean startFindDevices() {
        if (!ifSupportBluetooth() || !ifBluetoothEnable()) {
            return false;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.startDiscovery();
            return true;
        }
        return true;
    }

    /**
     * Returns true only when it cancelled a discovery that was running; a missing adapter or an
     * idle one gives false.
     */
    public static boolean stopFindDevices() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
            return true;
        }
        return false;
    }

    /**
     * A null default adapter means the device has no Bluetooth hardware.
     */
    public static boolean ifSupportBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return (null != bluetoothAdapter);
    }

    /**
     * Dereferences the default adapter directly, so ifSupportBluetooth must be checked first;
     * every caller in this class does that through short-circuit && or ||.
     */
    public static boolean ifBluetoothEnable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Falls back to the MAC address when the device reports no name, and returns an empty string
     * for a null device.
     */
    public static String getBluetoothDeviceName(BluetoothDevice device) {
        String name = "";
        if (device == null) {
            name = "";
        } else {
            name = device.getName();
            if (TextUtils.isEmpty(name)) {
                name = device.getAddress();
            }
        }
        return name;
    }

    /**
     * 保存当前设备
     */
    public static void saveDevice(Context context) {
        // With no cached device this method leaves the stored address untouched.
        if (bluetoothDevice != null) {
            String deviceAddress = bluetoothDevice.getAddress();
            PreferencesUtils.putString(context, BLUETOOTH_SAVE_KEY, deviceAddress);
        }
    }

    /**
     * 移除当前设备
     */
    public static void removeDevice(Context context) {
        // Clears both the stored address and the cache, so later lookups return null until a new
        // device is set.
        PreferencesUtils.putString(context, BLUETOOTH_SAVE_KEY, "");
        bluetoothDevice = null;
    }

    /**
     * Runs the same lookup as getBluetoothDevice without returning the result; it does nothing
     * when a device is already cached.
     */
    public static void restoreDevice(Context context) {
        if (bluetoothDevice == null) {
            String deviceAddress = PreferencesUtils.getString(context, BLUETOOTH_SAVE_KEY, "");
            if (!TextUtils.isEmpty(deviceAddress)) {
                List<BluetoothDevice> bluetoothDeviceList = BluetoothUtils.getBondedDevices();
                for (BluetoothDevice tempDevice : bluetoothDeviceList) {
                    if (tempDevice.getAddress().equalsIgnoreCase(deviceAddress)) {
                        bluetoothDevice = tempDevice;
                    }
                }

            }
        }
    }

    /**
     * Returns the first entry in devices whose address equals oriDevice's address, ignoring case.
     * Returns null when oriDevice is null or nothing matches; devices and its entries must be
     * non-null.
     */
    public static BluetoothDevice findDeviceInList(
            List<BluetoothDevice> devices, BluetoothDevice oriDevice) {
        if (oriDevice != null) {
            for (BluetoothDevice tempDevice : devices) {
                if (tempDevice.getAddress().equalsIgnoreCase(oriDevice.getAddress())) {
                    return tempDevice;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * True only when Bluetooth is on, a chosen device resolves and the shared printer service
     * reports CONNECTED; the call may create that service through getPrinterService.
     */
    public static boolean ifHasEnableBluetoothDevice() {
        return ifSupportBluetooth() && ifBluetoothEnable() &&
                getBluetoothDevice(HoraiApplication.Companion.instance()) != null
                && DPPosPrinterTaskPool.getPrinterService().getConnectStatus() == DPPosPrinterService.ConnectStatus.CONNECTED;
    }

    /**
     * Checks bonding rather than the print connection. It reads the static field directly, which
     * works because getBluetoothDevice has just filled that field whenever its result is non-null.
     */
    public static boolean ifHasBondBluetoothDevice() {
        return ifSupportBluetooth() && ifBluetoothEnable() &&
                BluetoothUtils.getBluetoothDevice(HoraiApplication.Companion.instance()) != null
                && bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public static void unbondDevice(Context context, BluetoothDevice device) {
        try {
            // removeBond is reached by reflection. Any failure, including a missing method, shows
            // a toast and opens the system Bluetooth settings screen.
            Method removeBondMethod = BluetoothDevice.class.getMethod("removeBond");
            removeBondMethod.invoke(device);
            Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, "断开失败，请重试", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
            context.startActivity(intent);
        }
    }

    public static void bondDevice(Context context, BluetoothDevice device, BluetoothCallback callback) {
        // From API 19, createBond is public and is called directly. Its result is ignored and the
        // callback is not invoked on this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            device.createBond();
        } else {
            try {
                // Older releases reach createBond by reflection. onSuccess only means the call
                // returned without throwing, not that bonding finished.
                Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                createBondMethod.invoke(device);
                if (callback != null) {
                    callback.onSuccess();
                }
            } catch (Exception e) {
                Toast.makeText(context, "连接失败，请重试", Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.onFail();
                }
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                context.startActivity(intent);
            }
        }
    }

}
