/*
 * Presents the device-management requests: listing the devices of an account, and deleting one
 * device. Each request comes from the DeviceBiz, is composed with RxHelper's thread handling bound
 * to the view, and passes through the shared httpResultFilter before reaching the view callbacks.
 * A 401 status is consumed by that filter, so the view gets tokenExpired and neither a success nor
 * a failure callback. Each subscription's Disposable is added to the inherited mDisposables as
 * soon as it starts.
 */
package com.meituan.ssologin.presenter;

import com.meituan.ssologin.biz.api.IDeviceBiz;
import com.meituan.ssologin.biz.impl.DeviceBiz;
import com.meituan.ssologin.entity.response.DeleteDeviceResponse;
import com.meituan.ssologin.entity.response.DeviceBaseResponse;
import com.meituan.ssologin.entity.response.DeviceListResponse;
import com.meituan.ssologin.retrofit.KNetObserver;
import com.meituan.ssologin.retrofit.RxHelper;
import com.meituan.ssologin.view.api.IDeviceView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;

/**
 * 设备管理相关Presenter
 */
public class DevicePresenter extends BasePresenter {
    /**
     * The view receives every result, and it is also what singleModeThread and the 401 filter are
     * bound to.
     */
    private   IDeviceView  mDeviceView;
    private IDeviceBiz mDeviceBiz;

    public DevicePresenter(IDeviceView loginView) {
        mDeviceView = loginView;
        // The business object is created here rather than passed in, so each presenter owns its
        // own DeviceBiz.
        mDeviceBiz = new DeviceBiz();
    }

    public void queryDeviceList(String ssoid){

        mDeviceBiz.queryDeviceList(ssoid)
                .compose(RxHelper.<DeviceBaseResponse<DeviceListResponse>>singleModeThread(mDeviceView))
                .filter(httpResultFilter(mDeviceView))
                .subscribe(new KNetObserver<DeviceBaseResponse<DeviceListResponse>>() {
                    @Override
                    public void onResult(DeviceBaseResponse<DeviceListResponse> response) {
                        // Only status 200 carries the device list in data; any other status that
                        // passed the filter is reported with the code and message of the
                        // response's error object.
                        if (response.getStatus() == 200) {
                            mDeviceView.onQueryDeviceListSuccess(response.getData().getDevices());
                        } else {
                            mDeviceView.onQueryDeviceListFailed(response.getError().getCode(), response.getError().getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Transport or parse failures have no server code, so -1 is passed to
                        // separate them from server-side errors.
                        mDeviceView.onQueryDeviceListFailed(-1, msg);
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        mDisposables.add(disposable);
                    }
                });
    }

    /**
     * 请求RxJava的filter操作符，调用此方法判断是否tokenExpired
     * 若tokenExpired则通知view并过滤掉结果，否则继续下面的操作
     */
    private Predicate<DeviceBaseResponse> httpResultFilter(final IDeviceView deviceView){
        // Returning false drops the item, so for status 401 the onResult of the subscriber never
        // runs.
        return new Predicate<DeviceBaseResponse>() {
            @Override
            public boolean test(DeviceBaseResponse iamBaseResponse) {
                if (iamBaseResponse.getStatus() == 401) {
                    deviceView.tokenExpired();
                    return false;
                }
                return true;
            }
        };
    }

    /**
     * deviceId is final because the anonymous observer captures it to tell the view which device
     * was removed.
     */
    public void deleteDevice(String ssoid , final String deviceId){
        mDeviceBiz.deleteDevice (ssoid,deviceId)
                .compose(RxHelper.<DeviceBaseResponse<DeleteDeviceResponse>>singleModeThread(mDeviceView))
                .filter(httpResultFilter(mDeviceView))
                .subscribe(new KNetObserver<DeviceBaseResponse<DeleteDeviceResponse>>() {
                    @Override
                    public void onResult(DeviceBaseResponse<DeleteDeviceResponse> response) {
                        if (response.getStatus() == 200) {
                            mDeviceView.onDeleteDeviceSuccess(deviceId );
                        } else {
                            // Unlike the list query, a failed delete reports the HTTP status as
                            // the code and takes the message from data rather than from an error
                            // object.
                            mDeviceView.onDeleteDeviceFailed(response.getStatus(), response.getData().getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        mDeviceView.onDeleteDeviceFailed(-1, msg);
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        mDisposables.add(disposable);
                    }
                });
    }

}
