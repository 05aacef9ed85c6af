/*
 * Keeps one cached instance per preferences file name, so every caller of a channel and mode
 * shares one SharedPreferences. Each setter commits synchronously and returns whether the write
 * reached disk. Byte arrays are stored as Base64 text, and objects as text made by the caller's
 * serializer. The two path helpers only build File objects under the internal or external files
 * dir and never create the folders.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Key-value storage of one channel, kept in a private SharedPreferences file ("cips_" + channel + "_" + mode;
 * mode 1 is single-process, 2 multi-process), and the storage's file folders.
 */
public final class CIPStorageCenter {
    /**
     * The key is the full preferences name, so one channel opened with mode 1 and with mode 2
     * gives two separate instances backed by two files.
     */
    private static final Map<String, CIPStorageCenter> INSTANCES = new ConcurrentHashMap<>();

    private final SharedPreferences pref;

    private CIPStorageCenter(SharedPreferences pref) {
        this.pref = pref;
    }

    public static CIPStorageCenter instance(Context context, String channel) {
        return instance(context, channel, 1);
    }

    public static CIPStorageCenter instance(Context context, String channel, int mode) {
        // Stores the application context on the first call that passes a non-null context; later
        // calls keep that first context.
        CIPStorageContext.init(context);
        String name = CIPConstant.ROOT_DIR_COMMONSTORAGE + "_" + channel + "_" + mode;
        CIPStorageCenter center = INSTANCES.get(name);
        // Double-checked lookup: the lock is taken only on a miss, and the second get inside it
        // stops two racing threads from creating two instances for one name.
        if (center == null) {
            synchronized (INSTANCES) {
                center = INSTANCES.get(name);
                if (center == null) {
                    center = new CIPStorageCenter(CIPStorageContext.context.getSharedPreferences(name, Context.MODE_PRIVATE));
                    INSTANCES.put(name, center);
                }
            }
        }
        return center;
    }

    /** Folder files dir/cips/(user|common)/channel/name; not created here. */
    public static File requestFilePath(Context context, String channel, String name, CIPStorageConfig config) {
        CIPStorageContext.init(context);
        CIPStorageConfig cfg = config == null ? CIPStorageConfig.DEFAULT_CONFIG : config;
        File root = new File(new File(CIPStorageContext.context.getFilesDir(), CIPConstant.ROOT_DIR_COMMONSTORAGE), cfg.dirName());
        // A null or empty channel or name adds no path segment; for example, channel "a" with name
        // "" gives root/a.
        return child(child(root, channel), name);
    }

    /** Folder externalFilesDir/cips/channel/name (internal files dir when there is no external storage). */
    public static File requestExternalFilePath(Context context, String channel, String name) {
        CIPStorageContext.init(context);
        // getExternalFilesDir returns null when external storage is unavailable, which is why
        // there is a fallback.
        File base = CIPStorageContext.context.getExternalFilesDir(null);
        if (base == null) {
            base = CIPStorageContext.context.getFilesDir();
        }
        return child(child(new File(base, CIPConstant.ROOT_DIR_COMMONSTORAGE), channel), name);
    }

    private static File child(File parent, String name) {
        return name == null || name.isEmpty() ? parent : new File(parent, name);
    }

    public SharedPreferences asSharedPreferences() {
        return pref;
    }

    public Map<String, ?> getAll() {
        return pref.getAll();
    }

    public boolean isExist(String key) {
        return pref.contains(key);
    }

    public boolean remove(String key) {
        // commit writes synchronously and returns false if the write to disk failed.
        return pref.edit().remove(key).commit();
    }

    /** Removes every key of the channel. */
    public boolean clearByDefaultConfig() {
        return pref.edit().clear().commit();
    }

    public String getString(String key, String defValue) {
        return pref.getString(key, defValue);
    }

    public boolean setString(String key, String value) {
        return pref.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return pref.getBoolean(key, defValue);
    }

    public boolean setBoolean(String key, boolean value) {
        return pref.edit().putBoolean(key, value).commit();
    }

    public int getInteger(String key, int defValue) {
        return pref.getInt(key, defValue);
    }

    public boolean setInteger(String key, int value) {
        return pref.edit().putInt(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return pref.getLong(key, defValue);
    }

    public boolean setLong(String key, long value) {
        return pref.edit().putLong(key, value).commit();
    }

    public byte[] getBytes(String key, byte[] defValue) {
        String s = pref.getString(key, null);
        // defValue is returned only when the key is absent. Stored text that is not valid Base64
        // makes decode throw IllegalArgumentException.
        return s == null ? defValue : Base64.decode(s, Base64.NO_WRAP);
    }

    public boolean setBytes(String key, byte[] value) {
        // A null array stores null, which the SharedPreferences editor treats as removing the key.
        return pref.edit().putString(key, value == null ? null : Base64.encodeToString(value, Base64.NO_WRAP)).commit();
    }

    public <T> T getObject(String key, ICIPSerializer<T> serializer) {
        String s = pref.getString(key, null);
        // Returns null when the key is absent or no serializer is given.
        return s == null || serializer == null ? null : serializer.deserializeFromString(s);
    }

    public <T> boolean setObject(String key, T value, ICIPSerializer<T> serializer) {
        if (serializer == null) {
            // Without a serializer nothing is written, so the old value stays.
            return false;
        }
        return setString(key, serializer.serializeAsString(value));
    }
}
