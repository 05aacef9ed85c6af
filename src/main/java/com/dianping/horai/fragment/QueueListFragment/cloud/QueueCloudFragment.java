/*
 * Shows the cloud-side queue as a paged list and turns staff taps into cloud actions. Orders from
 * QCloudOrderStore pages, loop refreshes and push messages land in dataShowNow, and
 * assembleDataToShow rebuilds the adapter rows in queueData from it, so every change to
 * dataShowNow has to be followed by that rebuild. Skip, cancel and seat actions go through
 * QCloudActionManager, and seating may first pass through table selection dialogs and ticket
 * printing. Reserve countdowns are synced from order data; on timeout a status check queues
 * dialogs, shown one at a time, that skip the order. Listeners registered in onCreate are removed
 * in onDestroy.
 */
package com.dianping.horai.fragment.QueueListFragment.cloud;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.dianping.horai.antiscalper.repository.AntiScalperRepository;
import com.dianping.horai.base.HoraiInitApp;
import com.dianping.horai.base.cloud.QCloudOrderStore;
import com.dianping.horai.base.cloud.QCloudRetrofitSingleton;
import com.dianping.horai.base.cloud.event.QCloudOrderListRefreshEvent;
import com.dianping.horai.base.cloud.event.QOrderMarkUpdate;
import com.dianping.horai.base.cloud.event.ShowTopTipClickEvent;
import com.dianping.horai.base.cloud.model.QueueOrderDetailModel;
import com.dianping.horai.base.cloud.model.QueueOrderListModel;
import com.dianping.horai.base.cloud.model.TableAutoSelectResultModel;
import com.dianping.horai.base.cloud.model.TableAutoSelectResultObj;
import com.dianping.horai.base.cloud.model.TableQueryResultModel;
import com.dianping.horai.base.cloud.operate.QCloudOperateManager;
import com.dianping.horai.base.cloud.operate.TableSelectionManager;
import com.dianping.horai.base.cloud.request.CloudRequest;
import com.dianping.horai.base.constants.AntiScalperBadgeUpdateEvent;
import com.dianping.horai.base.constants.NotifyBaseQueueEvent;
import com.dianping.horai.base.constants.RemoveCloudQueueOrderEvent;
import com.dianping.horai.base.constants.ReserveTimeoutEvent;
import com.dianping.horai.base.constants.UpdateQueueEvent;
import com.dianping.horai.base.dataservice.TableDataService;
import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.base.manager.PromotionManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.manager.redpoint.RedPointData;
import com.dianping.horai.base.manager.redpoint.RedPointManager;
import com.dianping.horai.base.mapimodel.OQWKuaidianTableInfoTicket;
import com.dianping.horai.base.model.PrinterTableSelectionInfo;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.base.net.Result;
import com.dianping.horai.base.net.model.BaseResModel;
import com.dianping.horai.base.printer.HoraiPrinterException;
import com.dianping.horai.base.printer.IHoraiPrintCallback;
import com.dianping.horai.base.service.push.OnCloudPushListener;
import com.dianping.horai.base.service.push.OrderStatusChangePushModel;
import com.dianping.horai.base.service.push.SharkPushManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.base.view.CommonDialog;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.dianping.horai.common.BusinessUtilKt;
import com.dianping.horai.fragment.QueueListFragment.QueueCloudAndLocalFragmentFather;
import com.dianping.horai.fragment.QueueListFragment.adapter.QueueAdapter;
import com.dianping.horai.fragment.QueueListFragment.adapter.QueueAdapterHolderFather;
import com.dianping.horai.fragment.QueueListFragment.adapter.QueueMutilInfo;
import com.dianping.horai.localservice.cloud.QCloudActionManager;
import com.dianping.horai.model.Table;
import com.dianping.horai.nextmodule.connect.ConnectPosManager;
import com.dianping.horai.nextmodule.fragment.ConnectNextDialogFragment;
import com.dianping.horai.nextmodule.fragment.TableInfoDialogFragment;
import com.dianping.horai.utils.ReserveTimerManager;
import com.dianping.horai.view.ReserveTimeoutDialog;
import com.dianping.horai.view.TableSelectionDialog;
import com.google.gson.Gson;
import com.sankuai.ng.commonutils.ToastCommonUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;

/**
 * Receives periodic list results from QCloudOrderStore through onLoopDataReceive and push messages
 * through onReceive. Both are ignored while isVisibleToUser is false, so a hidden tab keeps its
 * old rows until it reloads.
 */
public class QueueCloudFragment extends QueueCloudAndLocalFragmentFather implements QCloudOrderStore.OnLoopDataReceiveListener, OnCloudPushListener {
    /**
     * Tag for the debug logs of the SaaS table-info dialog and the pre-order report.
     */
    private static final String TAG = "TableInfoDialogFragment";
    /**
     * Footer text that marks the list as pageable. checkFooterIsVisible compares the footer
     * against this constant, so it alone decides whether reaching the footer starts the next page
     * load.
     */
    public static String LOADING_MORE = "加载中...";
    /**
     * Footer text for the end of the list. While it is shown, reaching the footer loads nothing
     * more.
     */
    public static String NO_MORE_ORDER = "到底了";
    /**
     * Count of header rows in the all-types view. checkIsFirstPage adds it to PAGE_SIZE, because
     * both headers sit in front of the order rows.
     */
    private static int FIRST_TITLE_NUM = 2;

    /**
     * 1-based page number of the last page requested. It is copied to
     * QCloudOrderStore.setCurrentPage, raised before a load-more request and lowered again if that
     * request fails.
     */
    private int currentPage = 1;
    /**
     * True while a load-more request is in flight. It keeps checkFooterIsVisible from starting a
     * second request for the same footer, and both loadData callbacks clear it.
     */
    boolean isLoadingMore = false;
    // 有新数据到来
    private boolean waitToRefresh = false;

    /**
     * Orders behind the visible rows, in server order. A first-page result replaces the field with
     * the received list itself and load-more appends to it, so later appends change that same list
     * object.
     */
    List<QueueOrderDetailModel> dataShowNow = new ArrayList<>();

    // 反刷单相关
    private final AntiScalperRepository antiScalperRepository = new AntiScalperRepository();
    /**
     * Holds the order-status queries started by onReserveTimeout, so onDestroy can dispose them
     * before their results arrive.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Orders that timed out and whose status query returned 3, waiting first-in first-out for a
     * timeout dialog.
     */
    private final Queue<QueueOrderDetailModel> pendingSkipQueue = new LinkedList<>();
    /**
     * True while a timeout dialog is open. It stops showNextTimeoutDialog from stacking a second
     * dialog over the first.
     */
    private boolean isShowingTimeoutDialog = false;

    public QueueCloudFragment() {
    }

    /**
     * Registers with EventBus, with the store's loop listener list and with the push manager under
     * id 1001. onDestroy removes each one with the same instance and id, so the registrations must
     * stay paired.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册 EventBus
        EventBus.getDefault().register(this);
        QCloudOrderStore.getInstance().registerRefreshListener(this);
        SharkPushManager.Companion.getInstance().addCloudPushListener(1001, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销订阅
        EventBus.getDefault().unregister(this);
        QCloudOrderStore.getInstance().unRegisterRefreshListener(this);
        SharkPushManager.Companion.getInstance().removeCloudPushListener(1001, this);
        // Disposing the pending status queries keeps their callbacks from touching this fragment
        // after it is gone.
        disposables.clear();
    }

    /**
     * Full reload from page 1: it clears the pending "back to top" hint, requests page 1 and lets
     * the store resume its loop. It is used for automatic refresh, for scrolling back up after an
     * update and for the refresh event.
     */
    @Override
    public void refreshAdapter() {
        resetToFirstPage();
        loadData(currentPage);
        QCloudOrderStore.getInstance().setCanLoop(true);
    }

