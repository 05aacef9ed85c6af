package com.meituan.diancan.nbconnect.core.event;

import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.core.type.ErrorType;

/**
 * 接口handler
 *
 * 事件传递
 * 上层的编排工作在这里处理
 *
 */
public interface IEventHandler {

    /**
     * 空闲
     */
    void onAllIdle(BaseDevice baseDevice);

    /**
     * writeIdle
     */
    void onWriterIdle(BaseDevice baseDevice);

    /**
     * readIdle
     */
    void onReaderIdle(BaseDevice baseDevice);

    /**
     * active 活动状态
     *
     */
    void channelActive(BaseDevice baseDevice);

    /**
     * 非活动状态
     *
     *  被动的情形，断开连接
     */
    void channelInactive(BaseDevice baseDevice);

    /**
     * 错误情况
     */
    void onExceptionCaught(BaseDevice baseDevice, Throwable cause);

    /**
     * 封装心跳
     */
    void onHandlerHeartBit(@ErrorType int status, String uuid, String macAddr, String remoteAddr, String deviceName, String connectType, long sessionId, long seq, long times);

    /**
     * 断开连接
     */
    void onHandleDisConnect(BaseDevice baseDevice, Message message);
}
