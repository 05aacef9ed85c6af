/*
 * Handles the table-info dialog's callbacks for one queued order. onOpenSuccess hands the queue
 * entry and result back to the fragment's repast flow. onMakeSaasOrderFirst asks ConnectPosManager
 * to accept an order on the chosen table and shows a progress dialog while the request runs. When
 * the reply carries an order id, it reports the pre-order to the cloud service with the queue
 * order's details, and PreOrderReportCallback then finishes the dialog's callback. On an accept
 * error, the progress and table dialogs close and a message from EventHandler is shown.
 */
package com.dianping.horai.fragment.QueueListFragment.cloud;

import android.text.TextUtils;

import com.dianping.horai.base.cloud.QCloudRetrofitSingleton;
import com.dianping.horai.base.cloud.request.CloudRequest;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.net.Result;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.dianping.horai.fragment.QueueListFragment.adapter.QueueMutilInfo;
import com.dianping.horai.nextmodule.connect.ConnectPosManager;
import com.dianping.horai.nextmodule.connect.EventHandler;
import com.dianping.horai.nextmodule.fragment.TableInfoDialogFragment;
import com.dianping.horai.nextmodule.model.AcceptOrderResp;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

class QueueCloudTableInfoCallback implements TableInfoDialogFragment.OnTableInfoCallback {
    final QueueCloudFragment fragment;
    final QueueMutilInfo queueInfo;
    final Result result;
    final TableInfoDialogFragment tableDialog;

    QueueCloudTableInfoCallback(QueueCloudFragment fragment, QueueMutilInfo queueInfo, Result result, TableInfoDialogFragment tableDialog) {
        this.fragment = fragment;
        this.queueInfo = queueInfo;
        this.result = result;
        this.tableDialog = tableDialog;
    }

    public void onOpenSuccess(String orderId, String tableId) {
        this.fragment.performOriginalRepast(this.queueInfo, this.result);
    }

    public void onMakeSaasOrderFirst(final String orderId, final String tableId, String extra, final TableInfoDialogFragment.IMakeSassOrderCallback callback) {
        // stays -1 when the order id is not numeric
        long orderIdValue = -1L;

        try {
            orderIdValue = Long.parseLong(orderId);
        } catch (Exception e) {
        }

        // Taken before the accept call, so the report carries the time the operation started
        // rather than when the reply arrived.
        final long operateTime = System.currentTimeMillis();
        // Unlike orderId, tableId is parsed unguarded: a non-numeric value throws
        // NumberFormatException here, before anything is subscribed.
        Observable observable = ConnectPosManager.getInstance().acceptOrder(orderIdValue, Long.parseLong(tableId), extra).doOnSubscribe(() -> {
            this.fragment.showProgressDialog("下单中..");
        }).doAfterTerminate(() -> {
            this.fragment.dismissProgressDialog();
        }).doOnCompleted(() -> {
        });
        // Subscribing fires doOnSubscribe, which shows the progress dialog. doAfterTerminate
        // closes it after either outcome, and both handlers also close it explicitly first.
        observable.subscribe((Action1<AcceptOrderResp>) (res) -> {
            this.fragment.dismissProgressDialog();
            // A reply without an order id only closes the progress dialog; the table dialog stays
            // open and no report is sent.
            if (res.order != null && res.order.base != null && !TextUtils.isEmpty(res.order.base.orderId)) {
                HoraiToastUtil.showShort(this.fragment.getActivity(), "开台成功!");
                CloudRequest request = QCloudRetrofitSingleton.getRetrofit().create(CloudRequest.class);
                CloudRequest.SassTableRequestResultUploadParams params = new CloudRequest.SassTableRequestResultUploadParams();
                params.dpShopId = ShopConfigManager.getInstance().getShopIdStr();
                params.posOrderId = res.order.base.orderId;
                // orderViewId, table name, table code and preOrderId all come from the same queue
                // order detail model.
                params.orderViewId = queueInfo.getQueueOrderDetailModel().orderViewId;
                params.operateCode = 8010;
                params.operateTime = operateTime;
                params.tableName = queueInfo.getQueueOrderDetailModel().tableName;
                params.tableCode = queueInfo.getQueueOrderDetailModel().tableCode;
                params.tableId = tableId;
                // The request field takes a list, so the single pre-order id is wrapped in a
                // one-element list.
                List<String> preOrderIds = new ArrayList<>();
                preOrderIds.add(queueInfo.getQueueOrderDetailModel().preOrderId);
                params.preOrderId = preOrderIds;
                // Passes this so the report callback can reach the fragment, plus the dialog's
                // callback and the accepted order.
                request.reportPreOrder(params).enqueue(new PreOrderReportCallback(this, callback, res, this.tableDialog));
            }

        }, (Action1<Throwable>) (error) -> {
            this.fragment.dismissProgressDialog();
            this.tableDialog.dismiss();
            String message = EventHandler.doHandleErrorWithHttpError(error, 0);
            HoraiToastUtil.showShort(this.fragment.getActivity(), message);
            LogUtilsKt.debugLog("TableInfoDialogFragment", message);
        });
    }
}
