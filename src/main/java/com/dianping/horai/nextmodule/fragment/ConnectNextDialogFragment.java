/*
 * Dialog that connects this device to the main cashier host, either by picking a host found on the
 * network or by typing its IP. When the activity is created it starts a 10-second device discovery
 * that fills the list. Unless auto-connect is switched off in the arguments, it then connects
 * through ConnectPosManager to the stored local server IP and checks WiFi. Only one of the two
 * panels, list or IP input, is shown at a time; the visible one decides where submit reads the IP
 * and whether it is enabled. Connection streams share one CompositeSubscription, which
 * onDestroyView unsubscribes after cancelling the scan timeout and stopping discovery.
 */
package com.dianping.horai.nextmodule.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dianping.horai.base.base.HoraiBaseDialogFragment;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.IpUtilKt;
import com.dianping.horai.base.utils.KeyboardUtil;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.base.utils.TvClickSpan;
import com.dianping.horai.base.view.CommonDialog;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.dianping.horai.nextmodule.R;
import com.dianping.horai.nextmodule.connect.ConnectPosManager;
import com.dianping.horai.nextmodule.connect.exception.ConnectionException;
import com.dianping.horai.nextmodule.util.LocalServerUtil;
import com.dianping.horai.nextmodule.view.IpInputLayout;
import com.dianping.horai.nextmodule.view.PosDeviceAdapter;
import com.sankuai.ng.common.discover.DeviceDiscoverManager;
import com.sankuai.ng.common.discover.DeviceInfo;
import com.sankuai.ng.common.discover.IDeviceHitCache;
import com.sankuai.ng.common.discover.IDiscoverListener;
import com.sankuai.ng.common.network.exception.ApiException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 连接Fragment
 */
public class ConnectNextDialogFragment extends HoraiBaseDialogFragment {

    /**
     * Selects which ConnectPosManager call load() makes: startConnect for TYPE_INIT, reConnect for
     * TYPE_RECONNECT.
     */
    public final static int TYPE_INIT = 1;
    public final static int TYPE_RECONNECT = 2;

    private static final String TAG = "ConnectNextFragment";

    /**
     * autoFindView and ipInputView are alternative panels. Visibility checks on them, not a
     * separate mode flag, tell submit and updateSubmitBtn which IP source to use.
     */
    private View autoFindView;
    private TextView changeToIpView, searchStatusView, cancelBtn, submitBtn;
    private ProgressBar searchLoadingView;

    private View ipInputView;
    private TextView changeToListView;

    private RecyclerView deviceListView;
    private PosDeviceAdapter posDeviceAdapter;

    private IpInputLayout mIpInputLayout;
    /**
     * Created lazily by addSubscription and recreated once it has been unsubscribed.
     */
    private CompositeSubscription subscriptions;

    /**
     * Kept so that onDestroyView can remove the pending timeout from searchStatusView.
     */
    private Runnable scanTimeoutRunnable;

    /**
     * Nothing in this class changes it after this initializer.
     */
    private int type = TYPE_INIT;

    @Override
    protected int layout() {
        return R.layout.fragment_connect_next_layout;
    }

    @Override
    protected void initView(View view) {
        autoFindView = view.findViewById(R.id.autoFindView);
        changeToIpView = view.findViewById(R.id.changeToIpView);
        changeToIpView.setOnClickListener(v -> ConnectNextDialogFragment.this.gotoInput());

        ipInputView = view.findViewById(R.id.ipInputView);
        mIpInputLayout = view.findViewById(R.id.ip_input_layout);

        changeToListView = view.findViewById(R.id.changeToListView);
        changeToListView.setOnClickListener(v -> ConnectNextDialogFragment.this.gotoAutoList());
        deviceListView = view.findViewById(R.id.deviceListView);
        posDeviceAdapter = new PosDeviceAdapter();
        posDeviceAdapter.setOnItemClickListener(position -> updateSubmitBtn());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        deviceListView.setLayoutManager(layoutManager);
        deviceListView.setAdapter(posDeviceAdapter);

        searchStatusView = view.findViewById(R.id.searchStatusView);
        searchLoadingView = view.findViewById(R.id.searchLoadingView);

        cancelBtn = view.findViewById(R.id.cancelBtn);
        submitBtn = view.findViewById(R.id.submitBtn);
        // Here activated=true marks the disabled look, so the button starts disabled until
        // updateSubmitBtn finds a valid IP.
        submitBtn.setActivated(true);
        submitBtn.setClickable(false);
        cancelBtn.setOnClickListener(v -> ConnectNextDialogFragment.this.dismiss());
        // The visible panel supplies the IP: the typed text, or the selected device's deviceIp. An
        // empty value or no selection falls through to the toast instead of connecting.
        submitBtn.setOnClickListener(v -> {
            String ip = null;
            if (ipInputView.getVisibility() == View.VISIBLE) {
                ip = mIpInputLayout.getIp();
                if (!TextUtils.isEmpty(ip)) {
                    startConnectToPos(ip);
                    return;
                }
            } else if (autoFindView.getVisibility() == View.VISIBLE) {
                DeviceInfo deviceInfo = posDeviceAdapter.getSelectedDevice();
                if (deviceInfo != null) {
                    ip = deviceInfo.deviceIp;
                    if (!TextUtils.isEmpty(ip)) {
                        startConnectToPos(ip);
                        return;
                    }
                }
            }
            HoraiToastUtil.showShort(ConnectNextDialogFragment.this.getActivity(), "请检查IP地址是否有效");
        });

        // Committing the input connects straight away with the given IP. A change in the
        // can-connect state re-evaluates the submit button.
        mIpInputLayout.setOnInputIpCallback(new IpInputLayout.OnInputIpCallback() {
            @Override
            public void onCommit(String ip) {
                startConnectToPos(ip);
            }

            @Override
            public void onCanConnectStatusChange(boolean canConnect) {
                updateSubmitBtn();
            }
        });
    }

