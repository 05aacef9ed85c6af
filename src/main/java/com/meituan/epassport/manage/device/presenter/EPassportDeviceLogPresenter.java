/*
 * Fetches one page of login logs and reports the outcome to its view. getLoginLog shows the
 * loading state and sends the request on the IO scheduler. The result is delivered on the Android
 * main thread, where both outcomes hide the loading state before calling the view back. Each
 * request subscription goes into one composite, so onDestroy cancels any request still in flight;
 * onPause and onHiddenChanged do nothing.
 */
package com.meituan.epassport.manage.device.presenter;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.device.contract.IEPassportDeviceLogPresenter;
import com.meituan.epassport.manage.device.contract.IEPassportDeviceLogView;
import com.meituan.epassport.manage.device.model.DeviceLogInfo;
import com.meituan.epassport.manage.network.IManagerApi;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportDeviceLogPresenter implements IEPassportDeviceLogPresenter {

    /**
     * Collects request subscriptions; clear() unsubscribes them but leaves the composite usable,
     * so a later request is still tracked.
     */
    private final CompositeSubscription mSubscription = new CompositeSubscription();
    private final IEPassportDeviceLogView mDeviceLogView;
    private final IManagerApi apiService;

    public EPassportDeviceLogPresenter(IEPassportDeviceLogView view, IManagerApi apiService) {
        this.mDeviceLogView = view;
        this.apiService = apiService;
    }

    public EPassportDeviceLogPresenter(IEPassportDeviceLogView view) {
        // Uses the shared ManagerApiService instance; the two-argument constructor lets another
        // IManagerApi be supplied instead.
        this(view, ManagerApiService.getInstance());
    }

    @Override
    public void getLoginLog(String accessToken, long loginTimestamp, int pageSize) {
        // loginTimestamp is the paging cursor: the log screen passes 0 for the first page, then
        // the timestamp of the last entry it already holds.
        Map<String, Object> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("loginTimestamp", loginTimestamp);
        params.put("pageSize", pageSize);
        mDeviceLogView.showLoading();
        mSubscription.add(apiService.getLoginLog(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<DeviceLogInfo>>() {
                    @Override
                    public void onNext(EPassportApiResponse<DeviceLogInfo> response) {
                        mDeviceLogView.hideLoading();
                        // A response without data hides the loading state but makes no success or
                        // failure call, so the view's own indicators stay as they were.
                        if (response.getData() != null) {
                            mDeviceLogView.getLoginLogSuccess(response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mDeviceLogView.hideLoading();
                        mDeviceLogView.getLoginLogFailed(e);
                    }
                }))
        );
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        mSubscription.clear();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }
}
