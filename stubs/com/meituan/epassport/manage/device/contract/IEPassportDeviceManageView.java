// Stand-in for the EPassport SDK's device contract: what the presenter tells the screen.
package com.meituan.epassport.manage.device.contract;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.device.model.DeviceManageInfo;

public interface IEPassportDeviceManageView extends IView {

    void getLoginDeviceSuccess(DeviceManageInfo result);

    void getLoginDeviceFailed(Throwable e);

    void logoutByDeviceSuccess();

    void logoutByDeviceFailed(Throwable e);
}
