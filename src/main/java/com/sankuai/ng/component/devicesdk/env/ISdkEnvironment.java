/*
 * Contract through which the host app describes itself and its device, such as app code, version,
 * debug and master-POS flags, OS, network addresses, serial, model, brand and channel, plus shared
 * key names.
 */
package com.sankuai.ng.component.devicesdk.env;

/**
 * Description : ISdk 执行环境
 **/
public interface ISdkEnvironment {

    /**
     * Zero is also what the built-in file manager returns from getInt, so an unset int reads as
     * invalid.
     */
    int INVALID_INT_VALUE = 0;

    String BIND_POI_ID = "bindPoiId";
    String UNION_ID = "unionId";
    String DX_MAPPING_ID = "dxMappingId";
    String DEVICE_ID = "deviceId";
    String IS_SUCCESS_EXEC_BIND_POI_ACTION = "isSuccessExecBindPoiAction";

    int getAppCode();

    int getVersionCode();

    String getVersionName();

    boolean isDebug();

    boolean isMasterPos();

    int getOsType();

    String getMac();

    String getIp();

    String getSn();

    String getModel();

    String getBrand();

    String getOs();

    String getChannel();

}
