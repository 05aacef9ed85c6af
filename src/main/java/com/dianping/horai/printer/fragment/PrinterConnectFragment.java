/*
 * Lets the user find, pair with and test a Bluetooth receipt printer. onActivityCreated registers
 * a Bluetooth broadcast receiver and binds the list adapter, then either marks Bluetooth as closed
 * or starts discovery. The receiver feeds each found device into newFoundedDevice, which sorts it
 * into one of four buckets and rebuilds the shared deviceArrayList. Bond-state and adapter-state
 * broadcasts, button clicks and discovery completion all change the status field and then call
 * updateView, which picks the visible layout from status alone. The receiver stays registered
 * until onDestroy, which also stops discovery.
 */
package com.dianping.horai.printer.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.horai.HoraiApplication;
import com.dianping.horai.R;
import com.dianping.horai.manager.config.ConfigManager;
import com.dianping.horai.base.printer.HoraiPrinterException;
import com.dianping.horai.printer.IHoraiPrintCallback;
import com.dianping.horai.printer.PrinterConfig;
import com.dianping.horai.printer.phoneprinter.BluetoothUtils;
import com.dianping.horai.printer.phoneprinter.DPPosPrinterTaskPool;
import com.dianping.horai.printer.phoneprinter.PrinterTestTask;
import com.dianping.horai.base.utils.BroadcastUtils;
import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.util.CollectionUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The fragment is its own click and radio listener, so onClick dispatches on view id and
 * onCheckedChanged handles the printer-type radio group.
 */
