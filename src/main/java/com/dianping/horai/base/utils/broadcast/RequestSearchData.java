package com.dianping.horai.base.utils.broadcast;

/**
 * A LAN search request: the function the searcher asks for (user data item of type 1, see
 * DeviceData for the item layout) and the address it came from.
 */
public class RequestSearchData {

    private int askFunc;
    private String ip;
    private int port;

    /**
     * Items with other types are skipped; a cut-off item ends the parse.
     */
    public static RequestSearchData parseRequestUserData(byte[] data) {
        RequestSearchData request = new RequestSearchData();
        int offset = 0;
        while (data != null && offset + 2 <= data.length) {
            byte type = data[offset];
            int length = data[offset + 1] & 0xff;
            offset += 2;
            if (offset + length > data.length) {
                break;
            }
            if (type == DeviceData.TYPE_FUNC && length > 0) {
                request.askFunc = data[offset] & 0xff;
            }
            offset += length;
        }
        return request;
    }

    public int getAskFunc() {
        return askFunc;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String toString() {
        return "RequestSearchData{askFunc=" + askFunc + ", ip=" + ip + ", port=" + port + "}";
    }
}
