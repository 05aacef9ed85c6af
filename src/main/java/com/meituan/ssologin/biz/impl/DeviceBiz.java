/*
 * Device listing and deletion through the IAM-host NetService. Each call turns the caller's
 * session id into a single key=value string before sending it.
 */
package com.meituan.ssologin.biz.impl;

import com.meituan.ssologin.biz.api.BaseBiz;
import com.meituan.ssologin.biz.api.IDeviceBiz;
import com.meituan.ssologin.entity.response.DeleteDeviceResponse;
import com.meituan.ssologin.entity.response.DeviceBaseResponse;
import com.meituan.ssologin.entity.response.DeviceListResponse;

import io.reactivex.Observable;

public class DeviceBiz extends BaseBiz implements IDeviceBiz {

    @Override
    public Observable<DeviceBaseResponse<DeviceListResponse>> queryDeviceList(String session_id) {
        // Builds the session string by concatenation, for example "abc" becomes
        // "com.sankuai.it.iam.iamdc_ssoid=abc". A null session_id yields the text "null" after the
        // equals sign.
        return getMIamNetService().queryDevices("com.sankuai.it.iam.iamdc_ssoid=" +session_id);
    }

    @Override
    public Observable<DeviceBaseResponse<DeleteDeviceResponse>> deleteDevice(String session_id, String deviceId) {
        // Uses the same session string as the listing call; the deviceId is sent as a separate
        // argument.
        return getMIamNetService().deleteDevice("com.sankuai.it.iam.iamdc_ssoid=" +session_id, deviceId);
    }
}
