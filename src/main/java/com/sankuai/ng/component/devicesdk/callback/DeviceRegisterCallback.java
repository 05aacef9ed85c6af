package com.sankuai.ng.component.devicesdk.callback;

import com.sankuai.ng.common.network.exception.ApiException;

/**
 * Description : 设备注册回调
 **/
public interface DeviceRegisterCallback {

    /**
     * 成功拿到deviceId
     */
    void onDeviceIdReady(int dxDeviceId);

    /**
     * 失败
     */
    void onFailure(ApiException e);
}
