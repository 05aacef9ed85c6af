/*
 * Runs the printer settings screen: it builds one list of built-in POS printer rows and discovered
 * Bluetooth devices, shows which printer is connected, and lets the user disconnect, run a test
 * print and pick printer type and paper width. Discovery results arrive in newFoundedDevice and go
 * into a named or an unnamed bucket. sortPrinterList merges the buckets into bluetoothArrayList,
 * and updatePrinterDevice rebuilds deviceArrayList, the list shared with the adapter, with header
 * rows. updateConnectedPrinter then sets the connected panel. Connection, disconnection and
 * Bluetooth or discovery state callbacks all re-run this chain, so the list and the panel stay in
 * step.
 */
package com.dianping.horai.fragment;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

import com.dianping.horai.adapter.PrinterListAdapter;
import com.dianping.horai.base.base.HoraiBaseFragment;
import com.dianping.horai.base.constants.HDSettingsRefreshEvent;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.printer.IHoraiPrintConnectCallback;
import com.dianping.horai.base.printer.WeakPrintCallback;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.printer.PrinterTestTask;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.dianping.horai.common.R;
import com.dianping.znct.holy.printer.common.listener.OnPrinterDiscoverListener;
import com.dianping.znct.holy.printer.common.listener.PrintCallback;
import com.dianping.znct.holy.printer.common.utils.BluetoothDiscoverUtils;
import com.dianping.znct.holy.printer.common.utils.BluetoothUtils;
import com.dianping.znct.holy.printer.core.DishMerchantPrinterManager;
import com.dianping.znct.holy.printer.core.NewPrinterManager;
import com.dianping.znct.holy.printer.core.PrinterDevice;
import com.dianping.znct.holy.printer.core.PrinterManager;
import com.dianping.znct.holy.printer.core.listener.DPPosPrintCallback;
import com.dianping.znct.holy.printer.core.model.PrintResult;
import com.dianping.znct.holy.printer.core.utils.PrinterBroadcastUtils;
import com.dianping.znct.holy.printer.core.utils.PrinterLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance serves as listener for the adapter, the discovery helper, the radio groups, the
 * buttons and the test print, so every callback updates the same lists and views.
 */
@Keep
public class NewPrinterConnectFragment extends HoraiBaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, OnPrinterDiscoverListener, IHoraiPrintConnectCallback, DPPosPrintCallback {

    private View bluetoothClosedLayout;
    private View notClosedLayout;
    private View noFindBluetoothLayout;
    private RecyclerView printerListView;
    private PrinterListAdapter printerListAdapter;
    private View connectedPrinterLayout;
    private TextView connectedPrinterTV;
    private TextView disconnectBtn;
    private Button openBluetoothBtn;
    private View searchLayout;
    private TextView searchTV;
    private ImageView searchIcon;
    private Button searchRetryBtn;
    private Button printTestBtn;
    private BluetoothDiscoverUtils bluetoothDiscoverUtils;
    private View connectPrinterLayout;
    private RelativeLayout selectPrinterType;
    private View selectPrinterPaperType;
    private RadioGroup printerTypeSelect;
    private RadioGroup printerPaperTypeSelect;
    private TextView printTestView;

    /**
     * 搜索不到设备时重启搜索，重启4次后
     * 认为搜索不到设备.
     */
    private int discoverRetryTime = 0;

    /**
     * deviceArrayList包括Pos设备和蓝牙打印机设备
     */
    private ArrayList<PrinterDevice> deviceArrayList = new ArrayList<>();
    /**
     * Bluetooth rows for the list, rebuilt by sortPrinterList with named devices first and status
     * 2 devices left out.
     */
    private ArrayList<PrinterDevice> bluetoothArrayList = new ArrayList<>();
    //放的就是美团智能POS等Pos设备
    private ArrayList<PrinterDevice> posArrayList = new ArrayList<>();
    /**
     * Computed once when the fragment is constructed, from the application context, and passed to
     * the adapter.
     */
    String autoType = NewPrinterManager.getAutoDetectPrinterType(CommonUtilsKt.app());
    /**
     * Devices that are imaging or audio/video class or have a name; they are listed before
     * noNameDeviceArrayList and both are cleared when Bluetooth reports state 0.
     */
    private ArrayList<PrinterDevice> nameDeviceArrayList = new ArrayList<>();
    private ArrayList<PrinterDevice> noNameDeviceArrayList = new ArrayList<>();


