package com.dianping.horai.base.utils.broadcast;

/**
 * Frame helpers of the LAN search protocol spoken by BroadCastServer: a frame is byte 36, a type
 * byte (1 request, 2 response), the 4-byte big-endian sequence number, then the user data.
 */
public class Utils {

    public static final byte PACKET_PREFIX = 36;

    public static int bytesToInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 24)
                | ((bytes[offset + 1] & 0xff) << 16)
                | ((bytes[offset + 2] & 0xff) << 8)
                | (bytes[offset + 3] & 0xff);
    }

    /**
     * Returns null when there is no user data to send.
     */
    public static byte[] packData(int seq, byte type, byte[] data) {
        if (data == null) {
            return null;
        }
        byte[] frame = new byte[6 + data.length];
        frame[0] = PACKET_PREFIX;
        frame[1] = type;
        frame[2] = (byte) (seq >> 24);
        frame[3] = (byte) (seq >> 16);
        frame[4] = (byte) (seq >> 8);
        frame[5] = (byte) seq;
        System.arraycopy(data, 0, frame, 6, data.length);
        return frame;
    }
}
