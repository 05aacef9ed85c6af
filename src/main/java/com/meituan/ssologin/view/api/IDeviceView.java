/*
 * Callbacks for the device management screen: loading the list of devices, deleting one, and an
 * expired token.
 */
package com.meituan.ssologin.view.api;

import com.meituan.ssologin.entity.response.DeviceListResponse;
import com.meituan.ssologin.retrofit.IBaseView;

import java.util.List;

public interface IDeviceView extends IBaseView{
    void tokenExpired();

    void onQueryDeviceListSuccess(List<DeviceListResponse.DeviceInfo> deviceInfoList);

    void onQueryDeviceListFailed(int errorCode, String errMsg);

    // 删除设备
    void onDeleteDeviceSuccess(String mDeviceId);
    void onDeleteDeviceFailed(int errorCode, String errMsg);
}
