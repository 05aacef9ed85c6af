/*
 * Sends TV payloads to one Bluetooth TV, identified by the address given at construction. Each
 * send asks the shared DefaultTVDataGetter for a payload built with type 1. sendMessage then
 * appends the [connection_end] marker and writes the result as UTF-8 to the connected chat service
 * for that address. disConnect sends a notice, drops the TV from TVConnectManager, posts a
 * disconnect event and removes the chat service one second later.
 */
package com.dianping.horai.old.tvconnect.sender;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.dianping.edmobile.bluetoothserver.bluetoothchat.BluetoothChatService;
import com.dianping.horai.base.constants.TVData;
import com.dianping.horai.base.model.ITVDataSender;
import com.dianping.horai.base.model.ITVReply;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.old.BluetoothChatManager;
import com.dianping.horai.old.TVConnectInfo;
import com.dianping.horai.old.tvconnect.TVConnectManager;
import com.dianping.horai.old.tvconnect.datagetter.DefaultTVDataGetter;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class BlueToothTVDataSender implements ITVDataSender {
    /**
     * Bluetooth address of the target TV; sendMessage writes only to the chat service connected to
     * this address.
     */
    private String address;

    public BlueToothTVDataSender(String address) {
        this.address = address;
    }

    @Override
    public void setReply(ITVReply reply) {

    }

    /**
     * Goes through getTVVersion, so the TV receives either the cached or freshly built version
     * payload or, when the lookup fails, plain shop info.
     */
    @Override
    public void sendShopInfoTo2TV() {
        DefaultTVDataGetter.getInstance().getTVVersion(1, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                sendMessage(value);
            }
        });
    }


    @Override
    public void sendTVVersionInfo2TV() {
        throw new IllegalArgumentException("蓝牙不要调用这个方法，会出现死循环");
    }

    @Override
    public void sendQueueInfoList() {
        sendMessage(DefaultTVDataGetter.getInstance().getQueueInfoData(1));
    }

    @Override
    public void sendConfig(String orientation) {
        sendMessage(DefaultTVDataGetter.getInstance().getShopConfig(1, orientation));
    }

    @Override
    public void sendTips(String tips) {
        sendMessage(DefaultTVDataGetter.getInstance().getTips(1, tips));
    }

    @Override
    public void sendFontSize(String fontSize) {
        sendMessage(DefaultTVDataGetter.getInstance().getFontSize(1, fontSize));
    }

    @Override
    public void sendQRCodeConfig(String showQRCode) {
        sendMessage(DefaultTVDataGetter.getInstance().getQRCodeConfig(1, showQRCode));
    }

    @Override
    public void sendRecommand(boolean openDPContent, String recommand, String shopUrl) {
        sendMessage(DefaultTVDataGetter.getInstance().getShopRecommand(1, openDPContent, recommand, shopUrl));
    }

    /**
     * getCallContent, getStopCallCode and getCallPackageInfo take no type, so type 1 is set
     * explicitly before each of these three calls.
     */
    @Override
    public void sendCallNum(String callContent) {
        DefaultTVDataGetter.getInstance().setType(1);
        sendMessage(DefaultTVDataGetter.getInstance().getCallContent(callContent));
    }

    @Override
    public void sendStopCallNum() {
        DefaultTVDataGetter.getInstance().setType(1);
        sendMessage(DefaultTVDataGetter.getInstance().getStopCallCode());
    }

    @Override
    public void sendCallPackage(long voicePacketId) {
        DefaultTVDataGetter.getInstance().setType(1);
        // An unknown packet id yields null, which sendMessage drops without writing.
        sendMessage(DefaultTVDataGetter.getInstance().getCallPackageInfo(voicePacketId));
    }

    @Override
    public void sendVideoInfos(int dataType, String netWorkMediaInfos) {
        sendMessage(DefaultTVDataGetter.getInstance().getVideoInfos(1, dataType, netWorkMediaInfos));
    }
    /**
     * When a chat service is connected to tvAddress, sends a code-1003 message first. After that,
     * the TV record is dropped and event_tv_disconnect is posted even if no service matched.
     */
    @Override
    public void disConnect(String tvAddress) {
        BluetoothChatService disconnectBluetoothChatService = null;
        for (BluetoothChatService chatService : BluetoothChatManager.getChatServiceList()) {
            if (chatService != null && chatService.getConnectedDevice() != null &&
                chatService.getConnectedDevice().getBluetoothDeivce().getAddress().equals(tvAddress)) {
                disconnectBluetoothChatService = chatService;
                sendMessage(DefaultTVDataGetter.getInstance().md5TVJson(new JSONObject(), 1003).toString());
                break;
            }
        }
        TVConnectInfo tvConnectInfo = TVConnectManager.getInstance().getTV(tvAddress);
        TVConnectManager.getInstance().remove(tvAddress);
        // The connected-device list is saved again only when the TV record is marked
        // isDoDisConnect.
        if (tvConnectInfo != null && tvConnectInfo.isDoDisConnect()) {
            BluetoothChatManager.saveConnectedDevice(CommonUtilsKt.app());
        }
        EventBus.getDefault().post(new TVData("event_tv_disconnect", "", tvAddress, false));
        if (disconnectBluetoothChatService != null) {
            // 1秒之后再移除这个断开的连接
            BluetoothChatService finalDisconnectBluetoothChatService = disconnectBluetoothChatService;
            // Looper.myLooper() is null on a thread without a Looper, and the Handler cannot be
            // built then, so this must be called from a Looper thread.
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothChatManager.remove(finalDisconnectBluetoothChatService, false);
                }
            }, 1000);
        }
    }

    /**
     * The marker is appended after every message, so any copy inside the payload is logged and
     * removed first. Null or empty messages are never written, and only the first connected chat
     * service whose address matches receives the bytes.
     */
    private void sendMessage(String message) {
        if (!TextUtils.isEmpty(message) && message.contains("[connection_end]")) {
            CommonUtilsKt.sendNovaCodeLog(getClass(), "蓝牙发送数据时包含有分隔符", message);
            message = message.replaceAll(Pattern.quote("[connection_end]"), "");
        }

        List<BluetoothChatService> connectedChatServiceList = BluetoothChatManager.getConnectedChatServiceList();
        if (connectedChatServiceList == null || connectedChatServiceList.size() == 0) {
            return;
        }
        if (!TextUtils.isEmpty(message)) {
            for (BluetoothChatService chatService : connectedChatServiceList) {
                if (chatService.getConnectedDevice() != null &&
                        chatService.getConnectedDevice().getBluetoothDeivce() != null && chatService.getConnectedDevice().getBluetoothDeivce().getAddress().equals(address)) {
                    try {
                        chatService.write((message + "[connection_end]").getBytes("utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }
}