    /**
     * Example: a typed IP that is empty, or that fails IpUtilKt.isboolIp, leaves isValidIp false,
     * so the button is set activated and unclickable. With the list panel visible and no device
     * selected, the result is the same.
     */
    private void updateSubmitBtn() {
        boolean isValidIp = false;
        if (ipInputView.getVisibility() == View.VISIBLE) {
            //ip输入界面
            String ip = mIpInputLayout.getIp();
            if (!TextUtils.isEmpty(ip) && IpUtilKt.isboolIp(ip)) {
                isValidIp = true;
            }
        } else if (autoFindView.getVisibility() == View.VISIBLE) {
            DeviceInfo deviceInfo = posDeviceAdapter.getSelectedDevice();
            if (deviceInfo != null) {
                String ip = deviceInfo.deviceIp;
                if (!TextUtils.isEmpty(ip) && IpUtilKt.isboolIp(ip)) {
                    isValidIp = true;
                }
            }
        }
        if (isValidIp) {
            submitBtn.setActivated(false);
            submitBtn.setClickable(true);
        } else {
            submitBtn.setActivated(true);
            submitBtn.setClickable(false);
        }
    }

    public void gotoInput() {
        // Swap panels first, because updateSubmitBtn reads visibility to choose the IP source.
        ipInputView.setVisibility(View.VISIBLE);
        autoFindView.setVisibility(View.GONE);
        KeyboardUtil.showSoftInput(getContext(), mIpInputLayout.getFocusEditText());
        updateSubmitBtn();
    }

    public void gotoAutoList() {
        // The keyboard is hidden while its edit text is still visible, before the input panel goes
        // away.
        KeyboardUtil.hideSoftInput(getContext(), mIpInputLayout.getFocusEditText());
        ipInputView.setVisibility(View.GONE);
        autoFindView.setVisibility(View.VISIBLE);
        updateSubmitBtn();
    }

    /**
     * 添加订阅关系
     */
    private void addSubscription(Subscription s) {
        // A CompositeSubscription that has been unsubscribed unsubscribes anything added to it
        // immediately, so a fresh one is created instead.
        if (this.subscriptions == null || this.subscriptions.isUnsubscribed()) {
            this.subscriptions = new CompositeSubscription();
        }
        this.subscriptions.add(s);
    }

