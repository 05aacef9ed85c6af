/*
 * A self-rescheduling Runnable that writes one heartbeat Message on its bound channel and then
 * reposts itself on the shared Handler after config.getHeartBitTimeInterval(). ClientMsgHandler
 * keeps one instance per remote address. It rebinds the instance with setChannel after reconnects
 * and stops it with removeCallbacks.
 */
package com.meituan.diancan.nbconnect.lannet.client;

import android.os.Handler;

import com.meituan.diancan.nbconnect.core.Config;
import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.lannet.netty.NettyDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartTask implements Runnable {

    private NettyDevice channel;
    private Handler handler;
    private Config config;


    public void setChannel(NettyDevice channel) {
        this.channel = channel;
    }

    public HeartTask(NettyDevice channel, Handler handler, Config config) {
        this.channel = channel;
        this.handler = handler;
        this.config = config;
    }

    @Override
    public void run() {
        sendHeartData(channel);
        // Removing before reposting keeps at most one pending copy, even when sendHeartBit has
        // also posted this task directly.
        handler.removeCallbacks(this);
        handler.postDelayed(this, config.getHeartBitTimeInterval());
    }

    /*
     * 以本机地址为键向服务端发送心跳包
     * 心跳格式如下
     * {
     * 本机地址:{
     *                  "startTime":System.currentTimeMillis(),
     *                   "uuid":config.getUUID(),
     *                   "name":config.getDeviceName(),
     *                   "clientIp":config.getIp(),
     *                   "heart":"client心跳",
     *      }
     *
     * }
     * */
    private void sendHeartData(NettyDevice channel) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject clientJson = new JSONObject();
            String nettyUuid = config != null ? config.getUUID() == null ? "" : config.getUUID() : "";
            try {
                clientJson.put("startTime", System.currentTimeMillis());
                clientJson.put("uuid", nettyUuid);
                clientJson.put("name", config.getDeviceName());
                clientJson.put("clientIp", config.getIp());
                clientJson.put("heart", "client心跳");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The server reply must echo this local-address key, or catchHeartReplyFromServer
            // ignores it.
            jsonObject.put(channel.getLocalAddress(), clientJson);
            //把本机地址当作标记，向服务端发送心跳
            // On this link's own channel: linked to itself, the app's server holds a channel from the same address.
            NettyClient.getInstance().send(channel.getChannel(), new Message(1, 0, config.getHeartBitCode(), jsonObject.toString()));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
