package com.dianping.horai.utils.lannet.data;

/**
 * One LAN packet: interface version, device index, command code and text data, in the order that
 * CustomEncoder writes and CustomDecoder reads them.
 */
public class Message {
    private int apiVersion;
    private int index;
    private int code;
    private String data;

    public Message(int apiVersion, int index, int code, String data) {
        this.apiVersion = apiVersion;
        this.index = index;
        this.code = code;
        this.data = data == null ? "" : data;
    }

    public Message(int index, int code, String data) {
        this(0, index, code, data);
    }

    public int getApiVersion() {
        return apiVersion;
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
        return "Message{apiVersion=" + apiVersion + ", index=" + index + ", code=" + code + ", data=" + data + "}";
    }
}
