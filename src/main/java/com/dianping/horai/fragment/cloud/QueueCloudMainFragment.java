/*
 * Cloud variant of the queue main fragment that builds its tabs from per-table wait counts pushed
 * by QCloudOrderStore, instead of loading queue data itself. The count list is seeded from the
 * fragment arguments, replaced on each non-empty push, and turned into tab headers by
 * initTableHeaderData. While a device of type 1 is registered with LocalConnectManager, a
 * calling-list loop runs in QCloudActionManager. The loop stops when no such device remains or the
 * view is destroyed. Listeners added during view creation are removed again in onDestroyView.
 */
package com.dianping.horai.fragment.cloud;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.horai.base.cloud.QCloudOrderStore;
import com.dianping.horai.base.cloud.event.QCloudOrderListRefreshEvent;
import com.dianping.horai.base.cloud.event.ShowTopTipClickEvent;
import com.dianping.horai.base.cloud.model.QueueOrderListModel;
import com.dianping.horai.base.cloud.model.QueueOrderListModel.TableWaitInfo;
import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.base.utils.PreferencesUtils;
import com.dianping.horai.fragment.QueueMainFragment;
import com.dianping.horai.localconnect.LocalConnectManager;
import com.dianping.horai.localconnect.core.DeviceInfo;
import com.dianping.horai.localconnect.core.OnConnectListener;
import com.dianping.horai.localservice.cloud.QCloudActionManager;
import com.dianping.horai.provider.TVDeviceConnectManager;
import com.dianping.monitor.impl.MetricMonitorService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;

