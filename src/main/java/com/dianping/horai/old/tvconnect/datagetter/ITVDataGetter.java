/*
 * Contract for producing the payload strings sent to a TV and for maintaining the list of called
 * numbers. Builders that take a type store it before building, and getTVVersion answers through a
 * callback because its data can arrive later.
 */
package com.dianping.horai.old.tvconnect.datagetter;

import android.webkit.ValueCallback;

import com.dianping.horai.base.constants.QueueData;

public interface ITVDataGetter {

    void setType(int type);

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
