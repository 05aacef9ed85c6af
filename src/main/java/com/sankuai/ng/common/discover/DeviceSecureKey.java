package com.sankuai.ng.common.discover;

/**
 * The RC4 key shared with the devices that announce themselves by UDP broadcast. The key belongs
 * to the device side and does not come with this code: it is set with setKey; until then it is
 * empty and no broadcast can be read (the agent drops it).
 */
public final class DeviceSecureKey {
    private static volatile byte[] sKey = new byte[0];

    private DeviceSecureKey() {
    }

    public static void setKey(byte[] key) {
        sKey = key == null ? new byte[0] : key.clone();
    }

    /**
     * A copy of the key.
     */
    public static byte[] initKey() {
        return sKey.clone();
    }
}
