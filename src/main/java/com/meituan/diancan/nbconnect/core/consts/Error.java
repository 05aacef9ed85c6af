/*
 * Integer codes that label kinds of device failure: read, write, connect, disconnect, deliberate
 * disconnect, and reconnect failures.
 */
package com.meituan.diancan.nbconnect.core.consts;

/**
 * 设备发生异常时候的错误记录
 */
public class Error {
    public static final int READ_ERROR = 0;
    public static final int WRITE_ERROR = 1;
    //主动连接失败
    public static final int CONNECT_ERROR = 2;
    //主动断开失败
    public static final int DISCONNECT_ERROR = 3;
    //主动断开
    public static final int DO_DISCONNECT = 4;
    //重连失败
    public static final int RECONNECT_ERROR = 5;


}
