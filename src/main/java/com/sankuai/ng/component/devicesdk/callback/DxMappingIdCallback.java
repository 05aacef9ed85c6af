package com.sankuai.ng.component.devicesdk.callback;

/**
 * 成功获取到在RMS注册的mappingId回调
 */
public interface DxMappingIdCallback {

    /**
     * 成功获取到在RMS注册的mappingId
     */
    void onDxMappingIdReady(String dxMappingId);
}
