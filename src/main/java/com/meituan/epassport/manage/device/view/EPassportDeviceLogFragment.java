/*
 * Shows the user's login history as a paged, pull-to-refresh list grouped by day. onRefresh resets
 * the paging state and onLoad advances it. Both ask the presenter for PAGE_SIZE entries starting
 * from the loginTimestamp cursor, and the presenter answers through getLoginLogSuccess or
 * getLoginLogFailed on the main thread. Each successful page is marked by dealData and appended to
 * datas, which is cleared first when page is 0, and the adapter then reads entries from datas by
 * position. The page counter, cursor and last day label are shared between these callbacks.
 */
package com.meituan.epassport.manage.device.view;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.meituan.epassport.manage.device.contract.IEPassportDeviceLogView;
import com.meituan.epassport.manage.device.model.DeviceLogInfo;
import com.meituan.epassport.manage.device.presenter.EPassportDeviceLogPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class EPassportDeviceLogFragment extends BaseFragment implements IEPassportDeviceLogView, SwipeRefreshLayout.OnRefreshListener,
        OnLoadListener {
    /**
     * Also the end-of-list test: a page shorter than this means nothing more is left to load.
     */
    private static int PAGE_SIZE = 20;//每页加载条数
    private EpassportRecyclerRefreshLayout mSwipeRefreshLayout;//界面刷新控件
    private RecyclerView mRecyclerView;//列表展示控件
    private DeviceLogRecyclerAdapter adapter;
    private EPassportDeviceLogPresenter deviceLogPresenter;
    /**
     * Read by the adapter by position, so its size must match the count last given to
     * adapter.setDataSize.
     */
    private List<DeviceLogInfo.loginLogInfo> datas = new ArrayList<>();
    /**
     * Paging cursor: 0 on refresh, then the timestamp of the last entry received.
     */
    private long loginTimestamp = 0;
    /**
     * 0 means the request was a refresh. That decides whether a success replaces or appends to the
     * list, and which indicator a failure stops.
     */
    private int page = 0;
    /**
     * Day label of the last entry marked so far. It carries across pages, so a day that continues
     * onto the next page gets no second header.
     */
    private String lastTime = "";
    /**
     * Optional hint text passed by the hosting activity in its intent; the hint view is hidden
     * when it is null or empty.
     */
    private String tips;

    public static EPassportDeviceLogFragment instance() {
        return new EPassportDeviceLogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceLogPresenter = new EPassportDeviceLogPresenter(this);
        tips = getActivity().getIntent().getStringExtra("device_log_tips");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_device_log, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SimpleActionBar actionBar = view.findViewById(R.id.action_bar);
        actionBar.showLeftImage();
        TextView tvHint = view.findViewById(R.id.device_log_tips);
        if (TextUtils.isEmpty(tips)) {
            tvHint.setVisibility(View.GONE);
        } else {
            tvHint.setText(tips);
            tvHint.setVisibility(View.VISIBLE);
        }
        mSwipeRefreshLayout = (EpassportRecyclerRefreshLayout) view.findViewById(R.id.device_swipe_refresh);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.device_recyclerview);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setOnLoadListener(this);
        adapter = new DeviceLogRecyclerAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);
        // Fires the first request through onRefresh; initLoading then turns load-more off until a
        // non-empty page turns it back on.
        initData();
        initLoading();
    }

    private void initLoading() {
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
        deviceLogPresenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        deviceLogPresenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        deviceLogPresenter.onHiddenChanged(hidden);
    }

    @Override
    public void onRefresh() {
        // All three values go back to their start so the next success clears the list, groups
        // dates afresh and pages from the newest entries.
        page = 0;
        lastTime = "";
        loginTimestamp = 0;
        deviceLogPresenter.getLoginLog(EPassportSdkManager.getToken(), loginTimestamp, PAGE_SIZE);
    }

    @Override
    public void onLoad() {
        // Incremented before the request, so the success and failure callbacks treat this as an
        // appended page.
        page++;
        mSwipeRefreshLayout.setLoadEnable(true);
        deviceLogPresenter.getLoginLog(EPassportSdkManager.getToken(), loginTimestamp, PAGE_SIZE);
    }

    /**
     * Marks the first entry of each new day. Example: with lastTime "" and days A, A, B, the flags
     * become true, false, true; a next page starting with B gets false, because lastTime is still
     * B.
     */
    private void dealData(List<DeviceLogInfo.loginLogInfo> infoList) {
        for (DeviceLogInfo.loginLogInfo info:infoList) {
            if (!lastTime.equals(info.getLastLoginDay())) {
                info.setShowDate(true);
                lastTime = info.getLastLoginDay();
            }else {
                info.setShowDate(false);
            }
        }
    }

    @Override
    public void getLoginLogSuccess(DeviceLogInfo data) {
        // A response can arrive after the activity finishes; the views are not touched then.
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        mSwipeRefreshLayout.setLoading(false);
        mSwipeRefreshLayout.setRefreshing(false);
        // Only a non-empty page changes the list or the cursor; a null or empty result takes the
        // else branch.
        if (data != null && data.getLoginLogs() != null && data.getLoginLogs().size() > 0) {
            mSwipeRefreshLayout.setLoadEnable(true);
            if (page == 0) {
                datas.clear();
            }
            List<DeviceLogInfo.loginLogInfo> logList = data.getLoginLogs();
            dealData(logList);
            datas.addAll(logList);
            adapter.setDataSize(datas.size());
            // The next onLoad continues after this entry. The int timestamp is widened to long
            // here.
            loginTimestamp = logList.get(logList.size() - 1).getLoginTimestamp();
            // Example: 12 entries against a PAGE_SIZE of 20 means this was the last page, so
            // load-more is turned off.
            if (logList.size() < PAGE_SIZE) {
                mSwipeRefreshLayout.setNoMore();
                mSwipeRefreshLayout.setLoadEnable(false);
            }
        } else {
            // An empty page after the first means the end has been reached; an empty first page
            // shows a "no data" toast and empties the list.
            if (page != 0) {
                mSwipeRefreshLayout.setNoMore();
                mSwipeRefreshLayout.setLoadEnable(false);
            } else {
                showToast("暂无数据");
                datas.clear();
                adapter.setDataSize(datas.size());
            }
        }
    }

    @Override
    public void getLoginLogFailed(Throwable error) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // Stops only the indicator that matches the request kind, using the same page test as
        // success.
        if (page != 0) {
            mSwipeRefreshLayout.setLoading(false);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // The error is mapped to an EpassportException; a toast appears only when the mapped
        // result exists and is marked to be shown.
        EpassportException e = PassportErrorHandler.singleInstance().caughtException(error);
        if (e != null) {
            if (e.isShow()) {
                showToast(e.getShowMessage());
            }
        }
    }

    private class DeviceLogRecyclerAdapter extends EpassportLoadRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
            return new Viewholder(LayoutInflater.from(getActivity()).inflate(R.layout.epassport_device_log_item, parent, false));
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            Viewholder viewholder = (Viewholder) holder;
            DeviceLogInfo.loginLogInfo log = datas.get(position);
            // Falls back to an "unknown device" label when the model is null or empty.
            viewholder.tvDeviceName.setText(TextUtils.isEmpty(log.getDeviceModel()) ? "未知设备" : log.getDeviceModel());
            viewholder.tvLoginType.setText(log.getLoginType());
            viewholder.tvLoginTime.setText(log.getLastLoginTime());
            if (log.getDeviceType() ==  1 ) {
                viewholder.ivDeviceIcon.setBackgroundResource(R.drawable.epassport_device_phone);
            } else {
                viewholder.ivDeviceIcon.setBackgroundResource(R.drawable.epassport_device_mac);
            }

            // The date header row appears only on entries that dealData marked as the first of
            // their day.
            if (!log.isShowDate()) {
                viewholder.llDeviceTop.setVisibility(View.GONE);
            } else {
                viewholder.llDeviceTop.setVisibility(View.VISIBLE);
                // Today's header gets the selected icon tinted with the theme color and the label
                // "today"; other days show their day label.
                if (isSameDay(log.getLoginTimestamp())) {
                    viewholder.ivTimeIcon.setBackgroundResource(R.drawable.epassport_device_date_selected);
                    // SRC_IN keeps the icon's shape and replaces its colors with the theme color.
                    viewholder.ivTimeIcon.getBackground().setColorFilter(BizThemeManager.THEME.getThemeColor(), PorterDuff.Mode.SRC_IN);
                    viewholder.tvDeviceDate.setText("今天");
                } else {
                    viewholder.ivTimeIcon.setBackgroundResource(R.drawable.epassport_device_date_normal);
                    viewholder.tvDeviceDate.setText(log.getLastLoginDay());

                }
            }
        }

        private class Viewholder extends RecyclerView.ViewHolder {
            TextView tvDeviceDate;
            TextView tvDeviceName;
            TextView tvLoginType;
            TextView tvLoginTime;
            LinearLayout llDeviceTop;
            ImageView ivTimeIcon;
            ImageView ivDeviceIcon;

            public Viewholder(View itemView) {
                super(itemView);
                llDeviceTop = itemView.findViewById(R.id.ll_device_top);
                tvDeviceDate = itemView.findViewById(R.id.tv_device_date);
                tvDeviceName = itemView.findViewById(R.id.tv_device_name);
                tvLoginType = itemView.findViewById(R.id.tv_login_type);
                tvLoginTime = itemView.findViewById(R.id.tv_login_time);
                ivTimeIcon = itemView.findViewById(R.id.iv_time_icon);
                ivDeviceIcon = itemView.findViewById(R.id.iv_device_icon);
            }
        }
    }

    /**
     * Takes seconds. Both times are shifted by the local time zone offset, so integer division by
     * 86400 gives whole local days: for example, with a zero offset, 90000 and 100000 both give
     * day 1, while 86399 gives day 0.
     */
    private boolean isSameDay(long todayTimeStamp) {
        // Each instant gets its own zone offset, so a daylight-saving change between the log time
        // and now is still counted in local time.
        TimeZone timeZone = TimeZone.getDefault();
        long currentMillis = System.currentTimeMillis();
        // Seconds to milliseconds; the parameter is long, so the product does not overflow int.
        long logMillis = todayTimeStamp * 1000;
        long currentTimeStamp = (currentMillis + timeZone.getOffset(currentMillis)) / 1000;//获取当前系统时间戳
        long logTimeStamp = (logMillis + timeZone.getOffset(logMillis)) / 1000;
        // Positive when the log falls on a later local day than now, and negative when it falls on
        // an earlier one.
        int timeDiffer = (int) (logTimeStamp / 86400 - currentTimeStamp / 86400);//返回 0 则说明 是同一天， 如果timeDiffer < 0 则说明不是同一天
        return timeDiffer == 0;
    }
}
