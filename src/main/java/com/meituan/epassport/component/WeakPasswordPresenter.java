/*
 * Sends the change-password request for a ViewControllerOwner. ObservableUtil.appendParams
 * supplies a fingerprint and a uuid, which are written into the shared global BizInitParams just
 * before ApiHelper issues the call. The request runs on the io scheduler and its result is
 * delivered on the main thread. Loading is shown on subscribe and hidden when a result or error
 * arrives. Each subscription is kept in a CompositeSubscription so unSubscribe can cancel it, and
 * onDestroy drops the owner reference.
 */
package com.meituan.epassport.component;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizInitParams;
import com.meituan.epassport.core.basis.ControllerPresenter;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.extra.Utils;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;
import com.meituan.epassport.base.utils.ObservableUtil;
import com.meituan.epassport.utils.ToastUtil;

import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class WeakPasswordPresenter implements ControllerPresenter {
    private ViewControllerOwner<BizApiResponse<IntResult>> owner;
    private CompositeSubscription mSubscriptions;

    public WeakPasswordPresenter(ViewControllerOwner<BizApiResponse<IntResult>> owner) {
        this.owner = owner;
        mSubscriptions = new CompositeSubscription();
    }

    public void changePassword(String oldPwd, String newPwd) {
        // The passwords go to the API under the keys "oldpassword" and "newpassword".
        final HashMap<String, String> map = new HashMap<>();
        map.put("oldpassword", oldPwd);
        map.put("newpassword", newPwd);
        Subscription subscription = ObservableUtil
                .appendParams(new Func2<String, String, Observable<BizApiResponse<IntResult>>>() {
                    @Override
                    public Observable<BizApiResponse<IntResult>> call(String fingerPrint, String uuid) {
                        BizInitParams bizInitParams = AccountGlobal.INSTANCE.getAccountParams();
                        // Fingerprint and uuid are stored on the global params before the request
                        // is built, changing that shared object for other callers as well.
                        bizInitParams.setFingerPrint(fingerPrint);
                        bizInitParams.setUuid(uuid);
                        return ApiHelper.getInstance().changePassword(map);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // doOnSubscribe sits after subscribeOn, so this runs on the thread that
                        // calls subscribe, here the fragment's click handler on the main thread.
                        owner.showLoading();
                    }
                })
                .subscribe(new Action1<BizApiResponse<IntResult>>() {
                    @Override
                    public void call(BizApiResponse<IntResult> intResultBizApiResponse) {
                        // If the owner is no longer alive the result is dropped, and loading is
                        // not dismissed here either.
                        if (!isAlive()) {
                            return;
                        }
                        owner.dismissLoading();
                        owner.onPostSuccess(intResultBizApiResponse);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are handled here with a toast rather than passed to
                        // owner.onPostFailure, so the owner's failure callback is not reached from
                        // this path.
                        if (!isAlive()) {
                            return;
                        }
                        owner.dismissLoading();
                        FragmentActivity activity = owner.getActivity();
                        String msg = activity.getString(R.string.epassport_network_unavailable_please_check);
                        ToastUtil.show(activity, msg);
                    }
                });

        mSubscriptions.add(subscription);
    }

    @Override
    public void unSubscribe() {
        // clear cancels every pending request but leaves the composite usable, so later
        // changePassword calls can still add subscriptions.
        mSubscriptions.clear();
        owner.dismissLoading();
    }

    @Override
    public void onDestroy() {
        // After the owner is nulled, callbacks still in flight are expected to stop at their
        // isAlive checks.
        owner = null;
    }

    @Override
    public boolean isAlive() {
        return Utils.isAlive(owner);
    }
}
