/*
 * Receives transmitter status as one of the integer codes below, together with a message text.
 */
package com.meituan.android.common.locate.transmitter;

public interface StateCallBack {
    //成功
    int TRANSMITTER_SUCCESS = 0;
    //失败
    int TRANSMITTER_FAIL = 1;
    //网络未连接
    int NETWORK_NO_CONNECT = 2;
    //网络请求失败
    int NETWORK_REQUEST_FAIL = 3;

    void onCallBack(int state, String msg);
}
