package com.meituan.android.common.dfingerprint;

/** Result of a fingerprint id request: the id with its expiry time (ms), or an error code. */
public interface DFPIdCallBack {
    void onSuccess(String dfp, long expireTime, String msg);

    void onFailed(int errorCode, String msg);
}
