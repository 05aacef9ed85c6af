/*
 * Sends a new contact name to the server and reports the outcome to the view. changeName shows
 * loading and runs the request off the main thread. Back on the main thread it either stores the
 * name locally and calls changeSuccess, or calls changeFailed; both paths hide loading first.
 * Every request subscription is kept in one CompositeSubscription that onDestroy clears.
 */
package com.meituan.epassport.manage.modifyname;

import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.network.IManagerApi;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportModifyNamePresenter implements IEPassportModifyNamePresenter {

    private final CompositeSubscription mSubscription = new CompositeSubscription();

    private final IEPassportModifyNameView mModifyNameView;
    private final IManagerApi apiService;


    /**
     * The api can be passed in; the one-argument constructor uses ManagerApiService.getInstance().
     */
    public EPassportModifyNamePresenter(IEPassportModifyNameView modifyNameView, IManagerApi apiService) {
        this.mModifyNameView = modifyNameView;
        this.apiService = apiService;
    }

    public EPassportModifyNamePresenter(IEPassportModifyNameView modifyNameView) {
        this(modifyNameView, ManagerApiService.getInstance());
    }

    @Override
    public void changeName(String newName) {
        // The request body is a single entry under the key "name".
        Map<String, String> paramMapMap = new HashMap<>();
        paramMapMap.put("name", newName);
        mModifyNameView.showLoading();
        // The request runs on the io scheduler and results arrive on the main thread, where the
        // view may be touched.
        Subscription subscription = apiService
                .modifyName(paramMapMap)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> result) {
                        mModifyNameView.hideLoading();
                        // The local name is replaced only after the server accepts it, so a failed
                        // request leaves the stored name unchanged.
                        EPassportPersistUtil.setBizName(newName);
                        mModifyNameView.changeSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mModifyNameView.hideLoading();
                        mModifyNameView.changeFailed(e);
                    }
                }));

        mSubscription.add(subscription);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // clear() unsubscribes pending requests but leaves the composite usable for later
        // requests, unlike unsubscribe().
        mSubscription.clear();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }
}
