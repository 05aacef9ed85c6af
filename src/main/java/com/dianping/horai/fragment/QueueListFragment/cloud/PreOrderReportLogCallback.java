/*
 * Retrofit callback for the pre-order report that only writes debug logs: a success line when the
 * response body carries data equal to TRUE, and the exception message when the call fails. It
 * never touches the fragment it holds.
 */
package com.dianping.horai.fragment.QueueListFragment.cloud;

import com.dianping.horai.base.net.model.BaseResModel;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

class PreOrderReportLogCallback implements Callback<BaseResModel<Boolean>> {
    final QueueCloudFragment fragment;

    PreOrderReportLogCallback(QueueCloudFragment queueCloudFragment) {
        this.fragment = queueCloudFragment;
    }

    public void onResponse(Call<BaseResModel<Boolean>> call, Response<BaseResModel<Boolean>> response) {
        // A missing body, or data that is false or null, logs nothing.
        if (response.body() != null && Boolean.TRUE.equals((response.body()).data)) {
            LogUtilsKt.debugLog("TableInfoDialogFragment", "reportPreOrder success");
        }
    }

    public void onFailure(Call<BaseResModel<Boolean>> call, Throwable throwable) {
        LogUtilsKt.debugLog("TableInfoDialogFragment", "reportPreOrder failed" + throwable.getMessage());
    }
}
