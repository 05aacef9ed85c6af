/*
 * Shows and edits one cloud-mode queue order in a dialog. newInstance packs the order into the
 * fragment arguments, and the base dialog's buttons then reprint the ticket, save the remark,
 * party size and keep state, or delete the order. Saving and each successful print send a
 * QOrderPrintReportInfo through QCloudOperateManager.updatePrintInfo, built from the origin detail
 * model that queueInfo holds. updateKeepState writes the reserve flag into that same model, so
 * later save and print reports carry the current keep choice. The listener's onConfirm receives
 * the order after a save or a successful delete.
 */
package com.dianping.horai.fragment.infodialog.cloud;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.horai.base.cloud.model.QueueOrderDetailModel;
import com.dianping.horai.base.cloud.operate.QCloudOperateManager;
import com.dianping.horai.base.cloud.request.CloudRequest;
import com.dianping.horai.base.model.PrintInfo;
import com.dianping.horai.base.net.Result;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.base.utils.printer.PrintInfoCreator;
import com.dianping.horai.common.R;
import com.dianping.horai.fragment.infodialog.BaseQInfoFragmentDialog;
import com.dianping.horai.localservice.cloud.QCloudActionManager;

public class QCloudQueueInfoDialog extends BaseQInfoFragmentDialog<QueueOrderDetailModel> {
    /**
     * The order is wrapped in a serializable QueueShowData under "queue_info", with its order
     * range and type stored beside it. Promotion and table data go into the same Bundle before
     * setArguments, so every value is present when the fragment reads its arguments. The listener
     * is set on the instance, not stored in the Bundle.
     */
    public static QCloudQueueInfoDialog newInstance(@NonNull QueueOrderDetailModel queueOrderDetailModel, OnDismissListener listener) {
        Bundle args = new Bundle();
        QueueShowData queueShowData = new QueueShowData(queueOrderDetailModel);
        args.putSerializable("queue_info", queueShowData);
        args.putInt("order_min", queueOrderDetailModel.orderMin);
        args.putInt("order_max", queueOrderDetailModel.orderMax);
        args.putString("order_type", queueOrderDetailModel.orderType);
        QCloudQueueInfoDialog QCloudQueueInfoDialog = new QCloudQueueInfoDialog();
        Companion.updatePromotionAndTableData(queueOrderDetailModel, args);
        QCloudQueueInfoDialog.setArguments(args);
        QCloudQueueInfoDialog.setListener(listener);
        return QCloudQueueInfoDialog;
    }

    @Override
    protected void initView(@Nullable View parentView) {
        super.initView(parentView);
        // The remark editor appears only when queue data exists. The add/minus control is made
        // editable so the party size can be changed before saving.
        if (getQueueInfo() != null) {
            orderRemarkEtContainer.setVisibility(View.VISIBLE);
        }
        addMinusView.setOnlyShow(false);
        // Elevation is cleared only while the fragment is attached and has a dialog, and only on
        // API 22 and above.
        if (isAdded() && getDialog() != null) {
            Window window = getDialog().getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                window.setElevation(0);
            }
        }
    }

    @Override
    public void onClick(@NonNull View view) {
        super.onClick(view);
        int i = view.getId();
        if (i == R.id.printBtn) {
            // 再打一份
            LogUtilsKt.LogClickCloudMode(this, "c_f8wgd9p5", "b_order_b_a45u2klv_mc", queueInfo.getOrderViewId());
            // The reprint counter on queueInfo is raised before the ticket is built from the
            // origin model and the current wait count. Nothing is printed when there is no origin
            // model.
            queueInfo.setRePrintCount(queueInfo.getRePrintCount() + 1);
            final QueueOrderDetailModel detailModel = queueInfo.getOriginDetailModel();
            if (detailModel != null) {
                PrintInfo printInfo = PrintInfoCreator.createPrintInfo(detailModel, getWaitNum());
                // Marks the ticket as a repeat print.
                printInfo.rePrint = true;
                printerQueueInfo(printInfo);
            }
        } else if (i == R.id.cancelBtn) {
            dismiss();
        } else if (i == R.id.confirmBtn) {
            // 保存
            final QueueOrderDetailModel detailModel = queueInfo.getOriginDetailModel();
            if (detailModel != null) {
                CloudRequest.QOrderPrintReportInfo printReportInfo = new CloudRequest.QOrderPrintReportInfo();
                printReportInfo.orderViewId = detailModel.orderViewId;
                printReportInfo.orderRemark = orderRemarkEt.getText().toString();
                printReportInfo.reserve = detailModel.reserve;
                // A negative counter value is reported as 0 people, so -1 becomes 0 while 3 stays
                // 3.
                if (addMinusView.getCurrent() < 0) {
                    printReportInfo.peopleCount = 0;
                } else {
                    printReportInfo.peopleCount = addMinusView.getCurrent();
                }
                QCloudOperateManager.updatePrintInfo(printReportInfo);
                // The model's peopleCount is updated only when a listener exists, so onConfirm
                // sees the saved count. The report above is sent either way.
                if(getListener() != null) {
                    detailModel.peopleCount = printReportInfo.peopleCount;
                    getListener().onConfirm(detailModel);
                }
            }
            // Runs whether or not an origin model was present.
            dismiss();
        } else if (i == R.id.closeView) {
            dismiss();
        } else if (i == R.id.cancelBtn) {
            dismiss();
        } else if (i == R.id.keepBtn) {
        } else if (i == R.id.deleteBtn) {
            // Delete asks for confirmation first, and the "是" button starts it. On success the
            // listener gets the deleted order and both dialogs close. On error only the
            // confirmation closes, so this dialog stays open.
            dialogCommon.setCancelButton("是", v -> {
                QCloudActionManager.getInstance().deleteOrder(queueInfo.getOriginDetailModel(), new Result<Object>() {
                    @Override
                    public void onSuccess(@Nullable Object data) {
                        if (getListener() != null) {
                            getListener().onConfirm(queueInfo.getOriginDetailModel());
                        }
                        dialogCommon.dismiss();
                        dismiss();
                    }

                    @Override
                    public void onError(int code, @Nullable String msg) {
                        dialogCommon.dismiss();
                    }
                });
                return null;
            });
            dialogCommon.show();
        }
    }

    @Override
    protected void updateKeepState(boolean isKeep) {
        super.updateKeepState(isKeep);
        getQueueInfo();
        // reserve becomes 1 when the order is kept and 0 otherwise. It is left untouched when
        // there is no origin model.
        final QueueOrderDetailModel orderDetailModel = getQueueInfo().getOriginDetailModel();
        if (orderDetailModel != null) {
            if (isKeep) {
                getQueueInfo().getOriginDetailModel().reserve = 1;
            } else {
                getQueueInfo().getOriginDetailModel().reserve = 0;
            }
        }
    }

    @Override
    public void onPrintSuccess(long taskId) {
        super.onPrintSuccess(taskId);
        // 上传打印信息
        final QueueOrderDetailModel detailModel = queueInfo.getOriginDetailModel();
        // After a successful print the order is reported with printStatus 1, along with the
        // model's current people count and reserve flag.
        if (detailModel != null) {
            CloudRequest.QOrderPrintReportInfo printReportInfo = new CloudRequest.QOrderPrintReportInfo();
            printReportInfo.orderViewId = detailModel.orderViewId;
            printReportInfo.printStatus = 1; // 1-打印成功
            printReportInfo.peopleCount = detailModel.peopleCount;
            printReportInfo.reserve = detailModel.reserve;
            QCloudOperateManager.updatePrintInfo(printReportInfo);
        }
    }
}
