/*
 * Static gatekeeper and network layer for choosing tables for queue orders. Its boolean checks
 * read flags from ShopConfigManager to decide whether table selection, its dialog, pre-order
 * labels, automatic selection and automatic printing apply. Each request method builds a
 * CloudRequest from the shared Retrofit instance, enqueues one asynchronous call and passes the
 * outcome to an optional callback. No state is kept between calls, so a caller that polls the
 * selection result tracks its own loop count and passes it in.
 */
package com.dianping.horai.base.cloud.operate;

import androidx.annotation.Nullable;

import com.dianping.horai.base.cloud.QCloudRetrofitSingleton;
import com.dianping.horai.base.cloud.model.TableAutoSelectQueryModel;
import com.dianping.horai.base.cloud.model.TableAutoSelectResultModel;
import com.dianping.horai.base.cloud.model.TableQueryResultModel;
import com.dianping.horai.base.cloud.model.TableSelectResultQueryModel;
import com.dianping.horai.base.cloud.model.TableSelectionResultPollingModel;
import com.dianping.horai.base.cloud.request.CloudRequest;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.net.BaseResCallback;
import com.dianping.horai.base.net.Result;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.model.Table;
import com.dianping.horai.model.TableStatus;
import com.google.gson.Gson;

import java.util.List;

public class TableSelectionManager {
    
    /**
     * TAG is used only by the auto-select success log.
     */
    private static final String TAG = "TableSelectionManager";
    
    /**
     * Reads the shop-level switch alone; unlike the checks below, it looks at neither orderType
     * nor tableSelectGray.
     */
    public static boolean isTableSelectSwitchOpen() {
        return ShopConfigManager.getInstance().hasTableSelectionOpen();
    }
    
    /**
     * 是否展示预点单标签
     */
    public static boolean isShowPreOrderFlag(int orderType) {
        // orderType must be exactly 100 and tableSelectGray true; any other orderType, such as 0,
        // returns false at once without reading the config detail.
        return orderType == 100 && ShopConfigManager.getInstance().getConfigDetail().tableSelectGray;
    }
    
    /**
     * 是否允许展示桌台选择弹窗
     */
    public static boolean isTableSelectionDialogAllowed(int orderType) {
        // Same condition as isShowPreOrderFlag; changing one does not change the other.
        return orderType == 100 && ShopConfigManager.getInstance().getConfigDetail().tableSelectGray;
    }
    
    /**
     * 自动分配开关是否打开
     */
    public static boolean isTableAutoSelectOpen() {
        return ShopConfigManager.getInstance().getTableSelectionAutoSelect();
    }
    
    /**
     * Needs both tableSelectGray and the auto print setting; it does not look at
     * isTableSelectSwitchOpen.
     */
    public static boolean isAutoPrintAllowed() {
        return ShopConfigManager.getInstance().getConfigDetail().tableSelectGray && ShopConfigManager.getInstance().getTableSelectionAutoPrint();
    }
    
    /**
     * 查询桌台状态
     *
     * @param orderViewId 订单id
     * @param peopleCount 人数
     * @param tableType 桌台类型
     */
    public static void queryTableStatus(final String orderViewId, final Integer peopleCount, final Integer tableType, final String tableTypeFlag, @Nullable final Result<List<TableQueryResultModel.TableStatusGroup>> result) {
        // peopleCount and tableType are boxed, so null values pass straight into TableQueryParams.
        LogUtilsKt.debugLog("log_tag_num_operation", "桌台数据拉去-请求queryTableStatus：" + orderViewId + " | " + peopleCount + " | " + tableType + " | " + tableTypeFlag);
        final CloudRequest request = QCloudRetrofitSingleton.getRetrofit().create(CloudRequest.class);
        final CloudRequest.TableQueryParams params = new CloudRequest.TableQueryParams(orderViewId, peopleCount, tableType, tableTypeFlag);
        request.queryTableStatus(params).enqueue(new BaseResCallback<List<TableQueryResultModel.TableStatusGroup>>() {
            @Override
            public void onSuccess(@Nullable List<TableQueryResultModel.TableStatusGroup> data) {
                // result is optional; without it the request still runs and only the log records
                // the outcome.
                if (result != null)
                    result.onSuccess(data);
                LogUtilsKt.debugLog("log_tag_num_operation", "桌台选择-请求queryTableStatus-成功：" + new Gson().toJson(data));
            }

            @Override
            public void onError(int errorCode, @Nullable String errorMsg) {
                if (result != null)
                    result.onError(errorCode, errorMsg);
                LogUtilsKt.errorLog("log_tag_num_operation_error", "桌台选择-请求queryTableStatus-失败：" + orderViewId + " | " + errorCode + " | " + errorMsg);
            }
        });
    }
    
