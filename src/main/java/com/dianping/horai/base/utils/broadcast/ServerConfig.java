package com.dianping.horai.base.utils.broadcast;

/**
 * What this device answers to LAN searches: its function code (a request is answered only when it
 * asks for this function) and the device data sent back.
 */
public class ServerConfig {

    private static int func;

    private static DeviceData deviceData;

    public static int getFunc() {
        return func;
    }

    public static void setFunc(int func) {
        ServerConfig.func = func;
    }

    public static DeviceData getDeviceData() {
        return deviceData;
    }

    public static void setDeviceData(DeviceData deviceData) {
        ServerConfig.deviceData = deviceData;
    }
}
