// Stand-in for the EPassport SDK's device-manage contract: what the screen asks of its presenter.
package com.meituan.epassport.manage.device.contract;

public interface IEPassportDeviceManagePresenter {

    void getLoginDevice(String accessToken, long loginTimestamp, int pageSize);

    void logoutByDevice(String accessToken, String deviceUuid);

    void onPause();

    void onDestroy();

    void onHiddenChanged(boolean hidden);
}
