/*
 * Static helpers that send queue-order operations to the cloud service through a CloudRequest
 * built from the shared Retrofit instance. Each method enqueues one asynchronous request and
 * returns at once, so outcomes arrive later through the caller's Result callback or, for print
 * reports, through EventBus events and a toast. No state is kept between calls. clearQueue and
 * updateQueueOrder log every request and outcome; createQueueOrder logs nothing.
 */
package com.dianping.horai.base.cloud.operate;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dianping.horai.base.cloud.QCloudRetrofitSingleton;
import com.dianping.horai.base.cloud.event.QCloudOrderListRefreshEvent;
import com.dianping.horai.base.cloud.event.QOrderMarkUpdate;
import com.dianping.horai.base.cloud.model.QueueOrderDetailModel;
import com.dianping.horai.base.cloud.request.CloudRequest;
import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.net.BaseResCallback;
import com.dianping.horai.base.net.Result;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.base.utils.QOrderConstant;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QCloudOperateManager {
    
    /**
     * Clears the queue of the current shop, whose id comes from CommonUtilsKt.getShopIdStr();
     * result may be null, and then the outcome only appears in the log.
     */
    public static void clearQueue(@Nullable final Result<Object> result) {
        LogUtilsKt.writeToLogan("log_tag_num_operation", "云版订单-请求clearQueue");
        final CloudRequest request = QCloudRetrofitSingleton.getRetrofit().create(CloudRequest.class);
        final CloudRequest.ClearParams params = new CloudRequest.ClearParams();
        params.dpShopId = CommonUtilsKt.getShopIdStr();
        request.clearQueue(params).enqueue(new BaseResCallback<Object>() {
            @Override
            public void onSuccess(@Nullable Object data) {
                if (result != null) {
                    result.onSuccess(data);
                }
                // The reply is turned into JSON with Gson only to build the log line.
                LogUtilsKt.writeToLogan("log_tag_num_operation", "云版订单-请求clearQueue-成功：" + new Gson().toJson(data));
            }

            @Override
            public void onError(int errorCode, @Nullable String errorMsg) {
                if (result != null) {
                    result.onError(errorCode, errorMsg);
                }
                LogUtilsKt.errorLog("log_tag_num_operation_error", "云版订单-请求clearQueue-失败：" + errorCode + " | " + errorMsg);
            }
        });
    }
    
    /**
     * model and result must be non-null: model fields are read before sending and the log line,
     * and result is called in both branches without a check.
     */
    public static void updateQueueOrder(@QOrderConstant.OrderStatus final int status, final boolean isServe, final QueueOrderDetailModel model, final Result<Object> result) {
        LogUtilsKt.writeToLogan("log_tag_num_operation", "云版订单-请求updateQueueOrder：" + status + " | " + isServe + " | " + new Gson().toJson(model));
        final CloudRequest request = QCloudRetrofitSingleton.getRetrofit().create(CloudRequest.class);
        // The count sent is one more than model.callNoCount, so an order called twice so far is
        // sent with 3; model itself is not changed.
        final CloudRequest.UpdateParams params = new CloudRequest.UpdateParams(model.orderViewId, status, (model.callNoCount + 1), isServe);
        request.updateQueueOrder(params).enqueue(new BaseResCallback<Object>() {
            @Override
            public void onSuccess(@Nullable Object data) {
                result.onSuccess(data);
                LogUtilsKt.writeToLogan("log_tag_num_operation", "云版订单-请求updateQueueOrder-成功：" + new Gson().toJson(data));
            }

            @Override
            public void onError(int errorCode, @Nullable String errorMsg) {
                result.onError(errorCode, errorMsg);
                LogUtilsKt.errorLog("log_tag_num_operation_error", "云版订单-请求updateQueueOrder-失败：" + model.orderViewId + " | " + errorCode + " | " + errorMsg);
            }
        });
    }
    
    /**
     * @param tableType 桌台类型
     * @param peopleCount 就餐人数
     * @param phoneNo 用餐手机号
     * @param remark 排队卡备注
     * @param callback 回调
     */
    public static void createQueueOrder(final int tableType, final int peopleCount, @Nullable final String phoneNo, @Nullable final String remark, @Nullable final Result<QueueOrderDetailModel> callback) {
        // Unlike clearQueue and updateQueueOrder, this request writes no log entries.
        final CloudRequest request = QCloudRetrofitSingleton.getRetrofit().create(CloudRequest.class);
        final CloudRequest.CreateParams params = new CloudRequest.CreateParams(tableType, peopleCount, phoneNo, remark);
        request.createOrder(params).enqueue(new BaseResCallback<List<QueueOrderDetailModel>>() {
            @Override
            public void onSuccess(@Nullable List<QueueOrderDetailModel> data) {
                if (callback != null) {
                    // A null or empty list still counts as success and is passed on as null;
                    // otherwise only data.get(0) is delivered and any further orders are dropped.
                    if (data == null || data.isEmpty()) {
                        callback.onSuccess(null);
                    } else {
                        callback.onSuccess(data.get(0));
                    }
                }
            }

            @Override
            public void onError(int errorCode, @Nullable String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }
    
    /**
     * 上报排队卡打印信息（含备注）
     */
    public static void updatePrintInfo(final CloudRequest.QOrderPrintReportInfo reportInfo) {
        // Wraps the single report in a one-element orderReportList; there is no callback, so
        // results show only through events, the debug log or a toast.
        final CloudRequest request = QCloudRetrofitSingleton.getRetrofit().create(CloudRequest.class);
        final CloudRequest.ReportParams params = new CloudRequest.ReportParams();
        params.orderReportList = new ArrayList<>();
        params.orderReportList.add(reportInfo);
        request.reportOrderPrintInfo(params).enqueue(new BaseResCallback<Object>() {
            @Override
            public void onSuccess(@Nullable Object data) {
                // The remark event is posted first, and only when the report carries a non-empty
                // remark.
                if (!TextUtils.isEmpty(reportInfo.orderRemark))
                    EventBus.getDefault().post(new QOrderMarkUpdate(reportInfo.orderViewId, reportInfo.orderRemark));
                // The list refresh follows whenever the order id is non-empty, with or without a
                // remark.
                if (!TextUtils.isEmpty(reportInfo.orderViewId))
                    EventBus.getDefault().post(new QCloudOrderListRefreshEvent(reportInfo.orderViewId));
                LogUtilsKt.debugLog("log_tag_num_operation", reportInfo.orderViewId + " | " + reportInfo.reserve + " | " + reportInfo.peopleCount + " | " + reportInfo.printStatus);
            }

            @Override
            public void onError(int errorCode, @Nullable String errorMsg) {
                // The toast needs an application context, a non-empty server message and a
                // non-empty remark; any other failure passes without notice and without logging.
                if (AppContext.application != null && !TextUtils.isEmpty(errorMsg) && !TextUtils.isEmpty(reportInfo.orderRemark))
                    Toast.makeText(AppContext.application, "备注设置失败：" + errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }
    
}
