/*
 * Sends an old and new password to the resetPassword call of ManagerApiService and reports the
 * result to a ViewControllerOwner. changePassword runs the request on an io thread and delivers it
 * on the main thread. It keeps the subscription in a CompositeSubscription, so unSubscribe can
 * cancel any pending request. Both result callbacks first check isAlive, which delegates to
 * Utils.isAlive on the owner, and onDestroy sets that owner to null.
 */
package com.meituan.epassport.manage;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.base.ControllerPresenter;
import com.meituan.epassport.base.ViewControllerOwner;
import com.meituan.epassport.base.extra.Utils;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 修改密码的逻辑处理类，完成网络请求并回调结果
 */
public class WeakPasswordPresenter implements ControllerPresenter {

    /**
     * The view side that receives loading and result callbacks; onDestroy sets it to null.
     */
    private ViewControllerOwner<EPassportApiResponse<NormalResponse>> owner;
    /**
     * Collects the subscription of every changePassword request so unSubscribe can cancel them
     * together.
     */
    private CompositeSubscription mSubscriptions;

    public WeakPasswordPresenter(ViewControllerOwner<EPassportApiResponse<NormalResponse>> owner) {
        this.owner = owner;
        mSubscriptions = new CompositeSubscription();
    }

    /**
     * 请求接口
     *
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     */
    public void changePassword(String oldPassword, String newPassword) {
        // The map keys oldPassword and newPassword are the field names the resetPassword request
        // receives; HashMap also accepts null passwords as values.
        HashMap<String, String> params = new HashMap<>();
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        // The request runs on the io scheduler, and its callbacks run on the Android main thread,
        // where the owner's views may be touched.
        mSubscriptions.add(ManagerApiService.getInstance().resetPassword(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> {
                    owner.dismissLoading();
                }).subscribe(response -> {
                    // A result arriving after the owner is no longer alive is dropped before any
                    // view call.
                    if (!isAlive()) {
                        return;
                    }
                    owner.dismissLoading();
                    // The whole response envelope goes to the owner unchecked, so the owner
                    // decides whether it counts as success.
                    owner.onPostSuccess(response);
                }, throwable -> {
                    if (!isAlive()) {
                        return;
                    }
                    owner.dismissLoading();
                    // Every error, whatever its type, ends in the same network-unavailable toast.
                    FragmentActivity context = owner.getActivity();
                    ToastUtil.show(context, context.getString(R.string.epassport_network_unavailable_please_check));
                }));
    }

    @Override
    public void unSubscribe() {
        // clear cancels the held subscriptions but keeps the composite usable, so changePassword
        // still works afterwards.
        mSubscriptions.clear();
        owner.dismissLoading();
    }

    @Override
    public void onDestroy() {
        owner = null;
    }

    @Override
    public boolean isAlive() {
        return Utils.isAlive(owner);
    }
}
