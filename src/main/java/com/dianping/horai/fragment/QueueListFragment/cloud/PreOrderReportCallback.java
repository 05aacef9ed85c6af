/*
 * Retrofit callback for the pre-order report that QueueCloudTableInfoCallback sends after a POS
 * order is accepted. It completes the dialog's make-order callback only when the response body's
 * data is Boolean.TRUE. Any other response, including a null body or false data, takes no action
 * here. A transport failure shows the error, closes the host fragment's progress dialog and
 * dismisses the table dialog.
 */
package com.dianping.horai.fragment.QueueListFragment.cloud;

import com.dianping.horai.base.net.model.BaseResModel;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.dianping.horai.nextmodule.fragment.TableInfoDialogFragment;
import com.dianping.horai.nextmodule.model.AcceptOrderResp;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

class PreOrderReportCallback implements Callback<BaseResModel<Boolean>> {
    /**
     * Gives access to the host fragment for toasts and the progress dialog.
     */
    final QueueCloudTableInfoCallback outer;
    final TableInfoDialogFragment.IMakeSassOrderCallback onSuccessCallback;
    /**
     * Accepted order whose id is passed on; the caller only builds this callback once that id is
     * non-empty.
     */
    final AcceptOrderResp res;
    final TableInfoDialogFragment dialog;

    PreOrderReportCallback(QueueCloudTableInfoCallback outer, TableInfoDialogFragment.IMakeSassOrderCallback onSuccessCallback, AcceptOrderResp res, TableInfoDialogFragment tableInfoDialogFragment) {
        this.outer = outer;
        this.onSuccessCallback = onSuccessCallback;
        this.res = res;
        this.dialog = tableInfoDialogFragment;
    }

    public void onResponse(Call<BaseResModel<Boolean>> call, Response<BaseResModel<Boolean>> response) {
        if (response.body() != null && Boolean.TRUE.equals(response.body().data)) {
            LogUtilsKt.debugLog("TableInfoDialogFragment", "下单制作成功!直接提交开台!");
            if (this.onSuccessCallback != null) {
                // A null callback just skips notification, so the table dialog is not closed on
                // this path.
                this.onSuccessCallback.onSuccess(this.res.order.base.orderId);
            }

        }
    }

    public void onFailure(Call<BaseResModel<Boolean>> call, Throwable error) {
        LogUtilsKt.debugLog("TableInfoDialogFragment", "reportPreOrder failed" + error.getMessage());
        HoraiToastUtil.showShort(this.outer.fragment.getActivity(), error.getMessage());
        this.outer.fragment.dismissProgressDialog();
        this.dialog.dismiss();
    }
}
