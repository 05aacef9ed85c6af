package com.dianping.horai.utils.lannet.business;

/**
 * Host side of the LAN link: supplies the data sent to client devices, one API1Data per kind of
 * request.
 */
public interface OnDataListener {

    API1Data getAllData();

    API1Data getPrinterData();

    API1Data getAllQueueData();

    API1Data getCustomAudio();

    API1Data getAllBroadcastData();
}
