/*
 * Static helpers around the default BluetoothAdapter and one process-wide selected printer device.
 * The selected device is kept in a static field, and its address is persisted under
 * BLUETOOTH_SAVE_KEY through PrinterPreferencesUtils. Reads fall back to two older
 * SharedPreferences files, moving any value found into the new store and blanking it in the old
 * file. getBluetoothDevice and restoreDevice fill the static field lazily from the stored address;
 * setBluetoothDevice and removeDevice change the field and the store together. The scan,
 * bonded-list and connection checks return false or an empty list when the adapter is absent or
 * disabled.
 */
package com.dianping.znct.holy.printer.common.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dianping.znct.holy.printer.core.NewPrinterManager;
import com.dianping.znct.holy.printer.core.PrinterDevice;
import com.dianping.znct.holy.printer.core.PrinterDeviceUtils;
import com.dianping.znct.holy.printer.core.PrinterManager;
import com.dianping.znct.holy.printer.core.utils.CollectionUtils;
import com.dianping.znct.holy.printer.core.utils.PrinterPreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 
 * @desc 蓝牙工具类
 */
public class BluetoothUtils {

	// 保存蓝牙连接记录的SP KEY
	private static final String BLUETOOTH_SAVE_KEY = "com.dianping.luna.bluetooth_device_key";

	/**
	 * 获得之前存储的蓝牙地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getConnectBluetoothDeviceAddress(Context context) {

		// Same lookup as getBluetoothSaveKey, including its migration side effect.
		return getBluetoothSaveKey(context);
	}

	private static String getBluetoothSaveKey(Context context) {
		// The new store wins. The older stores are consulted only when it is empty, and never when
		// PrinterManager.isPos() is true, in which case an empty string is returned.
		String newSave = PrinterPreferencesUtils.getString(context, BLUETOOTH_SAVE_KEY, "");
		if (!TextUtils.isEmpty(newSave)) {
			return newSave;
		}

		if (PrinterManager.isPos()) {
			return "";
		}
		return getOldVersionBluetoothSaveKey(context);
	}

	public static String getOldVersionBluetoothSaveKey(Context context) {
		// The first old file holding a non-empty value is copied into the new store and blanked,
		// so each value migrates once. The second file is checked only if the first is empty.
		SharedPreferences sharedPreferences = context.getSharedPreferences("com.dianping.luna.print", Context.MODE_PRIVATE);
		String bluetoothSaveKey = sharedPreferences.getString(BLUETOOTH_SAVE_KEY, "");
		if (!TextUtils.isEmpty(bluetoothSaveKey)) {
			PrinterPreferencesUtils.putString(context, BLUETOOTH_SAVE_KEY, bluetoothSaveKey);
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString(BLUETOOTH_SAVE_KEY, "");
			edit.apply();
			return bluetoothSaveKey;
		}

		sharedPreferences = context.getSharedPreferences("com.dianping.luna", Context.MODE_PRIVATE);
		bluetoothSaveKey = sharedPreferences.getString(BLUETOOTH_SAVE_KEY, "");
		if (!TextUtils.isEmpty(bluetoothSaveKey)) {
			PrinterPreferencesUtils.putString(context, BLUETOOTH_SAVE_KEY, bluetoothSaveKey);
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString(BLUETOOTH_SAVE_KEY, "");
			edit.apply();
			return bluetoothSaveKey;
		}

		// At this point the value from the second file is empty, so callers get an empty string
		// when nothing was stored anywhere.
		return bluetoothSaveKey;
	}

	/**
	 * 蓝牙的BT实体类，必须是整个app的单例
	 */
	private static BluetoothDevice bluetoothDevice = null;

	/**
	 * 注意：获得的BluetoothDevice有可能为空
	 * 
	 * @return
	 */
	public static BluetoothDevice getBluetoothDevice(Context context) {
		// The device is cached after the first successful lookup, so later changes to the stored
		// address take effect only through setBluetoothDevice or removeDevice.
		if (bluetoothDevice == null) {
			String bluetoothSaveKey = getBluetoothSaveKey(context);
			if (TextUtils.isEmpty(bluetoothSaveKey)) {
				return null;
			}
			try {
				// A null adapter or an invalid address throws here. The exception is printed and
				// null is returned, and the field stays unset, so the next call tries again.
				bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bluetoothSaveKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bluetoothDevice;
	}

	/**
	 * 根据地址来获取BluetoothDevice
	 * 
	 * @param address
	 * @return
	 */
	public static BluetoothDevice getBluetoothDevice(String address) {
		// Same lookup as the context overload, without touching the cached field or the store.
		if (TextUtils.isEmpty(address)) {
			return null;
		}
		BluetoothDevice device = null;
		try {
			device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return device;
	}

	/**
	 * 设置当前需选择的蓝牙BT实体类，记得点击确认或者取消的时候需要调用setBluetoothDevice或者removeDevice
	 * 
	 * @param newBluetoothDevice
	 */
	public static void setBluetoothDevice(Context context, BluetoothDevice newBluetoothDevice) {
		// Passing null clears only the cache: saveDevice skips a null device, so the stored
		// address stays in place.
		bluetoothDevice = newBluetoothDevice;
		saveDevice(context);
	}

	/**
	 * 获得已配对的设备列表
	 * 
	 * @return
	 */
	public static ArrayList<BluetoothDevice> getBondedDevices() {
		ArrayList<BluetoothDevice> bondedDevices = new ArrayList<>();
		// Returns a new list each time, which is empty when Bluetooth is missing or off.
		if (!ifSupportBluetooth()) {
			return bondedDevices;
		}
		if (!ifBluetoothEnable()) {
			return bondedDevices;
		}
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		if (!CollectionUtils.isEmpty(pairedDevices)) {
			bondedDevices.addAll(pairedDevices);
		}
		return bondedDevices;
	}

	/**
	 * 开启蓝牙扫描该方法是异步的
	 * 
	 * @return
	 */
	public static boolean startFindDevices() {
		// 如果不支持蓝牙，返回false
		if (!ifSupportBluetooth()) {
			return false;
		}
		// 蓝牙开关没开，返回false
		if (!ifBluetoothEnable()) {
			return false;
		}
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// startDiscovery is asynchronous, and its results arrive as ACTION_FOUND broadcasts. A
		// scan that is already running is left alone, and true is still returned.
		if (!bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.startDiscovery();
		}
		return true;
	}

	/**
	 * 停止蓝牙扫描
	 * 
	 * @return
	 */
	public static boolean stopFindDevices() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			return false;
		}
		// Returns true only when a running scan was actually cancelled.
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
			return true;
		}
		return false;
	}

