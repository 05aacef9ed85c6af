/*
 * Drives Bluetooth discovery and bonding for printer selection and reports the results to an
 * OnPrinterDiscoverListener. The constructor registers one system receiver for found-device,
 * discovery-finished, adapter-state and bond-state broadcasts. It then reports the current adapter
 * state, which may start a scan at once, and registers a local receiver for the
 * print-state-changed action. hasNewFoundedDevice is cleared by startDiscoveryDevices, set by
 * found devices and read when discovery finishes. Bond changes for the stored device write
 * PrintData's shared mState and, once bonded, open a connection through PrinterHelper. onDestroy
 * undoes both registrations and stops scanning.
 */
package com.dianping.znct.holy.printer.common.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dianping.znct.holy.printer.common.PrinterHelper;
import com.dianping.znct.holy.printer.common.listener.OnPrinterDiscoverListener;
import com.dianping.znct.holy.printer.common.listener.PrintCallback;
import com.dianping.znct.holy.printer.core.PrinterDevice;
import com.dianping.znct.holy.printer.core.utils.PrinterBroadcastUtils;
import com.dianping.znct.holy.printer.core.utils.PrinterConstants;

import java.util.List;

/**
 * 
 * @desc 蓝牙探测工具
 */
public class BluetoothDiscoverUtils {

	/**
	 * Decides whether the discovery-finished event reports DISCOVER_SUCCESS or DISCOVER_FAILED.
	 */
	private boolean hasNewFoundedDevice = false;

	private Context context;
	private OnPrinterDiscoverListener onPrinterDisvocerListener;

	public BluetoothDiscoverUtils(Context context, OnPrinterDiscoverListener onPrinterDisvocerListener) {
		this.context = context;
		this.onPrinterDisvocerListener = onPrinterDisvocerListener;
		// The listener field must be assigned before this call, because init already notifies it
		// and may start a scan before the constructor returns.
		init(context);
	}

	private void init(Context context) {
		// All four system actions share this one receiver, which dispatches on the action string.
		PrinterBroadcastUtils.registerBroadcast(context, bluetoothReceiver, BluetoothDevice.ACTION_FOUND,
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED, BluetoothAdapter.ACTION_STATE_CHANGED,
				BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// 按蓝牙当前是否可用通知状态
		if (BluetoothUtils.ifSupportBluetooth() && BluetoothUtils.ifBluetoothEnable()) {
			onBlueToothStatusChanged(PrinterConstants.BLUETOOTH_OPEN);
		} else {
			onBlueToothStatusChanged(PrinterConstants.BLUETOOTH_CLOSED);
		}

		registerReceiver();
	}

	private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getAction() == null) {
				return;
			}
			if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
				BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// The wrapper is built before the null check, but it is handed to the listener
				// only when the device is non-null.
				PrinterDevice deviceBean = new PrinterDevice("1",
						bluetoothDevice);

