/*
 * Static helpers around the default Bluetooth adapter: checking support and power, listing bonded
 * devices, starting and stopping discovery, and pairing. One remembered device is kept in a static
 * field, and its address is persisted under BLUETOOTH_SAVE_KEY through BleSpUtils, so after a
 * restart getBluetoothDevice() can rebuild it from the stored address. setBluetoothDevice()
 * updates both the field and the stored address, and removeDevice() clears both.
 */
package com.dianping.edmobile.ble.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.dianping.edmobile.ble.BleDevice;
import com.meituan.diancan.nbconnect.core.util.BleSpUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BleUtils {

    /**
     * Cached current device; it is null until it is set or lazily rebuilt from the stored address.
     */
    private static BluetoothDevice bluetoothDevice;
    // 保存连接上的蓝牙的key
    private final static String BLUETOOTH_SAVE_KEY =
            "com.dianping.bluetoothserver.bluetooth_device_key";

    //保存连接上的蓝牙的key
    public static String getConnectBluetoothDeviceAddress(){
        return getBluetoothSaveKey();
    }

    //保存连接上的蓝牙的key,这里保存的是device的address地址
    private static String getBluetoothSaveKey(){
        // Returns the stored address, or an empty string when nothing is stored.
        String address = BleSpUtils.getString(BLUETOOTH_SAVE_KEY , "");
        if (!TextUtils.isEmpty(address)) {
            return address;
        }
        return "";
    }

    public static BluetoothDevice getBluetoothDevice(){
        // Lazily resolves the cached device from the saved address. If resolution throws, for
        // example on a malformed address, the trace is printed, the field stays null and the next
        // call tries again.
        if ( bluetoothDevice== null) {
            String address = getBluetoothSaveKey();
            if(TextUtils.isEmpty(address)){
                return null;
            }
            try {
                bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return bluetoothDevice;
    }

    public static BluetoothDevice getBluetoothDevice(String address) {
        // Unlike the no-argument overload, this result is not cached.
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        try {
            return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setBluetoothDevice(Context context, BluetoothDevice bluetoothDevice) {
        BleUtils.bluetoothDevice=bluetoothDevice;
        BleUtils.saveDevice(context);
    }

    public static ArrayList<BluetoothDevice> getBondedDevices(){
        ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
        // Returns an empty list, never null, when Bluetooth is missing, switched off or has no
        // bonded devices.
        if(!BleUtils.ifSupportBluetooth()){
            return devices;
        }

        if(!BleUtils.ifBluetoothEnable()){
            return devices;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter.getBondedDevices() == null || bluetoothAdapter.getBondedDevices().size() == 0){
            return devices;
        }
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        devices.addAll(bondedDevices);
        return devices;
    }

    public static boolean startFindDevices() {
        if (!ifSupportBluetooth()) {
            return false;
        }
        if(!ifBluetoothEnable()){
            return false;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Discovery is started only if it is not already running. A true result means the adapter
        // is present and on, not that startDiscovery() succeeded.
        if(!bluetoothAdapter.isDiscovering()){
            bluetoothAdapter.startDiscovery();
        }
        return true;
    }

    public static boolean stopFindDevices() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if(defaultAdapter==null){
            return false;
        }
        // Returns true only when a running discovery was cancelled.
        if(defaultAdapter.isDiscovering()){
            defaultAdapter.cancelDiscovery();
            return true;
        }
        return false;
    }

    public static boolean ifSupportBluetooth() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean ifBluetoothEnable() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        return defaultAdapter != null && defaultAdapter.isEnabled();
    }

    public static String getBluetoothDeviceName(BluetoothDevice device){
        if(device == null){
            return "";
        }
        String name = device.getName();
        // Falls back to the hardware address when the device reports no name.
        return TextUtils.isEmpty(name)?device.getAddress():name;
    }

    public static void saveDevice(Context context){
        // Persists only the cached device's address; with no cached device nothing changes.
        if(bluetoothDevice != null){
            saveBluetoothSaveKey(bluetoothDevice.getAddress());
        }
    }

    public static void saveBluetoothSaveKey(String key){
        BleSpUtils.putString(BLUETOOTH_SAVE_KEY, key);
    }

    public static void removeDevice(){
        // Clears both the persisted address and the cache, so getBluetoothDevice() returns null
        // until a device is set again.
        saveBluetoothSaveKey("");
        bluetoothDevice = null;
    }

    public static BleDevice findDeviceInList(List<BleDevice> list, BleDevice bleDevice){
        if(bleDevice == null){
            return null;
        }
        // Matches by hardware address, ignoring case, and returns the first match. Returns null
        // when bleDevice is null or nothing matches.
        for(BleDevice device: list){
            if(device.getBluetoothDevice().getAddress().equalsIgnoreCase(bleDevice.getBluetoothDevice().getAddress())){
                return device;
            }
        }
        return null;
    }

    public static void bondDevice(Context context, BluetoothDevice device){
        // On API 19 and later, createBond() is called directly. Older versions reach the same
        // method through reflection; if that throws, a toast asks the user to pair the printer by
        // hand and the system Bluetooth settings screen is opened.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            device.createBond();
        }else {
            try {
                Method creatBondMethod = null;
                creatBondMethod = BluetoothDevice.class.getMethod("createBond");
                creatBondMethod.invoke(device);
            } catch (Exception e){
                Toast.makeText(context, "自动配对失败,请手动配对打印机", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setAction("android.settings.BLUETOOTH_SETTINGS");
                context.startActivity(intent);
            }
        }
    }

    public static String stackTracetoString(Throwable e){
        // Renders the full stack trace of e into a String through an in-memory writer.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }
}
