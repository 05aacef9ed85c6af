/*
 * Loads the verification categories for one account and reports them to the view. getFindCategory
 * sends the account id through ManagerApiService on the io scheduler and shows loading when the
 * subscription starts. On the main thread it hides loading before passing the data or the error to
 * the view. Every request joins one CompositeSubscription, which onDestroy clears.
 */
package com.meituan.epassport.manage.customerv2.verification;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.customerv2.model.CategoryInfo;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FindAccountVerificationPresenter implements IFindAccountVerificationPresenter {
    private IFindAccountVerificationView iView;

    /**
     * clear, unlike unsubscribe, leaves the composite usable, so a getFindCategory call after
     * onDestroy still runs.
     */
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public FindAccountVerificationPresenter(IFindAccountVerificationView iView) {
        this.iView = iView;
    }

    @Override
    public void getFindCategory(String accountId) {
        Map<String, String> params = new HashMap<>();
        // The account id is the only parameter; a null id is put into the map as it is, since
        // HashMap accepts null values.
        params.put("accountId", accountId);
        mCompositeSubscription.add(ManagerApiService.getInstance().getFindCategory(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<CategoryInfo>>() {
                    @Override
                    public void onNext(EPassportApiResponse<CategoryInfo> categoryInfoEPassportApiResponse) {
                        iView.hideLoading();
                        // The data field is passed on even when null; the fragment's handler
                        // returns early on a null category.
                        iView.onFindCategorySuccess(categoryInfoEPassportApiResponse.getData());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        iView.hideLoading();
                        iView.onFindCategoryFailed(throwable);
                    }
                })));
    }

    @Override
    public void onDestroy() {
        mCompositeSubscription.clear();
    }
}
