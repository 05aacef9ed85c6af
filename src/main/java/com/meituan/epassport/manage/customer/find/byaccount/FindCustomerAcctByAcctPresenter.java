/*
 * Looks up the customer accounts tied to a login name and reports the result to the view. The
 * request runs on an IO thread and delivers on the Android main thread. Its subscription is added
 * to the inherited compositeSubscription, so it shares that set's lifetime. Loading is shown when
 * the request is subscribed and hidden on both success and error.
 */
package com.meituan.epassport.manage.customer.find.byaccount;

import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.manage.customer.find.VerifyPresenter;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FindCustomerAcctByAcctPresenter extends VerifyPresenter implements IFindCustomerAcctByAcctPresenter {

    private IFindCustomerAcctByAcctView iView;

    public FindCustomerAcctByAcctPresenter(IFindCustomerAcctByAcctView iView) {
        super(iView);
        this.iView = iView;
    }

    @Override
    public void findCustomerAcctInfoByAcct(String account) {
        // Capacity 2 is enough for the single "login" entry without resizing.
        Map<String, String> params = new HashMap<>(2);
        params.put("login", account);
        compositeSubscription.add(ManagerApiService.getInstance().getCustomerAcctInfosByAcc(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .subscribe(
                        response -> {
                            iView.hideLoading();
                            // A null response or null data only hides loading, and the view gets
                            // neither a success nor a failure callback, so callers must not wait
                            // for one.
                            if (response != null && response.getData() != null) {
                                iView.onGetCustomerAcctInfoByAcctSuccess(response.getData());
                            }
                        },
                        e -> {
                            iView.hideLoading();
                            iView.onGetCustomerAcctInfoByAcctFailed(e);
                        }
                ));
    }
}
