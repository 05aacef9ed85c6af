/*
 * Carries the client's foreground or background state as the status command, serialized under key
 * "c" with FRONT (1) or BACKGROUND (2).
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClientStatusSendBean extends BaseSendBean {
    @Expose
    @SerializedName("c")
    public int clientStatus;

    public static final int FRONT = 1;
    public static final int BACKGROUND = 2;

    @Override
    public int command() {
        return Packet.CMD_CLIENT_STATUS_SEND;
    }
}
