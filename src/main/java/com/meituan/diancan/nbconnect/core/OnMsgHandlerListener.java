/*
 * Callbacks for messages read from, written to, or manually disconnected by a device, each given
 * the device and message.
 */
package com.meituan.diancan.nbconnect.core;

public interface OnMsgHandlerListener {
    /**
     * 接收消息
     */
    void onHandlerReadMsg(BaseDevice device, Message connectMessage);
    /**
     * 发送消息
     */
    void onHandlerWriteMsg(BaseDevice device, Message connectMessage);
    /**
     * 设备手动断开连接
     */
    void onHandleDisConnect(BaseDevice device, Message connectMessage);
}
