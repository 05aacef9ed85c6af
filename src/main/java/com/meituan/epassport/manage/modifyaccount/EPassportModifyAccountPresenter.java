/*
 * Talks to the manager API for the rename screen and reports back through the view interface.
 * getAccountInfo fetches the current account for display. changeAccount submits the new login and,
 * on success, moves locally persisted data from the old login to the new one. Both requests call
 * showLoading first and hideLoading in both onNext and onError, deliver results on the Android
 * main thread, and are held in one CompositeSubscription that onDestroy cancels.
 */
package com.meituan.epassport.manage.modifyaccount;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.datastore.HistoryAccountInfo;
import com.meituan.epassport.base.datastore.User;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.forgot.model.BizAccountInfo;
import com.meituan.epassport.manage.network.IManagerApi;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportModifyAccountPresenter implements IEPassportModifyPresenter {
    /**
     * Injectable through the two-argument constructor; the one-argument constructor uses the
     * ManagerApiService singleton.
     */
    private final IManagerApi apiService;

    private final IEPassportModifyAccountView mModifyAccountView;

    private final CompositeSubscription mSubscription = new CompositeSubscription();

    /**
     * Read from persistence once, at construction, so it still holds the login from before any
     * rename. It is the key used to find the stored entries to migrate.
     */
    private final String originalLogin;

    public EPassportModifyAccountPresenter(IEPassportModifyAccountView modifyAccountView, IManagerApi apiService) {
        mModifyAccountView = modifyAccountView;
        originalLogin = EPassportPersistUtil.getLogin();
        this.apiService = apiService;
    }

    public EPassportModifyAccountPresenter(IEPassportModifyAccountView modifyAccountView) {
        this(modifyAccountView, ManagerApiService.getInstance());
    }

    @Override
    public void onDestroy() {
        // Once unsubscribed, a CompositeSubscription at once unsubscribes anything added to it
        // later, so this presenter cannot start new requests after destruction.
        mSubscription.unsubscribe();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void changeAccount(String newLogin) {
        // The request body holds only the new name, under the "newLogin" key.
        Map<String, String> params = new HashMap<>();
        params.put("newLogin", newLogin);
        mModifyAccountView.showLoading();
        mSubscription.add(apiService.resetLoginName(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .filter(response->{
                    EPassportPersistUtil.setAccountName(newLogin);
                    // For example, a saved history entry for "old_name" is removed and saved again
                    // under "new_name" with the same password, so the stored account list shows
                    // the renamed login.
                    HistoryAccountInfo historyAccountInfo = EPassportPersistUtil.getHistoryAccount(originalLogin);
                    if (null != historyAccountInfo){
                        EPassportPersistUtil.removeHistoryAccount(originalLogin);
                        EPassportPersistUtil.saveHistoryAccount(newLogin, historyAccountInfo.getPassword());
                    }
                    // The related user record moves the same way: its login field is rewritten
                    // before it is saved again.
                    User user = EPassportPersistUtil.getRelatedAccount(originalLogin);
                    if (null != user){
                        EPassportPersistUtil.removeRelatedAccount(originalLogin);
                        user.setLogin(newLogin);
                        EPassportPersistUtil.saveRelatedAccount(user);
                    }
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        mModifyAccountView.hideLoading();
                        mModifyAccountView.changeSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mModifyAccountView.hideLoading();
                        mModifyAccountView.changeFailed(e);
                    }
                })));

    }

    @Override
    public void getAccountInfo() {
        mModifyAccountView.showLoading();
        mSubscription.add(apiService.getCurrentAccountInfo(EPassportSdkManager.getToken())
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<BizAccountInfo>>() {
                    @Override
                    public void onNext(EPassportApiResponse<BizAccountInfo> response) {
                        mModifyAccountView.hideLoading();
                        // The view gets the inner biz account result rather than the whole
                        // response.
                        mModifyAccountView.onGetCurrentAccountSuccess(response.getData().getBizAccount());
                    }

                    @Override
                    public void onError(Throwable e) {
                        mModifyAccountView.hideLoading();
                        mModifyAccountView.onGetCurrentAccountFailed(e);
                    }
                })));
    }


}
