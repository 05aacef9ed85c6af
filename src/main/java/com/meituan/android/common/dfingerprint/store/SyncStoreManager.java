/*
 * Each IdHandler is one backing store, with a fixed priority and an enabled flag set at
 * construction. Callers register handlers and then sort them, so reads try higher priorities
 * first. Every read and write skips disabled handlers. The expiry is read from the same handler
 * that supplied a non-empty id, so an id and its expiry come from one store. checkInterval decides
 * from the last sync time kept in the fingerprint's preferences.
 */
package com.meituan.android.common.dfingerprint.store;

import android.os.Environment;
import android.text.TextUtils;

import com.meituan.android.common.dfingerprint.interfaces.IDFPBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * Keeps the fingerprint id and its expiry in several stores at once. Reads take the first store (after
 * sortHandlers, the highest priority) that holds an id; writes go to every enabled store.
 */
public class SyncStoreManager {
    /** Stores are written again at most once a day unless a server answer forces it. */
    private static final long SYNC_INTERVAL = 24L * 3600 * 1000;

    private final IDFPBase manager;
    /**
     * The order of this list is the read order: registration order until sortHandlers reorders it.
     */
    private final List<IdHandler> handlers = new ArrayList<>();

    public SyncStoreManager(IDFPBase manager) {
        this.manager = manager;
    }

    public void addIdHandler(IdHandler handler) {
        if (handler != null) {
            handlers.add(handler);
        }
    }

    public void sortHandlers() {
        Collections.sort(handlers, new Comparator<IdHandler>() {
            @Override
            public int compare(IdHandler a, IdHandler b) {
                // Sorts by descending priority, so preferences (2) come before the external file
                // (1). Collections.sort is stable, so equal priorities keep their registration
                // order.
                return b.priority() - a.priority();
            }
        });
    }

    /**
     * Returns the first non-empty id in list order. A store with an empty id is passed over rather
     * than taken as the answer. Returns "" when every enabled store is empty or none is enabled.
     */
    public String getDfpId() {
        for (IdHandler handler : handlers) {
            if (!handler.enabled) {
                continue;
            }
            String id = handler.readId();
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        }
        return "";
    }

    public void setDfpId(String dfpId) {
        for (IdHandler handler : handlers) {
            // Every enabled store is written, including stores that already hold the same id.
            if (handler.enabled) {
                handler.writeId(dfpId);
            }
        }
    }

    /** Expiry (ms) from the store that holds the id; -1 when none does. */
    public long getExpTime() {
        for (IdHandler handler : handlers) {
            // Reads the id again to choose the store, so the expiry matches the store getDfpId
            // would use. For example, if the preferences are empty but the file holds an id, the
            // file's expiry is returned.
            if (handler.enabled && !TextUtils.isEmpty(handler.readId())) {
                return handler.readExp();
            }
        }
        return -1L;
    }

    public void setExpTime(long expTime) {
        for (IdHandler handler : handlers) {
            if (handler.enabled) {
                handler.writeExp(expTime);
            }
        }
    }

    /** True when the stores were never synced or the last sync is older than the interval. */
    public boolean checkInterval() {
        DfpSharedPref pref = DfpSharedPref.getInstance(manager);
        if (pref == null) {
            // A missing manager or context counts as due for a sync.
            return true;
        }
        long last = pref.getLastSyncTime();
        // Example: a last sync at 1,000 ms and now at 86,401,000 ms differ by 86,400,000, which
        // equals the interval, so the result is true. A stored -1, from a key never written, is
        // caught by last <= 0.
        return last <= 0 || System.currentTimeMillis() - last >= SYNC_INTERVAL;
    }

    /** One place the id and its expiry are kept. */
    public abstract static class IdHandler {
        protected final IDFPBase manager;
        /**
         * A disabled handler stays registered, but every read and write skips it.
         */
        protected final boolean enabled;

        protected IdHandler(IDFPBase manager, boolean enabled) {
            this.manager = manager;
            this.enabled = enabled;
        }

        protected abstract int priority();

        protected abstract String readId();

        protected abstract void writeId(String id);

        protected abstract long readExp();

        protected abstract void writeExp(long exp);
    }

    /** Keeps the id in the fingerprint's preferences (first choice). */
    public static class SharedPrefSaveIdHandler extends IdHandler {
        public SharedPrefSaveIdHandler(IDFPBase manager, boolean enabled) {
            super(manager, enabled);
        }

        @Override
        protected int priority() {
            return 2;
        }

        @Override
        protected String readId() {
            // Looks up the singleton on every call, so a handler made before a context exists
            // starts working once the manager has one.
            DfpSharedPref pref = DfpSharedPref.getInstance(manager);
            return pref == null ? "" : pref.getDfp();
        }

        @Override
        protected void writeId(String id) {
            DfpSharedPref pref = DfpSharedPref.getInstance(manager);
            if (pref != null) {
                pref.setDfp(id);
            }
        }

        @Override
        protected long readExp() {
            DfpSharedPref pref = DfpSharedPref.getInstance(manager);
            return pref == null ? -1L : pref.getExpTime();
        }

        @Override
        protected void writeExp(long exp) {
            DfpSharedPref pref = DfpSharedPref.getInstance(manager);
            if (pref != null) {
                pref.setExpTime(exp);
            }
        }
    }

    /** Keeps the id in a hidden file in the ".mtdfp" folder on external storage, so it outlives a reinstall. */
    public static class SdcardSaveIdHandler extends IdHandler {
        private final String fileName;
        private final String idKey;
        private final String expKey;

        public SdcardSaveIdHandler(IDFPBase manager, boolean enabled, String fileName, String idKey, String expKey) {
            super(manager, enabled);
            this.fileName = fileName;
            this.idKey = idKey;
            this.expKey = expKey;
        }

        @Override
        protected int priority() {
            return 1;
        }

        private File file() {
            // The path is rebuilt on every call from the current external storage root.
            return new File(new File(Environment.getExternalStorageDirectory(), ".mtdfp"), fileName);
        }

        /**
         * A missing or unreadable file, or a failed load, gives empty properties, which the
         * readers turn into their defaults.
         */
        private Properties load() {
            Properties props = new Properties();
            File file = file();
            if (file.canRead()) {
                try (FileInputStream in = new FileInputStream(file)) {
                    props.load(in);
                } catch (IOException ignored) {
                }
            }
            return props;
        }

        private void store(String key, String value) {
            // Reads, changes and rewrites the whole file. Loading first keeps the other key, so
            // writing the id does not lose the expiry.
            Properties props = load();
            props.setProperty(key, value);
            File file = file();
            // Gives up silently when the folder is missing and cannot be created.
            if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                return;
            }
            // false means the file is truncated, and the full property set is rewritten each time.
            try (FileOutputStream out = new FileOutputStream(file, false)) {
                props.store(out, null);
            } catch (IOException ignored) {
            }
        }

        @Override
        protected String readId() {
            return load().getProperty(idKey, "");
        }

        @Override
        protected void writeId(String id) {
            // Properties rejects null values, so a null id is stored as "".
            store(idKey, id == null ? "" : id);
        }

        @Override
        protected long readExp() {
            // A missing key defaults to "-1", and a value that is not a number also reads as -1.
            try {
                return Long.parseLong(load().getProperty(expKey, "-1"));
            } catch (NumberFormatException e) {
                return -1L;
            }
        }

        @Override
        protected void writeExp(long exp) {
            store(expKey, String.valueOf(exp));
        }
    }
}
