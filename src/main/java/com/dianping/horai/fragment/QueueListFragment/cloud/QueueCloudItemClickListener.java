/*
 * Sends taps on cloud-mode queue items to the matching cloud operation, chosen by action type. One
 * QueueActionResult per tap carries the action type and the order. After a call, skip, repast or
 * revoke it can remove the order from the shown list, refresh and log; on error it shows a toast
 * and closes the progress dialog. Make-order goes through the POS connection instead and, once the
 * POS returns an order id, reports it to the cloud. Call, skip and repast first ask for
 * confirmation through needShowCheckDialog and act only when it returns true.
 */
package com.dianping.horai.fragment.QueueListFragment.cloud;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.horai.base.cloud.QCloudRetrofitSingleton;
import com.dianping.horai.base.cloud.model.QueueOrderDetailModel;
import com.dianping.horai.base.cloud.request.CloudRequest;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.net.model.BaseResModel;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.base.view.CommonDialog;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.dianping.horai.fragment.QueueListFragment.adapter.QueueAdapter;
import com.dianping.horai.fragment.QueueListFragment.adapter.QueueMutilInfo;
import com.dianping.horai.fragment.infodialog.BaseQInfoFragmentDialog;
import com.dianping.horai.fragment.infodialog.cloud.QCloudQueueInfoDialog;
import com.dianping.horai.localservice.cloud.QCloudActionManager;
import com.dianping.horai.nextmodule.connect.ConnectPosManager;
import com.dianping.horai.nextmodule.connect.EventHandler;
import com.dianping.horai.nextmodule.fragment.ConnectNextDialogFragment;
import com.dianping.horai.utils.ReserveTimerManager;
import com.google.gson.Gson;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Holds the owning fragment so every branch can drive its dialogs, list and refresh.
 */
class QueueCloudItemClickListener implements QueueAdapter.OnItemClickListener {
    final QueueCloudFragment outer;
    QueueCloudItemClickListener(QueueCloudFragment fragment) {
        outer = fragment;
    }

