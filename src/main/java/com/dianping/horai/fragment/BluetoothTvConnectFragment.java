/*
 * Finds nearby Bluetooth devices for a TV connection and connects to the one the user taps.
 * NBConnect discovery reports devices that pass a name filter excluding printers. They are
 * deduplicated by MAC address into nameDeviceArrayList, copied to bluetoothArrayList, then to
 * deviceArrayList, which the list adapter displays. A tap records the device's MAC in
 * currentAddress and starts a connection through both BluetoothChatManager and
 * LocalConnectManager; a success from either path for that address closes the screen. Listeners
 * are registered in onBaseViewCreated and released in onDestroy.
 */
package com.dianping.horai.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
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
import android.widget.TextView;

import com.dianping.edmobile.ble.BleDevice;
import com.dianping.edmobile.ble.listener.OnBleDiscoverListener;
import com.dianping.edmobile.ble.listener.OnDisCoverFilter;
import com.dianping.edmobile.bluetoothserver.listener.BluetoothServerCallback;
import com.dianping.horai.adapter.BluetoothTvListAdapter;
import com.dianping.horai.base.base.HoraiBaseFragment;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.dianping.horai.common.R;
import com.dianping.horai.listener.OnConnectItemListener;
import com.dianping.horai.localconnect.LocalConnectManager;
import com.dianping.horai.localconnect.core.OnConnectListener;
import com.dianping.horai.old.BluetoothChatManager;
import com.meituan.diancan.nbconnect.controller.NBConnect;
import com.meituan.diancan.nbconnect.core.BaseDevice;

import java.util.ArrayList;

@Keep
public class BluetoothTvConnectFragment extends HoraiBaseFragment implements View.OnClickListener, OnConnectItemListener, OnConnectListener {

    /**
     * The adapter holds this same list, so updatePrinterDevice refills it in place rather than
     * replacing it.
     */
    private ArrayList<BaseDevice> deviceArrayList = new ArrayList<BaseDevice>();
    private ArrayList<BaseDevice> bluetoothArrayList = new ArrayList<>();
    private BluetoothTvListAdapter printerListAdapter;
    private RecyclerView printerListView;

    private View searchLayout;
    private TextView searchTV;
    private ImageView searchIcon;
    private Button searchRetryBtn;
    private View bluetoothClosedLayout;
    private View noFindBluetoothLayout;
    private Button openBluetoothBtn;
    /**
     * Counts automatic rediscoveries after a scan finishes; it only increases, so once it reaches
     * 4 each later finish shows the retry button instead.
     */
    private int discoverRetryTime;
    /**
     * Holds each discovered device with a non-empty MAC once, compared case-insensitively.
     */
    private ArrayList<BleDevice> nameDeviceArrayList = new ArrayList<BleDevice>();
    /**
     * MAC of the device last tapped; both success paths compare against it so connections to other
     * devices do not close the screen.
     */
    private String currentAddress = "";

    /**
     * Returns the fragment with its "show_title_bar" argument, which initActionBar reads.
     */
    public static BluetoothTvConnectFragment newInstance(boolean showTitleBar) {
        BluetoothTvConnectFragment fragment = new BluetoothTvConnectFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_title_bar", showTitleBar);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onBaseCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View mBaseView = inflater.inflate(R.layout.fragment_bluetooth_tv_connect_layout, container, false);
        initView(mBaseView);
        return mBaseView;
    }

    @Override
    protected void initActionBar() {
        // The title bar is added unless the argument is explicitly false; missing arguments count
        // as showing it.
        if (getArguments() == null || getArguments().getBoolean("show_title_bar", true)) {
            addCustomActionbar("连接蓝牙");
        }
    }

    @Override
    public void onBaseViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // BluetoothChatManager is initialised here, before any item tap can call its connect
        // method.
        BluetoothChatManager.init();
        printerListAdapter = new BluetoothTvListAdapter(getActivity(), deviceArrayList);
        printerListAdapter.setOnConnectItemListener(this);
        printerListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        printerListView.setAdapter(printerListAdapter);

