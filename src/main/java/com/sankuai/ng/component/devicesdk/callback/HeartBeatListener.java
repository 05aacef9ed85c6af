package com.sankuai.ng.component.devicesdk.callback;

/**
 * 心跳监听
 */
public interface HeartBeatListener {

    /**
     * 心跳回调
     *
     * @param failedTimes 如果为0 代表本次心跳正常，服务端上线，字典服务应需要监听该字段，用来更新字典信息
     */
    void onTick(int failedTimes);

}
