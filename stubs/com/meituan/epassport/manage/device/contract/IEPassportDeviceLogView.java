// Stand-in for the EPassport SDK's device contract: what the presenter tells the screen.
package com.meituan.epassport.manage.device.contract;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.device.model.DeviceLogInfo;

public interface IEPassportDeviceLogView extends IView {

    void getLoginLogSuccess(DeviceLogInfo data);

    void getLoginLogFailed(Throwable error);
}
