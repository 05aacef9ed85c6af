package com.meituan.diancan.nbconnect.core;

/**
 * ConnectStateDispatcher implements this to forward each callback to all registered listeners.
 */
public interface OnConnectStateListener {
    /**
     * @param device 连接成功
     * @param connectStatus 0 断开，1 连接中 2 已连接
     */
    void onConnectingOrSuccess(BaseDevice device, int connectStatus);
    /**
     * @param device 连接失败
     */
    void onConnectFailed(BaseDevice device, int errorCode, String errorCodeDesc);//0 网络异常 ，1 网络未初始化 ，2连接参数异常
}