    /**
     * Runs on the main thread because it changes adapter rows. An event with an empty order id
     * does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveOrderEvent(RemoveCloudQueueOrderEvent event) {
        if (!TextUtils.isEmpty(event.getOrderViewId())){
            removeQueueInShow(event.getOrderViewId());
            checkToRefresh(true);
        }
    }

    /**
     * 重新回到第一页
     */
    private void resetToFirstPage() {
        currentPage = 1;
        QCloudOrderStore.getInstance().setCurrentPage(1);
        waitToRefresh = false;
        // Posting a hidden tip with empty text removes the "updated, tap to return to top" banner
        // that checkToRefresh shows off the first page.
        EventBus.getDefault().post(new ShowTopTipClickEvent("", false));
    }


    /**
     * Requests one page for the selected table type and the history flag. A success is applied
     * only while the tab is visible; otherwise the result is dropped and isLoadingMore is still
     * cleared.
     */
    private void loadData(int page) {
        // 发送接口
        QCloudOrderStore.getInstance().getQueueList(new CloudRequest.OrderQuery(tableTypeSelected, QCloudOrderStore.PAGE_SIZE, page, isHistory), new Result<QueueOrderListModel>() {
            @Override
            public void onSuccess(@Nullable QueueOrderListModel data) {
                isLoadingMore = false;
                if (isVisibleToUser) {
                    // A page above 1 is appended; page 1 replaces the list, and a null model
                    // becomes a null list, which clears the rows.
                    assembleQueueData(data != null ? data.orderList : null, page > 1, false);
                }
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                isLoadingMore = false;
                // A failed load-more rolls the counter back so the next footer trigger asks for
                // the same page again; for example, page 3 fails, currentPage returns to 2, and
                // the next trigger requests 3 again.
                if (page > 1) {
                    currentPage--;
                }
                if (!TextUtils.isEmpty(msg)) {
                    HoraiToastUtil.showShort(getActivity(), msg);
                }
            }
        });
    }

    /**
     * Shows the store's cached first page for the selected type before the network answers.
     * Passing isCache=true sets the footer to "到底了", so a cached list never starts load-more by
     * itself.
     */
    private void loadCacheList() {
        if (currentPage == 1) {
            QueueOrderListModel queueOrderListModel = QCloudOrderStore.getInstance().getCacheFirstPageData(tableTypeSelected);
            if (queueOrderListModel != null) {
                assembleQueueData(queueOrderListModel.orderList, false, true);
            }
        }
    }

    /**
     * Merges one page into dataShowNow, picks the footer text, syncs reserve timers and rebuilds
     * the rows. On a first-page load a null page clears the list; on load-more a null page leaves
     * the rows already shown untouched.
     */
    final void assembleQueueData(List<QueueOrderDetailModel> data, boolean isLoadMore, boolean isCache) {
        if (data == null) {
            if (!isLoadMore) {
                dataShowNow = new ArrayList<>();
            }
        } else {
            if (isLoadMore) {
                dataShowNow.addAll(data);
            } else {
                dataShowNow = data;
            }
        }
        int lastVisibleItem = ((LinearLayoutManager) queueList.getLayoutManager()).findLastVisibleItemPosition();

        // An empty or null page ends paging with "到底了", and shows the empty view when no rows
        // are loaded. A page shorter than PAGE_SIZE, or data from cache, also ends paging. Only a
        // full live page keeps "加载中..." and so allows another load.
        if (data == null || data.isEmpty()) {
            if (this.dataShowNow.isEmpty()) {
                adapter.setEmptyView(true, "当前暂无排队");
            }
            // 到底了
            adapter.setFooterText(NO_MORE_ORDER);
        } else if (data == null || (data.size() < QCloudOrderStore.PAGE_SIZE || isCache)) {
            adapter.setFooterText(NO_MORE_ORDER);
        } else {
            adapter.setFooterText(LOADING_MORE);
        }

        // Only the orders of this page are synced; timers of orders from other pages are left as
        // they are.
        syncReserveTimerFromData(data);
        assembleDataToShow();
    }

    /**
     * Turns each reserved order's start time into the countdown it has left. Example: limit 15 min
     * = 900000 ms, reserved 10 min ago gives 300000 ms, which goes to updateFromServer; reserved
     * 20 min ago gives a negative value and markExpired. Orders with reserve 1 but reserveTime 0,
     * or with a limit of 0, are not touched, and neither are reserve values other than 0 and 1.
     */
    private void syncReserveTimerFromData(@Nullable List<QueueOrderDetailModel> data) {
        if (data == null) return;
        long reserveLimitMin = ShopConfigManager.getInstance().getReserveLimit();
        for (QueueOrderDetailModel order : data) {
            if (order.orderViewId == null) continue;
            if (order.reserve == 1 && order.reserveTime > 0 && reserveLimitMin > 0) {
                long limitMs = reserveLimitMin * 60 * 1000;
                long remainMs = limitMs - (System.currentTimeMillis() - order.reserveTime);
                if (remainMs > 0) {
                    ReserveTimerManager.INSTANCE.updateFromServer(order.orderViewId, remainMs);
                } else {
                    // 已超过保留时长，标记为已过期
                    ReserveTimerManager.INSTANCE.markExpired(order.orderViewId);
                }
            } else if (order.reserve == 0) {
                // 未保留，停止已有定时器
                if (order.orderViewId != null) {
                    ReserveTimerManager.INSTANCE.stop(order.orderViewId);
                }
            }
        }
    }

