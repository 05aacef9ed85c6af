package com.dianping.horai.base.utils.broadcast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * This device as a LAN search response describes it. The user data is a list of items, each a
 * type byte, a length byte and that many bytes: 1 function code, 2 device id, 3 service name,
 * 4 package name (texts in UTF-8).
 */
public class DeviceData {

    static final byte TYPE_FUNC = 1;
    static final byte TYPE_DEV_ID = 2;
    static final byte TYPE_SERVICE_NAME = 3;
    static final byte TYPE_PKG_NAME = 4;

    private String devId;
    private int func;
    private String serviceName;
    private String pkgName;

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setFunc(int func) {
        this.func = func;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * Returns null for no device data.
     */
    public static byte[] packDeviceData(DeviceData data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(TYPE_FUNC);
        out.write(1);
        out.write(data.func);
        writeText(out, TYPE_DEV_ID, data.devId);
        writeText(out, TYPE_SERVICE_NAME, data.serviceName);
        writeText(out, TYPE_PKG_NAME, data.pkgName);
        return out.toByteArray();
    }

    private static void writeText(ByteArrayOutputStream out, byte type, String text) {
        if (text == null) {
            return;
        }
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        int length = Math.min(bytes.length, 255);
        out.write(type);
        out.write(length);
        out.write(bytes, 0, length);
    }

    @Override
    public String toString() {
        return "DeviceData{devId=" + devId + ", func=" + func + ", serviceName=" + serviceName + ", pkgName=" + pkgName + "}";
    }
}
