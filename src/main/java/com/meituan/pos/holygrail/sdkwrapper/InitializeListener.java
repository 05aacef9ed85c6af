/*
 * Callback for device initialization: onSucceed receives the DeviceManager and onFail an int error
 * code.
 */
package com.meituan.pos.holygrail.sdkwrapper;

/**
 * 初始化设备回调
 */
public interface InitializeListener {

    void onSucceed(DeviceManager manager);

    void onFail(int errorCode);
}
