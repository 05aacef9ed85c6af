// Stand-in for the EPassport SDK's device-log contract: what the screen asks of its presenter.
package com.meituan.epassport.manage.device.contract;

public interface IEPassportDeviceLogPresenter {

    void getLoginLog(String accessToken, long loginTimestamp, int pageSize);

    void onPause();

    void onDestroy();

    void onHiddenChanged(boolean hidden);
}
