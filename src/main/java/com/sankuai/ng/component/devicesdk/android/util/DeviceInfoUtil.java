/*
 * Derives a local device id when the union id SDK returns none. It joins tagged identifiers: the
 * Wi-Fi MAC, plus IMEI and SIM serial if READ_PHONE_STATE is granted. If none of these are found
 * it uses the Android ID, and if that is also missing, a random UUID. The string is hashed with
 * MD5 and the first 19 hex characters are prefixed to the hash. The context comes from
 * DeviceSdkHelper.getContext, so DeviceSdkHelper.init must have run. A random UUID changes on
 * every call, so stability relies on the caller persisting the result.
 */
package com.sankuai.ng.component.devicesdk.android.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.component.devicesdk.android.DeviceSdkHelper;
import com.sankuai.ng.component.devicesdk.common.IDeviceInfoManager;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DeviceInfoUtil implements IDeviceInfoManager {
    private static final String TAG = "DeviceInfoUtil";

    /**
     * Number of leading characters repeated in front of the hash. A 32-character MD5 becomes 19 +
     * 32 = 51 characters.
     */
    private static final int ADD_UNION_ID_LENGTH = 19;

    private DeviceInfoUtil() {
    }

    public static DeviceInfoUtil getInstance() {
        return DeviceInfoUtilHolder.INSTANCE;
    }

    /**
     * 单例隐藏实例 内部类
     */
    private static class DeviceInfoUtilHolder {
        private static final DeviceInfoUtil INSTANCE = new DeviceInfoUtil();
    }

    /**
     * 根据设备信息生成一个设备 ID
     */
    @Override
    public String getLocalUnionId() {
        LogHelper.d(TAG, "getLocalUnionId start");
        Context context = DeviceSdkHelper.getContext();
        StringBuilder sb = new StringBuilder();
        try {
            String wifiMac = getMacAddress(context); //wifi mac地址
            // "000000" is rejected along with empty values, so that value never enters the id.
            if (!isEmpty(wifiMac) && !"000000".equals(wifiMac)) {
                sb.append("/wifi/");
                sb.append(wifiMac);
            }
            // 已取得权限时才读取 IMEI 和 SIM 序列号
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String imei = tm.getDeviceId();
                if (!isEmpty(imei) && !"000000".equals(imei)) {
                    sb.append("/imei/");
                    sb.append(imei);
                }
                String sn = tm.getSimSerialNumber();
                if (!isEmpty(sn)) {
                    sb.append("/sn/");
                    sb.append(sn);
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "[getLocalUnionId]", e);
        }

        // The Android ID is used only when no hardware identifier was collected.
        if (isEmpty(sb.toString())) {
            String androidId = Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (!isEmpty(androidId)) {
                sb.append("/androidId/");
                sb.append(androidId);
            }
        }

        // Last resort, so deviceStr is never empty when it is hashed.
        if (isEmpty(sb.toString())) {
            String uuid = getJavaUUID();
            sb.append("/uuid/");
            sb.append(uuid);
        }
        String deviceStr = sb.toString();
        String toMd5Id;
        LogHelper.m(TAG, "getLocalUnionId success, unionId : " + deviceStr);
        try {
            // MD5 gives 16 bytes, rendered as 32 lowercase hex characters.
            toMd5Id = toMD5(deviceStr);
        } catch (NoSuchAlgorithmException e) {
            // The fallback is also 32 hex characters, so the prefixing step below behaves the
            // same.
            toMd5Id = getJavaUUID();
            LogHelper.e(TAG, "getLocalUnionId", e);
        }
        LogHelper.m(TAG, "getLocalUnionId md5 end, unionId : " + toMd5Id);

        // 长度超过 19 位时，在前面补上其前 19 位
        if (toMd5Id != null && toMd5Id.length() > ADD_UNION_ID_LENGTH) {
            toMd5Id = toMd5Id.substring(0, ADD_UNION_ID_LENGTH) + toMd5Id;
        }

        return toMd5Id;
    }

    /**
     * 设备信息转化成MD5
     *
     * @param str 设备信息
     * @return MD5的字符串
     */

    private static String toMD5(String str) throws NoSuchAlgorithmException {
        LogHelper.d(TAG, "deviceInfo to md5 : " + str);
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        // String.getBytes() uses the platform default charset.
        byte[] digest = messageDigest.digest(str.getBytes());
        StringBuilder sb = new StringBuilder();
        //字节数组转换成16进制字符串
        for (int i = 0; i < digest.length; i++) {
            //& 0xFF确定最低的8位，首位补0
            String hex = Integer.toHexString(digest[i] & 0xFF);
            if (hex.length() < 2) {
                //自动补0
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static boolean isEmpty(String str) {
        // The literal text "null", in any case, also counts as empty.
        return (str == null || str.length() == 0 || "null".equalsIgnoreCase(str));
    }

    /**
     * 获取 mac 地址
     */
    private static String getMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String result = wifiManager.getConnectionInfo().getMacAddress();
            // If WifiManager reports an empty or placeholder address, the code scans network
            // interfaces for one named wlan0.
            if (isEmpty(result) || "02:00:00:00:00:00".equals(result)
                    || "000000".equals(result)) {
                // 找不到 wlan0 时返回空串
                result = "";
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : interfaces) {
                    if ("wlan0".equalsIgnoreCase(nif.getName())) {
                        byte[] macBytes = nif.getHardwareAddress();
                        // An interface without a hardware address yields an empty string, which
                        // getLocalUnionId then skips.
                        if (macBytes == null) {
                            return "";
                        }
                        StringBuilder mac = new StringBuilder();
                        for (byte b : macBytes) {
                            // The output is uppercase two-digit hex with a trailing colon per
                            // byte. The last colon is removed below, giving a form like
                            // "AA:BB:CC:DD:EE:FF".
                            mac.append(String.format("%02X:", b));
                        }
                        if (mac.length() > 0) {
                            //移除最后一个字符
                            mac.deleteCharAt(mac.length() - 1);
                        }
                        result = mac.toString();
                        break;
                    }
                }
            }
            return result;
        } catch (Exception e) {
            LogHelper.e(TAG, "[getMacAddress]", e);
        }
        return "";
    }

    /**
     * java生成uuid
     */
    private static String getJavaUUID() {
        UUID uuid = UUID.randomUUID();
        //去掉“-”符号
        return uuid.toString().replaceAll("-", "");
    }

}