				if (bluetoothDevice != null) {
					hasNewFoundedDevice = true;
					if (onPrinterDisvocerListener != null) {
						onPrinterDisvocerListener.newFoundedDevice(deviceBean);
					}
				}
			} else if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
				// Example: a scan that found two devices reports DISCOVER_SUCCESS, and a scan that
				// found none reports DISCOVER_FAILED.
				onDiscoverStatusChanger(hasNewFoundedDevice ? PrinterConstants.DISCOVER_SUCCESS
						: PrinterConstants.DISCOVER_FAILED);
			} else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				bluetoothStateChanged(state);
			} else if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Only bond changes of the device stored by BluetoothUtils are handled, with
				// addresses compared ignoring case.
				BluetoothDevice bluetoothDevice = BluetoothUtils.getBluetoothDevice(context);
				if (device != null && bluetoothDevice != null) {
					if (device.getAddress().equalsIgnoreCase(bluetoothDevice.getAddress())) {
						switch (device.getBondState()) {
							case BluetoothDevice.BOND_NONE:
								PrintData.getIntance().mState = PrinterConstants.BLUETOOTH_STATE_DISCONNECTED;
								onConnectStatusChanged(PrinterConstants.CONNECT_STATUS_DISCONNECTED);
								break;
							case BluetoothDevice.BOND_BONDING:
								PrintData.getIntance().mState = PrinterConstants.BLUETOOTH_STATE_CONNECTING;
								onConnectStatusChanged(PrinterConstants.CONNECT_STATUS_CONNECTING);
								break;
							// Bonded is still reported as connecting, because the printer
							// connection is opened below and its callback reports the final
							// connected or disconnected status.
							case BluetoothDevice.BOND_BONDED:
								PrintData.getIntance().mState = PrinterConstants.BLUETOOTH_STATE_CONNECTING;
								onConnectStatusChanged(PrinterConstants.CONNECT_STATUS_CONNECTING);
								break;
						}
						if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
							// Each BOND_BONDED broadcast for this device starts a new connect
							// call.
							PrinterHelper.getInstance().connect(device.getAddress(), new PrintCallback() {
								@Override
								public void onSuccess(String tag, String result) {
									onConnectStatusChanged(PrinterConstants.CONNECT_STATUS_CONNECTED);
								}

								@Override
								public void onFailed(String tag, String code, String errorMsg) {
									onConnectStatusChanged(PrinterConstants.CONNECT_STATUS_DISCONNECTED);
								}
							});
						}


					}
				}

			}

		}
	};

	private void onBlueToothStatusChanged(int type) {
		if (onPrinterDisvocerListener != null) {
			onPrinterDisvocerListener.onBlueToothStatusChanged(type);
		}

		// A scan starts only when the type equals 1, after the listener has been told; any other
		// type only notifies the listener.
		if (type == 1) {
			startDiscoveryDevices();
		}
	}

	private void onDiscoverStatusChanger(int type) {
		if (onPrinterDisvocerListener != null) {
			onPrinterDisvocerListener.onDiscoverStatusChanger(type);
		}
	}

	private void onConnectStatusChanged(int type) {
		if (onPrinterDisvocerListener != null) {
			onPrinterDisvocerListener.onConnectStatusChanged(type);
		}
	}


	/**
	 * Turning-on is ignored, and both turning-off and off report closed, so switching Bluetooth
	 * off notifies closed twice.
	 */
	protected void bluetoothStateChanged(int state) {
		switch (state) {
			case BluetoothAdapter.STATE_OFF:
				onBlueToothStatusChanged(PrinterConstants.BLUETOOTH_CLOSED);
				break;
			case BluetoothAdapter.STATE_TURNING_ON:
				break;
			case BluetoothAdapter.STATE_ON:
				onBlueToothStatusChanged(PrinterConstants.BLUETOOTH_OPEN);
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:
				onBlueToothStatusChanged(PrinterConstants.BLUETOOTH_CLOSED);
				break;
		}
	}

	public void startDiscoveryDevices() {
		// Cleared first so that devices found by an earlier scan cannot make this scan report
		// success.
		hasNewFoundedDevice = false;

		// Stopping first restarts any scan already running. startFindDevices returns false without
		// scanning when Bluetooth is missing or off, but DISCOVER_START is still reported.
		BluetoothUtils.stopFindDevices();
		BluetoothUtils.startFindDevices();
		onDiscoverStatusChanger(PrinterConstants.DISCOVER_START);
	}

	/**
	 * 请求开启蓝牙
	 */
	public void openBluetoothSetting(Activity activity) {
		Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// The outcome arrives in the activity's onActivityResult with request code 801; this class
		// does not read it.
		activity.startActivityForResult(mIntent, 801);
	}

	public void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dianping.luna.print.state.changed");
		// Registered through LocalBroadcastManager, so only in-process broadcasts sent through it
		// reach this receiver.
		LocalBroadcastManager.getInstance(context).registerReceiver(mPrinterStateChangeReceiver, intentFilter);

	}

	/**
	 * Must be called From Activity onDestroy()
	 */
	public void onDestroy() {
		// Reverses init and stops any scan. context.unregisterReceiver throws if this method runs
		// a second time.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(mPrinterStateChangeReceiver);
		BluetoothUtils.stopFindDevices();

		context.unregisterReceiver(bluetoothReceiver);
	}

	private BroadcastReceiver mPrinterStateChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getAction() == null) {
				return;
			}
			printerConnectChanged(context, intent);
		}
	};

	public void printerConnectChanged(Context context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase("com.dianping.luna.print.state.changed")) {
			// A missing state defaults to -1, and a missing auto flag defaults to false.
			int state = intent.getIntExtra("state", -1);
			boolean auto = intent.getBooleanExtra("auto", false);
			// Connected is reported only when the broadcast is flagged auto. A connected state
			// without that flag matches no branch, so nothing is reported.
			if (state == PrinterConstants.BLUETOOTH_STATE_CONNECTED && auto) {
				onConnectStatusChanged(PrinterConstants.CONNECT_STATUS_CONNECTED);
			} else if (state == PrinterConstants.BLUETOOTH_STATE_DISCONNECTED) {
				onConnectStatusChanged(PrinterConstants.CONNECT_STATUS_DISCONNECTED);
			} else if (state == PrinterConstants.BLUETOOTH_STATE_CONNECTING) {
				onConnectStatusChanged(PrinterConstants.CONNECT_STATUS_CONNECTING);
			}
		}
	}


	// 查找同类型的设备，蓝牙类打印机还需地址一致
	public static PrinterDevice findDeviceInList(List<PrinterDevice> list, PrinterDevice device) {
		// A null device gives null; a null list would throw in the loop.
		if (device == null) {
			return null;
		}

		for (PrinterDevice deviceBean : list) {
			if (!deviceBean.getPrinterType().equals(device.getPrinterType())) {
				continue;
			}

			// Types "1" and "2" must also have equal Bluetooth addresses, ignoring case, so a
			// same-type entry with a different address is skipped. Any other type returns the
			// first entry of the same type.
			if (deviceBean.getPrinterType().equals("1")
					|| deviceBean.getPrinterType().equals("2")) {
				if ((deviceBean.getBluetoothDeivce().getAddress().equalsIgnoreCase(device.getBluetoothDeivce()
						.getAddress()))) {
					return deviceBean;
				}
			} else {
				return deviceBean;
			}
		}
		return null;
	}

}
