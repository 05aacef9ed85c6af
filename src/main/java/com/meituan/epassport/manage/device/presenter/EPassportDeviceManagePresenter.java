/*
 * Loads the list of devices logged in to the account and logs a chosen device out, reporting each
 * outcome to one view. Both requests follow the same path. The view shows loading before the
 * request is sent on the IO scheduler. The result arrives on the Android main thread, where the
 * loading state is hidden before the matching success or failure callback. Every subscription is
 * added to one composite, which onDestroy clears to cancel requests still in flight; onPause and
 * onHiddenChanged do nothing.
 */
package com.meituan.epassport.manage.device.presenter;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.device.contract.IEPassportDeviceManagePresenter;
import com.meituan.epassport.manage.device.contract.IEPassportDeviceManageView;
import com.meituan.epassport.manage.device.model.DeviceManageInfo;
import com.meituan.epassport.manage.network.IManagerApi;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportDeviceManagePresenter implements IEPassportDeviceManagePresenter {

    /**
     * Shared by both request methods; clear() cancels everything it holds, and the composite stays
     * usable for requests made later.
     */
    private final CompositeSubscription mSubscription = new CompositeSubscription();
    private final IEPassportDeviceManageView mDeviceManageView;
    private final IManagerApi apiService;

    public EPassportDeviceManagePresenter(IEPassportDeviceManageView view, IManagerApi apiService) {
        this.mDeviceManageView = view;
        this.apiService = apiService;
    }

    public EPassportDeviceManagePresenter(IEPassportDeviceManageView view) {
        // Uses the shared ManagerApiService instance; the two-argument constructor lets another
        // IManagerApi be supplied instead.
        this(view, ManagerApiService.getInstance());
    }

    @Override
    public void getLoginDevice(String accessToken, long loginTimestamp, int pageSize) {
        // Same paging parameters as the login-log request: a timestamp cursor plus the maximum
        // number of entries per page.
        Map<String, Object> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("loginTimestamp", loginTimestamp);
        params.put("pageSize", pageSize);
        mDeviceManageView.showLoading();
        mSubscription.add(apiService.getLoginDevice(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<DeviceManageInfo>>() {
                    @Override
                    public void onNext(EPassportApiResponse<DeviceManageInfo> response) {
                        mDeviceManageView.hideLoading();
                        // A response without data only hides the loading state; the view receives
                        // neither getLoginDeviceSuccess nor getLoginDeviceFailed.
                        if (response.getData() != null) {
                            mDeviceManageView.getLoginDeviceSuccess(response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mDeviceManageView.hideLoading();
                        mDeviceManageView.getLoginDeviceFailed(e);
                    }
                }))
        );
    }

    @Override
    public void logoutByDevice(String accessToken, String deviceUuid) {
        // The device is named by its uuid; this map holds only strings, unlike the paging
        // request's map.
        Map<String, String> params = new HashMap<>();
        params.put("uuid", deviceUuid);
        params.put("accessToken", accessToken);
        mDeviceManageView.showLoading();
        mSubscription.add(apiService.logoutByDevice(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        mDeviceManageView.hideLoading();
                        mDeviceManageView.logoutByDeviceSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mDeviceManageView.hideLoading();
                        mDeviceManageView.logoutByDeviceFailed(e);
                    }
                }))
        );
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Cancels both kinds of in-flight request, so no view callback runs after the view is
        // destroyed.
        mSubscription.clear();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }
}