    /**
     * The flag is stored under "show_title_bar", the key initActionBar reads back.
     */
    public static NewPrinterConnectFragment newInstance(boolean showTitleBar) {
        NewPrinterConnectFragment fragment = new NewPrinterConnectFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_title_bar", showTitleBar);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onBaseCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_printer_connect_layout, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void initActionBar() {
        // Defaults to showing the title bar when there are no arguments or the key is absent.
        boolean showTitleBar = true;
        if (getArguments() != null) {
            showTitleBar = getArguments().getBoolean("show_title_bar", true);
        }
        if (showTitleBar) {
            //大屏居中显示
            if (CommonUtilsKt.isBigScreen()) {
                addCenterActionBar("打印机设置");
            } else {
                addCustomActionbar("打印机设置");
            }
        }
    }

    @Override
    public void onBaseViewCreated(View view, @Nullable Bundle bundle) {
        //添加Pos设备，放到posArrayList
        posArrayList.add(new PrinterDevice("3", "商米/美团收银（pos或一体机）"));
        // These POS entries act as templates: each type string ("3", "5", "4", "6") is checked
        // against PrinterManager every time the list is rebuilt.
        posArrayList.add(new PrinterDevice("5", "美团智能POS"));
        posArrayList.add(new PrinterDevice("4", "旺POS"));
        posArrayList.add(new PrinterDevice("6", "MtPOS"));
        connectPrinterLayout.setVisibility(View.VISIBLE);
        //处理Pos设备，放到deviceArrayList
        for (PrinterDevice posDevice : posArrayList) {
            //该类型当前没有已连接的打印机时，拼一个Pos设备放到deviceArrayList
            if (!PrinterManager.hasConnectedPrinter(posDevice.getPrinterType())) {
                deviceArrayList.add(new PrinterDevice(posDevice.getPrinterType(), posDevice.getName()));
            }
        }
        // deviceArrayList is handed to the adapter; updatePrinterDevice later edits this list in
        // place and then calls notifyDataSetChanged.
        printerListAdapter = new PrinterListAdapter(getActivity(), deviceArrayList, autoType);
        printerListAdapter.setConnectListener(this);
        printerListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        printerListView.setAdapter(printerListAdapter);
        // Passing this as the discover listener routes Bluetooth state, discovery status and found
        // devices into the callbacks below; onDestroy releases it.
        bluetoothDiscoverUtils = new BluetoothDiscoverUtils(getContext(),this);
        // Builds the first list, with headers and POS rows, before any Bluetooth device is found.
        updatePrinterDevice();
    }

    @Override
    public void onDestroy() {
        // bluetoothDiscoverUtils is only assigned in onBaseViewCreated, so this relies on that
        // method having run.
        bluetoothDiscoverUtils.onDestroy();
        super.onDestroy();
    }

