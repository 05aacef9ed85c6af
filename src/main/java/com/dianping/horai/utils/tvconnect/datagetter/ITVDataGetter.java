package com.dianping.horai.utils.tvconnect.datagetter;

import android.webkit.ValueCallback;

import com.dianping.horai.constants.QueueData;

/**
 * Builds the payloads (JSON strings) sent to a TV: queue, shop, config, tips, calls and media.
 * type is the channel the payload goes out on.
 */
public interface ITVDataGetter {

    String getQueueInfoData(int type);

    String getShopInfo(int type);

    void getTVVersion(int type, ValueCallback<String> callback);

    String getShopConfig(int type, String orientation);

    String getTips(int type, String tips);

    String getFontSize(int type, String fontSize);

    String getQRCodeConfig(int type, String showQRCode);

    String getShopRecommand(int type, boolean openDPContent, String recommand, String shopUrl);

    String getCallContent(String callContent);

    String getStopCallCode();

    String getCallPackageInfo(long voicePacketId);

    void removeQueueFormInCall(QueueData data);

    void addQueueToInCall(QueueData data);

    String getVideoInfos(int type, int dataType, String netWorkMediaInfos);
}
