/*
 * Works out which vendor ROM the device runs, and its version string, by reading Android system
 * properties through a getprop subprocess. getROMType probes a fixed sequence of property keys and
 * returns the first family whose key has a non-empty value. getROMVersion and the is* predicates
 * all start from that result. Nothing is cached, so every call to getROMType, and through it every
 * call to getROMVersion or a predicate, starts up to nine new getprop processes.
 */
package com.meituan.epassport.manage.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * SystemType获取
 * <p/>
 */

public class ROMUtils {

    /**
     * Any of the three MIUI keys marks MIUI_ROM, but only the version name is read back as the
     * version.
     */
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";


    private static final String KEY_EMUI_VERSION_CODE = "ro.build.version.emui";


    private static final String KEY_FLYME_ICON_FALG = "persist.sys.use.flyme.icon";
    private static final String KEY_FLYME_SETUP_FALG = "ro.meizu.setupwizard.flyme";
    private static final String KEY_FLYME_PUBLISH_FALG = "ro.flyme.published";
    /**
     * This is not a detection key: only getROMVersion reads it, as the FLYME_ROM version.
     */
    private static final String KEY_FLYME_DISPLAY_ID = "ro.build.display.id";


    private static final String KEY_FUNTOUCH_DISPLAY_ID = "ro.vivo.os.build.display.id";

    private static final String KEY_COLOROS_VERSION = "ro.build.version.opporom";

    public static ROM_TYPE getROMType() {
        // Probe order settles ties: a device that reports both the EMUI key and a MIUI key is
        // EMUI_ROM, because the EMUI key is probed first. When no key matches, or a probe throws
        // something other than the IOException that getSystemProperty handles itself, the result
        // is OTHER_ROM.
        ROM_TYPE rom_type = ROM_TYPE.OTHER_ROM;
        try {
            if (!TextUtils.isEmpty(getSystemProperty(KEY_EMUI_VERSION_CODE))) { //华为
                return ROM_TYPE.EMUI_ROM;
            } else if (!TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME))) { //小米
                return ROM_TYPE.MIUI_ROM;
            } else if (!TextUtils.isEmpty(getSystemProperty(KEY_MIUI_INTERNAL_STORAGE))) { //小米
                return ROM_TYPE.MIUI_ROM;
            } else if (!TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_CODE))) { //小米
                return ROM_TYPE.MIUI_ROM;
            } else if (!TextUtils.isEmpty(getSystemProperty(KEY_COLOROS_VERSION))) { //OPPO
                return ROM_TYPE.COLOROS_ROM;
            } else if (!TextUtils.isEmpty(getSystemProperty(KEY_FUNTOUCH_DISPLAY_ID))) { //VIVO
                return ROM_TYPE.FUNTOUCH_ROM;
            } else if (!TextUtils.isEmpty(getSystemProperty(KEY_FLYME_ICON_FALG))) { //魅族
                return ROM_TYPE.FLYME_ROM;
            } else if (!TextUtils.isEmpty(getSystemProperty(KEY_FLYME_SETUP_FALG))) { //魅族
                return ROM_TYPE.FLYME_ROM;
            } else if (!TextUtils.isEmpty(getSystemProperty(KEY_FLYME_PUBLISH_FALG))) { //魅族
                return ROM_TYPE.FLYME_ROM;
            }
        } catch (Exception e) {
        }
        return rom_type;
    }

    public static String getROMVersion() {
        String prop = "";
        try {
            // OTHER_ROM has no case, so prop keeps its empty default. For MIUI_ROM the name key is
            // read even when detection matched on the storage or code key, so the result can be
            // empty while the type is MIUI_ROM.
            switch (getROMType()) {
                case MIUI_ROM:
                    prop = getSystemProperty(KEY_MIUI_VERSION_NAME);
                    break;
                case EMUI_ROM:
                    prop = getSystemProperty(KEY_EMUI_VERSION_CODE);
                    break;
                case FLYME_ROM:
                    prop = getSystemProperty(KEY_FLYME_DISPLAY_ID);
                    break;
                case FUNTOUCH_ROM:
                    prop = getSystemProperty(KEY_FUNTOUCH_DISPLAY_ID);
                    break;
                case COLOROS_ROM:
                    prop = getSystemProperty(KEY_COLOROS_VERSION);
                    break;
            }
        } catch (Exception e) {
        }
        return prop;
    }

    /**
     * Android版本
     */
    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns the first line that getprop prints for propName, or an empty string when starting or
     * reading the process raises IOException. A property with no value yields whatever readLine
     * gives, and callers test that with TextUtils.isEmpty.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        InputStream errorStream = null;
        OutputStream outputStream = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            errorStream = p.getErrorStream();
            outputStream = p.getOutputStream();
            // Only the first line is read. The finally block closes the reader again, along with
            // the error and input pipes, so none are left open when readLine throws.
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return "";
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            if (errorStream != null) {
                try {
                    errorStream.close();
                } catch (IOException e) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return line;
    }

    // 是否为小米ROM
    public static boolean isMIUI() {
        return getROMType() == ROM_TYPE.MIUI_ROM;
    }

    // 是否为华为EMUI ROM
    public static boolean isHuawei() {
        return getROMType() == ROM_TYPE.EMUI_ROM;
    }

    // 是否为VIVO
    public static boolean isVivo() {
        return getROMType() == ROM_TYPE.FUNTOUCH_ROM;
    }

    // 是否为OPPO
    public static boolean isOppo() {
        return getROMType() == ROM_TYPE.COLOROS_ROM;
    }

    // 是否为魅族
    public static boolean isMeiZu() {
        return getROMType() == ROM_TYPE.FLYME_ROM;
    }


    public enum ROM_TYPE {
        MIUI_ROM,
        EMUI_ROM,
        FLYME_ROM,
        FUNTOUCH_ROM,
        COLOROS_ROM,
        OTHER_ROM
    }

}