    private void initView(View view) {
        connectPrinterLayout = view.findViewById(R.id.connect_printer_layout);
        bluetoothClosedLayout = view.findViewById(R.id.bluetooth_closed_layout);
        notClosedLayout = view.findViewById(R.id.not_closed_layout);
        noFindBluetoothLayout = view.findViewById(R.id.bluetooth_closed_nofind_layout);
        printerListView = (RecyclerView) view.findViewById(R.id.printerListView);
        connectedPrinterLayout = view.findViewById(R.id.connectedPrinterCell);
        connectedPrinterTV = (TextView) view.findViewById(R.id.connectedPrinterTV);
        disconnectBtn = (TextView) view.findViewById(R.id.disconnectButton);
        openBluetoothBtn = (Button) view.findViewById(R.id.bluetooth_open_btn);
        searchLayout = view.findViewById(R.id.searchCell);
        searchTV = (TextView) view.findViewById(R.id.searchTV);
        searchIcon = (ImageView) view.findViewById(R.id.searchIcon);
        // The loading animation runs on the search icon from creation until it is hidden after
        // repeated failed searches.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_anim);
        searchIcon.startAnimation(animation);
        searchRetryBtn = (Button) view.findViewById(R.id.searchRetryBtn);
        searchRetryBtn.setOnClickListener(this);
        disconnectBtn.setOnClickListener(this);
        openBluetoothBtn.setOnClickListener(this);
        printTestBtn = (Button) view.findViewById(R.id.printTest);
        printTestBtn.setOnClickListener(this);
        selectPrinterType = (RelativeLayout) view.findViewById(R.id.selectPrinterType);
        selectPrinterPaperType = view.findViewById(R.id.selectPrinterPaperType);
        printerTypeSelect = (RadioGroup) view.findViewById(R.id.printerTypeSelect);
        printerTypeSelect.setOnCheckedChangeListener(this);
        // A stored child printer type of 2 selects printerType2 and any other value selects
        // printerType1; because the listener is already set, a change of checked id here also
        // writes the value back through onCheckedChanged.
        printerTypeSelect.check(ShopConfigManager.getInstance().getChildPrinterType() == 2 ? R.id.printerType2 : R.id.printerType1);
        printerPaperTypeSelect = (RadioGroup) view.findViewById(R.id.printerPaperTypeSelect);
        printerPaperTypeSelect.setOnCheckedChangeListener(this);
        // A stored paper type of 0 maps to the 58 mm button and any other value to 80 mm.
        printerPaperTypeSelect.check(DishMerchantPrinterManager.getPrinterPaperType(CommonUtilsKt.app()) == 0 ? R.id.printerPaperType58 : R.id.printerPaperType80);
        printTestView = (TextView) view.findViewById(R.id.printTestView);
        printTestView.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == printerTypeSelect) {
            int printerType = 1;
            if (checkedId == R.id.printerType2) {
                printerType = 2;
            }
            ShopConfigManager.getInstance().setChildPrinterType(printerType);
        } else if (group == printerPaperTypeSelect) {
            int paperType = 0;
            if (checkedId == R.id.printerPaperType80) {
                paperType = 1;
            }
            DishMerchantPrinterManager.setPrinterPaperType(CommonUtilsKt.app(), paperType);
        }
    }

    private void sortPrinterList() {
        //先加已命名的，再加没名字的
        bluetoothArrayList.clear();
        // Named devices are added before unnamed ones, so the list order is always named first and
        // then unnamed, each in order of discovery.
        addAll(nameDeviceArrayList);
        addAll(noNameDeviceArrayList);
        // Ends by rebuilding the adapter list, so every caller of sortPrinterList also refreshes
        // the visible list and the connected panel.
        updatePrinterDevice();
    }

    private void addAll(ArrayList<PrinterDevice> deviceList) {
        for (PrinterDevice printerDevice : deviceList) {
            // Status 2 is the value updateConnectedPrinter treats as connected, so a connected
            // device is left out of the Bluetooth rows and shown in the connected panel instead.
            if (printerDevice.getStatus() != 2) {
                bluetoothArrayList.add(printerDevice);
            }
        }
    }

    protected void updateConnectedPrinter() {
        // Called from asynchronous callbacks, so it stops when the fragment is no longer added and
        // its views and activity can't be used.
        if (!isFragmentAdded()) {
            return;
        }

        boolean posDeviceIsConnected = false;
        //如果已经连接有pos设备,直接显示pos设备信息,不用判断蓝牙设备
        for (PrinterDevice posDevice : posArrayList) {
            // The first POS entry with status 2 wins; the break stops the scan and keeps Bluetooth
            // from being checked.
            if (posDevice.getStatus() == 2) {
                posDeviceIsConnected = true;
                if (!TextUtils.isEmpty(posDevice.getName())) {
                    connectedPrinterTV.setText(posDevice.getName() + "(已连接)");
                    connectedPrinterLayout.setVisibility(View.VISIBLE);
                    selectPrinterType.setVisibility(View.GONE);
                    // Only POS types "3" and "6" offer a paper width choice; other POS types hide
                    // it.
                    if (posDevice.getPrinterType().equals("3") || posDevice.getPrinterType().equals("6")) {
                        selectPrinterPaperType.setVisibility(View.VISIBLE);
                    } else {
                        selectPrinterPaperType.setVisibility(View.GONE);
                    }
                    printTestView.setVisibility(View.VISIBLE);
                } else {
                    // With an empty POS name the panel and selectors are hidden, but printTestView
                    // keeps whatever visibility it had.
                    connectedPrinterLayout.setVisibility(View.GONE);
                    selectPrinterType.setVisibility(View.GONE);
                    selectPrinterPaperType.setVisibility(View.GONE);
                }
                break;
            }
        }

        //如果没有已经连接的pos设备，就要去找有没有已经连接的蓝牙打印机
        if (!posDeviceIsConnected) {
            // Type "1" is the type this screen queries for a connected Bluetooth printer.
            boolean bluetoothPrinterIsConnected = PrinterManager.hasConnectedPrinter("1");
            //如果找到了已连接的蓝牙打印机
            if (bluetoothPrinterIsConnected) {
                BluetoothDevice bluetoothDevice = BluetoothUtils.getBluetoothDevice(getActivity());
                //如果找到了且已配对
                if (bluetoothDevice != null && bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    connectedPrinterTV.setText(bluetoothDevice.getName() + "(已连接)");
                    connectedPrinterLayout.setVisibility(View.VISIBLE);
                    selectPrinterType.setVisibility(View.VISIBLE);
                    selectPrinterPaperType.setVisibility(View.VISIBLE);
                    printTestView.setVisibility(View.VISIBLE);
                } else {
                    //取不到已配对的蓝牙设备时，认为当前没有已连接的蓝牙打印机
                    connectedPrinterLayout.setVisibility(View.GONE);
                    selectPrinterType.setVisibility(View.GONE);
                    selectPrinterPaperType.setVisibility(View.GONE);
                    printTestView.setVisibility(View.GONE);
                }
            } else {
                connectedPrinterLayout.setVisibility(View.GONE);
                selectPrinterType.setVisibility(View.GONE);
                selectPrinterPaperType.setVisibility(View.GONE);
                printTestView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bluetooth_open_btn) {
            bluetoothDiscoverUtils.openBluetoothSetting(getActivity());
        } else if (id == R.id.disconnectButton) {
            disconnectPrinter();
        } else if (id == R.id.printTest) {
            // The printTest button and printTestView both start the same test print.
            printTestTask();
        } else if (id == R.id.searchRetryBtn) {
            // A manual retry restarts discovery, and the next result comes back through
            // onDiscoverStatusChanger.
            bluetoothDiscoverUtils.startDiscoveryDevices();
        } else if (id == R.id.printTestView) {
            printTestTask();
        }
    }

    private void disconnectPrinter() {
        List<PrinterDevice> connectePrinterDeviceList = NewPrinterManager.getConnectePrinterDeviceList();
        // Only the first connected device in the list is disconnected; with a null or empty list
        // nothing is sent.
        if (connectePrinterDeviceList != null && connectePrinterDeviceList.size() > 0) {
            connectePrinterDeviceList.get(0).disconnect(getContext(), new PrintCallback() {
                @Override
                public void onSuccess(String s, String s1) {
                    onDisConnectSuccess(s, s1);
                    // Both outcomes post HDSettingsRefreshEvent, so other subscribers refresh
                    // whether or not the disconnect succeeded.
                    EventBus.getDefault().post(new HDSettingsRefreshEvent());
                }

                @Override
                public void onFailed(String s, String s1, String s2) {
                    // Forwards the first and third callback strings; the second is not passed on.
                    onDisConnectFailed(s, s2);
                    EventBus.getDefault().post(new HDSettingsRefreshEvent());
                }
            });
        }
        // Runs straight away, before the asynchronous disconnect result, and also when there was
        // nothing to disconnect.
        printerListAdapter.notifyDataSetChanged();
    }

    private void printTestTask() {
        // Results come back to onPrintSuccess and onPrintFailed of this fragment through the
        // WeakPrintCallback wrapper.
        new PrinterTestTask(getActivity(), new WeakPrintCallback(this)).print();
    }

    @Override
    public void onPrePrint(long l) {

    }

    @Override
    public void onPrintFailed(long l, PrintResult printResult) {
        // Only the result with print index 0 shows a toast; results with other indexes are
        // ignored, and the added check keeps a detached fragment from using its activity.
        if (printResult.getPrintIndex() == 0) {
            if (!isFragmentAdded()) {
                return;
            }
            HoraiToastUtil.showShort(getActivity(), "测试打印失败");
        }
    }

    @Override
    public void onPrintSuccess(long l, PrintResult printResult) {
        if (printResult.getPrintIndex() == 0) {
            if (!isFragmentAdded()) {
                return;
            }
            HoraiToastUtil.showShort(getActivity(), "测试打印成功");
        }
    }

    @Override
    public void onPrintFinished(long l, PrintResult printResult) {

    }

    @Override
    public void onPrintLog(long l, String s) {

    }

    @Override
    public void onConnectFailed(String address, String errorMsg) {
        // Refreshes the rows so any connecting state shown in the adapter is redrawn after the
        // failure.
        HoraiToastUtil.showShort(getActivity(), "连接失败，请检查打印机是否正常开启");
        printerListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConnectSuccess(String address, String payLoad) {
        if (!isFragmentAdded()) {
            return;
        }
        // Tells other components through a broadcast action that a printer connected, then
        // re-sorts so the newly connected device drops out of the Bluetooth rows.
        PrinterBroadcastUtils.sendBroadcast(getActivity(),
                "com.horai.PRINTER_CONNECTED", null);
        sortPrinterList();
        printerListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDisConnectFailed(String s, String s1) {
        printerListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDisConnectSuccess(String s, String s1) {
        if (!isFragmentAdded()) {
            return;
        }
        // Re-sorts first so the disconnected device can reappear among the Bluetooth rows, then
        // broadcasts and rebuilds the list and the connected panel.
        sortPrinterList();
        PrinterBroadcastUtils.sendBroadcast(getActivity(),
                "com.horai.PRINTER_DISCONNECTED", null);
        printerListAdapter.notifyDataSetChanged();
        updatePrinterDevice();
    }

    @Override
    public void newFoundedDevice(PrinterDevice device) {
        // Devices that report the built-in printer names are skipped, since the POS rows already
        // stand for built-in printers.
        if (device != null && (TextUtils.equals("内置打印机", device.getName()) || TextUtils.equals("InnerPrinter", device.getName()))) {
            return;
        }
        // A device already present in the adapter's rows is not added again, so repeated discovery
        // reports don't create duplicates.
        if (BluetoothDiscoverUtils.findDeviceInList(
                printerListAdapter.getDeviceArrayList(), device) == null) {

            //成像类、音视频类或有名字的设备优先显示
            if (device.getBluetoothDeivce().getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING || device.getBluetoothDeivce().getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO || !TextUtils.isEmpty(device.getBluetoothDeivce().getName())) {
                nameDeviceArrayList.add(device);
            } else {
                //其余没名字的设备显示在最后
                noNameDeviceArrayList.add(device);
            }

            sortPrinterList();
        }
    }

    @Override
    public void onBlueToothStatusChanged(int state) {
        switch (state) {
            case 0:
                // State 0 drops all found devices and shows the Bluetooth-off layout; state 1 only
                // hides that layout; any other state is ignored.
                nameDeviceArrayList.clear();
                noNameDeviceArrayList.clear();
                bluetoothClosedLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                sortPrinterList();
                break;
            case 1:
                bluetoothClosedLayout.setVisibility(View.GONE);
                sortPrinterList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDiscoverStatusChanger(int status) {
        PrinterLog.d("onDiscoverStatusChanger : " + status);
        // Any discovery status means Bluetooth is on, so the off layout is hidden before the
        // status is handled.
        bluetoothClosedLayout.setVisibility(View.GONE);
        notClosedLayout.setVisibility(View.VISIBLE);
        switch (status) {
            case 0:
                // Status 0 is a new search: the adapter is cleared and the searching text and list
                // are shown.
                printerListAdapter.clear();
                searchTV.setVisibility(View.VISIBLE);
                searchTV.setText("正在查找打印机");
                searchLayout.setVisibility(View.VISIBLE);
                noFindBluetoothLayout.setVisibility(View.GONE);
                printerListView.setVisibility(View.VISIBLE);
                break;
            case 1:
                // Trace: the counter starts at 0, so failures with 0, 1, 2 and 3 each raise it and
                // restart discovery; the fifth failure sees 4 and shows the not-found layout and
                // retry button.
                if (discoverRetryTime < 4) {
                    discoverRetryTime++;
                    bluetoothDiscoverUtils.startDiscoveryDevices();
                    return;
                }
                //重试多次仍搜索不到设备时，显示未找到布局和重试按钮
                noFindBluetoothLayout.setVisibility(View.VISIBLE);
                searchTV.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                searchIcon.setVisibility(View.GONE);
                searchRetryBtn.setVisibility(View.VISIBLE);
                break;
            case 2:
                // Status 2 only rebuilds the list from the devices gathered so far.
                updatePrinterDevice();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConnectStatusChanged(int status) {
        // Any change in connection state redraws the rows and rebuilds the list and the connected
        // panel.
        printerListAdapter.notifyDataSetChanged();
        updatePrinterDevice();
    }

    /**
     * 更新列表中的设备名和连接状态
     */
    private void updatePrinterDevice() {
        deviceArrayList.clear();
        printerListAdapter.notifyDataSetChanged();
        //添加内置打印机分组标题
        if (posArrayList.size() > 0) {
            // Rows of type "-1" act as section headers. Example: with no POS printer connected and
            // two Bluetooth rows, the list has the POS header, four POS rows, the Bluetooth header
            // and two devices, eight rows in all; if type "5" is connected its row is left out,
            // giving seven.
            deviceArrayList.add(new PrinterDevice("-1", "内置打印机（仅适用于POS/一体机设备）"));
            for (PrinterDevice posDevice : posArrayList) {
                //该类型当前没有已连接的打印机时，拼一个Pos设备放到deviceArrayList
                if (!PrinterManager.hasConnectedPrinter(posDevice.getPrinterType())) {
                    deviceArrayList.add(new PrinterDevice(posDevice.getPrinterType(), posDevice.getName()));
                }
            }
        }
        // The Bluetooth header is added even when no POS entries exist or no devices have been
        // found.
        deviceArrayList.add(new PrinterDevice("-1", "蓝牙打印机（适用于支持蓝牙功能的设备）"));

        //不管有无Pos设备，都要显示蓝牙打印机
        if (bluetoothArrayList.size() > 0) {
            deviceArrayList.addAll(bluetoothArrayList);
        }
        printerListAdapter.notifyDataSetChanged();

        // Runs after the rows are rebuilt so the connected panel matches the same state.
        updateConnectedPrinter();
    }
}