        try {
            // If registering discovery throws, the error is logged and a "search failed" toast
            // shown. The connect listener below is still registered.
            NBConnect.getInstance().registerDiscoveryBroadcast(true, new OnBleDiscoverListener() {
                @Override
                public void onFoundNewDevice(BleDevice device) {
                    if (!isFragmentAdded() || device == null) {
                        return;
                    }

                    // Devices without a MAC are not stored but still cause a refresh. A device
                    // whose MAC is already stored returns early without refreshing.
                    if (!TextUtils.isEmpty(device.getMacAddress())) {
                        boolean isContain = false;
                        for (BleDevice item : nameDeviceArrayList) {
                            if (item != null && !TextUtils.isEmpty(item.getMacAddress())
                                    && item.getMacAddress().equalsIgnoreCase(device.getMacAddress())) {
                                isContain = true;
                                break;
                            }
                        }
                        // already listed: nothing to refresh
                        if (isContain) {
                            return;
                        }
                        nameDeviceArrayList.add(device);
                    }

                    // Despite its name, this rebuilds the staging list from nameDeviceArrayList
                    // and refreshes the adapter; no ordering is applied.
                    sortPrinterList();
                }

                @Override
                public void onDiscoverStatusChanged(int status) {
                    if (!isFragmentAdded()) {
                        return;
                    }
                    bluetoothClosedLayout.setVisibility(View.GONE);
                    // Status 0 clears the adapter and shows the searching state; status 2
                    // refreshes the list. Status 1 restarts discovery while discoverRetryTime is
                    // below 4: from 0 it goes 1, 2, 3, 4 across four restarts, and the fifth
                    // status 1 shows the not-found layout with the retry button.
                    switch (status) {
                        case 0:
                            printerListAdapter.clear();
                            searchTV.setVisibility(View.VISIBLE);
                            searchTV.setText("正在查找蓝牙设备");
                            searchLayout.setVisibility(View.VISIBLE);
                            noFindBluetoothLayout.setVisibility(View.GONE);
                            printerListView.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            if (discoverRetryTime < 4) {
                                discoverRetryTime ++;
                                NBConnect.getInstance().startDiscoveryDevices();
                            } else {
                                printerListView.setVisibility(View.GONE);
                                noFindBluetoothLayout.setVisibility(View.VISIBLE);
                                searchTV.setVisibility(View.GONE);
                                searchLayout.setVisibility(View.GONE);
                                searchIcon.setVisibility(View.GONE);
                                searchRetryBtn.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 2:
                            updatePrinterDevice();
                            break;
                    }
                }

                @Override
                public void onBondStatusChanged(int status) {

                }

                @Override
                public void onBleOnOffChanged(int bluetoothState) {
                    if (!isFragmentAdded()) {
                        return;
                    }

                    // State 0 forgets every found device and shows the Bluetooth-closed layout.
                    // State 1 hides that layout and redisplays bluetoothArrayList, which state 0
                    // did not clear.
                    switch (bluetoothState) {
                        case 0:
                            nameDeviceArrayList.clear();
                            printerListView.setVisibility(View.GONE);
                            bluetoothClosedLayout.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            bluetoothClosedLayout.setVisibility(View.GONE);
                            updatePrinterDevice();
                            break;
                    }
                }
            }, new OnDisCoverFilter() {
                @Override
                public boolean filter(BluetoothDevice device) {

                    if (!isFragmentAdded()) {
                        return false;
                    }

                    if (device == null || TextUtils.isEmpty(device.getName())) {
                        return false;
                    }
                    return !"innerprinter".equalsIgnoreCase(device.getName()) &&
                            !device.getName().contains("Printer") &&
                            !device.getName().contains("printer") &&
                            !device.getName().contains("内置打印机");
                }
            });
        } catch (Exception e) {
            CommonUtilsKt.sendNovaCodeLog(BluetoothTvConnectFragment.class, "BluetoothTv error", e);
            HoraiToastUtil.showShort(getActivity(), "搜索失败");
        }

        // The key must match the one passed to unregisterConnectLister in onDestroy, or the
        // listener stays registered.
        LocalConnectManager.getInstance().registerConnectListener("BluetoothTvConnectFragment", this);
    }

    @Override
    public void onConnect(String uuid) {

        if (!isFragmentAdded()) {
            return;
        }

        BaseDevice baseDevice = LocalConnectManager.getInstance().queryDevice(uuid);

        if (baseDevice == null) {
            return;
        }

        if (currentAddress.equals(baseDevice.getMacAddress())) {
            if (isFragmentAdded()) {
                HoraiToastUtil.showShort((Activity) getContext(), "连接成功");
                callFinish();
            }
        }
    }

    @Override
    public void onDisConnect(String uuid) {

    }

