package com.dianping.horai.old.lannet.core;

public interface OnResultListener {
    int RESULT_SUCCESS = 0;
    int Result_FAIL = 1;

    /***
     * @param result 结果状态
     * @param msg    返回消息
     */
    void onResult(int result, String msg);
}
