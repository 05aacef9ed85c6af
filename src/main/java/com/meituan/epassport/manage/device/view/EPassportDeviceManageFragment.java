/*
 * Shows the signed-in account's logged-in devices as a paged list and lets the user force any
 * device other than the current one offline. onViewCreated wires the views and calls onRefresh,
 * which asks the presenter for the first page; later pages are requested by onLoad, and results
 * come back through getLoginDeviceSuccess and getLoginDeviceFailed. The fields datas, page and
 * loginTimestamp are shared by these callbacks and the inner adapter, which renders datas by
 * position. A successful kick-out in logoutByDeviceSuccess starts a fresh refresh.
 */
package com.meituan.epassport.manage.device.view;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.error.EpassportException;
import com.meituan.epassport.base.error.PassportErrorHandler;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.widgets.loadrefreshlayout.EpassportLoadRecyclerAdapter;
import com.meituan.epassport.base.widgets.loadrefreshlayout.EpassportRecyclerRefreshLayout;
import com.meituan.epassport.base.widgets.loadrefreshlayout.OnLoadListener;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.device.contract.IEPassportDeviceManageView;
import com.meituan.epassport.manage.device.model.DeviceManageInfo;
import com.meituan.epassport.manage.device.presenter.EPassportDeviceManagePresenter;

import java.util.ArrayList;
import java.util.List;

public class EPassportDeviceManageFragment extends BaseFragment implements IEPassportDeviceManageView, SwipeRefreshLayout.OnRefreshListener, OnLoadListener {

    private EpassportRecyclerRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private DeviceManageRecyclerAdapter adapter;
    /**
     * Backing list read by the adapter by position; replaced on a first-page result and appended
     * to on later pages.
     */
    private List<DeviceManageInfo.loginDeviceInfo> datas = new ArrayList<>();
    /**
     * Paging cursor holding the login timestamp of the last device received so far; 0 means start
     * from the top.
     */
    private long loginTimestamp = 0;
    /**
     * Counts onLoad calls since the last refresh; callbacks only test it against 0 to decide
     * between replacing and appending.
     */
    private int page = 0;
    /**
     * A page returning fewer items than this is treated as the end of the list.
     */
    private static int PAGE_SIZE = 20;
    /**
     * Banner text taken from the hosting activity's intent extra "device_manage_tips"; read in
     * onCreate so it is ready when onViewCreated builds the views.
     */
    private String tips;
    private ConstraintLayout clDeviceTitle;
    private TextView tvOnlineSize;
    EPassportDeviceManagePresenter deviceManagePresenter;

