/*
 * Sends the old and new password to the server and reports the outcome to the view. The
 * constructor decides once whether the current login has a remembered password. On success that
 * saved password is overwritten with the new one, so a later remembered login still works. Loading
 * is shown when the request is subscribed and hidden in both callbacks. All request subscriptions
 * live in one CompositeSubscription that onDestroy unsubscribes.
 */
package com.meituan.epassport.manage.modifypassword;

import android.text.TextUtils;

import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.datastore.HistoryAccountInfo;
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

public class EPassportModifyPasswordPresenter implements IEPassportModifyPasswordPresenter {

    private final CompositeSubscription mSubscription = new CompositeSubscription();

    private final IEPassportModifyPasswordView mModifyPasswordView;
    private final IManagerApi apiService;

    //登录账号是否记住了密码
    private final boolean isRememberPw;

    //登录名
    private final String loginName;

    public EPassportModifyPasswordPresenter(IEPassportModifyPasswordView modifyPasswordView, IManagerApi apiService) {
        this.mModifyPasswordView = modifyPasswordView;
        this.loginName = EPassportPersistUtil.getBizName();
        String password = "";
        // The history lookup is keyed by EPassportPersistUtil.getBizName() at construction; a
        // missing record, or a null or empty stored password, gives isRememberPw false.
        final HistoryAccountInfo historyAccountInfo = EPassportPersistUtil.getHistoryAccount(loginName);
        if(historyAccountInfo != null){
            password = TextUtils.isEmpty(historyAccountInfo.getPassword()) ? "" : historyAccountInfo.getPassword();
        }
        // Fixed for the presenter's lifetime, so a history change made after construction is not
        // seen by changePassword.
        isRememberPw = !TextUtils.isEmpty(password);
        this.apiService = apiService;
    }

    public EPassportModifyPasswordPresenter(IEPassportModifyPasswordView modifyPasswordView) {
        this(modifyPasswordView, ManagerApiService.getInstance());
    }

    @Override
    public void changePassword(String oldPassword, String newPassword) {
        final Map<String, String> paramMap = new HashMap<>();
        paramMap.put("oldPassword", oldPassword);
        paramMap.put("newPassword", newPassword);

        // doOnSubscribe sits below subscribeOn, so showLoading runs on the thread that calls
        // subscribe, not on the io scheduler.
        Subscription subscription = apiService
                .resetPassword(paramMap)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(mModifyPasswordView::showLoading)
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> result) {
                        mModifyPasswordView.hideLoading();
                        //如果登录账号选择了记住密码，则修改密码后，重新更新登录密码保存记录
                        if (isRememberPw) {
                            // Saved under the loginName read at construction, the same key used
                            // for the lookup.
                            EPassportPersistUtil.saveHistoryAccount(loginName, newPassword);
                        }
                        mModifyPasswordView.onModifyPasswordSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mModifyPasswordView.hideLoading();
                        mModifyPasswordView.onModifyPasswordFailed(e);
                    }
                }));

        mSubscription.add(subscription);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // unsubscribe() also closes the composite, so a subscription added afterwards is
        // unsubscribed at once.
        mSubscription.unsubscribe();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }
}