    /**
     * Writes new reserve and people values into the matching order, then rebuilds the rows. When
     * the last visible row is still within the first page, the patch is skipped and only the
     * rebuild runs. The search stops at the first order with that id.
     */
    final void refreshCloudOrderDetail(String orderViewId, int reserve, int peopleCount) {
        if (dataShowNow == null) {
            return;
        }

        if (!checkIsFirstPage(queueList)) {
            int index = -1;
            for (int i = 0; i < dataShowNow.size(); i++) {
                if (TextUtils.equals(dataShowNow.get(i).orderViewId, orderViewId)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                dataShowNow.get(index).reserve = reserve;
                dataShowNow.get(index).peopleCount = peopleCount;
            }
        }
        assembleDataToShow();
    }

    /**
     * 留号切换：保留中的单取消保留；未保留或保留已过期(reserveTime 为 0)的单重新保留并开始倒计时。
     * 结果随备注和人数一起上报云端。
     */
    final void changeReserve(QueueOrderDetailModel model) {
        if (model == null) {
            return;
        }
        // Toggle rule: reserve 1 with a running start time becomes 0; reserve 0 becomes 1; reserve
        // 1 whose reserveTime was reset to 0 (see onReserveClick) becomes 1 again with a fresh
        // start time.
        model.reserve = (model.reserve == 1 && model.reserveTime > 0) ? 0 : 1;
        model.reserveTime = model.reserve == 1 ? System.currentTimeMillis() : 0;
        CloudRequest.QOrderPrintReportInfo reportInfo = new CloudRequest.QOrderPrintReportInfo();
        reportInfo.orderViewId = model.orderViewId;
        reportInfo.orderRemark = model.orderRemark;
        reportInfo.peopleCount = model.peopleCount;
        reportInfo.reserve = model.reserve;
        // The cloud receives the new state together with the remark and people count before the
        // local timers change.
        QCloudOperateManager.updatePrintInfo(reportInfo);
        if (model.orderViewId != null) {
            // The old countdown and its fired-timeout mark are cleared first, so a new reservation
            // starts from the full limit and can raise a timeout again. Example: a 15-minute limit
            // starts 900000 ms.
            ReserveTimerManager.INSTANCE.stop(model.orderViewId);
            QueueAdapterHolderFather.Companion.clearFiredTimeout(model.orderViewId);
            if (model.reserve == 1) {
                ReserveTimerManager.INSTANCE.start(model.orderViewId, ShopConfigManager.getInstance().getReserveLimit() * 60 * 1000L);
            }
        }
        refreshCloudOrderDetail(model.orderViewId, model.reserve, model.peopleCount);
    }

    /**
     * Drops the matching order from dataShowNow and rebuilds, with the same first-page rule as
     * refreshCloudOrderDetail. Every caller in this class follows it with checkToRefresh(true),
     * which reloads page 1 or flags the list as out of date.
     */
    final void removeQueueInShow(String orderViewId) {
        if (dataShowNow == null) {
            return;
        }
        if (!checkIsFirstPage(queueList)) {
            int index = -1;
            for (int i = 0; i < dataShowNow.size(); i++) {
                if (TextUtils.equals(dataShowNow.get(i).orderViewId, orderViewId)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                dataShowNow.remove(index);
            }
        }
        assembleDataToShow();
    }

    /**
     * 列表有更新：在第一页时直接刷新，否则提示返回顶部刷新
     */
    final void checkToRefresh(boolean needLoadList) {
        // A hidden tab neither reloads nor shows the banner.
        if (!isVisibleToUser) {
            return;
        }
        if (checkIsFirstPage(queueList)) {
            // 在第一页时，自动刷新数据
            refreshAdapter();
        } else {
            EventBus.getDefault().post(new ShowTopTipClickEvent("排队信息有更新，点击返回顶部刷新", true));
            waitToRefresh = true;

            // Push and refresh events pass false; only local actions ask QCloudActionManager to
            // fetch queue info in the background.
            if (needLoadList) {
                // 后台取
                QCloudActionManager.getInstance().updateQueueInfo();
            }
        }
    }

    /**
     * Rebuilds queueData from dataShowNow. In the all-types view (type 0), orders with index 0 go
     * under the "即将被叫号顾客" header and the rest under "其他排队顾客", which is added only when that group
     * has orders. A single table type gives a flat list with no header, using view type 4 for
     * history and 3 otherwise.
     */
    private void assembleDataToShow() {
        queueData.clear();
        if (dataShowNow == null || dataShowNow.isEmpty()) {
            // With no orders the rows are cleared and the footer check is skipped, so an empty
            // list never starts load-more from here.
            adapter.notifyDataSetChanged();
            return;
        }
        List<QueueMutilInfo> list;
        if (tableTypeSelected == 0) {
            list = new ArrayList<>();
            List<QueueMutilInfo> otherList = new ArrayList<>();
            for (int i = 0; i < dataShowNow.size(); i++) {
                QueueOrderDetailModel tableUnion = dataShowNow.get(i);
                if (tableUnion.index == 0) {
                    list.add(new QueueMutilInfo(3, tableUnion, IGNORE_ITEM_1));
                } else {
                    otherList.add(new QueueMutilInfo(3, tableUnion, IGNORE_ITEM_2));
                }
            }
            queueData.add(new QueueMutilInfo(0, "即将被叫号顾客", IGNORE_ITEM_0));
            queueData.addAll(list);
            if (otherList.size() > 0) {
                // The second header stores the position of the last row before it; for example,
                // one header and 3 orders give a size of 4, so it stores 3.
                queueData.add(new QueueMutilInfo(0, "其他排队顾客", queueData.size() - 1));
                queueData.addAll(otherList);
            }
        } else {
            list = new ArrayList<>();
            for (int i = 0; i < dataShowNow.size(); i++) {
                QueueOrderDetailModel tableUnion = dataShowNow.get(i);
                int type = isHistory ? 4 : 3;
                list.add(new QueueMutilInfo(type, tableUnion, IGNORE_ITEM_0));
            }
            queueData.addAll(list);
        }
        adapter.notifyDataSetChanged();
        // Checked after every rebuild, so a short list whose footer is already on screen loads the
        // next page without any scroll.
        checkFooterIsVisible(queueList);
    }

    // 检查当前的到底了提示是否显示
    private void checkFooterIsVisible(RecyclerView rv) {
        if (rv == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        int itemCount = layoutManager.getItemCount();
        if (lastVisibleItem == itemCount - 1 &&
                adapter.getShowFooter() &&
                TextUtils.equals(adapter.getFooterText(), LOADING_MORE) && !isLoadingMore) {
            onLoadingMoreShow();
        }
    }

    // 判断最后可见项是否仍在第一页范围内
    private boolean checkIsFirstPage(RecyclerView rv) {
        if (rv == null) {
            return false;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
        int firstVisibleItem = layoutManager.findLastVisibleItemPosition();
        if (tableTypeSelected == 0) {
            return firstVisibleItem <= (QCloudOrderStore.PAGE_SIZE + FIRST_TITLE_NUM - 1);
        } else {
            return firstVisibleItem <= (QCloudOrderStore.PAGE_SIZE - 1);
        }
    }

    /**
     * Sets up the list: the scroll listener drives paging and the deferred refresh, the adapter is
     * bound to queueData with its footer shown, cached rows appear at once, and row buttons are
     * wired to the queue actions.
     */
    @Override
    public void initView() {
        queueList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                checkFooterIsVisible(recyclerView);
                // waitToRefresh is set when an update arrived off the first page; scrolling back
                // into the first page triggers the postponed reload.
                if (waitToRefresh) {
                    if (checkIsFirstPage(queueList)) {
                        refreshAdapter();
                    }
                }
            }
        });
        adapter.setData(queueData);
        adapter.setShowFooter(true);
        loadCacheList();

        adapter.setItemClickListener(new QueueAdapter.QueueItemClickListener() {

            @Override
            public void onReserveClick(@NonNull QueueMutilInfo item) {
                final QueueOrderDetailModel model = item.getQueueOrderDetailModel();
                if (model != null && model.reserve == 1
                        && model.reserveTime > 0
                        && ShopConfigManager.getInstance().getReserveLimit() > 0
                        && ReserveTimerManager.INSTANCE.wasEverStarted(model.orderViewId)
                        && !ReserveTimerManager.INSTANCE.isActive(model.orderViewId)) {
                    model.reserveTime = 0;
                    adapter.notifyDataSetChanged();
                }
                changeReserve(model);
            }

            @Override
            public void onSkipNumClick(@NonNull QueueMutilInfo item, Result<Object> callback) {
                final QueueOrderDetailModel orderModel = item.getQueueOrderDetailModel();
                if (orderModel.revokeTime == 0) {
                    needShowCheckDialog(orderModel.callNoCount, item, true, skip -> {
                        if (skip) {
                            showProgressDialog("操作中");
                            QCloudActionManager.getInstance().skipQueue(orderModel, new QueueActionResult<Object>() {
                                @Override
                                public void onSuccess(@Nullable Object data) {
                                    dismissProgressDialog();
                                    removeQueueInShow(orderModel.orderViewId);
                                    checkToRefresh(true);
                                }

                                @Override
                                public void onError(int code, @Nullable String msg) {
                                    dismissProgressDialog();
                                    if (!TextUtils.isEmpty(msg)) {
                                        shortToast(msg);
                                    }
                                }
                            });
                        }
                        return null;
                    });
                }
            }

            @Override
            public void onCancelClick(@NonNull QueueMutilInfo item, Result<Object> callback) {
                final QueueOrderDetailModel orderModel = item.getQueueOrderDetailModel();
                if (orderModel.revokeTime == 0) {
                    new CommonDialog.Builder(getActivity())
                            .setSureText("确认")
                            .setContent("是否确认取消该项排队？")
                            .setTitle("提示")
                            .setCancelText("取消")
                            .setOnSureClick(new Function1<Dialog, Unit>() {
                                @Override
                                public Unit invoke(Dialog dialog) {
                                    dialog.dismiss();
                                    needShowCheckDialog(orderModel.callNoCount, item, false, new Function1<Boolean, Unit>() {
                                        @Override
                                        public Unit invoke(Boolean cancelIt) {
                                            if (cancelIt) {
                                                showProgressDialog("操作中");
                                                QCloudActionManager.getInstance().cancelQueue(orderModel, new QueueActionResult<Object>() {
                                                    @Override
                                                    public void onSuccess(@Nullable Object data) {
                                                        dismissProgressDialog();
                                                        removeQueueInShow(orderModel.orderViewId);
                                                        checkToRefresh(true);
                                                    }

                                                    @Override
                                                    public void onError(int code, @Nullable String msg) {
                                                        dismissProgressDialog();
                                                        shortToast(msg);
                                                    }
                                                });
                                            }
                                            return null;
                                        }
                                    });
                                    return null;
                                }
                            })
                            .build().show();
                } else {
                    showProgressDialog("操作中");
                    QCloudActionManager.getInstance().cancelQueue(orderModel, new QueueActionResult<Object>() {
                        @Override
                        public void onSuccess(@Nullable Object data) {
                            dismissProgressDialog();
                            removeQueueInShow(orderModel.orderViewId);
                            checkToRefresh(true);
                        }

                        @Override
                        public void onError(int code, @Nullable String msg) {
                            dismissProgressDialog();
                            shortToast(msg);
                        }
                    });
                }
            }

            @Override
            public void onRepastClick(@NonNull QueueMutilInfo item, Result<Object> callback) {
                final QueueOrderDetailModel order = item.getQueueOrderDetailModel();
                if (order.revokeTime == 0) {
                    needShowCheckDialog(order.callNoCount, item, true, new Function1<Boolean, Unit>() {
                        @Override
                        public Unit invoke(Boolean repast) {
                            if (repast) {
                                doRepast(item, new Result<Object>() {
                                    @Override
                                    public void onSuccess(@Nullable Object data) {
                                        removeQueueInShow(order.orderViewId);
                                        checkToRefresh(true);
                                        if (callback != null) {
                                            callback.onSuccess(null);
                                        }
                                    }

                                    @Override
                                    public void onError(int code, @Nullable String msg) {
                                        shortToast(msg);
                                        if (callback != null) {
                                            callback.onError(code, msg);
                                        }
                                    }
                                });
                            }
                            return null;
                        }
                    });
                } else {
                    doRepast(item, new Result<Object>() {
                        @Override
                        public void onSuccess(@Nullable Object data) {
                            removeQueueInShow(order.orderViewId);
                            checkToRefresh(true);
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        }

                        @Override
                        public void onError(int code, @Nullable String msg) {
                            shortToast(msg);
                            if (callback != null) {
                                callback.onError(code, msg);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Chooses how an order is seated. With an RMS login the POS link is checked first, then
     * pre-order status 100 with a pre-order id, or status 200, picks the SaaS table dialog
     * variant. Otherwise, table selection (automatic or manual) is used when allowed for this
     * pre-order status and switched on; else the order is seated directly. Each branch dismisses
     * the progress dialog that needShowCheckDialog opened before it shows its own dialog.
     */
    final void doRepast(@NonNull QueueMutilInfo item, Result<Object> callback) {
        if (HoraiAccountManager.getInstance().isRmsLogin()) {
            if (!ConnectPosManager.getInstance().isConnect()) {
                dismissProgressDialog();
                // 未连接
                final CommonDialog dialog = new CommonDialog((Context) getFragmentActivity().get());
                dialog.setTitle("提示");
                dialog.setContent("当前设备未与主收银台连接，您暂时无法选择桌台，仅支持直接就餐");
                // "直接就餐" seats the order without a table; "马上连接" opens the connect dialog with
                // auto-connect off.
                dialog.setConfirmButton("直接就餐", (view) -> {
                    performOriginalRepast(item, callback);
                    dialog.dismiss();
                    return null;
                });
                dialog.setCancelButton("马上连接", (view) -> {
                    dialog.dismiss();
                    ConnectNextDialogFragment connectNextDialogFragment = new ConnectNextDialogFragment();
                    connectNextDialogFragment.setAutoConnect(false);
                    connectNextDialogFragment.show(getFragmentManager());
                    return null;
                });
                dialog.show();
            } else if (!TextUtils.isEmpty(item.getQueueOrderDetailModel().preOrderId) && item.getQueueOrderDetailModel().preOrderStatus == 100) {
                if (TextUtils.isEmpty(item.getQueueOrderDetailModel().getPreOrderId())) {
                    HoraiToastUtil.showShort(getActivity(), "预点餐id为空");
                    dismissProgressDialog();
                    return;
                }

                if (!TextUtils.isEmpty(item.getQueueOrderDetailModel().getTableId())) {
                    // 桌台id须为数字
                    Long.parseLong(item.getQueueOrderDetailModel().getTableId());
                }
                dismissProgressDialog();
                showSassTableInfoDialog(item, callback, false);
            } else if (item.getQueueOrderDetailModel().preOrderStatus == 200) {
                dismissProgressDialog();
                // Pre-order status 200 opens the dialog with yuDianCan set to true.
                showSassTableInfoDialog(item, callback, true);
            } else {
                // 走sass自己的流程
                dismissProgressDialog();
                showSassTableInfoDialog(item, callback, false);
            }
            return;
        }

        if (TableSelectionManager.isTableSelectionDialogAllowed(item.getQueueOrderDetailModel().preOrderStatus) && TableSelectionManager.isTableSelectSwitchOpen()) {
            // 使用桌台选择功能
            LogUtilsKt.debugLog("log_tag_num_operation", "使用桌台选择功能");

            if (TableSelectionManager.isTableAutoSelectOpen()) {
                // 自动分桌
                dismissProgressDialog();
                showAutoSelectTableDialog(item, callback);
            } else {
                dismissProgressDialog();
                showTableSelectionDialog(item, callback);
            }
        } else if (!HoraiAccountManager.getInstance().isRmsLogin()) {
            LogUtilsKt.debugLog("log_tag_num_operation", "就餐功能");
            performOriginalRepast(item, callback);
        }
    }


    /**
     * Asks for a recommended table. Success opens the recommendation flow, which queries again;
     * failure falls back to manual table selection.
     */
    private void queryKuaidianTableInfo(QueueMutilInfo item, Result<Object> callback) {
        TableSelectionManager.queryAutoSelectTableInfo(ShopConfigManager.getInstance().getShopIdStr(),
                item.getQueueOrderDetailModel().orderViewId,
                item.getQueueOrderDetailModel().queueNo, item.getQueueOrderDetailModel().peopleCount, new TableSelectionManager.ITableAutoSelectCallback() {
                    @Override
                    public void onSuccess(TableAutoSelectResultModel tableInfo) {
                        //自动分桌返回成功，弹出推荐弹窗
                        showAutoSelectTableDialog(item, callback);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        showTableSelectionDialog(item, callback);
                    }
                });
    }

    /**
     * Shows a progress dialog while asking for free tables that fit this order's queue number and
     * people count. A result with at least one table opens the recommendation; a null result, an
     * empty list or a failed query opens the no-table variant.
     */
    private void showAutoSelectTableDialog(QueueMutilInfo item, Result<Object> callback) {
        showProgressDialog("查询分配桌台中..");
        TableSelectionManager.queryAutoSelectTableInfo(ShopConfigManager.getInstance().getShopIdStr(),
                item.getQueueOrderDetailModel().orderViewId,
                item.getQueueOrderDetailModel().queueNo, item.getQueueOrderDetailModel().peopleCount, new TableSelectionManager.ITableAutoSelectCallback() {
                    @Override
                    public void onSuccess(TableAutoSelectResultModel tableInfo) {
                        dismissProgressDialog();
                        if (tableInfo != null && tableInfo.availableTables.size() > 0) {
                            showAutoTableSelectDialog(item, callback, tableInfo, true);
                        } else {
                            showAutoTableSelectDialog(item, callback, tableInfo, false);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        dismissProgressDialog();
                        showAutoTableSelectDialog(item, callback, null, false);
                    }
                });
    }

    /**
     * Only the first available table is offered. The left button always opens manual selection.
     * The right button submits that table and then seats the order, or with no table re-runs the
     * query, so staff can retry until they switch to manual.
     */
    final void showAutoTableSelectDialog(QueueMutilInfo item, Result<Object> callback, TableAutoSelectResultModel model, boolean hasTableAvilable) {
        String autoContent;
        String manualContent;
        CommonDialog autoTableSelectDialog = new CommonDialog(getActivity());
        if (hasTableAvilable) {
            manualContent = "更换";
            autoContent = "确定";
            autoTableSelectDialog.setTitle(item.getQueueOrderDetailModel().queueNo + "用户就餐位置为");
            autoTableSelectDialog.setContent(model.availableTables.get(0).tableCode + "桌台");
        } else {
            autoTableSelectDialog.setContent("未查询到空闲桌台");
            manualContent = "手动更换";
            autoContent = "重试";
        }

        autoTableSelectDialog.setCancelButton(manualContent, view -> {
            autoTableSelectDialog.dismiss();
            showTableSelectionDialog(item, callback);
            return null;
        });
        autoTableSelectDialog.setConfirmButton(autoContent, view -> {
            // 确认：提交推荐桌台，或重新查询
            autoTableSelectDialog.dismiss();
            if (hasTableAvilable) {
                TableAutoSelectResultObj result = model.availableTables.get(0);
                String tableId = result.tableId;
                String tableCode = result.tableCode;
                showProgressDialog("提交桌台选择中...");
                TableSelectionManager.submitTableSelection(item.getQueueOrderDetailModel().orderViewId, tableId, tableCode,
                        item.getQueueOrderDetailModel().queueNo, item.getQueueOrderDetailModel().peopleCount, new TableSelectionManager.ITableSelectionCallback() {
                            @Override
                            public void onSuccess(Table selectedTable) {

                                // Submitting the table succeeded, so seating follows;
                                // performOriginalRepast shows its own progress dialog.
                                LogUtilsKt.debugLog("log_tag_num_operation", "桌台选择和打印成功");
                                // 执行原始就餐逻辑
                                performOriginalRepast(item, callback);
                            }

                            @Override
                            public void onFailed(String errorMsg) {
                                dismissProgressDialog();
                                LogUtilsKt.debugLog("log_tag_num_operation", "桌台选择失败: " + errorMsg);
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    HoraiToastUtil.showShort(getActivity(), errorMsg);
                                } else {
                                    HoraiToastUtil.showShort(getActivity(), "桌台选择失败");
                                }
                            }
                        });
            } else {
                autoTableSelectDialog.dismiss();
                showAutoSelectTableDialog(item, callback);
            }

            return null;
        });
        autoTableSelectDialog.show();
    }


    /**
     * Opens the SaaS table dialog for this order. Both of its callbacks seat the order through
     * performOriginalRepast; the table values they return are only logged here.
     */
    private void showSassTableInfoDialog(@NonNull final QueueMutilInfo tableUnion, Result<Object> callback, boolean yuDianCan) {

        TableInfoDialogFragment tableInfoDialogFragment = new TableInfoDialogFragment();
        QueueOrderDetailModel tableFromDB = tableUnion.getQueueOrderDetailModel();
        int personCount = tableFromDB.peopleCount;
        // 如果人数标为0(就是未标记)，取type对应的最大人数
        String posOrderId = tableFromDB.posOrderId;

        if (personCount == 0) {
            TableTypeInfo typeInfo = TableDataService.getInstance().getTableByType(tableFromDB.tableType);

            if (typeInfo != null) {
                personCount = typeInfo.maxPeople;
            }
        }
        tableInfoDialogFragment.setMealCount(personCount, tableFromDB.tableType, posOrderId, tableFromDB.preOrderId, tableFromDB.orderViewId, yuDianCan);
        tableInfoDialogFragment.setOnTableInfoCallback(new TableInfoDialogFragment.onTableInfoCallback() {
            @Override
            public void onSubmit(@NonNull Long tableId, @NonNull String tableSeat, @NonNull String personCount, @NonNull String preOrderId) {
                LogUtilsKt.debugLog(TAG, "getTableInfoData success");
                performOriginalRepast(tableUnion, callback);
            }

            @Override
            public void onReserved(@NonNull long tableId, @NonNull String tableCode, @NonNull String tableSeat, @NonNull TableTypeInfo tableTypeInfo, String peopleCount, String preOrderid, @Nullable Long reservePreOrderId) {
                LogUtilsKt.debugLog(TAG, "onReserved------>" + tableId + "," + tableCode + "," + tableSeat + "," + peopleCount + "," + preOrderid);
                performOriginalRepast(tableUnion, callback);
            }
        });
        // Uses the activity's fragment manager, so the fragment must be attached to an activity
        // when this runs.
        tableInfoDialogFragment.show(getActivity().getSupportFragmentManager());

    }

    /**
     * 打印桌台选择小票
     */
    private void printTableSelection(QueueOrderDetailModel orderInfo, Table selectedTable) {
        OQWKuaidianTableInfoTicket printConfig = ShopConfigManager.getInstance().getTableSelectionPrintTemplate();
        // Nothing prints unless a template is configured and auto-print is allowed.
        if (printConfig == null || !TableSelectionManager.isAutoPrintAllowed()) {
            LogUtilsKt.debugLog("log_tag_num_print", "桌台选择小票打印模板配置为空, 或开关未打开, 开关配置：" + TableSelectionManager.isAutoPrintAllowed());
            return;
        }
        PrinterTableSelectionInfo printInfo = new PrinterTableSelectionInfo();
        TableQueryResultModel.TableInfo tableInfo = new TableQueryResultModel.TableInfo();
        tableInfo.tableId = selectedTable.getId();
        tableInfo.tableCode = selectedTable.getTableCode();
        tableInfo.tableName = selectedTable.getName();
        // A table whose status name is "AVAILABLE" prints as 1; every other status prints as 2.
        tableInfo.status = "AVAILABLE".equals(selectedTable.getStatus().name()) ? 1 : 2;
        if (orderInfo.peopleCount > 0) {
            // 用户选择的人数
            tableInfo.peopleCount = orderInfo.peopleCount;
        } else {
            // 使用最小人数
            tableInfo.peopleCount = orderInfo.orderMin;
        }
        // 1. 设置基础信息
        printInfo.orderInfo = orderInfo;
        printInfo.tableInfo = tableInfo;
        printInfo.title = printConfig.title;
        printInfo.status = printConfig.status;
        // 2. 设置打印字段
        ArrayList<PrinterTableSelectionInfo.PrintItem> firstList = new ArrayList<>();
        // Each template entry becomes a PrintItem with its name and source, in template order, for
        // the first and the second block alike.
        for (int index = 0; index < printConfig.first.length; index++) {
            firstList.add(new PrinterTableSelectionInfo.PrintItem(printConfig.first[index].name, printConfig.first[index].source));
        }
        printInfo.first = firstList;
        ArrayList<PrinterTableSelectionInfo.PrintItem> secondList = new ArrayList<>();
        for (int index = 0; index < printConfig.second.length; index++) {
            secondList.add(new PrinterTableSelectionInfo.PrintItem(printConfig.second[index].name, printConfig.second[index].source));
        }
        printInfo.second = secondList;
        // 3. 调用打印服务
        HoraiInitApp.getInstance().getPrinterService().printTableSelection(getContext(), printInfo, new IHoraiPrintCallback() {

            @Override
            public void onPrePrint(long orderTime) {
                LogUtilsKt.debugLog("log_tag_num_print",
                        "桌台选择小票开始打印 - 订单ID: " + orderInfo.orderViewId +
                                ", 桌台: " + selectedTable.getId() +
                                ", 时间: " + orderTime);
            }

            @Override
            public void onPrintSuccess(long endTime) {
                LogUtilsKt.debugLog("log_tag_num_print",
                        "桌台选择小票打印成功 - 订单ID: " + orderInfo.orderViewId +
                                ", 桌台: " + selectedTable.getId() +
                                ", 耗时: " + endTime + "ms");
            }

            @Override
            public void onPrintFail(long endTime, @NonNull HoraiPrinterException e) {
                LogUtilsKt.debugLog("log_tag_num_print_error",
                        "桌台选择小票打印失败 - 订单ID: " + orderInfo.orderViewId +
                                ", 桌台: " + selectedTable.getId() +
                                ", 耗时: " + endTime + "ms" +
                                ", 错误: " + e.getMessage());
            }

            @Override
            public void onPrintFinished(long endTime) {
                LogUtilsKt.debugLog("log_tag_num_print",
                        "桌台选择小票打印完成 - 订单ID: " + orderInfo.orderViewId +
                                ", 桌台: " + selectedTable.getId() +
                                ", 总耗时: " + endTime + "ms");
            }

            @Override
            public void onPrintLog(long time, @NonNull String msg) {
                LogUtilsKt.debugLog("log_tag_num_print",
                        "桌台选择小票打印日志 - 订单ID: " + orderInfo.orderViewId +
                                ", 桌台: " + selectedTable.getId() +
                                ", 时间: " + time + "ms" +
                                ", 日志: " + msg);
            }
        });
    }


    /**
     * Opens manual table selection. A picked table prints its ticket and then seats the order.
     * Cancelling reports onError(0, null) to the callback, and "direct dining" prints only if a
     * table came back before seating.
     */
    private void showTableSelectionDialog(@NonNull final QueueMutilInfo tableUnion, Result<Object> callback) {
        QueueOrderDetailModel orderMode = tableUnion.getQueueOrderDetailModel();
        LogUtilsKt.debugLog("log_tag_num_operation", "显示桌台选择对话框 - 订单ID: " + orderMode.orderViewId +
                ", 人数: " + orderMode.peopleCount + ", 队列号: " + orderMode.queueNo);

        // 确定默认人数
        int defaultPeopleCount = orderMode.peopleCount > 0 ? orderMode.peopleCount : orderMode.orderMin;
        new TableSelectionDialog(getContext(), orderMode.orderViewId, defaultPeopleCount, orderMode.queueNo, (selectedTable) -> {
            LogUtilsKt.debugLog("log_tag_num_operation", "桌台选择成功 - 选中桌台: " + selectedTable.getId() + ", 桌型: " + selectedTable.getType());
            LogUtilsKt.debugLog("log_tag_num_operation", "构建桌台信息完成 - 原始桌台ID: " + selectedTable.getId());
            // 打印桌台选择小票
            printTableSelection(orderMode, selectedTable);
            performOriginalRepast(tableUnion, callback);
            return Unit.INSTANCE;
        }, () -> {
            LogUtilsKt.debugLog("log_tag_num_operation", "用户取消桌台选择 - 订单ID: " + orderMode.orderViewId);
            callback.onError(0, null);
            return Unit.INSTANCE;
        }, (Table selectedTable) -> {
            LogUtilsKt.debugLog("log_tag_num_operation", "直接就餐 - 订单ID: " + orderMode.orderViewId + ", 桌台: ");

            if (selectedTable != null) {
                printTableSelection(orderMode, selectedTable);
            }
            performOriginalRepast(tableUnion, callback);
            return Unit.INSTANCE;
        }).show();


        LogUtilsKt.debugLog("log_tag_num_operation", "桌台选择对话框已显示");
    }


    /**
     * Result type for queue actions that can carry the order and action kind. In this class only
     * doSkipQueue fills these fields; other uses leave them null.
     */
    abstract class QueueActionResult<T> implements Result {

        public QueueOrderDetailModel order;
        public QueueAdapter.QueueItemClickType actionType;

    }

    /**
     * 原始就餐逻辑
     */
    final void performOriginalRepast(@NonNull QueueMutilInfo item, final Result<Object> callback) {
        final QueueOrderDetailModel order = item.getQueueOrderDetailModel();
        LogUtilsKt.debugLog("log_tag_num_operation", "执行原始就餐逻辑 - 订单ID: " + order.orderViewId +
                ", 桌型: " + order.tableType +
                ", 叫号次数: " + order.callNoCount);

        showProgressDialog("操作中");
        QCloudActionManager.getInstance().repastQueue(order, new Result<Object>() {
            @Override
            public void onSuccess(@Nullable Object data) {
                LogUtilsKt.debugLog("log_tag_num_operation", "就餐操作成功 - 订单ID: " + order.orderViewId + ", 开始打印优惠小票");
                callback.onSuccess(data);
                // 打印逻辑
                BusinessUtilKt.callPromotionPrint(QueueCloudFragment.this, order, new IHoraiPrintCallback() {
                    @Override
                    public void onPrePrint(long time) {
                        LogUtilsKt.debugLog("log_tag_num_operation", "开始打印优惠小票 - 订单ID: " + order.orderViewId);
                    }

                    @Override
                    public void onPrintSuccess(long durationMillis) {
                        LogUtilsKt.debugLog("log_tag_num_operation", "优惠小票打印成功 - 订单ID: " + order.orderViewId + ", 耗时: " + durationMillis + "ms");
                        dismissProgressDialog();
                        // A zero duration gives no "打印成功" toast, only the dismiss.
                        if (durationMillis > 0) {
                            HoraiToastUtil.showShort(getActivity(), "打印成功");
                        }
                    }

                    @Override
                    public void onPrintFail(long durationMillis, @NonNull HoraiPrinterException exception) {
                        LogUtilsKt.debugLog("log_tag_num_operation", "优惠小票打印失败 - 订单ID: " + order.orderViewId + ", 耗时: " + durationMillis + "ms" + ", 错误: " + exception.getMessage());
                        dismissProgressDialog();
                        HoraiToastUtil.showShort(getActivity(), "打印失败");
                    }

                    @Override
                    public void onPrintFinished(long durationMillis) {
                        LogUtilsKt.debugLog("log_tag_num_operation", "优惠小票打印完成 - 订单ID: " + order.orderViewId + ", 总耗时: " + durationMillis + "ms");
                    }

                    @Override
                    public void onPrintLog(long durationMillis, @NonNull String msg) {
                        LogUtilsKt.debugLog("log_tag_num_operation", "优惠小票打印日志 - 订单ID: " + order.orderViewId + ", 日志: " + msg);
                    }
                });
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                LogUtilsKt.debugLog("log_tag_num_operation", "就餐操作失败 - 订单ID: " + order.orderViewId + ", 错误码: " + code + ", 错误信息: " + msg);
                dismissProgressDialog();
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Starts the next page: the flag is set first so scroll events during the request do nothing,
     * and the store's page number is kept equal to currentPage. Example: page 1 becomes 2 and page
     * 2 is requested.
     */
    public void onLoadingMoreShow() {
        isLoadingMore = true;
        currentPage++;
        QCloudOrderStore.getInstance().setCurrentPage(currentPage);
        loadData(currentPage);
    }

    /**
     * Decides whether to warn before skipping, cancelling or seating. Every caller passes the
     * order's callNoCount as index. When revokeTime is 0 and the shop enables the check, a row
     * under "其他排队顾客" in the all-types view, or in a single-type view an order with index above 1,
     * is eligible. Proceeding, with or without the dialog, shows a progress dialog and then runs
     * function.
     */
    final void needShowCheckDialog(int index, @NonNull QueueMutilInfo item, boolean isRepast, Function1<Boolean, Unit> function) {
        final Function1<Boolean, Unit> callback = new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean doIt) {
                if (doIt) {
                    showProgressDialog("操作中");
                }
                if (function != null) {
                    return function.invoke(doIt);
                }
                return Unit.INSTANCE;
            }
        };

        final QueueOrderDetailModel order = item.getQueueOrderDetailModel();
        if (order.revokeTime == 0
                && ShopConfigManager.getInstance().isNeedShowDialogInQueue()) {
            int ignoreItem = item.getIgnoreNum();
            boolean showPaste = false;
            if ((tableTypeSelected == 0
                    && ignoreItem == IGNORE_ITEM_2)
                    ||
                    ((tableTypeSelected > 0
                            && index > 1))) {
                if (isRepast) {
                    int type = order.tableType;
                    // Scans same-type orders ahead of this one in list order and stops on reaching
                    // it. The warning shows if any order ahead has never been called. Example: an
                    // order with callNoCount 2 behind a same-type order with callNoCount 0 shows
                    // the dialog.
                    for (QueueOrderDetailModel tableUnion : dataShowNow) {
                        if (tableUnion.tableType != type) {
                            continue;
                        }
                        if (order == tableUnion) {
                            break;
                        }
                        if (tableUnion.callNoCount == 0) {
                            showPaste = true;
                            break;
                        }
                    }
                } else {
                    // Cancelling an eligible row always warns.
                    showPaste = true;
                }
            }
            if (showPaste) {
                showPasteDialog(callback);
            } else {
                callback.invoke(true);
            }
        } else {
            callback.invoke(true);
        }
    }

    /**
     * Delivered on the posting thread. An empty orderId jumps to the top and reloads; an event for
     * one order goes through checkToRefresh without a background fetch.
     */
    @Subscribe
    public void refreshList(QCloudOrderListRefreshEvent event) {
        if (!isVisibleToUser) {
            return;
        }
        if (TextUtils.isEmpty(event.orderId)) {
            queueList.scrollToPosition(0);
            refreshAdapter();
        } else {
            checkToRefresh(false);
        }

    }

    /**
     * A promotion change redraws the rows on the UI thread. An "anti_scalper" update reloads page
     * 1, but only while visible.
     */
    @Subscribe
    public void promotionRefresh(UpdateQueueEvent eventInfo) {
        if (TextUtils.equals(eventInfo.getFrom(), PromotionManager.EventBusSetPromotion)) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });

        } else if (TextUtils.equals(eventInfo.getFrom(), "anti_scalper")) {
            if (isVisibleToUser) {
                refreshAdapter();
            }
        }
    }

    /**
     * Rejects the pre-order on the connected POS, then reports operate code 8020 to the cloud with
     * the order's table fields. It stops with a toast when the POS is not connected or the
     * pre-order id is empty; the id is parsed as a long.
     */
    private void connectSassPosCancelOrder(QueueOrderDetailModel queueInfo) {
        if (!ConnectPosManager.getInstance().isConnect()) {
            HoraiToastUtil.showShort(getActivity(), "未连接主收银机");
            return;
        }

        if (queueInfo == null || TextUtils.isEmpty(queueInfo.preOrderId)) {
            HoraiToastUtil.showShort(getActivity(), "id为空，撤单失败");
            return;
        }

        // The local orderViewId holds the time taken just before the reject call; it is sent as
        // operateTime.
        long orderViewId = System.currentTimeMillis();

        // The progress dialog opens on subscribe and closes once the reject stream ends, whether
        // it succeeded or failed.
        ConnectPosManager.getInstance().rejectOrder(Long.parseLong(queueInfo.preOrderId)).doOnSubscribe(() -> {
            showProgressDialog("撤单中..");
        }).doAfterTerminate(() -> {
            dismissProgressDialog();
        }).doOnCompleted(() -> {
        }).subscribe(rejectOrderResp -> {
            dismissProgressDialog();
            ToastCommonUtils.showToast("撤单成功!");

            // 上传operateCode给云端
            CloudRequest request = QCloudRetrofitSingleton.getRetrofit().create(CloudRequest.class);
            CloudRequest.SassTableRequestResultUploadParams sassTableRequestResultUploadParams = new CloudRequest.SassTableRequestResultUploadParams();
            sassTableRequestResultUploadParams.dpShopId = ShopConfigManager.getInstance().getShopIdStr();
            sassTableRequestResultUploadParams.posOrderId = queueInfo.preOrderId;
            sassTableRequestResultUploadParams.orderViewId = queueInfo.orderViewId;
            sassTableRequestResultUploadParams.operateCode = 8020;
            sassTableRequestResultUploadParams.tableName = queueInfo.tableName;
            sassTableRequestResultUploadParams.tableCode = queueInfo.tableCode;
            sassTableRequestResultUploadParams.tableId = queueInfo.tableId;
            sassTableRequestResultUploadParams.operateTime = orderViewId;

            List<String> preOrderIdList = new ArrayList<>();
            preOrderIdList.add(queueInfo.preOrderId);

            sassTableRequestResultUploadParams.preOrderId = preOrderIdList;

            request.reportPreOrder(sassTableRequestResultUploadParams).enqueue(new com.sankuai.meituan.retrofit2.Callback<BaseResModel<Boolean>>() {
                @Override
                public void onResponse(Call<BaseResModel<Boolean>> call, Response<BaseResModel<Boolean>> response) {
                    // Only the HTTP status is checked; the body is not read, and either outcome is
                    // only logged.
                    if (response.code() == 200) {
                        // 上报成功
                        LogUtilsKt.debugLog(TAG, "reportPreOrder success");
                        return;
                    } else {
                        LogUtilsKt.debugLog(TAG, "reportPreOrder error = " + response.message());
                    }
                }

                @Override
                public void onFailure(Call<BaseResModel<Boolean>> call, Throwable t) {
                    LogUtilsKt.debugLog(TAG, "reportPreOrder error = " + t.getMessage());
                }
            });

        }, e -> {
            ToastCommonUtils.showToast("撤单失败");
            LogUtilsKt.debugLog(TAG, "reportPreOrder success");
        });

    }


    /**
     * Applies a loop result only when the tab is visible, the tab type matches and the model is
     * not null. The badge is updated first. On page 1 the rows are replaced and the pending banner
     * cleared; on deeper pages only reserve flags are merged, so paging and scroll position stay
     * as they are.
     */
    @Override
    public void onLoopDataReceive(int tabType, @Nullable QueueOrderListModel queueListModel) {
        if (isVisibleToUser && tabType == tableTypeSelected && queueListModel != null) {
            updateAntiScalperBadge(queueListModel.confirmCount);

            if (currentPage == 1) {
                resetToFirstPage();
                assembleQueueData(queueListModel.orderList, false, false);
            } else {
                mergeLoopData(queueListModel.orderList);
            }
        }
    }

    /**
     * 只合并 reserve 字段，不动页码和加载更多状态
     */
    private void mergeLoopData(@Nullable List<QueueOrderDetailModel> freshList) {
        if (freshList == null || dataShowNow == null) return;
        // Keyed by orderViewId; entries without an id are dropped, and if an id appears twice the
        // later entry wins.
        Map<String, QueueOrderDetailModel> freshMap = new HashMap<>();
        for (QueueOrderDetailModel m : freshList) {
            if (m.orderViewId != null) {
                freshMap.put(m.orderViewId, m);
            }
        }
        boolean changed = false;
        for (QueueOrderDetailModel existing : dataShowNow) {
            QueueOrderDetailModel fresh = freshMap.get(existing.orderViewId);
            if (fresh != null && existing.reserve != fresh.reserve) {
                existing.reserve = fresh.reserve;
                changed = true;
            }
        }
        // Rows are rebuilt only when some reserve value changed; for example, one order going from
        // 0 to 1 rebuilds, and no change rebuilds nothing.
        if (changed) {
            assembleDataToShow();
        }
    }

    /**
     * Handles a push under id 1001 while visible. A call message updates that row; any other type
     * goes through checkToRefresh without a background fetch. With an RMS login, a "cancel"
     * message that carries order data also rejects the pre-order on the POS. The TV calling list
     * is updated last, and any exception, including a JSON parse failure, ends handling silently
     * before that update.
     */
    @Override
    public void onReceive(@NonNull String data) {
        if (!isVisibleToUser) {
            return;
        }
        try {
            Gson gson = CommonUtilsKt.myGson();
            OrderStatusChangePushModel callModel = gson.fromJson(data, OrderStatusChangePushModel.class);
            if (callModel.isCall()) {
                // 叫号
                changeCallStatus(callModel);
            } else {
                // 其它
                checkToRefresh(false);
            }

            // 来自于sass的推送，更新本地订单数据，取消订单状态
            if (HoraiAccountManager.getInstance().isRmsLogin() && callModel.data != null) {

                // 订单被取消，通知收银机撤单
                if (Objects.equals(callModel.type, "cancel")) {
                    connectSassPosCancelOrder(callModel.data);
                }
            }

            QCloudActionManager.getInstance().updateCallingListAndNotifyTV();
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts the call through QCloudActionManager, then raises callNoCount on the first row with
     * the same orderViewId and redraws only that row. A message without data does nothing.
     */
    private void changeCallStatus(@NonNull OrderStatusChangePushModel callModel) {
        if (callModel.data != null) {
            QueueOrderDetailModel item = callModel.data;
            // 开始叫号
            QCloudActionManager.getInstance().startCall(item);

            //更新UI
            for (int i = 0; i < queueData.size(); i++) {
                QueueOrderDetailModel model = queueData.get(i).getQueueOrderDetailModel();
                if (model != null && TextUtils.equals(model.orderViewId, item.orderViewId)) {
                    model.callNoCount++;
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }


    /**
     * Copies the new remark into the first row with the matching order id and redraws that row
     * only; rows not on screen in queueData are not searched.
     */
    @Subscribe
    public void updateOrderMark(QOrderMarkUpdate update) {
        for (int i = 0; i < queueData.size(); i++) {
            QueueMutilInfo mutilInfo = queueData.get(i);
            QueueOrderDetailModel model = mutilInfo.getQueueOrderDetailModel();
            if (model != null && TextUtils.equals(model.orderViewId, update.orderId)) {
                model.orderRemark = update.orderMark;
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Stores the count on the anti-scalper red point when it exists, and posts the badge event in
     * either case.
     */
    final void updateAntiScalperBadge(int count) {
        RedPointData data = RedPointManager.Companion.getInstance().getRedPoint(RedPointManager.Companion.getInstance().getANTI_SCALPER_RP());
        if (data != null) {
            data.setPointCount(count);
        }
        EventBus.getDefault().post(new AntiScalperBadgeUpdateEvent(count));
    }

    /**
     * Redraws all rows on the main thread without rebuilding queueData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyQueue(NotifyBaseQueueEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only while attached and only for an order in dataShowNow. The order's status is queried
     * on the io scheduler and handled on the main thread. Status 3 queues the order for a timeout
     * dialog; any other status stops its countdown. A failed query stops the countdown and clears
     * its fired mark.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReserveTimeout(ReserveTimeoutEvent event) {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        QueueOrderDetailModel matchedOrder = null;
        for (QueueOrderDetailModel model : dataShowNow) {
            if (TextUtils.equals(model.orderViewId, event.getOrderViewId())) {
                matchedOrder = model;
                break;
            }
        }
        if (matchedOrder == null) {
            return;
        }
        final QueueOrderDetailModel finalOrder = matchedOrder;
        disposables.add(antiScalperRepository.queryOrderStatus(matchedOrder.orderViewId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                    // The fragment may have been detached while the query ran, so it is checked
                    // again before showing UI.
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }
                    if (status == 3) {
                        pendingSkipQueue.offer(finalOrder);
                        showNextTimeoutDialog();
                    } else {
                        ReserveTimerManager.INSTANCE.stop(finalOrder.orderViewId != null ? finalOrder.orderViewId : "");
                    }
                }, throwable -> {
                    if (finalOrder.orderViewId != null) {
                        ReserveTimerManager.INSTANCE.stop(finalOrder.orderViewId);
                        QueueAdapterHolderFather.Companion.clearFiredTimeout(finalOrder.orderViewId);
                    }
                })
        );
    }

    /**
     * Shows at most one timeout dialog, taking orders in arrival order. However the dialog closes,
     * the order is skipped, and the next queued order is shown. If the fragment is detached or
     * show() throws, the queue is emptied and those orders get no dialog.
     */
    private void showNextTimeoutDialog() {
        if (isShowingTimeoutDialog || pendingSkipQueue.isEmpty()) {
            return;
        }
        if (!isAdded() || getActivity() == null) {
            isShowingTimeoutDialog = false;
            pendingSkipQueue.clear();
            return;
        }
        QueueOrderDetailModel orderModel = pendingSkipQueue.poll();
        if (orderModel == null) {
            return;
        }
        isShowingTimeoutDialog = true;
        // Guards doSkipQueue so a single dialog skips its order at most once even if the dismiss
        // listener fires again.
        final boolean[] handled = {false};
        ReserveTimeoutDialog dialog = new ReserveTimeoutDialog(getActivity(), orderModel.queueNo + " 保留排号时间已到");
        dialog.setOnDismissListener(d -> {
            isShowingTimeoutDialog = false;
            if (!handled[0]) {
                handled[0] = true;
                doSkipQueue(orderModel);
            }
            showNextTimeoutDialog();
        });
        try {
            dialog.show();
        } catch (Exception e) {
            isShowingTimeoutDialog = false;
            pendingSkipQueue.clear();
        }
    }

    /**
     * Skips an order after its reserve timeout. The countdown and fired mark are cleared before
     * the request, with an empty string standing in for a null id. On success the row is removed
     * and the list refreshed; on error the message is shown if there is one.
     */
    private void doSkipQueue(QueueOrderDetailModel order) {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        // 停止倒计时并清理已触发标记
        ReserveTimerManager.INSTANCE.stop(order.orderViewId != null ? order.orderViewId : "");
        QueueAdapterHolderFather.Companion.clearFiredTimeout(order.orderViewId != null ? order.orderViewId : "");
        QueueActionResult<Object> result = new QueueActionResult<Object>() {
            @Override
            public void onSuccess(@Nullable Object data) {
                dismissProgressDialog();
                removeQueueInShow(order.orderViewId);
                checkToRefresh(true);
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                dismissProgressDialog();
                if (!TextUtils.isEmpty(msg)) {
                    shortToast(msg);
                }
            }
        };
        // Unlike the row-button skip, this result carries its action type and order.
        result.actionType = QueueAdapter.QueueItemClickType.SKIP_NUM;
        result.order = order;
        showProgressDialog("操作中");
        QCloudActionManager.getInstance().skipQueue(order, result);
    }
}
