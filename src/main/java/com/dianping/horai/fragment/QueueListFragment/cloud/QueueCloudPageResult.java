/*
 * Handles one page of the cloud queue list. It clears the fragment's loading-more flag, then
 * passes the orders to assembleQueueData, or shows a toast on error.
 */
package com.dianping.horai.fragment.QueueListFragment.cloud;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dianping.horai.base.cloud.model.QueueOrderListModel;
import com.dianping.horai.base.net.Result;

class QueueCloudPageResult implements Result<QueueOrderListModel> {
    final QueueCloudFragment fragment;
    final int page;

    QueueCloudPageResult(QueueCloudFragment queueCloudFragment, int page) {
        this.fragment = queueCloudFragment;
        this.page = page;
    }

    public void onSuccess(@Nullable QueueOrderListModel queueOrderListModel) {
        boolean isMore = true;
        this.fragment.isLoadingMore = false;
        if (queueOrderListModel == null) {
            // Page 1 or below passes false as the second flag and later pages pass true; e.g. page
            // 2 gives true. A null model skips the badge update.
            this.fragment.assembleQueueData(null, this.page <= 1 ? false : isMore, false);
            return;
        }
        this.fragment.updateAntiScalperBadge(queueOrderListModel.confirmCount);
        this.fragment.assembleQueueData(queueOrderListModel.orderList, this.page <= 1 ? false : isMore, false);
    }

    public void onError(int code, @Nullable String message) {
        this.fragment.isLoadingMore = false;
        // An empty message falls back to a fixed default text.
        String toastText = TextUtils.isEmpty(message) ? "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5" : message;
        this.fragment.shortToast(toastText);
    }
}