    private void initView(View mBaseView) {
        // Finds the views that the discovery callbacks toggle; this must run before
        // registerDiscoveryBroadcast in onBaseViewCreated.
        bluetoothClosedLayout = mBaseView.findViewById(R.id.bluetooth_closed_layout);
        noFindBluetoothLayout = mBaseView.findViewById(R.id.bluetooth_closed_nofind_layout);
        printerListView = (RecyclerView) mBaseView.findViewById(R.id.printerListView);
        openBluetoothBtn = (Button) mBaseView.findViewById(R.id.bluetooth_open_btn);
        searchLayout = mBaseView.findViewById(R.id.searchCell);
        searchTV = (TextView) mBaseView.findViewById(R.id.searchTV);
        searchIcon = (ImageView) mBaseView.findViewById(R.id.searchIcon);
        // The search icon starts spinning at view creation, independent of the discovery status.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_anim);
        searchIcon.startAnimation(animation);

        searchRetryBtn = (Button) mBaseView.findViewById(R.id.searchRetryBtn);
        searchRetryBtn.setOnClickListener(this);
        openBluetoothBtn.setOnClickListener(this);
    }

    private void sortPrinterList() {
        bluetoothArrayList.clear();
        addAll(nameDeviceArrayList);
        updatePrinterDevice();
    }

    /**
     * Appends all devices from the given list to the staging list. sortPrinterList clears the
     * staging list first, so repeated calls do not duplicate entries.
     */
    private void addAll(ArrayList<BleDevice> deviceList) {
        bluetoothArrayList.addAll(deviceList);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bluetooth_open_btn) {
            NBConnect.getInstance().openBluetoothSetting(getActivity());
        } else if (id == R.id.searchRetryBtn) {
            // A manual retry restarts discovery without resetting discoverRetryTime, so the next
            // finished scan shows the retry button again at once.
            NBConnect.getInstance().startDiscoveryDevices();
        }
    }

    @Override
    public void onConnect(BaseDevice baseDevice) {

        if (baseDevice == null || !isFragmentAdded()) {
            return;
        }

        showProgressDialog("连接中，请稍候...");

        // Set before both connect calls so their callbacks can compare against the tapped device's
        // address.
        currentAddress = baseDevice.getMacAddress();
        BluetoothChatManager.connect(currentAddress, new BluetoothServerCallback() {

            @Override
            public void onSuccess(String taskName, String macAddress) {
                if (!isFragmentAdded()) {
                    return;
                }
                if (currentAddress.equals(macAddress)) {
                    if (isFragmentAdded()) {
                        HoraiToastUtil.showShort(getActivity(), "连接成功");
                        callFinish();
                    }
                    // Saves the connection only when the success is for currentAddress.
                    BluetoothChatManager.saveConnectedDevice(getActivity());
                }
            }

            @Override
            public void onFailed(String taskName, String macAddress, String errorMsg) {
                if (!isFragmentAdded()) {
                    return;
                }

                // A failure dismisses the progress dialog, so the user can tap another device;
                // that tap overwrites currentAddress.
                dismissProgressDialog();
                HoraiToastUtil.showShort(getActivity(), "连接失败");
            }

            @Override
            public void OnReceiveData(String s, String s1) {
                // Received data is only logged.
                Log.d("BluetoothChatManager", s);
            }
        });
        LocalConnectManager.getInstance().connectByMacaddress(currentAddress);
    }

    @Override
    public void onDisconnect(BaseDevice baseDevice) {
        if (baseDevice == null || !isFragmentAdded()) {
            return;
        }

        // Disconnects through LocalConnectManager using the device's uuid rather than its MAC
        // address.
        LocalConnectManager.getInstance().disconnect(baseDevice.getUuid());
    }

    @Override
    public void onConnectError(String deviceName, String msg) {
        if (!isFragmentAdded()) {
            return;
        }

        // Shows the error message as a long toast, but only while the fragment is attached.
        HoraiToastUtil.showLong(getActivity(), msg);
    }

    /**
     * Replaces the adapter's contents with the staging list. An empty staging list leaves the
     * displayed list empty.
     */
    private void updatePrinterDevice() {
        deviceArrayList.clear();
        if (bluetoothArrayList.size() > 0) {
            deviceArrayList.addAll(bluetoothArrayList);
        }
        printerListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops discovery and unregisters its broadcast, then removes the connect listener by the
        // same key used at registration.
        NBConnect.getInstance().stopAndUnRegisterBroadcast();
        LocalConnectManager.getInstance().unregisterConnectLister("BluetoothTvConnectFragment");
    }
}
