/*
 * Keeps string settings in an in-memory HashMap guarded by a read-write lock and persists the
 * whole map as one image through DBSwitch. Loading asks DBSwitch which slot to read, optionally
 * decrypts it and decompresses it with Gzip, then reads UTF key/value pairs until an empty key.
 * Saving reverses those steps and has DBSwitch write the image into the next slot, followed by its
 * trailer. Ints, longs and booleans are stored as strings, and string arrays as Base64 of their
 * serialized bytes, so every typed accessor shares one map. Changes reach disk only when save or
 * putAndSave runs.
 */
package com.sankuai.ng.common.utils.util.db;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.common.utils.util.Crypt;
import com.sankuai.ng.common.utils.util.FileTool;
import com.sankuai.ng.common.utils.util.IOTool;
import com.sankuai.ng.common.utils.util.gzip.Gzip;
import com.sankuai.ng.common.utils.util.io.AccessOut;
import com.sankuai.ng.commonutils.Base64;
import com.sankuai.ng.commonutils.IOUtils;
import com.sankuai.ng.commonutils.NumberUtils;
import com.sankuai.ng.commonutils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FileMapDB implements DB {

    private final DBSwitch dbSwitch;
    protected Crypt crypt;
    protected boolean gzip = true;
    /**
     * Holds every entry; writers take the write lock, while lock-holding readers may run together.
     */
    private final HashMap<String, String> sp;
    private final ReadWriteLock lock;
    private static final String TAG = "FileMapDB";

    public FileMapDB(String path) {
        this(path, true, null);
    }

    /**
     * gzip and crypt are assigned before loadDB because it uses them to decode the file.
     */
    public FileMapDB(String path, boolean gzip, Crypt crypt) {
        sp = new HashMap<String, String>();
        dbSwitch = new DBSwitch(path);
        this.gzip = gzip;
        this.crypt = crypt;
        lock = new ReentrantReadWriteLock();
        if (path != null) {
            loadDB();
        }
    }

    private void loadDB() {
        String path = dbSwitch.getCurrentPath();
        AccessOut arr = null;
        try {
            byte[] data = FileTool.readFile(path);
            if (data != null && data.length > 0) {
                if (crypt != null) {
                    // 末尾10字节为切换状态，不参与解密
                    int len = data.length - 10;
                    data = crypt.decrypt(data, 0, len);
                }
                if (data != null) {
                    if (gzip) {
                        arr = Gzip.decrypt(data);
                        // A payload that fails to decompress is deleted and loading restarts, so
                        // the next DBSwitch lookup falls back to the remaining slots or the base
                        // path. Each retry needs a successful delete, so retries stop once a file
                        // cannot be removed.
                        if (arr == null) {
                            LogHelper.i(TAG, "解压失败 " + path);
                            if (new File(path).delete()) {
                                loadDB();
                                return;
                            }
                        }
                    } else {
                        arr = new AccessOut(data);
                    }
                } else {
                    LogHelper.i(TAG, "解密失败 " + path);
                    if (new File(path).delete()) {
                        loadDB();
                        return;
                    }
                }
                // Pairs are read until the empty-key terminator written by save, so bytes after it
                // are never parsed; a read error keeps the entries read so far.
                if (arr != null) {
                    while (true) {
                        try {
                            String k = arr.readUTF();
                            if (k.length() < 1) {
                                break;
                            }
                            String v = arr.readUTF();
                            sp.put(k, v);
                        } catch (Throwable e) {
                            LogHelper.e(TAG, e);
                            break;
                        }
                    }
                }
            } else if (new File(path).delete()) {
                loadDB();
            }
        } catch (Throwable e) {
            LogHelper.e(TAG, e);
        } finally {
            IOUtils.close(arr);
        }
    }

    @Override
    public void save() {
        // The read lock is enough because the map is only read here; it keeps writers out while
        // the entries are serialized.
        lock.readLock().lock();
        try {
            AccessOut arr = AccessOut.getFromPool();
            AccessOut arrGz = null;
            try {
                for (Map.Entry<String, String> item : sp.entrySet()) {
                    arr.writeUTF(item.getKey());
                    arr.writeUTF(item.getValue());
                }
                // The empty key marks the end of the entries for loadDB.
                arr.writeUTF("");
                AccessOut out = null;
                if (gzip) {
                    arrGz = AccessOut.getFromPool();
                    out = Gzip.encrypt(arrGz, arr.getBuf(), 0, arr.size());
                } else {
                    out = arr;
                }
                byte[] data = out.getBuf();
                int len = out.size();
                if (crypt != null) {
                    data = crypt.encrypt(data, 0, len);
                    len = data.length;
                }
                // The next slot is chosen only after the image is fully built, so a failure above
                // leaves DBSwitch's slot and counter unchanged.
                String path = dbSwitch.switchCurrentPath();
                LogHelper.d(TAG, this + " saveMapDB path=" + path);
                // arr is handed over so DBSwitch can reuse it for the trailer once the payload has
                // been written.
                dbSwitch.save(data, len, path, arr);
            } finally {
                IOUtils.close(arr);
                IOUtils.close(arrGz);
            }
        } catch (Throwable e) {
            LogHelper.e(TAG, e);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void clear() {
        lock.writeLock().lock();
        try {
            sp.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public String get(String key, String def) {
        lock.readLock().lock();
        try {
            String s = sp.get(key);
            if (s == null) {
                s = def;
            }
            return s;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public String put(String key, String v) {
        lock.writeLock().lock();
        try {
            return sp.put(key, v);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * put and save take the lock separately, so the saved image can include changes made by other
     * threads in between.
     */
    @Override
    public String putAndSave(String key, String v) {
        String ret = put(key, v);
        save();
        return ret;
    }

    @Override
    public String del(String key) {
        lock.writeLock().lock();
        try {
            return sp.remove(key);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Returns the map's live key view, not a copy.
     */
    public Set<String> getKeys() {
        return sp.keySet();
    }

    @Override
    public int get(String key, int def) {
        lock.readLock().lock();
        try {
            String s = sp.get(key);
            return NumberUtils.parseInt(s, def);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public int put(String key, int v) {
        lock.writeLock().lock();
        try {
            sp.put(key, String.valueOf(v));
        } finally {
            lock.writeLock().unlock();
        }
        // Returns v itself rather than the previous value.
        return v;
    }

    @Override
    public boolean get(String key, boolean def) {
        lock.readLock().lock();
        try {
            String s = sp.get(key);
            // Booleans are stored as "1" or "0"; any stored value other than "1" reads as false,
            // and def is used only when the key is absent.
            return s != null ? "1".equals(s) : def;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public boolean put(String key, boolean v) {
        lock.writeLock().lock();
        try {
            String nv = v ? "1" : "0";
            String ov = sp.put(key, nv);
            // True only when the replaced value was "1", so a new key yields false.
            return "1".equals(ov);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Stores the array as Base64 of its IOTool serialization and returns the previous array
     * decoded the same way. It returns null when there was no previous value or on any error, but
     * the new value stays stored if only decoding the old one failed.
     */
    @Override
    public String[] put(String key, String... array) {
        AccessOut arr = null;
        try {
            arr = new AccessOut(512);
            IOTool.writeStringArray(arr, array);
            byte[] data = arr.getBuf();
            String v = Base64.encodeBytes(data);
            String ov;
            lock.writeLock().lock();
            try {
                ov = sp.put(key, v);
            } finally {
                lock.writeLock().unlock();
            }
            if (StringUtils.isEmpty(ov)) {
                return null;
            }
            data = Base64.decode(ov);
            if (data == null) {
                return null;
            }
            // Reuses the same buffer to decode the previous value.
            arr.setData(data);
            return IOTool.readStringArray(arr);
        } catch (Throwable e) {
            return null;
        } finally {
            IOUtils.close(arr);
        }
    }

    /**
     * Returns def when the key is missing or empty, or when its value cannot be decoded.
     */
    @Override
    public String[] getArray(String key, String... def) {
        try {
            String s = sp.get(key);
            if (!StringUtils.isEmpty(s)) {
                byte[] data = Base64.decode(s);
                if (data != null) {
                    AccessOut arr = new AccessOut(data);
                    return IOTool.readStringArray(arr);
                }
            }
        } catch (Throwable e) {

        }
        return def;
    }

    @Override
    public long get(String key, long def) {
        lock.readLock().lock();
        try {
            String s = sp.get(key);
            return NumberUtils.parseLong(s, def);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public long put(String key, long v) {
        lock.writeLock().lock();
        try {
            sp.put(key, String.valueOf(v));
        } finally {
            lock.writeLock().unlock();
        }
        return v;
    }

    public Map<String, String> getAll() {
        // Returns the internal map itself, not a copy.
        return sp;
    }

    public boolean isEmpty() {
        return sp.isEmpty();
    }

    public boolean contains(String key) {
        return sp.containsKey(key);
    }

    public void remove(String key) {
        lock.writeLock().lock();
        try {
            sp.remove(key);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Snapshots this map under its own read lock and releases that lock before taking db's write
     * lock, so the two locks are never held together. This also lets copyTo(this) run, since a
     * ReentrantReadWriteLock read lock cannot be upgraded to a write lock. Entries are merged:
     * keys already in db are overwritten, and its other keys are kept.
     */
    public void copyTo(FileMapDB db) {
        HashMap<String, String> copy;
        lock.readLock().lock();
        try {
            copy = new HashMap<String, String>(sp);
        } finally {
            lock.readLock().unlock();
        }
        db.lock.writeLock().lock();
        try {
            db.sp.putAll(copy);
        } finally {
            db.lock.writeLock().unlock();
        }
    }
}
