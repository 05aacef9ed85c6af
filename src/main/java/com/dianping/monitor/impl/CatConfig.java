package com.dianping.monitor.impl;

/** Where the monitor would report to, and the app id used when none is given. */
public class CatConfig {
    private static volatile int appId = 1;
    private static volatile String metrixUrl = "https://catfront.example/api/metric";

    public static int getAppId() {
        return appId;
    }

    public static void setAppId(int id) {
        appId = id;
    }

    public static String getMetrixUrl() {
        return metrixUrl;
    }

    public static void setMetrixUrl(String url) {
        metrixUrl = url;
    }
}
