/*
 * Sends the account lookup and the category lookup for the find-account view and turns each
 * outcome into a view callback. Each request runs on an IO thread, delivers on the Android main
 * thread, shows loading when subscribed, and hides it before passing on any result or error. Every
 * subscription goes into one CompositeSubscription that onDestroy clears, so the view must call
 * onDestroy when it goes away. The two public account methods differ only in how they fill the
 * parameters of the shared request.
 */
package com.meituan.epassport.manage.customerv2.findaccount;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customerv2.model.CategoryInfo;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FindAccountManagerPresenter implements IFindAccountManagerPresenter {

    private IFindAccountManagerView iView;
    /**
     * Holds every request started here; clear unsubscribes them all but leaves the composite
     * usable for new ones.
     */
    private final CompositeSubscription mCompositeSubscription;

    public FindAccountManagerPresenter(IFindAccountManagerView iView) {
        this.mCompositeSubscription = new CompositeSubscription();
        this.iView = iView;
    }

    private void getCustomerAcctInfos(int customerType, String customerCode, String customerName) {

        Map<String, String> params = new HashMap<>();
        // The server receives every value as a string, so customerType 2 is sent as "2".
        params.put("customerType", String.valueOf(customerType));
        params.put("customerCode", customerCode);
        params.put("customerName", customerName);

        Subscription subscription = ManagerApiService.getInstance().
                getCustomerAcctInfos(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<CustomerAccountInfo>>() {
                    @Override
                    public void onNext(EPassportApiResponse<CustomerAccountInfo> o) {
                        iView.hideLoading();
                        // A null response, null data, a null list or an empty list all count as no
                        // account found: a toast is shown, and both the success and the failure
                        // callbacks are skipped.
                        if (o == null || o.getData() == null || o.getData().getCustomerAcctInfos() == null
                                || o.getData().getCustomerAcctInfos().size() == 0) {
                            ToastUtil.showCenterToast(iView.getFragmentActivity(),
                                    "未找到账号，请确认签约身份信息是否正确");
                            return;
                        }
                        iView.onFindCustomerAcctInfoByIdSuccess(o.getData().getCustomerAcctInfos());

                    }

                    @Override
                    public void onError(Throwable e) {
                        iView.hideLoading();
                        // Every error reaches the view, not only server errors, and the view
                        // decides what to show.
                        iView.onFindCustomerAcctInfoByIdFailed(e);
                    }
                }));


        mCompositeSubscription.add(subscription);

    }

    @Override
    public void getCustomerAcctByPersonalInfos(int checkType, String personCode, String customerName) {
        getCustomerAcctInfos(checkType, personCode, customerName);
    }

    @Override
    public void getCustomerAcctByEnterpriseInfos(int checkType, String enterpriseNumber) {
        // The enterprise number fills customerName, and customerCode is given no text.
        getCustomerAcctInfos(checkType, "", enterpriseNumber);
    }

    @Override
    public void getFindCategory(String accountId) {
        Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        Subscription subscription = ManagerApiService.getInstance().
                getFindCategory(params
                ).compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<CategoryInfo>>() {
                    @Override
                    public void onNext(EPassportApiResponse<CategoryInfo> o) {
                        iView.hideLoading();
                        // The data is passed on without a null check; the fragment does not read
                        // it.
                        iView.onFindCategorySuccess(o.getData());
                    }

                    @Override
                    public void onError(Throwable e) {
                        iView.hideLoading();
                        iView.onFindCategoryFailed(e);
                    }
                }));
        mCompositeSubscription.add(subscription);

    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops results from reaching a view that has been destroyed.
        mCompositeSubscription.clear();
    }
}