    public static EPassportDeviceManageFragment instance() {
        return new EPassportDeviceManageFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, so the initData call in onViewCreated already has
        // a presenter to call.
        deviceManagePresenter = new EPassportDeviceManagePresenter(this);
        tips = getActivity().getIntent().getStringExtra("device_manage_tips");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_device_manage, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SimpleActionBar actionBar = view.findViewById(R.id.action_bar);
        actionBar.showLeftImage();
        TextView tvTips = view.findViewById(R.id.device_manage_tips);
        // Both null and empty extras hide the banner.
        if (TextUtils.isEmpty(tips)) {
            tvTips.setVisibility(View.GONE);
        } else {
            tvTips.setText(tips);
            tvTips.setVisibility(View.VISIBLE);
        }
        clDeviceTitle = view.findViewById(R.id.cl_device_title);
        tvOnlineSize = view.findViewById(R.id.tv_online_size);
        mSwipeRefreshLayout = view.findViewById(R.id.device_swipe_refresh);
        mRecyclerView = view.findViewById(R.id.device_recyclerview);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setOnLoadListener(this);
        adapter = new DeviceManageRecyclerAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);
        initData();
        initLoading();
    }

    private void initLoading() {
        // Keeps load-more off so the layout does not fire onLoad before any page has arrived;
        // getLoginDeviceSuccess turns it back on once a page has items.
        mSwipeRefreshLayout.setLoadEnable(false);
    }

    private void initData() {
        onRefresh();
    }


    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }


    @Override
    public void onPause() {
        super.onPause();
        deviceManagePresenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        deviceManagePresenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        deviceManagePresenter.onHiddenChanged(hidden);
    }

    @Override
    public void onRefresh() {
        // Resetting page and the cursor makes the next success callback clear datas and replace
        // them rather than append.
        page = 0;
        loginTimestamp = 0L;
        deviceManagePresenter.getLoginDevice(EPassportSdkManager.getToken(), loginTimestamp, PAGE_SIZE);
    }

    @Override
    public void onLoad() {
        // The cursor is left as the last received timestamp, so this request continues after the
        // rows already shown.
        page++;
        mSwipeRefreshLayout.setLoadEnable(true);
        deviceManagePresenter.getLoginDevice(EPassportSdkManager.getToken(), loginTimestamp, PAGE_SIZE);
    }

    @Override
    public void getLoginDeviceSuccess(DeviceManageInfo result) {
        // Once the activity is finishing, the result is dropped without touching views.
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // Both indicators are stopped because the request may have come from either a
        // pull-to-refresh or a load-more.
        mSwipeRefreshLayout.setLoading(false);
        mSwipeRefreshLayout.setRefreshing(false);
        if (result != null && result.getLoginDevices() != null && result.getLoginDevices().size() > 0) {
            mSwipeRefreshLayout.setLoadEnable(true);
            if (page == 0) {
                datas.clear();
                // The total online count is only taken from a first-page response.
                tvOnlineSize.setText(getString(R.string.epassport_device_manage_num, result.getTotal()));
            }
            clDeviceTitle.setVisibility(View.VISIBLE);
            List<DeviceManageInfo.loginDeviceInfo> loginDevices = result.getLoginDevices();
            datas.addAll(loginDevices);
            adapter.setDataSize(datas.size());
            // For example, if a page's last device has login timestamp T, the next onLoad passes T
            // as the cursor.
            loginTimestamp = loginDevices.get(loginDevices.size() - 1).getLoginTimestamp();
            // Example: pages of 20 then 7; 7 < 20 marks the end. If the last page holds exactly
            // 20, the next load comes back empty and the page != 0 branch below marks the end
            // instead.
            if (loginDevices.size() < PAGE_SIZE) {
                mSwipeRefreshLayout.setNoMore();
                mSwipeRefreshLayout.setLoadEnable(false);
            }
        } else {
            // An empty or null result after a load-more only means the end was reached; on the
            // first page the list and header are cleared and a "no data" toast shows.
            if (page != 0) {
                mSwipeRefreshLayout.setNoMore();
                mSwipeRefreshLayout.setLoadEnable(false);
            } else {
                showToast("暂无数据");
                clDeviceTitle.setVisibility(View.GONE);
                datas.clear();
                adapter.setDataSize(datas.size());
            }
        }
    }

    @Override
    public void getLoginDeviceFailed(Throwable e) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // Only the indicator belonging to the failed request type is stopped, chosen by whether
        // this was a first page.
        if (page != 0) mSwipeRefreshLayout.setLoading(false);
        else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // The error handler maps the throwable; a toast appears only when the mapped exception
        // asks to be shown.
        EpassportException epassportException = PassportErrorHandler.singleInstance().caughtException(e);
        if (epassportException != null && epassportException.isShow()) {
            showToast(epassportException.getShowMessage());
        }
    }

    @Override
    public void logoutByDeviceSuccess() {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        showToast("踢出设备成功");
        // Reloads from the first page so the removed device drops out of the list and the total
        // count is refreshed.
        onRefresh();
    }

    @Override
    public void logoutByDeviceFailed(Throwable e) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        EpassportException epassportException = PassportErrorHandler.singleInstance().caughtException(e);
        if (epassportException != null && epassportException.isShow()) {
            showToast(epassportException.getShowMessage());
        }
    }

    /**
     * Item count comes from setDataSize calls in the fragment, while items are read from the
     * fragment's datas list, so the two must be updated together.
     */
    class DeviceManageRecyclerAdapter extends EpassportLoadRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
            return new Viewholder(LayoutInflater.from(getActivity()).inflate(R.layout.epassport_device_manage_item, parent, false));
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Guards the first-page-empty case where the list was just cleared.
            if (datas == null || datas.size() <= 0) return;
            Viewholder viewholder = (Viewholder) holder;
            DeviceManageInfo.loginDeviceInfo loginDeviceInfo = datas.get(position);
            viewholder.tvDeviceName.setText(TextUtils.isEmpty(loginDeviceInfo.getDeviceModel()) ? "未知设备" : loginDeviceInfo.getDeviceModel());
            viewholder.tvDeviceType.setText(getString(R.string.epassport_device_manage_type, loginDeviceInfo.getPlatform()));
            viewholder.tvLoginTime.setText(getString(R.string.epassport_device_manage_time, loginDeviceInfo.getLoginTime()));
            // Type 1 gets the phone icon; every other type value gets the computer icon.
            if (loginDeviceInfo.getDeviceType() == 1) {
                viewholder.ivDeviceIcon.setBackgroundResource(R.drawable.epassport_device_phone);
            } else {
                viewholder.ivDeviceIcon.setBackgroundResource(R.drawable.epassport_device_mac);
            }
            // The current device cannot be forced offline, so its button is hidden and a label
            // tinted with the theme colour shows instead. The label background is cast to
            // GradientDrawable, so the layout must give it a shape drawable or this throws
            // ClassCastException.
            if (loginDeviceInfo.isCurrentDevice()) {
                viewholder.btnOffline.setVisibility(View.GONE);
                viewholder.tvCurrentDevice.setVisibility(View.VISIBLE);
                viewholder.tvCurrentDevice.setTextColor(BizThemeManager.THEME.getThemeColor());
                GradientDrawable drawable = (GradientDrawable) viewholder.tvCurrentDevice.getBackground();
                drawable.setStroke(1, BizThemeManager.THEME.getThemeColor());
            } else {
                viewholder.tvCurrentDevice.setVisibility(View.GONE);
                viewholder.btnOffline.setVisibility(View.VISIBLE);
            }
            // The listener is set on every bind so the captured loginDeviceInfo always matches the
            // row currently shown by a recycled holder.
            viewholder.btnOffline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                    dialog.setTitle("确认下线该设备吗？");
                    dialog.setMessage("下线后，对应设备需要重新登录才可使用，请知晓。");
                    // Choosing "确认" on the negative button sends the logout for this device's
                    // uuid; the result arrives in logoutByDeviceSuccess or logoutByDeviceFailed.
                    dialog.setNegativeButton("确认", (dialog1, which) -> {
                        deviceManagePresenter.logoutByDevice(EPassportSdkManager.getToken(), loginDeviceInfo.getUuid());
                    });
                    // A null listener means "取消" just dismisses the dialog.
                    dialog.setPositiveButton("取消", null);
                    dialog.show();
                }
            });
        }

        /**
         * Holds the row's child views, looked up once per inflated item so binding avoids repeated
         * findViewById calls.
         */
        private class Viewholder extends RecyclerView.ViewHolder {
            LinearLayout llDeviceTop;
            TextView tvCurrentDevice;
            TextView tvDeviceName;
            TextView tvDeviceType;
            TextView tvLoginTime;
            ImageView ivDeviceIcon;
            TextView btnOffline;

            Viewholder(View itemView) {
                super(itemView);
                llDeviceTop = itemView.findViewById(R.id.ll_device_top);
                tvCurrentDevice = itemView.findViewById(R.id.tv_current_device);
                tvDeviceName = itemView.findViewById(R.id.tv_device_name);
                tvDeviceType = itemView.findViewById(R.id.tv_device_type);
                tvLoginTime = itemView.findViewById(R.id.tv_login_time);
                btnOffline = itemView.findViewById(R.id.tv_offline_btn);
                ivDeviceIcon = itemView.findViewById(R.id.iv_device_icon);
            }

        }

    }

}
