/*
 * Models one protocol frame holding a version, a command code, a request id and a body. One
 * constructor builds an outgoing frame from a bean. It puts the bean's text either in the JSON
 * field data or, when binary is enabled, in variableHeader bytes beside a separate payload. The
 * other constructor rebuilds a frame from fields that are already split, keeping both the raw
 * header bytes and their text form. In the command table, each send code is paired with the next
 * even code as its reply.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Packet {


    public static final int PACKET_VERSION = 1;
    @Expose
    @SerializedName("v")
    public final int version;
    @Expose
    @SerializedName("c")
    public final int command;
    @Expose
    @SerializedName("d")
    public final String data;

    public byte[] payload;
    public byte[] variableHeader;

    @Expose
    @SerializedName("r")
    public final String requestId;
    public BaseBean bean;
    public boolean binaryProtocolEnable;
    public byte[] buffer;
    /**
     * When bean is null, the command falls back to 0 and the body stays empty, so a frame can
     * still be built with no content.
     */
    public Packet(String requestId, BaseBean bean, boolean isBinaryEnable) {
        this.version = PACKET_VERSION;
        this.requestId = requestId;
        this.bean = bean;
        this.binaryProtocolEnable=isBinaryEnable;
        this.command = bean!=null?bean.command():0;
        // In binary mode the bean's text goes out as variableHeader bytes and data is set to
        // empty. In text mode variableHeader and payload stay null, so only one form of the body
        // is filled.
        if(isBinaryEnable) {
            this.payload = bean!=null?bean.payload():null;
            this.variableHeader = bean!=null?bean.data().getBytes():null;
            this.data="";
        }else {
            this.data = (bean!=null?bean.data():"");
        }
    }

    /**
     * A sequence of 0 or below gives an empty request id, while sequence 7 becomes "7". The bean
     * and the binary flag keep their defaults of null and false.
     */
    public Packet(int sequence, int command,byte[] data, byte[] payload) {
        version = PACKET_VERSION;
        this.requestId = sequence > 0 ? String.valueOf(sequence) : "";
        this.command = command;
        this.payload = payload;
        this.variableHeader=data;
        this.data=variableHeader!=null?new String(data):"";
    }

    public static final int CMD_LB_SEND = 1;
    public static final int CMD_LB_REPLY = 2;

    public static final int CMD_LOGIN_SEND = 5;
    public static final int CMD_LOGIN_REPLY = 6;

    public static final int CMD_ADD_ALIAS_SEND = 7;
    public static final int CMD_ADD_ALIAS_REPLY = 8;

    public static final int CMD_LOGOUT_USER_ID_SEND = 9;
    public static final int CMD_LOGOUT_USER_ID_REPLY = 10;

    public static final int CMD_BIND_TAG_SEND = 11;
    public static final int CMD_BIND_TAG_REPLY = 12;

    public static final int CMD_MESSAGE_DOWN_SEND = 13;
    public static final int CMD_MESSAGE_DOWN_REPLY = 14;

    public static final int CMD_MESSAGE_UP_SEND = 15;
    public static final int CMD_MESSAGE_UP_REPLY = 16;

    public static final int CMD_LOGOUT_BIZ_ID_SEND = 23;
    public static final int CMD_LOGOUT_BIZ_ID_REPLY = 24;

    public static final int CMD_LOGIN_USER_ID_SEND = 25;
    public static final int CMD_LOGIN_USER_ID_REPLY = 26;

    public static final int CMD_AGG_RELEASE_MESSAGE_SEND = 27;
    public static final int CMD_AGG_RELEASE_MESSAGE_REPLY = 28;

    public static final int CMD_AGG_FETCH_MESSAGES_SEND = 29;
    public static final int CMD_AGG_FETCH_MESSAGES_REPLY = 30;

    public static final int CMD_AGG_JOIN_SEND = 31;
    public static final int CMD_AGG_JOIN_REPLY = 32;

    public static final int CMD_BIZ_LOGIN_SEND = 33;
    public static final int CMD_BIZ_LOGIN_REPLY = 34;

    public static final int CMD_SYNC_SEND = 35;
    public static final int CMD_SYNC_REPLY = 36;

    public static final int CMD_RRPC_MESSAGE_DOWN_SEND = 37;
    public static final int CMD_RRPC_MESSAGE_DOWN_REPLY = 38;

    public static final int CMD_RRPC_MESSAGE_UP_SEND = 39;
    public static final int CMD_RRPC_MESSAGE_UP_REPLY = 40;

    /**
     * Unlike the codes above, this one has no matching reply code.
     */
    public static final int CMD_CLIENT_STATUS_SEND = 41;

    /**
     * Leaves out payload, variableHeader and buffer, so binary bodies never appear in the string.
     */
    @Override
    public String toString() {
        return "Packet{" +
                "version=" + version +
                ", command=" + command +
                ", data='" + data + '\'' +
                ", requestId='" + requestId + '\'' +
                '}';
    }
}
