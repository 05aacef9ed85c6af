/*
 * Contract for listing the devices tied to a session and for deleting one device by id. Both
 * results are wrapped in DeviceBaseResponse and keyed by session_id.
 */
package com.meituan.ssologin.biz.api;

import com.meituan.ssologin.entity.response.DeleteDeviceResponse;
import com.meituan.ssologin.entity.response.DeviceBaseResponse;
import com.meituan.ssologin.entity.response.DeviceListResponse;

import io.reactivex.Observable;

public interface IDeviceBiz {

    /**
     * 查询设备列表
     * @return
     */
    Observable<DeviceBaseResponse<DeviceListResponse>> queryDeviceList(String session_id);


    Observable<DeviceBaseResponse<DeleteDeviceResponse>> deleteDevice(String session_id, String deviceId);

}