public class QueueCloudMainFragment extends QueueMainFragment implements QCloudOrderStore.OnOrderDataReceiveListener,
        OnConnectListener {

    /**
     * The connect listener is registered and removed under this key, so both calls must use the
     * same value.
     */
    private static final String TV_LISTENER_KEY = "QueueCloudMainFragment";

    public final static String CLOUD_DATA_KEY = "cloud_init_data";

    /**
     * Shared by argument seeding, onOrderDataReceive and initTableHeaderData. It is final and is
     * cleared and refilled in place, so every reader sees the latest counts.
     */
    private final List<TableWaitInfo> tableInfoList = new ArrayList<>();

    @NonNull
    @Override
    public View onBaseCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        registerOnCreateView();

        Bundle bundle = getArguments();

        if (null != bundle) {
            Serializable serializable = bundle.getSerializable(CLOUD_DATA_KEY);
            if (serializable instanceof QueueOrderListModel) {
                QueueOrderListModel resModel = (QueueOrderListModel) serializable;
                List<TableWaitInfo> tableInfoList = resModel.tableInfoList;
                // A null or empty list in the arguments leaves the current counts untouched.
                if (null != tableInfoList && !tableInfoList.isEmpty()) {
                    this.tableInfoList.clear();
                    this.tableInfoList.addAll(tableInfoList);
                }
            }
        }

        // Runs before the base view is built, so the calling list is refreshed for the initial tab
        // state.
        QCloudActionManager.getInstance().updateCallingListAndNotifyTV();
        return super.onBaseCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onResetQueueEvent() {
    }

    /**
     * Runs from onBaseCreateView, as onCreateView is final in the base fragment.
     */
    private void registerOnCreateView() {

        QCloudOrderStore.getInstance().registerDataReceiveListener(this);
        LocalConnectManager.getInstance().registerConnectListener(TV_LISTENER_KEY, this);
        // Starts the loop at once if a type-1 device is already connected, since onConnect only
        // fires for later connections.
        if (hasConnectDevice()) {
            QCloudActionManager.getInstance().startCallingListLoop();
        }
        // One-shot flag: it is cleared before the metric is sent, so each setting of the flag is
        // reported only once.
        if (PreferencesUtils.getBoolean(getActivity(), "reset_queue_order", false)) {
            PreferencesUtils.putBoolean(getActivity(), "reset_queue_order", false);
            List<Float> values = new ArrayList<>();
            values.add(1f);
            new MetricMonitorService(CommonUtilsKt.getAppId(AppContext.application), AppContext.application)
                    .addValues("reset_queue_click", values)
                    .addTags("isCloud", "cloud")
                    .addTags("step", "7")
                    .send();
            LogUtilsKt.debugLog("log_tag_reset_queue", "[归零排号订单]. 是否是云版: true, 步骤: 7");
        }
    }

    @Override
    public void onDestroyView() {
        // The loop is stopped unconditionally here, whether or not devices are still connected.
        super.onDestroyView();

        QCloudOrderStore.getInstance().unRegisterDataReceiveListener(this);
        LocalConnectManager.getInstance().unregisterConnectLister(TV_LISTENER_KEY);
        QCloudActionManager.getInstance().stopCallingListLoop();
    }

    @NonNull
    @Override
    protected Observable<Boolean> getQueueData() {
        // Queue data arrives through onOrderDataReceive, so the base loading pipeline gets an
        // immediate true and loads nothing.
        return Observable.just(true);
    }

    @Override
    protected void queryQueueInfo() {
        // Only clears the base list; this fragment never fills it.
        getAllQueueInfo().clear();
    }

    @Override
    protected void initTableHeaderData() {
        getTabHeaders().clear();

        // With the all tab enabled, indices start at 1 so that index 0 is left for it. With wait
        // counts 3 and 5, this gives all(8, index 0), tables at 1 and 2, and history at 3; without
        // the all tab, the tables are at 0 and 1 and history at 2.
        int tabIndex = 0;
        if (ShopConfigManager.getInstance().getShowAllTab() == 1) {
            tabIndex += 1;
        }
        int totalCount = 0;
        for (TableWaitInfo tableWaitInfo : tableInfoList) {
            // Null entries are skipped without using up a tab index.
            if (tableWaitInfo == null) {
                continue;
            }
            totalCount += tableWaitInfo.waitCount;
            getTabHeaders().add(new QueueMainFragment.TabHeaderData(tableWaitInfo.waitCount, tableWaitInfo.tableTypeName,
                    tableWaitInfo.tableType, tabIndex, "", 0, tableWaitInfo.waitCount));
            tabIndex += 1;
        }
        if (ShopConfigManager.getInstance().getShowAllTab() == 1) {
            // Inserted at the front after the loop, because the total is only known once every
            // table has been summed.
            getTabHeaders().add(0, new QueueMainFragment.TabHeaderData(totalCount, "全部", 0, 0, "", 0, totalCount));
        }
        // History always goes last, with type -1 and the next free index.
        getTabHeaders().add(new QueueMainFragment.TabHeaderData(0, "历史", -1, tabIndex, "", 0, 0));
    }

    /**
     * Replaces the counts wholesale; a null list would make addAll throw, so callers filter it
     * first.
     */
    public void addCloudQueueInfo(List<TableWaitInfo> tableInfoList) {
        this.tableInfoList.clear();
        this.tableInfoList.addAll(tableInfoList);
    }

    @Override
    public void onOrderDataReceive(int status, QueueOrderListModel resModel) {
        // Empty pushes are ignored, so the tabs keep their last counts instead of dropping to
        // zero; status is not consulted.
        if (resModel == null || resModel.tableInfoList == null || resModel.tableInfoList.isEmpty()) {
            return;
        }
        addCloudQueueInfo(resModel.tableInfoList);
        refreshTabText();
    }

    @Override
    protected void checkoutTab() {
        super.checkoutTab();

        // Uses the same tip id 6 that onTipBarEvent shows.
        hideTipMessage(6);

        // The store's table type follows the newly selected tab before the calling list is
        // refreshed.
        QCloudOrderStore.getInstance().setTableType(getTabSelected());
        QCloudActionManager.getInstance().updateCallingListAndNotifyTV();
    }

    @Override
    protected void onNetworkStatusChanged() {
        // A refresh is requested only when the network is back; losing the connection posts
        // nothing.
        if (AppContext.isNetworkAvailable()) {
            EventBus.getDefault().post(new QCloudOrderListRefreshEvent());
        }
    }

    @Subscribe
    public void onTipBarEvent(ShowTopTipClickEvent event) {
        if (event == null) {
            return;
        }
        if (!event.getShowTip()) {
            hideTipMessage(6);
        } else {
            // A tip marked as shown but with empty text is neither shown nor hidden.
            if (event.getShowTip() && !TextUtils.isEmpty(event.getTip())) {
                // Tapping the tip asks for a list refresh and hides it. The lambda returns null
                // because the click callback has a return value.
                showTipMessage(event.getTip(), 6, () -> {
                    EventBus.getDefault().post(new QCloudOrderListRefreshEvent());
                    hideTipMessage(6);
                    return null;
                });
            }
        }
    }

    @Override
    public void onConnect(String devId) {
        if (TextUtils.isEmpty(devId)) {
            return;
        }
        // Devices unknown to the manager, or of a type other than 1, leave the loop state as it
        // is.
        DeviceInfo deviceInfo = LocalConnectManager.getInstance().getDevice(devId);
        if (deviceInfo == null) {
            return;
        }
        if (deviceInfo.getDeviceType() != 1) {
            return;
        }
        QCloudActionManager.getInstance().startCallingListLoop();
    }

    @Override
    public void onDisConnect(String devId) {
        if (TextUtils.isEmpty(devId)) {
            return;
        }
        // Stops only when no type-1 device remains, so one of several such devices disconnecting
        // keeps the loop running.
        if (!hasConnectDevice()) {
            QCloudActionManager.getInstance().stopCallingListLoop();
        }
    }

    @Override
    public void onConnectError(String devId, String errString) {
    }

    /**
     * True if any registered device has type 1; a null or empty map counts as none.
     */
    private boolean hasConnectDevice() {
        Map<String, DeviceInfo> infoMap = LocalConnectManager.getInstance().getDeviceInfos();
        if (infoMap == null || infoMap.isEmpty()) {
            return false;
        }
        boolean hasConnect = false;
        for (DeviceInfo dev : infoMap.values()) {
            if (dev.getDeviceType() == 1) {
                hasConnect = true;
                break;
            }
        }
        return hasConnect;
    }
}