    /**
     * 提交选桌请求
     */
    public static void submitTableSelection(final String orderViewId, final String tableId, final String tableCode, final String tableName, final int peopleCount, @Nullable final Result<TableSelectionResultPollingModel> result) {
        // Reports the raw polling model; the ITableSelectionCallback overload below wraps this
        // one.
        LogUtilsKt.debugLog("log_tag_num_operation", "桌台选择-请求submitTableSelection：" + orderViewId + " | " + tableId + " | " + tableCode + " | " + tableName);
        final CloudRequest request = QCloudRetrofitSingleton.getRetrofit().create(CloudRequest.class);
        final CloudRequest.TableSelectionParams params = new CloudRequest.TableSelectionParams(orderViewId, tableId, tableCode, tableName, peopleCount);
        request.submitTableSelection(params).enqueue(new BaseResCallback<TableSelectionResultPollingModel>() {
            @Override
            public void onSuccess(@Nullable TableSelectionResultPollingModel data) {
                if (result != null)
                    result.onSuccess(data);
                LogUtilsKt.debugLog("log_tag_num_operation", "桌台选择-请求submitTableSelection-成功：" + new Gson().toJson(data));
            }

            @Override
            public void onError(int errorCode, @Nullable String errorMsg) {
                if (result != null)
                    result.onError(errorCode, errorMsg);
                LogUtilsKt.errorLog("log_tag_num_operation_error", "桌台选择-请求submitTableSelection-失败：" + orderViewId + " | " + errorCode + " | " + errorMsg);
            }
        });
    }
    
    /**
     * Outcome of a table selection: the table the order got, or why it failed.
     */
    public interface ITableSelectionCallback {
        /**
         * Receives a Table built locally from the submitted values, not one read back from the
         * server.
         */
        void onSuccess(Table selectedTable);

        /**
         * errorMsg is empty when the server declined without an error, and may be null when an
         * error came without a message.
         */
        void onFailed(String errorMsg);
    }

    /**
     * Submits the selection; once the server accepts it, reports the chosen table (taken for the
     * order, so no longer available).
     */
    public static void submitTableSelection(final String orderViewId, final String tableId, final String tableCode, final String tableName, final int peopleCount, @Nullable final ITableSelectionCallback callback) {
        // With a null callback the request is still sent and logged, but nothing is reported.
        submitTableSelection(orderViewId, tableId, tableCode, tableName, peopleCount, new Result<TableSelectionResultPollingModel>() {
            @Override
            public void onSuccess(@Nullable TableSelectionResultPollingModel data) {
                if (callback == null) {
                    return;
                }
                // Success needs a non-null reply with result true; a null reply or result false
                // both become onFailed with an empty message.
                if (data != null && data.result) {
                    // The Table carries the caller's id, name, code and party size and is marked
                    // UNAVAILABLE.
                    callback.onSuccess(new Table(tableId, "", TableStatus.UNAVAILABLE, tableName, null, tableCode, peopleCount));
                } else {
                    callback.onFailed("");
                }
            }

            @Override
            public void onError(int errorCode, @Nullable String errorMsg) {
                if (callback != null) {
                    callback.onFailed(errorMsg);
                }
            }
        });
    }

