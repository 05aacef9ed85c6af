/*
 * Fetches the cloud queue order list and the calling list over Retrofit, keeps the per-table wait
 * counts, the first page per table type and the calling list in memory, and passes each order
 * response on to registered listeners. getQueueList is the shared path: it runs for one-off loads,
 * for push events through refreshQueueList, and for each poll tick. startLoop ticks every 60
 * seconds on the main thread and, while canLoop is true, requests page 1 sized to cover every
 * loaded page, using the tableType and currentPage set beforehand. Each poll result reaches data
 * listeners inside getQueueList and then loop listeners. Logout stops polling and login does not
 * restart it.
 */
package com.dianping.horai.base.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.horai.base.cloud.model.QueueOrderDetailModel;
import com.dianping.horai.base.cloud.model.QueueOrderListModel;
import com.dianping.horai.base.cloud.request.CloudRequest;
import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.IAccountLife;
import com.dianping.horai.base.model.AccountInfo;
import com.dianping.horai.base.net.BaseResCallback;
import com.dianping.horai.base.net.Result;
import com.dianping.horai.base.service.push.OnCloudPushListener;
import com.dianping.horai.base.service.push.SharkPushManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.base.utils.UserTakeNumUtil;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.dianping.util.CollectionUtils;
import com.google.gson.Gson;
import com.sankuai.meituan.retrofit2.Retrofit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class QCloudOrderStore implements IAccountLife, OnCloudPushListener {
    /**
     * 云版单每页的条目数
     */
    public static int PAGE_SIZE = 10;
    /**
     * 轮询间隔60s
     */
    private final static int PERIOD = 60;

    /**
     * volatile works with the double-checked locking in getInstance so a thread that skips the
     * lock never sees a half-built instance.
     */
    private static volatile QCloudOrderStore instance;

    /**
     * Runs only once, from getInstance. It hooks into the account lifecycle so logout stops
     * polling, and into push code 1001 so every push event triggers refreshQueueList.
     */
    private QCloudOrderStore() {
        AppLifeManager.getInstance().registerAccount(this);
        SharkPushManager.Companion.getInstance().addCloudPushListener(1001, this);
    }

    /**
     * The outer check avoids locking once the instance exists. The inner check stops two threads
     * that both passed the outer check from each building an instance.
     */
    public static QCloudOrderStore getInstance() {
        if (instance == null) {
            synchronized (QCloudOrderStore.class) {
                if (instance == null) {
                    instance = new QCloudOrderStore();
                }
            }
        }
        return instance;
    }

    /**
     * Holds the current interval subscription. It is null until the first startLoop, and stopLoop
     * disposes it but leaves the reference set.
     */
    @Nullable
    private Disposable disposable;
    /**
     * 订单列表更新事件回调
     */
    @NonNull
    private final List<OnOrderDataReceiveListener> orderDataReceiveListeners = new ArrayList<>();
    /**
     * 订单列表轮询事件回调
     */
    @NonNull
    private final List<OnLoopDataReceiveListener> refreshListeners = new ArrayList<>();
    /**
     * 等待数据
     */
    @NonNull
    private final List<QueueOrderListModel.TableWaitInfo> waitInfo = new ArrayList<>();
    /**
     * 按桌型缓存的第一页数据
     */
    private final Map<Integer, QueueOrderListModel> tabCacheListData = new HashMap<>();
    /**
     * 呼叫列表
     */
    @NonNull
    private final List<QueueOrderDetailModel> callingQueueList = new ArrayList<>();
    /**
     * 是否可以轮询标志
     */
    private boolean canLoop = true;
    /**
     * 桌类型
     */
    private int tableType = 0;

    /**
     * Number of pages the screen has loaded. createRefreshQuery folds them all into one page-1
     * request.
     */
    private int currentPage = 1;
    @NonNull
    private final Retrofit retrofit = QCloudRetrofitSingleton.getRetrofit();

    /**
     * 创建轮询使用的queryparam
     *
     * @return
     */
    public CloudRequest.OrderQuery createRefreshQuery() {
        // Example: with currentPage 3 and PAGE_SIZE 10 the query asks for page 1 with 30 rows, so
        // one request replaces all three loaded pages. Because it is page 1, getQueueList also
        // caches it per table type.
        CloudRequest.OrderQuery refreshQuery = new CloudRequest.OrderQuery();
        refreshQuery.tableType = tableType;
        refreshQuery.queryHistory = refreshQuery.tableType == -1;//桌型为-1时查询历史列表
        refreshQuery.dpShopId = CommonUtilsKt.getShopIdStr();
        refreshQuery.pageSize = PAGE_SIZE * currentPage;
        refreshQuery.page = 1;
        return refreshQuery;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Returns null until a page-1 response for that table type has arrived. Each later page-1
     * response for the same type replaces the stored object.
     */
    public QueueOrderListModel getCacheFirstPageData(int tableType) {
        return tabCacheListData.get(tableType);
    }

    /**
     * On success the steps run in a fixed order: merge table info into the model, hand it to the
     * caller, cache page 1, update waitInfo, then notify data listeners. A null model still
     * updates waitInfo but notifies no one. On error only result is called, and the cache and
     * waitInfo stay unchanged.
     */
    public void getQueueList(@NonNull final CloudRequest.OrderQuery query, final Result<QueueOrderListModel> result) {
        retrofit.create(CloudRequest.class).listRepos(query).enqueue(new BaseResCallback<QueueOrderListModel>() {
            @Override
            public void onSuccess(@Nullable QueueOrderListModel queueOrderList) {
                UserTakeNumUtil.getInstance().mergeTableInfo2OrderModel(queueOrderList);
                if (result != null) {
                    result.onSuccess(queueOrderList);
                }
                // Poll queries always use page 1, so a multi-page refresh result overwrites the
                // cached first page for that table type.
                if (query.page == 1 && queueOrderList != null) {//只缓存第一页
                    tabCacheListData.put(query.tableType, queueOrderList);
                }
                updateWaitInfo(queueOrderList, query.queryHistory);
                if (queueOrderList != null) {
                    notifyAllListenerOrderDataReceive(query.tableType, queueOrderList);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (result != null) {
                    result.onError(code, msg);
                }
            }
        });
    }

    /**
     * 搜索接口
     * @param queue
     * @param result
     */
    public void searchQueue(String queue, Result<QueueOrderListModel> result) {
        // Results go only to the caller: no cache, waitInfo or listener is touched. result is used
        // without a null check, so callers must pass one.
        CloudRequest request = retrofit.create(CloudRequest.class);
        request.searchQueue(new CloudRequest.SearchQueueParams(queue)).enqueue(new BaseResCallback<QueueOrderListModel>() {
            @Override
            public void onSuccess(@Nullable QueueOrderListModel model) {
                result.onSuccess(model);
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                result.onError(code, msg);
            }
        });
    }




    /**
     * A non-history response replaces the list wholesale. A history response only copies waitCount
     * and tableTypeName onto entries already present with the same tableType. Example: waitInfo
     * holds types 1 and 2 and a history response lists 2 and 3, so type 2 is updated and type 3 is
     * dropped. A null model clears the list in both branches.
     */
    private void updateWaitInfo(QueueOrderListModel queueOrderList, boolean isHistory) {
        if (isHistory) {
            if (queueOrderList == null) {
                waitInfo.clear();
            } else {
                if (queueOrderList.tableInfoList != null) {
                    for (QueueOrderListModel.TableWaitInfo tableWaitInfo : queueOrderList.tableInfoList) {
                        QueueOrderListModel.TableWaitInfo oldWaitInfo = findWaitInfo(tableWaitInfo.tableType, waitInfo);
                        if (oldWaitInfo == null) {
                            continue;
                        }
                        oldWaitInfo.waitCount = tableWaitInfo.waitCount;
                        oldWaitInfo.tableTypeName = tableWaitInfo.tableTypeName;
                    }
                }
            }
        } else {
            waitInfo.clear();
            if (queueOrderList == null) {
                return;
            }
            if (queueOrderList.tableInfoList != null) {
                waitInfo.addAll(queueOrderList.tableInfoList);
            }
        }
    }

    /**
     * Linear scan that returns the first entry with a matching tableType. It returns null for an
     * empty list or when there is no match.
     */
    private QueueOrderListModel.TableWaitInfo findWaitInfo(int queryTableType, List<QueueOrderListModel.TableWaitInfo> tableWaitInfos) {
        if (CollectionUtils.isEmpty(tableWaitInfos)) {
            return null;
        }
        for (QueueOrderListModel.TableWaitInfo tableWaitInfo : tableWaitInfos) {
            if (tableWaitInfo.tableType == queryTableType) {
                return tableWaitInfo;
            }
        }
        return null;
    }

    /**
     * 获取数据接口
     *
     * @return
     */
    @NonNull
    public List<QueueOrderListModel.TableWaitInfo> getWaitInfo() {
        // Returns the live internal list, so callers see later responses change it in place.
        return waitInfo;
    }

    /**
     * 注册获取数据回调
     *
     * @param listener
     */
    public void registerDataReceiveListener(OnOrderDataReceiveListener listener) {
        // Ignores null and any listener already registered, using equals through contains.
        if (listener != null && !orderDataReceiveListeners.contains(listener)) {
            orderDataReceiveListeners.add(listener);
        }
    }


    /**
     * 注销注册
     *
     * @param listener
     */
    public void unRegisterDataReceiveListener(OnOrderDataReceiveListener listener) {
        if (listener != null) {
            orderDataReceiveListeners.remove(listener);
        }
    }

    /**
     * 注册轮询获取数据回调
     *
     * @param listener
     */
    public void registerRefreshListener(OnLoopDataReceiveListener listener) {
        if (listener != null && !refreshListeners.contains(listener)) {
            refreshListeners.add(listener);
        }

    }

    /**
     * 注销轮询
     *
     * @param listener
     */
    public void unRegisterRefreshListener(OnLoopDataReceiveListener listener) {
        if (listener != null) {
            refreshListeners.remove(listener);
        }
    }

    /**
     * 开始轮询订单数据
     */
    public void startLoop() {
        // The first tick fires after PERIOD seconds, not at once. canLoop is read on every tick,
        // so clearing it skips refreshes even before the subscription is disposed.
        final QCloudOrderStore cloudOrderStore = this;
        disposable = Observable.interval(PERIOD, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (!cloudOrderStore.canLoop) {
                            return;
                        }
                        loopRefresh();
                    }
                });
    }

    /**
     * 轮询刷新一次
     */
    private void loopRefresh() {
        // The query is kept so the callback reports the tableType the request was made for, even
        // if setTableType changes it meanwhile.
        CloudRequest.OrderQuery query = createRefreshQuery();
        getQueueList(query, new Result<QueueOrderListModel>() {
            @Override
            public void onSuccess(@Nullable QueueOrderListModel queueOrderList) {
                // Checked again because the response can arrive after polling was turned off. Data
                // listeners have already been notified inside getQueueList by this point.
                if (!canLoop) {
                    return;
                }
                if (queueOrderList != null) {
                    notifyAllListenerOrderDataRefresh(query.tableType, queueOrderList);
                }
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                HoraiToastUtil.showShort(AppLifeManager.getInstance().getTopActivity(), msg);
            }
        });
    }

    /**
     * Replaces callingQueueList with the response, and a null list just clears it. result is
     * optional. The request, the success with the JSON-serialized list, and the failure are each
     * written to the log.
     */
    public void refreshCallingList(Result<List<QueueOrderDetailModel>> result) {
        LogUtilsKt.writeToLogan("log_tag_num_operation", "云版订单-请求-刷新叫号列表refreshCallingList：");
        CloudRequest.QCallingListParams params = new CloudRequest.QCallingListParams();
        CloudRequest request = retrofit.create(CloudRequest.class);
        request.queryCallingList(params).enqueue(new BaseResCallback<List<QueueOrderDetailModel>>() {
            @Override
            public void onSuccess(@Nullable List<QueueOrderDetailModel> list) {
                callingQueueList.clear();
                if (list != null) {
                    callingQueueList.addAll(list);
                }
                if (result != null) {
                    result.onSuccess(list);
                }
                LogUtilsKt.writeToLogan("log_tag_num_operation", "云版订单-请求-刷新叫号列表refreshCallingList-成功：" + new Gson().toJson(list));
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                if (result != null) {
                    result.onError(code, msg);
                }
                LogUtilsKt.errorLog("log_tag_num_operation_error", "云版订单-请求-刷新叫号列表refreshCallingList-失败："+code + " | "+ msg);
            }
        });
    }

    /**
     * 停止轮询
     */
    public void stopLoop() {
        // Can be called any number of times. Disposing twice is avoided through isDisposed.
        if (disposable == null) {
            return;
        }
        if (!disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * 通知回调
     *
     * @param tableType
     * @param data
     */
    private void notifyAllListenerOrderDataReceive(int tableType, @NonNull QueueOrderListModel data) {
        // Callbacks run synchronously in registration order. A callback must not register or
        // unregister listeners while this for-each is iterating the list.
        for (OnOrderDataReceiveListener listener : orderDataReceiveListeners) {
            listener.onOrderDataReceive(tableType, data);
        }
    }

    /**
     * 通知回调
     *
     * @param tableType
     * @param data
     */
    private void notifyAllListenerOrderDataRefresh(int tableType, @NonNull QueueOrderListModel data) {
        for (OnLoopDataReceiveListener listener : refreshListeners) {
            listener.onLoopDataReceive(tableType, data);
        }
    }

    /**
     * 设置是否可以轮询标志
     *
     * @param canLoop
     */
    public void setCanLoop(boolean canLoop) {
        // true restarts the interval from zero, so the next tick comes a full PERIOD later. false
        // disposes the subscription.
        this.canLoop = canLoop;
        if (!canLoop) {
            stopLoop();
        } else {
            reStartLoop();
        }
    }

    /**
     * 设置全局当前桌型
     *
     * @param tableType
     */
    public void setTableType(int tableType) {
        // Only affects the next createRefreshQuery and sends no request by itself.
        this.tableType = tableType;
    }

    /**
     * 重新轮询
     */
    private void reStartLoop() {
        // Stopping first keeps the old subscription from ticking alongside the new one, since
        // startLoop overwrites disposable.
        stopLoop();
        startLoop();
    }




    /**
     * 订单数据回调
     */
    public interface OnOrderDataReceiveListener {
        /**
         * @param tableType 对应接口请求tabletype
         * @param dataOrder 数据
         */
        void onOrderDataReceive(int tableType, @Nullable QueueOrderListModel dataOrder);
    }

    /**
     * 轮询回调
     */
    public interface OnLoopDataReceiveListener {
        /**
         * 轮询数据回调
         *
         * @param tableType
         * @param orderDataRefresh
         */
        void onLoopDataReceive(int tableType, @Nullable QueueOrderListModel orderDataRefresh);
    }

    /**
     * Live list, replaced in place by each successful refreshCallingList.
     */
    @NonNull
    public List<QueueOrderDetailModel> getCallingQueueList() {
        return callingQueueList;
    }

    /*
    登出时停止轮询
     */
    @Override
    public void onLogout() {
        // Polling stays stopped after a later login until startLoop or setCanLoop(true) is called.
        stopLoop();
    }

    @Override
    public void onLogin(AccountInfo accountInfo) {
    }

    @Override
    public void onReceive(@NonNull String event) {
        // The event text is ignored: any push on the registered code refreshes the list.
        refreshQueueList();
    }

    /**
     * 刷一遍列表数据
     */
    public void refreshQueueList() {
        // Uses fixed constructor arguments instead of the current tableType and currentPage, and
        // passes no result, so the response only reaches the shared state and data listeners
        // through getQueueList.
        final CloudRequest.OrderQuery query = new CloudRequest.OrderQuery(0, 10, 1, false);
        getQueueList(query, null);
    }
}
