package com.meituan.android.common.dfingerprint;

/** Result of IDFPManager.asyncDfpData: the encoded fingerprint data, or an error code. */
public interface DFPDataCallBack {
    void onSuccess(String data);

    void onFailed(int errorCode, String msg);
}
