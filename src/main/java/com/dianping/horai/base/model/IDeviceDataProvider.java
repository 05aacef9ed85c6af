/*
 * Declares what a client pushes to a display device: per-MAC config, call content and stop codes,
 * version, template, config and shop data, Ctv discovery and login, and disconnect.
 */
package com.dianping.horai.base.model;

public interface IDeviceDataProvider {

    void setDeviceConfig(String mac, TVDeviceConfig tvDeviceConfig);

    void sendCallInfo();

    void sendCallContent(String content);

    void sendStopCallCode();

    void sendTVVersion();

    void sendTemplateInfo();

    void sendTVConfig();

    void sendShopInfo();

    void sendCtvFindDevices();

    void sendCtvLoginInfo(CtvConfig ctvConfig);

    void disConnect();
}