    public void onClick(@NonNull QueueAdapter.QueueItemClickType actionType, final int position, @NonNull final QueueMutilInfo info, @NonNull final View view) {
        // Built before dispatch and handed to the QCloudActionManager calls, doRepast and
        // revokeQueue. Stop call, table info and make-order never pass it, so they do not trigger
        // its callbacks.
        final QueueCloudFragment.QueueActionResult result = outer.new QueueActionResult<Object>() {
            public void onSuccess(@Nullable Object obj) {
                outer.dismissProgressDialog();
                // In history mode any success removes the order from view; in the live list only
                // repast and skip do, each logging its own click event first.
                if (outer.isHistory) {
                    outer.removeQueueInShow(order.orderViewId);
                } else if (actionType == QueueAdapter.QueueItemClickType.REPAST || actionType == QueueAdapter.QueueItemClickType.SKIP_NUM) {
                    if (actionType == QueueAdapter.QueueItemClickType.SKIP_NUM) {
                        LogUtilsKt.LogClickCloudMode(this, "c_f8wgd9p5", "b_order_b_h8a9661z_mc", order.orderViewId);
                    } else {
                        LogUtilsKt.LogClickCloudMode(this, "c_f8wgd9p5", "b_order_b_uxnhurtq_mc", order.orderViewId);
                    }
                    outer.removeQueueInShow(order.orderViewId);
                }
                // Every type except calling refreshes and logs; outside history mode a called
                // order is neither removed nor refreshed here.
                if (actionType != QueueAdapter.QueueItemClickType.CALL_NUM) {
                    outer.checkToRefresh(true);
                    LogUtilsKt.LogClickCloudMode(this, "c_f8wgd9p5", "b_order_b_cke86the_mc", order.orderViewId);
                }
            }

            // Logs code and message together, shows the message as a toast and closes any progress
            // dialog left open.
            public void onError(int code, @Nullable String message) {
                LogUtilsKt.debugLog("log_tag_num_operation", "云版订单操作失败：" + code + message);
                outer.shortToast(message);
                outer.dismissProgressDialog();
            }
        };
        // onSuccess reads these fields, so they must be set before any action below can complete.
        result.actionType = actionType;
        result.order = info.getQueueOrderDetailModel();
        // Each tap goes to writeToLogan with the whole order serialized as JSON, before any
        // checks.
        LogUtilsKt.writeToLogan("log_tag_num_operation", "云版订单操作：" + actionType + " | " + new Gson().toJson(info.getQueueOrderDetailModel()));
        long preOrderId;
        // Make-order needs a pre-order id and a live POS connection; if either is missing it stops
        // here after closing the progress dialog.
        if (actionType == QueueAdapter.QueueItemClickType.SASS_MAKE_ORDER) {
            if (TextUtils.isEmpty(info.getQueueOrderDetailModel().getPreOrderId())) {
                HoraiToastUtil.showShort(outer.getActivity(), "预点餐id为空");
                outer.dismissProgressDialog();
                return;
            } else if (!ConnectPosManager.getInstance().isConnect()) {
                outer.dismissProgressDialog();
                final CommonDialog dialog = new CommonDialog(outer.getActivity());
                dialog.setTitle("提示");
                dialog.setContent("当前设备未与主收银台连接，您暂时无法下单制作");
                dialog.setConfirmButton("取消", new Function1<View, Unit>() {
                    public Unit invoke(View view) {
                        dialog.dismiss();
                        return null;
                    }
                });
                dialog.setCancelButton("马上连接", new Function1<View, Unit>() {
                    public Unit invoke(View view) {
                        dialog.dismiss();
                        ConnectNextDialogFragment fragment = new ConnectNextDialogFragment();
                        fragment.setAutoConnect(false);
                        fragment.show(outer.getFragmentManager());
                        return null;
                    }
                });
                dialog.show();
                return;
            } else {
                long localTableId;
                // An empty table id is sent to the POS as -1; otherwise the text is parsed as a
                // number.
                if (TextUtils.isEmpty(info.getQueueOrderDetailModel().getTableId())) {
                    localTableId = -1;
                } else {
                    localTableId = Long.parseLong(info.getQueueOrderDetailModel().getTableId());
                }
                // Captured before the POS request, so the cloud report records when the operation
                // started, not when it finished.
                final long startTime = System.currentTimeMillis();
                // Text that is not a number, such as 12ab, falls back to -1 instead of throwing.
                if (info.getQueueOrderDetailModel().getPreOrderId() == null || TextUtils.isEmpty(info.getQueueOrderDetailModel().getPreOrderId())) {
                    preOrderId = -1;
                } else {
                    try {
                        preOrderId = Long.parseLong(info.getQueueOrderDetailModel().getPreOrderId());
                    } catch (Exception e) {
                        preOrderId = -1;
                    }
                }
                // The progress dialog opens on subscription and is closed again after the stream
                // completes or fails.
                ConnectPosManager.getInstance().acceptOrder(preOrderId, localTableId, info.getQueueOrderDetailModel().tableName).doOnSubscribe(() -> {
                    this.outer.showProgressDialog("下单中..");
                }).doAfterTerminate(() -> {
                    this.outer.dismissProgressDialog();
                }).doOnCompleted(() -> {

                }).subscribe(acceptOrderResp -> {
                    this.outer.dismissProgressDialog();
                    // Success needs a non-empty POS order id; a response without one closes the
                    // dialog and shows nothing.
                    if (acceptOrderResp.order != null && acceptOrderResp.order.base != null && !TextUtils.isEmpty(acceptOrderResp.order.base.orderId)) {
                        HoraiToastUtil.showShort(this.outer.getActivity(), "下单制作成功!");
                        // The POS order id goes to the cloud together with the queue order's view
                        // id, its table fields, and the start time as operate time.
                        CloudRequest request = QCloudRetrofitSingleton.getRetrofit().create(CloudRequest.class);
                        CloudRequest.SassTableRequestResultUploadParams params = new CloudRequest.SassTableRequestResultUploadParams();
                        params.dpShopId = ShopConfigManager.getInstance().getShopIdStr();
                        params.posOrderId = acceptOrderResp.order.base.orderId;
                        params.orderViewId = info.getQueueOrderDetailModel().orderViewId;
                        params.operateCode = 8010;
                        params.operateTime = startTime;
                        params.tableName = info.getQueueOrderDetailModel().tableName;
                        params.tableCode = info.getQueueOrderDetailModel().tableCode;
                        params.tableId = info.getQueueOrderDetailModel().tableId;
                        List<String> ids = new ArrayList<>();
                        // The raw pre-order id string is sent as a one-element list, not the
                        // parsed number.
                        ids.add(info.getQueueOrderDetailModel().preOrderId);
                        params.preOrderId = ids;
                        request.reportPreOrder(params).enqueue(new Callback<BaseResModel<Boolean>>() {
                            public void onResponse(Call<BaseResModel<Boolean>> call, Response<BaseResModel<Boolean>> response) {
                                // The list is refreshed only when the report returns data TRUE; a
                                // false or empty body is ignored, and only transport failures show
                                // a toast.
                                if (response.body() != null && Boolean.TRUE.equals((response.body()).data)) {
                                    LogUtilsKt.debugLog("TableInfoDialogFragment", "下单制作成功!");
                                    outer.refreshAdapter();
                                }
                            }

                            public void onFailure(Call<BaseResModel<Boolean>> call, Throwable throwable) {
                                LogUtilsKt.debugLog("TableInfoDialogFragment", "下单制作失败信息" + throwable.getMessage());
                                HoraiToastUtil.showShort(outer.getActivity(), throwable.getMessage());
                            }
                        });
                    }
                }, throwable -> {
                    // EventHandler turns POS errors into a readable message, which is then shown
                    // as a toast and logged.
                    String message = EventHandler.doHandleErrorWithHttpError(throwable, 0);
                    HoraiToastUtil.showShort(this.outer.getActivity(), message);
                    LogUtilsKt.debugLog("TableInfoDialogFragment", "下单失败异常信息" + message);
                });
                return;
            }
        } else if (actionType == QueueAdapter.QueueItemClickType.CALL_NUM) {
            LogUtilsKt.LogClickCloudMode(this, "c_f8wgd9p5", "b_order_b_cke86the_mc", info.getQueueOrderDetailModel().getOrderViewId());
            outer.needShowCheckDialog(position, info, true, new Function1<Boolean, Unit>() {
                public Unit invoke(Boolean confirmed) {
                    if (confirmed) {
                        QCloudActionManager.getInstance().callQueue(info.getQueueOrderDetailModel(), result);
                    }
                    return Unit.INSTANCE;
                }
            });
        } else if (actionType == QueueAdapter.QueueItemClickType.STOP_CALL_NUM) {
            // Stopping a call skips confirmation and passes no result, so the list is neither
            // updated nor refreshed here.
            LogUtilsKt.LogClickCloudMode(this, "c_f8wgd9p5", "b_order_b_ctrom9ob_mc", info.getQueueOrderDetailModel().getOrderViewId());
            QCloudActionManager.getInstance().stopCall(info.getQueueOrderDetailModel());
        } else if (actionType == QueueAdapter.QueueItemClickType.REPAST) {
            // Once confirmed, repast is handed to the fragment's doRepast.
            outer.needShowCheckDialog(position, info, false, new Function1<Boolean, Unit>() {
                public Unit invoke(Boolean confirmed) {
                    if (confirmed) {
                        outer.doRepast(info, result);
                    }
                    return Unit.INSTANCE;
                }
            });
        } else if (actionType == QueueAdapter.QueueItemClickType.SKIP_NUM) {
            // The skip click is logged here with a cloud flag of 1, and onSuccess logs the same
            // event id again after the server accepts the skip.
            HashMap<String, Object> map = new HashMap<>();
            map.put("orderviewid", info.getQueueOrderDetailModel().getOrderViewId());
            map.put("cloud", 1);
            LogUtilsKt.LogClick(this, "c_f8wgd9p5", "b_order_b_h8a9661z_mc", map);
            outer.needShowCheckDialog(position, info, false, new Function1<Boolean, Unit>() {
                public Unit invoke(Boolean confirmed) {
                    if (confirmed) {
                        QCloudActionManager.getInstance().skipQueue(info.getQueueOrderDetailModel(), result);
                    }
                    return Unit.INSTANCE;
                }
            });
        } else if (actionType == QueueAdapter.QueueItemClickType.TABLE_INFO) {
            LogUtilsKt.LogClickCloudMode(this, "c_f8wgd9p5", "b_order_b_z8h4zmlo_mc", info.getQueueOrderDetailModel().getOrderViewId());
            // The detail dialog reports edits through onConfirm with the updated model; cancel and
            // dismiss do nothing.
            QCloudQueueInfoDialog infoDialog = QCloudQueueInfoDialog.newInstance(info.getQueueOrderDetailModel(), new BaseQInfoFragmentDialog.OnDismissListener() {
                public void onConfirm(Object obj) {
                    LogUtilsKt.debugLog("log_tag_num_operation", "订单详情页，点击确认操作");
                    QueueOrderDetailModel detailModel = (QueueOrderDetailModel) obj;
                    // A reserved order starts its reserve timer from the shop limit in minutes,
                    // e.g. 15 gives 15*60*1000 = 900000 ms, then reloads the whole list instead of
                    // updating one order.
                    if (detailModel.reserve == 1) {
                        if (detailModel.orderViewId != null) {
                            long limitMillis = ShopConfigManager.getInstance().getReserveLimit() * 60 * 1000L;
                            ReserveTimerManager.INSTANCE.start(detailModel.orderViewId, limitMillis);
                        }
                        outer.checkToRefresh(true);
                        return;
                    }
                    // An order that is not reserved has any running timer stopped, then only its
                    // reserve flag and party size are refreshed.
                    if (detailModel.orderViewId != null) {
                        ReserveTimerManager.INSTANCE.stop(detailModel.orderViewId);
                    }
                    outer.refreshCloudOrderDetail(detailModel.getOrderViewId(), detailModel.reserve, detailModel.peopleCount);
                }

                public void onCancel(Object obj) {
                }

                public void onDismiss() {
                }
            });
            // The dialog is shown only while the fragment is attached and has a fragment manager.
            if (outer.isAdded() && outer.getFragmentManager() != null) {
                infoDialog.show(outer.getFragmentManager(), "queueInfoDialog");
            }
        } else if (actionType == QueueAdapter.QueueItemClickType.HISTORY_REVOKE) {
            // History actions open the progress dialog themselves, unlike the live actions in this
            // method, and rely on the result to close it.
            outer.showProgressDialog("操作中");
            QCloudActionManager.getInstance().revokeQueue(info.getQueueOrderDetailModel(), result);
        } else if (actionType == QueueAdapter.QueueItemClickType.HISTORY_REPAST) {
            LogUtilsKt.debugLog("log_tag_num_operation", "点击历史记录就餐按钮 - 订单ID: " + info.getQueueOrderDetailModel().orderViewId);
            outer.showProgressDialog("操作中");
            outer.doRepast(info, result);
        }
    }
}