    /**
     * 销毁rx
     */
    public void disposeSubscription() {
        // After this, the next addSubscription call creates a new composite.
        if (this.subscriptions != null && !this.subscriptions.isUnsubscribed()) {
            this.subscriptions.unsubscribe();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Discovery and auto-connect start once the activity exists, and the page view is logged.
        super.onActivityCreated(savedInstanceState);
        bindView();
        LogUtilsKt.LogView(this, "c_order_b_tng5zjyz");
    }

    protected void bindView() {
        // Scanning starts before load(), so the list fills even when auto-connect is off or no
        // stored IP exists.
        startScanDevice();
        load();
    }

    /**
     * 设置自动连接
     *
     * @param isAutoConnect 是否自动连接
     */
    public void setAutoConnect(boolean isAutoConnect) {
        // This replaces the whole arguments bundle, so any earlier arguments are lost.
        Bundle bundle = new Bundle();
        bundle.putBoolean("auto_connect", isAutoConnect);
        setArguments(bundle);
    }

    /**
     * Whether load() connects by itself to the stored local server; true unless set off.
     */
    public boolean getAutoConnect() {
        return getArguments() == null || getArguments().getBoolean("auto_connect", true);
    }

    public void load() {
        //不自动连接直接返回
        if (getArguments() != null && !getArguments().getBoolean("auto_connect", true)) {
            return;
        }
        String localServerIP = LocalServerUtil.getLocalServerIP();
        // Without a stored local server IP no connection is attempted, but the WiFi check below
        // still runs.
        if (!TextUtils.isEmpty(localServerIP)) {
            if (type == TYPE_INIT) {
                // subscribeOn(main) makes the doOnSubscribe progress dialog show on the main
                // thread. doAfterTerminate hides it after success or error. Errors are only
                // logged, so the dialog stays open for manual connection; the first onNext closes
                // it through connectFinish.
                addSubscription(ConnectPosManager.getInstance().startConnect(false)
                        .doOnSubscribe(() -> ConnectNextDialogFragment.this.showProgressDialog("连接中..."))
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .doAfterTerminate(() -> ConnectNextDialogFragment.this.dismissProgressDialog())
                        .subscribe(new Subscriber<Object>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                CommonUtilsKt.sendNovaCodeLog(ConnectNextDialogFragment.class, "startConect", e);
                            }

                            @Override
                            public void onNext(Object o) {
                                ConnectNextDialogFragment.this.connectFinish();
                            }
                        }));
            } else if (type == TYPE_RECONNECT) {
                // Same flow as the init branch, but it calls reConnect and logs errors under
                // "reConnect".
                addSubscription(ConnectPosManager.getInstance().reConnect(false)
                        .doOnSubscribe(() -> ConnectNextDialogFragment.this.showProgressDialog("连接中..."))
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .doAfterTerminate(() -> ConnectNextDialogFragment.this.dismissProgressDialog())
                        .subscribe(new Subscriber<Object>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                CommonUtilsKt.sendNovaCodeLog(ConnectNextDialogFragment.class, "reConnect", e);
                            }

                            @Override
                            public void onNext(Object o) {
                                ConnectNextDialogFragment.this.connectFinish();
                            }
                        }));
            }
        }
        initCheck();
    }

    private void initCheck() {
        // A detached fragment has no activity to host the alert, so the check is skipped.
        if (getActivity() == null) {
            return;
        }
        if (LocalServerUtil.checkWifiStatus()) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("温馨提示");
        dialog.setMessage("您未连接WiFi，请连接后重试");
        // Retry runs the check again, which opens a new alert while WiFi is still off. Cancel only
        // closes the alert.
        dialog.setPositiveButton("重试", (dialog1, which) -> initCheck());
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    private void startScanDevice() {
        // The hit cache keeps only the most recent device that has a non-empty IP. A null device
        // or a device without an IP leaves the stored one unchanged.
        DeviceDiscoverManager.createInstance(new IDeviceHitCache() {
            private DeviceInfo deviceInfo;

            @Override
            public void put(DeviceInfo deviceInfo) {
                if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceIp)) {
                    //判空 忽略
                    return;
                }
                this.deviceInfo = deviceInfo;
            }

            @Override
            public DeviceInfo get() {
                return deviceInfo;
            }

            @Override
            public void clear() {
                deviceInfo = null;
            }
        });
        // Discovered and lost devices are added to or removed from the list adapter as events
        // arrive.
        DeviceDiscoverManager.getInstance().discoverDevice(null, new IDiscoverListener() {
            @Override
            public void onDeviceFound(DeviceInfo deviceInfo) {
                posDeviceAdapter.addDeviceInfo(deviceInfo);
            }

            @Override
            public void onDeviceLost(DeviceInfo deviceInfo) {
                posDeviceAdapter.removeDeviceInfo(deviceInfo);
            }
        });
        // When the timeout fires, scanning stops. With zero devices, the list is replaced by a
        // status text whose tail is a link to the IP input; otherwise the list stays and only the
        // spinner is hidden.
        scanTimeoutRunnable = () -> {
            stopScanDevice();
            if (posDeviceAdapter.getItemCount() == 0) {
                deviceListView.setVisibility(View.GONE);
                searchStatusView.setVisibility(View.VISIBLE);
                SpannableString ss = new SpannableString("未搜索到主收银台，请手动连接");
                // Offsets 9 to 14 cover the last five of the 14 characters, the "manual connect"
                // part, which GoClick makes clickable.
                ss.setSpan(new GoClick(), 9, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchStatusView.setMovementMethod(LinkMovementMethod.getInstance());
                searchStatusView.setText(ss);
                searchLoadingView.setVisibility(View.GONE);
            } else {
                deviceListView.setVisibility(View.VISIBLE);
                searchStatusView.setVisibility(View.GONE);
                searchLoadingView.setVisibility(View.GONE);
            }
        };
        // 10 * 1000 ms gives discovery 10 seconds before the timeout runs.
        searchStatusView.postDelayed(scanTimeoutRunnable, 10 * 1000);
    }

    private void stopScanDevice() {
        // Stopping also clears the manager's selected device, so a later scan starts with no
        // selection.
        DeviceDiscoverManager.getInstance().stop();
        //清空选中的设备
        DeviceDiscoverManager.getInstance().clearSelectedDevice();
    }

    private void connectFinish() {
        // The progress dialog is dismissed even when the fragment is detached. The dialog close
        // and the toast are skipped in that case.
        dismissProgressDialog();
        if (getActivity() == null || !isAdded()) {
            return;
        }
        dismiss();
        HoraiToastUtil.showShort(getActivity(), "连接收银主机成功");

    }

    /**
     * Clickable span on the "no host found" text that switches to the IP input panel.
     */
    class GoClick extends TvClickSpan {

        @Override
        public void onClick(@NonNull View view) {
            ConnectNextDialogFragment.this.gotoInput();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pending timeout is removed so it cannot touch the views after they are destroyed.
        searchStatusView.removeCallbacks(scanTimeoutRunnable);
        stopScanDevice();
        disposeSubscription();
    }


    /**
     * Without WiFi it only shows a toast. Otherwise connectByIp runs with observeOn(main), so the
     * doOnError dialog is built on the main thread. The message comes from an ApiException or
     * ConnectionException, and falls back to a three-step checklist when empty. The right-hand
     * "reconnect" button calls this method again with the same IP.
     */
    private void startConnectToPos(String autoConfigIp) {
        LogUtilsKt.LogClick(this, "c_order_b_tng5zjyz", "b_order_b_wqxzmttf_mc");
        if (!LocalServerUtil.checkWifiStatus()) {
            HoraiToastUtil.showShort(getActivity(), "您未连接WiFi，请检查WiFi连接");
            return;
        }
        // Final copy captured by the retry lambda inside doOnError.
        final String ip = autoConfigIp;
        addSubscription(ConnectPosManager.getInstance().connectByIp(ip, true)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> ConnectNextDialogFragment.this.showProgressDialog("连接中..."))
                .doAfterTerminate(() -> ConnectNextDialogFragment.this.dismissProgressDialog())
                .doOnError(throwable -> {
                    if (getActivity() == null) {
                        return;
                    }
                    LogUtilsKt.LogClick(ConnectNextDialogFragment.this, "c_order_b_tng5zjyz", "b_order_b_p9jdp0ng_mc");
                    String aa = throwable.toString();
                    CommonUtilsKt.sendNovaCodeLog(ConnectNextDialogFragment.class, TAG, "throwable:" + aa);
                    CommonDialog dialog = new CommonDialog(ConnectNextDialogFragment.this.getActivity());
                    dialog.setTitle("暂时无法连接主收银台");
                    String message = "";
                    if (throwable instanceof ApiException) {
                        message = ((ApiException) throwable).getErrorMsg();
                    } else if (throwable instanceof ConnectionException) {
                        message = ((ConnectionException) throwable).message;
                    }
                    dialog.setContent(TextUtils.isEmpty(message) ? "1.请确认主收银机已开机并登录\n" +
                            "2.请确认当前设备与主收银机处在同一个wifi或局域网内\n" +
                            "3.请再次核对主收银台IP地址（IP地址位于收银机的个人中心）" : message);
                    dialog.setConfirmButton("取消", view -> {
                        dialog.dismiss();
                        return null;
                    });
                    dialog.setCancelButton("重新连接", view -> {
                        dialog.dismiss();
                        startConnectToPos(ip);
                        return null;
                    });
                    dialog.show();
                }).subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object aBoolean) {
                        // A successful connection is logged as a click and then closes the dialog
                        // through connectFinish.
                        LogUtilsKt.LogClick(this, "c_order_b_tng5zjyz", "b_order_b_4z5a4fo6_mc");
                        connectFinish();
                    }
                }));
    }
}
