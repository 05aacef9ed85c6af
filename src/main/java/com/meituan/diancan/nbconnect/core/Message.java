package com.meituan.diancan.nbconnect.core;

import java.io.Serializable;

/**
 * One frame of the LAN/Bluetooth protocol: type, index (message api), code (business code;
 * 0/1 heartbeat, -1 client disconnect, -2 server disconnect) and the text body.
 */
public class Message implements Serializable {
    private int type;
    private int index;
    private int code;
    private String data;

    public Message(int index, int code, String data) {
        this(0, index, code, data);
    }

    public Message(int type, int index, int code, String data) {
        this.type = type;
        this.index = index;
        this.code = code;
        this.data = data == null ? "" : data;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Message{type=" + type + ", index=" + index + ", code=" + code + ", data='" + data + "'}";
    }
}
