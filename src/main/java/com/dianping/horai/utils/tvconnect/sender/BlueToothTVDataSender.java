/*
 * Sends queue, shop and call data to one TV over a Bluetooth chat link identified by its device
 * address. Each send asks the shared DefaultTVDataGetter singleton for a payload built with type
 * 1. sendMessage then finds the connected BluetoothChatService for that address and writes the
 * text followed by a "[connection_end]" terminator. disConnect sends a code 1003 notice, drops the
 * TV from TVConnectManager, posts a disconnect event and removes the chat service a second later.
 */
package com.dianping.horai.utils.tvconnect.sender;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.dianping.edmobile.bluetoothserver.bluetoothchat.BluetoothChatService;
import com.dianping.horai.constants.TVData;
import com.dianping.horai.utils.BluetoothChatManager;
import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.horai.utils.tvconnect.TVConnectInfo;
import com.dianping.horai.utils.tvconnect.TVConnectManager;
import com.dianping.horai.utils.tvconnect.datagetter.DefaultTVDataGetter;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import com.dianping.horai.base.model.ITVDataSender;
import com.dianping.horai.base.model.ITVReply;

public class BlueToothTVDataSender implements ITVDataSender {

    /**
     * Bluetooth device address this sender targets; sendMessage compares it with each connected
     * service's device address and writes only to the first match.
     */
    private String address;

    public BlueToothTVDataSender(String address) {
        this.address = address;
    }

    /**
     * Empty because Bluetooth sends go straight to the chat service, so no reply channel is kept.
     */
    @Override
    public void setReply(ITVReply reply) {
    }

    @Override
    public void sendShopInfoTo2TV() {
       // The version payload arrives through a callback, so the write happens whenever the getter
       // delivers it, which may be after this method returns.
       DefaultTVDataGetter.getInstance().getTVVersion(1, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                sendMessage(value);
            }
        });
    }

    @Override
    public void sendTVVersionInfo2TV() {
        //蓝牙不允许发送这个信息
        throw new IllegalArgumentException("蓝牙不要调用这个方法，会出现死循环");
    }

    @Override
    public void sendQueueInfoList() {
        sendMessage(DefaultTVDataGetter.getInstance().getQueueInfoData(1));
    }

    @Override
    public void sendConfig(String content) {
        sendMessage(DefaultTVDataGetter.getInstance().getShopConfig(1, content));
    }

    @Override
    public void sendTips(String content) {
        sendMessage(DefaultTVDataGetter.getInstance().getTips(1, content));

    }

    @Override
    public void sendFontSize(String content) {
        sendMessage(DefaultTVDataGetter.getInstance().getFontSize(1, content));
    }

    @Override
    public void sendQRCodeConfig(String content) {
        sendMessage(DefaultTVDataGetter.getInstance().getQRCodeConfig(1, content));
    }

    @Override
    public void sendRecommand(boolean openDp, String content, String dpHref) {
        sendMessage(DefaultTVDataGetter.getInstance().getShopRecommand(1, openDp, content, dpHref));
    }

    @Override
    public void sendCallNum(String callContent) {
        // The call, stop-call and package getters take no type argument and read the singleton's
        // type instead, so it is set to 1 first; the Netty sender shares the same singleton and
        // sets it back to 0 before its own calls.
        DefaultTVDataGetter.getInstance().setType(1);
        sendMessage(DefaultTVDataGetter.getInstance().getCallContent(callContent));
    }

    @Override
    public void sendStopCallNum() {
        DefaultTVDataGetter.getInstance().setType(1);
        sendMessage(DefaultTVDataGetter.getInstance().getStopCallCode());
    }

    @Override
    public void sendCallPackage(long packageId) {
        DefaultTVDataGetter.getInstance().setType(1);
        sendMessage(DefaultTVDataGetter.getInstance().getCallPackageInfo(packageId));
    }

    @Override
    public void sendVideoInfos(int total, String ids) {
        sendMessage(DefaultTVDataGetter.getInstance().getVideoInfos(1, total, ids));
    }

    @Override
    public void disConnect(String address) {
        // Only the first chat service connected to the given address is kept for removal; the 1003
        // notice goes through sendMessage, which writes to this sender's own address.
        BluetoothChatService listenToBeRemoved = null;
        for (BluetoothChatService bluetoothChatService : BluetoothChatManager.getChatServiceList()) {
            if (bluetoothChatService != null && bluetoothChatService.getConnectedDevice() != null) {
                if (bluetoothChatService.getConnectedDevice().getBluetoothDeivce().getAddress().equals(address)) {
                    sendMessage(DefaultTVDataGetter.getInstance().md5TVJson(new JSONObject(), 1003).toString());
                    listenToBeRemoved = bluetoothChatService;
                    break;
                }
            }
        }
        TVConnectInfo tvConnectInfo = TVConnectManager.getInstance().getTV(address);
        TVConnectManager.getInstance().remove(address);
        // When the TV entry was flagged isDoDisConnect, the connected-device record is saved
        // through BluetoothChatManager after the entry is removed.
        if(tvConnectInfo!=null) {
            if (tvConnectInfo.isDoDisConnect()) {
                BluetoothChatManager.saveConnectedDevice(CommonUtilsKt.app());
            }
        }
        EventBus.getDefault().post(new TVData("event_tv_disconnect", "",address,false));
        if (listenToBeRemoved != null) {
            BluetoothChatService finalListenToBeRemoved = listenToBeRemoved;
            // Removal waits 1000 ms on the calling thread's looper, leaving a second between
            // writing the 1003 notice and removing the service; the caller must be on a thread
            // that has a looper.
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothChatManager.remove(finalListenToBeRemoved, false);
                }
            }, 1000);
        }
    }

    private void sendMessage(String content) {
        // The terminator marks the end of each message on the stream, so any copy inside the
        // payload is logged and stripped before the real one is appended, e.g.
        // "a[connection_end]b" is written as "ab[connection_end]".
        if (!TextUtils.isEmpty(content) && content.contains("[connection_end]")) {
            CommonUtilsKt.sendNovaCodeLog(getClass(), "蓝牙发送数据时包含有分隔符", content);
            content = content.replaceAll(Pattern.quote("[connection_end]"), "");
        }
        List<BluetoothChatService> list = BluetoothChatManager.getConnectedChatServiceList();
        // Nothing is written when no service is connected, the content is empty, or no connected
        // device has this sender's address.
        if (list != null && list.size() != 0 && content.length() > 0) {
            BluetoothChatService chatService = null;
            for (BluetoothChatService service : list) {
                if (service.getConnectedDevice() != null && service.getConnectedDevice().getBluetoothDeivce() != null) {
                    BluetoothDevice bluetoothDevice = service.getConnectedDevice().getBluetoothDeivce();
                    if (bluetoothDevice.getAddress().equals(address)) {
                        chatService = service;
                        break;
                    }
                }
            }
            if(chatService!=null) {
                try {
                    // The encoding exception is only printed, so a failure drops the message
                    // without telling the caller.
                    chatService.write((content + "[connection_end]").getBytes("utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
