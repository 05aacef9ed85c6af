/*
 * Adds the main queue fragment to an activity's fragmentContainer and reports it through
 * AddFragmentCallback. A cloud login first requests page 1 of the current, non-history queue (10
 * items) and stores the result under "cloud_init_data". If that request fails, a toast is shown
 * and the fragment is added without the data. For cloud accounts the callback runs after the
 * request returns. A null activity gets a null callback at once.
 */
package com.dianping.horai.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.dianping.horai.base.cloud.QCloudOrderStore;
import com.dianping.horai.base.cloud.model.QueueOrderListModel;
import com.dianping.horai.base.cloud.request.CloudRequest;
import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.base.net.Result;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.dianping.horai.common.R;
import com.dianping.horai.fragment.cloud.QueueCloudMainFragment;

public class QueueMainFragUtils {
    public static void addFragment(final FragmentActivity activity, final Bundle params, final AddFragmentCallback callback) {
        if (activity == null) {
            callback.onAdd(null);
            return;
        }

        // A null params argument is replaced by an empty Bundle, so putSerializable always has a
        // target.
        final Bundle finalParams = (params == null) ? new Bundle() : params;
        // The transaction is opened now but committed only inside the request callback.
        final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();


        if (HoraiAccountManager.getInstance().isCloudLogin()) {
            //云账号
            CloudRequest.OrderQuery opn = new CloudRequest.OrderQuery();
            opn.pageSize = 10;
            opn.dpShopId = CommonUtilsKt.getShopIdStr();
            opn.tableType = 0;
            opn.queryHistory = false;
            opn.page = 1;
            final QueueCloudMainFragment fragment = new QueueCloudMainFragment();
            QCloudOrderStore.getInstance().getQueueList(opn, new Result<QueueOrderListModel>() {

                @Override
                public void onSuccess(QueueOrderListModel result) {
                    finalParams.putSerializable("cloud_init_data", result);
                    addFragmentAndNotify(fragment, finalParams, transaction,
                            callback, R.id.fragmentContainer);

                }

                @Override
                public void onError(int code, String msg) {
                    HoraiToastUtil.showLong(activity, "数据获取失败，请检查网络重试");
                    addFragmentAndNotify(fragment, finalParams, transaction,
                            callback, R.id.fragmentContainer);

                }
            });

        } else {
            //普通账号
            addFragmentAndNotify(new QueueMainFragment(), finalParams, transaction,
                    callback, R.id.fragmentContainer);
        }
    }

    private static void addFragmentAndNotify(
            QueueMainFragment fragment,
            Bundle finalParams,
            FragmentTransaction transaction,
            AddFragmentCallback callback,
            int stubId) {

        fragment.setArguments(finalParams);
        transaction.add(stubId, fragment, "main_queue_fragment");
        // The commit may happen after the activity has saved its state, when the cloud request
        // returns late; a plain commit would throw there.
        transaction.commitAllowingStateLoss();
        callback.onAdd(fragment);
    }

    public interface AddFragmentCallback {
        void onAdd(QueueMainFragment fragment);
    }
}
