package com.dianping.horai.base.initapplication;

/**
 * Credentials of the speech engine, supplied by the embedding app.
 */
public interface iTTsInfo {

    String getAppKey();

    String getSecretKey();
}
