package com.sankuai.ng.component.devicesdk.callback;

/**
 * 成功拿到unionId的回调
 */
public interface UnionIdCallback {

    /**
     * 拿到UnionId
     *
     */
    void onUnionIdReady(String unionId);
}