public class PrinterConnectFragment extends Fragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Request code handed to startActivityForResult with the system prompt that asks the user to
     * turn Bluetooth on.
     */
    private final int REQUEST_ENABLE_BT = 801;
    private final int REQUEST_ENABLE_SEARCH = 1074;
    private View bluetoothClosedLayout, notClosedLayout;

    /**
     * Selects which branch updateView draws; onActivityCreated assigns it on both paths before the
     * first updateView call, either directly or through startDiscoveryDevices.
     */
    private STATUS status;

    private RecyclerView printerListView;
    private PrinterListAdapter printerListAdapter;

    private View connectedPrinterLayout;
    private TextView connectedPrinterTV;
    private TextView disconnectBtn;

    private Button printTestBtn;
    private Button openBluetoothBtn;

    private View searchLayout;
    private TextView searchTV;
    private ImageView searchIcon;
    private Button searchRetryBtn;

    private RelativeLayout selectPrinterType;
    private RadioGroup printerTypeSelect;
    private TextView printTestView;

    /**
     * The exact list instance given to the adapter; it is only rebuilt in place (clear plus
     * addAll), so the adapter keeps seeing the same object.
     */
    private ArrayList<BluetoothDevice> deviceArrayList = new ArrayList<BluetoothDevice>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_printer_connect, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered before discovery starts below, so ACTION_FOUND events from that discovery
        // reach the receiver; onDestroy unregisters it.
        BroadcastUtils.registerBroadcast(getActivity(), bluetoothReceiver,
                BluetoothDevice.ACTION_FOUND,
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED,
                BluetoothAdapter.ACTION_STATE_CHANGED,
                BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        printerListAdapter = new PrinterListAdapter(getActivity(), deviceArrayList);
        printerListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        printerListView.setAdapter(printerListAdapter);

        // An unsupported or disabled adapter shows the closed layout; otherwise
        // startDiscoveryDevices sets PRINTER_SEARCHING.
        if (!BluetoothUtils.ifSupportBluetooth() || !BluetoothUtils.ifBluetoothEnable()) {
            status = STATUS.BLUETOOTH_CLOSED;
        } else {
            startDiscoveryDevices();
        }

        updateView();

        LogUtilsKt.LogView(this, "queue_bluetooth_setting_page");

    }

    @Override
    public void onDestroy() {
        // Stops any running discovery before unregistering, so no more scan results are produced
        // for a receiver that is going away.
        BluetoothUtils.stopFindDevices();
        getActivity().unregisterReceiver(bluetoothReceiver);
        super.onDestroy();
    }

    private void initView(View view) {
        bluetoothClosedLayout = view.findViewById(R.id.bluetooth_closed_layout);
        notClosedLayout = view.findViewById(R.id.not_closed_layout);

        printerListView = view.findViewById(R.id.printerListView);

        connectedPrinterLayout = view.findViewById(R.id.connectedPrinterCell);
        connectedPrinterTV = view.findViewById(R.id.connectedPrinterTV);
        disconnectBtn = view.findViewById(R.id.disconnectButton);

        openBluetoothBtn = view.findViewById(R.id.bluetooth_open_btn);

        searchLayout = view.findViewById(R.id.searchCell);
        searchTV = view.findViewById(R.id.searchTV);
        searchIcon = view.findViewById(R.id.searchIcon);
        // The spinner animation starts once here; later states only toggle searchIcon visibility.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_anim);
        searchIcon.startAnimation(animation);
        searchRetryBtn = view.findViewById(R.id.searchRetryBtn);
        searchRetryBtn.setOnClickListener(this);

        disconnectBtn.setOnClickListener(this);
        openBluetoothBtn.setOnClickListener(this);

        printTestBtn = view.findViewById(R.id.printTest);
        printTestBtn.setOnClickListener(this);

        selectPrinterType = view.findViewById(R.id.selectPrinterType);
        printerTypeSelect = view.findViewById(R.id.printerTypeSelect);

        // The listener is attached before check below, so the initial selection also runs
        // onCheckedChanged and saves the type back. Example: a saved SIUPU type checks
        // printerType2, which saves SIUPU again.
        printerTypeSelect.setOnCheckedChangeListener(this);

        printerTypeSelect.check(ConfigManager.INSTANCE.getPrinterType() == PrinterConfig.PRINTER_TYPE_SIUPU ? R.id.printerType2 : R.id.printerType1);

        printTestView = view.findViewById(R.id.printTestView);
        printTestView.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        // Any checked id other than printerType2 falls back to JIABO.
        int printerType = PrinterConfig.PRINTER_TYPE_JIABO;
        if (checkId == R.id.printerType2) {
            printerType = PrinterConfig.PRINTER_TYPE_SIUPU;
        }
        ConfigManager.INSTANCE.savePrinterType(CommonUtilsKt.app(), printerType);
    }

    /**
     * Imaging-class devices; the four bucket lists keep discovery order within each class and feed
     * sortPrinterList.
     */
    private ArrayList<BluetoothDevice> imageDeviceArrayList = new ArrayList<>();

    private ArrayList<BluetoothDevice> audioVideoDeviceArrayList = new ArrayList<>();

    private ArrayList<BluetoothDevice> nameDeviceArrayList = new ArrayList<>();

    private ArrayList<BluetoothDevice> noNameDeviceArrayList = new ArrayList<>();

    /**
     * Returns early for a device already in the list, or for the bonded device whose address
     * matches the saved printer address, since that one appears in the connected cell instead.
     */
    protected void newFoundedDevice(BluetoothDevice bluetoothDevice) {
        if (BluetoothUtils.findDeviceInList(deviceArrayList, bluetoothDevice) != null || (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED && bluetoothDevice.getAddress().equalsIgnoreCase(BluetoothUtils.getConnectBluetoothDeviceAddress(getActivity()))))
            return;
        if (!deviceArrayList.contains(bluetoothDevice)) {
            // Class is tested before name, so a named imaging device still goes to the imaging
            // bucket; only devices of other classes are split by whether getName is empty.
            if (bluetoothDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                imageDeviceArrayList.add(bluetoothDevice);
            }
            else if (bluetoothDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO) {
                audioVideoDeviceArrayList.add(bluetoothDevice);
            }
            else if (!TextUtils.isEmpty(bluetoothDevice.getName())) {
                nameDeviceArrayList.add(bluetoothDevice);
            }
            else {
                noNameDeviceArrayList.add(bluetoothDevice);
            }
            // Rebuilds the adapter's list from all four buckets after each addition, so the
            // display order is always bucket order.
            sortPrinterList();
        }
        // Any device that passes the first guard switches the status to complete even while
        // discovery is still running, which hides the search cell as soon as the list is
        // non-empty.
        status = STATUS.PRINTER_SEARCH_COMPLETE;
        updateView();
    }

    // Imaging devices first, then audio/video, then named and finally unnamed devices.
    private void sortPrinterList() {
        deviceArrayList.clear();
        deviceArrayList.addAll(imageDeviceArrayList);
        deviceArrayList.addAll(audioVideoDeviceArrayList);
        deviceArrayList.addAll(nameDeviceArrayList);
        deviceArrayList.addAll(noNameDeviceArrayList);
    }

    /**
     * Draws only from status and deviceArrayList; the connected-printer cell is refreshed in both
     * non-closed states.
     */
    private void updateView() {
        switch (status) {
            case BLUETOOTH_CLOSED:
                bluetoothClosedLayout.setVisibility(View.VISIBLE);
                notClosedLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                break;
            case PRINTER_SEARCH_COMPLETE:
                bluetoothClosedLayout.setVisibility(View.GONE);
                notClosedLayout.setVisibility(View.VISIBLE);
                // With devices present the whole search cell is hidden, so the text set here is
                // not shown; with none, the cell shows the "not found" text and the retry button
                // instead of the spinner.
                if (CollectionUtils.isNonEmpty(deviceArrayList)) {
                    searchTV.setText("正在查找打印机");
                    searchLayout.setVisibility(View.GONE);
                } else {
                    searchTV.setText("未识别到打印机");
                    searchLayout.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                    searchRetryBtn.setVisibility(View.VISIBLE);
                }
                printerListView.setVisibility(View.VISIBLE);
                printerListAdapter.notifyDataSetChanged();
                updateConnectedPrinter();
                break;
            case PRINTER_SEARCHING:
                bluetoothClosedLayout.setVisibility(View.GONE);
                notClosedLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
                searchTV.setText("正在查找打印机");
                searchRetryBtn.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
                printerListView.setVisibility(View.VISIBLE);
                printerListAdapter.notifyDataSetChanged();
                updateConnectedPrinter();
                break;
        }
    }

    /**
     * Shows the connected cell and printer-type selector only when a saved address exists and the
     * device returned for it is currently bonded; every other case hides both.
     */
    protected void updateConnectedPrinter() {
        String str = BluetoothUtils.getConnectBluetoothDeviceAddress(getActivity());
        if (!TextUtils.isEmpty(str)) {
            BluetoothDevice bluetoothDevice = BluetoothUtils.getBluetoothDevice(getActivity());
            if (bluetoothDevice != null && bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                connectedPrinterTV.setText(bluetoothDevice.getName() + "(已连接)");
                connectedPrinterLayout.setVisibility(View.VISIBLE);
                selectPrinterType.setVisibility(View.VISIBLE);
                // Logs a page view each time a bonded printer is drawn, so repeated updateView
                // calls log repeatedly.
                LogUtilsKt.LogView(this, "queue_bluetooth_setting_page");
            } else {
                connectedPrinterLayout.setVisibility(View.GONE);
                selectPrinterType.setVisibility(View.GONE);
            }
        } else {
            connectedPrinterLayout.setVisibility(View.GONE);
            selectPrinterType.setVisibility(View.GONE);
        }
    }

    /**
     * Bluetooth turning on restarts discovery. Turning off empties the shown list and all four
     * buckets without redrawing, and the later STATE_OFF shows the closed layout; any other state
     * is ignored.
     */
    protected void bluetoothStateChanged(int bluetoothState) {
        switch (bluetoothState) {
            case BluetoothAdapter.STATE_ON:
                startDiscoveryDevices();
                updateView();
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                deviceArrayList.clear();
                imageDeviceArrayList.clear();
                audioVideoDeviceArrayList.clear();
                nameDeviceArrayList.clear();
                noNameDeviceArrayList.clear();
                break;
            case BluetoothAdapter.STATE_OFF:
                status = STATUS.BLUETOOTH_CLOSED;
                updateView();
                break;
        }
    }

    /**
     * Stopping first lets retry restart a scan that is still running; this only sets status, and
     * each caller runs updateView itself.
     */
    private void startDiscoveryDevices() {
        BluetoothUtils.stopFindDevices();
        status = STATUS.PRINTER_SEARCHING;
        BluetoothUtils.startFindDevices();
    }

    protected void enableBluetooth(int requestCode) {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, requestCode);
    }

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can still arrive after the fragment is detached; without this guard,
            // getActivity and the view calls below would act on a fragment with no host.
            if (getActivity() == null || !isAdded()) {
                return;
            }
            if (TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (device != null) {
                    Log.e("bluetooth_search", device.getName() + " | " + device.getAddress() + " | " + device.getBluetoothClass().getMajorDeviceClass());
                    newFoundedDevice(device);
                }
            } else if (intent.getAction()
                    .equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                // Finishing with an empty list leads updateView to show the retry button.
                status = STATUS.PRINTER_SEARCH_COMPLETE;
                updateView();
            } else if (intent.getAction()
                    .equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int bState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        Integer.MIN_VALUE);
                bluetoothStateChanged(bState);
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice receiveDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BluetoothDevice connectedDevice = BluetoothUtils.getBluetoothDevice(getActivity());
                // Only bond changes for the device stored as the current printer are handled; bond
                // events for any other device are dropped.
                if (receiveDevice != null && !TextUtils.isEmpty(receiveDevice.getAddress()) && connectedDevice != null && receiveDevice.getAddress().equalsIgnoreCase(connectedDevice.getAddress())) {
                    if (receiveDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        // Once bonded the device leaves the list, because updateConnectedPrinter
                        // now shows it in the connected cell; other screens learn of it through
                        // the PRINTER_CONNECTED broadcast.
                        if (deviceArrayList.contains(receiveDevice)) {
                            deviceArrayList.remove(receiveDevice);
                        }
                        BroadcastUtils.sendBroadcast(getActivity(), "com.horai.PRINTER_CONNECTED", null);
                        Toast.makeText(context, "打印机连接成功", Toast.LENGTH_SHORT).show();
                    }
                    else if (receiveDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                        // When unbonded the device is appended to the end of the shown list, and
                        // removeDevice is then called before the PRINTER_DISCONNECTED broadcast is
                        // sent.
                        if (!deviceArrayList.contains(receiveDevice)) {
                            deviceArrayList.add(receiveDevice);
                        }
                        BluetoothUtils.removeDevice(HoraiApplication.Companion.instance());
                        BroadcastUtils.sendBroadcast(getActivity(), "com.horai.PRINTER_DISCONNECTED", null);
                    }
                    // Redraws for both bond outcomes and for intermediate bond states.
                    updateView();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends PRINTER_DISCONNECTED and redraws right after asking to unbond, without
            // waiting; the list changes only when the BOND_NONE broadcast for this device arrives.
            case R.id.disconnectButton:
                BluetoothDevice device = BluetoothUtils.getBluetoothDevice(getActivity());
                BluetoothUtils.unbondDevice(getActivity(), device);
                BroadcastUtils.sendBroadcast(getActivity(), "com.horai.PRINTER_DISCONNECTED", null);
                updateView();
                break;
            // Restarts discovery and shows the spinner state at once.
            case R.id.searchRetryBtn:
                startDiscoveryDevices();
                updateView();
                break;
            case R.id.bluetooth_open_btn:
                // The click is logged under the fixed id from getPageId before the system prompt
                // opens.
                LogUtilsKt.LogClick(this, getPageId(), "bluetooth_open_click");
                enableBluetooth(REQUEST_ENABLE_BT);
                break;
            case R.id.printTest:
                printTestTask();
                break;
            case R.id.printTestView:
                printTestTask();
                LogUtilsKt.LogClick(this, "queue_bluetooth_setting_page", "queue_bluetooth_setting_page_test_btn_click");
                break;
        }
    }

    private void printTestTask() {
        // The callbacks may run after the fragment has left its activity, so the success and
        // failure toasts check getActivity and isAdded first; the other three callbacks do
        // nothing.
        DPPosPrinterTaskPool.submitPrintTask(new PrinterTestTask(new IHoraiPrintCallback() {
            @Override
            public void onPrePrint(long currentTime) {

            }

            @Override
            public void onPrintFinished(long currentTime) {

            }

            @Override
            public void onPrintLog(long currentTime, @NotNull String log) {

            }

            @Override
            public void onPrintSuccess(long currentTime) {
                if (getActivity() != null && isAdded()) {
                    Toast.makeText(getActivity(), "测试打印成功", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPrintFail(long currentTime, @NotNull HoraiPrinterException e) {
                if (getActivity() != null && isAdded()) {
                    Toast.makeText(getActivity(), "测试打印失败", Toast.LENGTH_SHORT).show();
                }
            }
        }), 1);
    }

    /**
     * Fixed id used only for the Bluetooth-open click log.
     */
    private String getPageId() {
        return "text_broadcast_page";
    }

    /**
     * Each value matches one branch of updateView; BLUETOOTH_CLOSED is the only one that hides
     * notClosedLayout.
     */
    private enum STATUS {
        PRINTER_SEARCHING,
        PRINTER_SEARCH_COMPLETE,
        BLUETOOTH_CLOSED
    }

}
