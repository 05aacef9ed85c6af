/*
 * Five getters, each returning an API1Data, named for all, printer, queue, custom audio and
 * broadcast data.
 */
package com.dianping.horai.old.lannet.business;

import com.dianping.horai.base.model.API1Data;

/**
 * 服务端
 */
public interface OnDataListener {

    API1Data getAllData();

    API1Data getPrinterData();

    API1Data getAllQueueData();

    API1Data getCustomAudio();

    API1Data getAllBroadcastData();

}