    /**
     * 轮询选桌结果
     *
     * @param orderViewId 订单id
     * @param result 回调
     */
    public static void queryTableSelectResult(final int loopCnt, final String orderViewId, @Nullable final Result<TableSelectResultQueryModel> result) {
        // loopCnt is not part of the request; it is only attached to the reply.
        LogUtilsKt.debugLog("log_tag_num_operation", "轮询桌台选择-请求queryTableSelectResult：" + orderViewId);
        final CloudRequest request = QCloudRetrofitSingleton.getRetrofit().create(CloudRequest.class);
        final CloudRequest.TableSelectResultQueryParams params = new CloudRequest.TableSelectResultQueryParams(orderViewId);
        request.queryTableSelectResult(params).enqueue(new BaseResCallback<TableSelectResultQueryModel>() {
            @Override
            public void onSuccess(@Nullable TableSelectResultQueryModel data) {
                // Stamps the caller's count before logging and delivering, so both see it; the
                // third poll passing 3 gets data.loopCnt 3. A null reply is delivered as null with
                // no count.
                if (data != null)
                    data.loopCnt = loopCnt;
                LogUtilsKt.debugLog("log_tag_num_operation", "桌台选择-请求queryTableSelectResult-成功：" + new Gson().toJson(data));
                if (result != null)
                    result.onSuccess(data);
            }

            @Override
            public void onError(int errorCode, @Nullable String errorMsg) {
                if (result != null)
                    result.onError(errorCode, errorMsg);
                LogUtilsKt.errorLog("log_tag_num_operation_error", "桌台选择-请求queryTableSelectResult-失败：" + orderViewId + " | " + errorCode + " | " + errorMsg);
            }
        });
    }
    
    /**
     * 查询自动选桌台信息
     */
    public static void queryAutoSelectTableInfo(String dpShopId, String orderViewId, String queueNo, int peopleCount, @Nullable final ITableAutoSelectCallback callback) {
        // Sends TableAutoSelectQueryModel itself as the body and, unlike the other requests, logs
        // only on success, under TAG.
        QCloudRetrofitSingleton.getRetrofit().create(CloudRequest.class).queryTableAutoSelectResult(new TableAutoSelectQueryModel(dpShopId, orderViewId, queueNo, peopleCount)).enqueue(new BaseResCallback<TableAutoSelectResultModel>() {
            @Override
            public void onSuccess(@Nullable TableAutoSelectResultModel data) {
                LogUtilsKt.debugLog(TAG, "自动分配桌台查询成功");
                if (callback != null)
                    callback.onSuccess(data);
            }

            @Override
            public void onError(int code, @Nullable String message) {
                // Failures are not logged; they only reach callback when one is set.
                if (callback != null)
                    callback.onFailed(code, message);
            }
        });
    }
    
    /**
     * 修改桌台选择配置
     *
     * @param isOpen 是否开启选择桌台功能
     */
    public static void updateTableSelectConfig(boolean isOpen, boolean autoPrintTag, boolean autoSelect, @Nullable final Result<Object> result) {
        // autoSelect is sent but left out of both log lines.
        LogUtilsKt.debugLog("log_tag_num_operation", "桌台选择-请求updateTableSelectConfig：" + isOpen + " | " + autoPrintTag);
        final CloudRequest request = QCloudRetrofitSingleton.getRetrofit().create(CloudRequest.class);
        // Sends the three flags to the server only; nothing here writes them into
        // ShopConfigManager, so the checks above read whatever that manager already holds.
        final CloudRequest.TableSelectConfigUpdateParams params = new CloudRequest.TableSelectConfigUpdateParams(isOpen, autoPrintTag, autoSelect);
        request.updateTableSelectConfig(params).enqueue(new BaseResCallback<Object>() {
            @Override
            public void onSuccess(@Nullable Object data) {
                if (result != null)
                    result.onSuccess(data);
                LogUtilsKt.debugLog("log_tag_num_operation", "桌台选择-请求updateTableSelectConfig-成功：" + new Gson().toJson(data));
            }

            @Override
            public void onError(int errorCode, @Nullable String errorMsg) {
                if (result != null)
                    result.onError(errorCode, errorMsg);
                LogUtilsKt.errorLog("log_tag_num_operation_error", "桌台选择-请求updateTableSelectConfig-失败：" + isOpen + " | " + autoPrintTag + " | " + errorCode + " | " + errorMsg);
            }
        });
    }
    
    /**
     * Callback for queryAutoSelectTableInfo; onSuccess can receive null when the reply body is
     * null.
     */
    public interface ITableAutoSelectCallback {
        
        void onSuccess(TableAutoSelectResultModel data);
        
        void onFailed(int code, String message);
    }
    
}
