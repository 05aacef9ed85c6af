/*
 * Reports an outcome as an error code, zero meaning success, plus text.
 */
package com.dianping.horai.utils.lannet.core;

public interface OnResultListener {

    int RESULT_SUCCESS = 0;
    int Result_FAIL = 1;

    void onResult(int errcode, String errmsg);
}
