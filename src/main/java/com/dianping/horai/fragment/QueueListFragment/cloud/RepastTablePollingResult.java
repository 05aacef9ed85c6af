/*
 * Handles the start of table-selection polling before a repast. On success it swaps the progress
 * dialog for a querying one and polls by the order's view id. If a table is chosen it finishes the
 * repast; if not, it reopens the automatic table-selection dialog. The queue info and result given
 * to the constructor are passed on unchanged to either path.
 */
package com.dianping.horai.fragment.QueueListFragment.cloud;

import androidx.annotation.Nullable;

import com.dianping.horai.base.cloud.model.TableSelectResultQueryModel;
import com.dianping.horai.base.cloud.model.TableSelectionResultPollingModel;
import com.dianping.horai.base.net.Result;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.dianping.horai.fragment.QueueListFragment.adapter.QueueMutilInfo;
import com.dianping.horai.utils.TableSelectionPollingManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

class RepastTablePollingResult implements Result<TableSelectionResultPollingModel> {
    final QueueCloudFragment fragment;
    final QueueMutilInfo info;
    /**
     * Raw result type, forwarded to performOriginalRepast or showAutoTableSelectDialog without
     * being called here.
     */
    final Result result;

    RepastTablePollingResult(QueueCloudFragment queueCloudFragment, QueueMutilInfo queueMutilInfo, Result result) {
        this.fragment = queueCloudFragment;
        this.info = queueMutilInfo;
        this.result = result;
    }

    public void onSuccess(@Nullable TableSelectionResultPollingModel tableSelectionResultPollingModel) {
        this.fragment.dismissProgressDialog();
        this.fragment.showProgressDialog("桌台选择结果查询中...");
        TableSelectionPollingManager.INSTANCE.startPolling(this.info.getQueueOrderDetailModel().orderViewId, tableSelectionResultPollingModel, new Function1<TableSelectResultQueryModel, Unit>() {
            public Unit invoke(TableSelectResultQueryModel tableSelectResultQueryModel) {
                fragment.dismissProgressDialog();
                HoraiToastUtil.showShort(fragment.getActivity(), "桌台选择成功");
                fragment.performOriginalRepast(info, result);
                return null;
            }
        }, new Function1<TableSelectResultQueryModel, Unit>() {
            public Unit invoke(TableSelectResultQueryModel tableSelectResultQueryModel) {
                fragment.dismissProgressDialog();
                LogUtilsKt.debugLog("TableInfoDialogFragment", "轮训后，桌台选择失败");
                HoraiToastUtil.showShort(fragment.getActivity(), "桌台选择失败");
                // On failure the repast is left unfinished, and the same info and result go back
                // to the selection dialog with null and false as its last two arguments.
                fragment.showAutoTableSelectDialog(info, result, null, false);
                return null;
            }
        });
    }

    /**
     * A failed polling setup only closes the dialog; the stored result is not told, so no repast
     * callback fires.
     */
    public void onError(int code, @Nullable String message) {
        this.fragment.dismissProgressDialog();
    }
}
