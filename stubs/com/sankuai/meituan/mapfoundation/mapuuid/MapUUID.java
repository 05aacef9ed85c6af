// Stand-in for the map foundation's MapUUID: the device id the map SDK reports with, kept in memory.
package com.sankuai.meituan.mapfoundation.mapuuid;

public final class MapUUID {
    private static volatile String sUUID = "";

    private MapUUID() {
    }

    public static void init(String uuid) {
        if (uuid != null && !uuid.isEmpty()) {
            sUUID = uuid;
        }
    }

    public static String getUUID() {
        return sUUID;
    }
}