	public static boolean ifSupportBluetooth() {
		return BluetoothAdapter.getDefaultAdapter() != null;
	}

	public static boolean ifBluetoothEnable() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
	}

	public static String getBluetoothDeviceName(BluetoothDevice bluetoothDevice) {
		if (bluetoothDevice == null) {
			return "";
		}
		String name = bluetoothDevice.getName();
		return TextUtils.isEmpty(name) ? bluetoothDevice.getAddress() : name;
	}

	public static void saveDevice(Context context) {
		if (bluetoothDevice != null) {
			String address = bluetoothDevice.getAddress();
			saveBluetoothSaveKey(context, address);
		}
	}

	public static void saveBluetoothSaveKey(Context context, String bluetoothMacAddress) {
		PrinterPreferencesUtils.putString(context, BLUETOOTH_SAVE_KEY, bluetoothMacAddress);
	}

	/**
	 * 除去存储的连接信息
	 */
	public static void removeDevice(Context context) {
		// Stores an empty string rather than removing the key. getBluetoothSaveKey treats that as
		// missing and falls back to the old stores, which would only return a value not yet
		// migrated.
		saveBluetoothSaveKey(context, "");
		bluetoothDevice = null;
	}

	public static void restoreDevice(Context context) {
		// The cache is filled only from the paired list, so an address that is stored but no
		// longer paired leaves it null. Each matching bonded device is also added to
		// PrinterDeviceUtils as a Bluetooth printer.
		if (bluetoothDevice == null) {
			String bluetoothSaveKey = getBluetoothSaveKey(context);
			if (TextUtils.isEmpty(bluetoothSaveKey)) {
				// do nothing
			} else {
				ArrayList<BluetoothDevice> bluetoothDevices = getBondedDevices();
				for (BluetoothDevice bondedDevice : bluetoothDevices) {
					if (bondedDevice.getAddress().equalsIgnoreCase(bluetoothSaveKey)) {
						bluetoothDevice = bondedDevice;
						PrinterDeviceUtils.addBluetoothPrinter(new PrinterDevice(NewPrinterManager
								.getBluetoothPrinterType(), bluetoothDevice));
					}
				}
			}
		}
	}

	// 查找同类型的设备，蓝牙类打印机还需地址一致
	public static PrinterDevice findDeviceInList(List<PrinterDevice> list, PrinterDevice device) {
		if (device == null) {
			return null;
		}

		for (PrinterDevice deviceBean : list) {
			if (!deviceBean.getPrinterType().equals(device.getPrinterType())) {
				continue;
			}

			// Types "1" and "2" also need equal addresses, ignoring case; other types match on
			// type alone, and the first such entry wins.
			if (deviceBean.getPrinterType().equals("1") || deviceBean.getPrinterType().equals("2")) {
				if ((deviceBean.getBluetoothDeivce().getAddress().equalsIgnoreCase(device.getBluetoothDeivce().getAddress()))) {
					return deviceBean;
				}
			} else {
				return deviceBean;
			}
		}
		return null;
	}

	/**
	 * 是否有可用的蓝牙设备
	 * @param context
	 * @return
	 */
	public static boolean ifHasEnableBluetoothDevice(Context context) {
		return hasConnectedDevice(context);
	}

	public static boolean hasConnectedDevice(Context context) {
		// 如果不支持蓝牙，返回false
		if (!ifSupportBluetooth()) {
			return false;
		}
		// 蓝牙开关没开，返回false
		if (!ifBluetoothEnable()) {
			return false;
		}

		// A stored or cached device is required before PrinterManager is asked, so a live
		// connection without a stored address still reports false.
		BluetoothDevice bluetoothDevice = getBluetoothDevice(context);
		if (bluetoothDevice == null) {
			return false;
		}

		return PrinterManager.hasConnectedBluetoothDevice();
	}

	/**
	 * 蓝牙配对
	 *
	 * @param device
	 */
	public static void bondDevice(Context context, BluetoothDevice device) {
		// From KitKat createBond is public API. Older releases call it by reflection and, if that
		// fails, open the system Bluetooth settings screen so the user can pair by hand.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			device.createBond();
		} else {
			try {
				device.getClass().getMethod("createBond").invoke(device);
			} catch (Exception e) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
				context.startActivity(intent);
			}
		}
	}
}
