/*
 * Persists, for each business id, the last answer given in the app's own permission dialog and
 * when that dialog was last shown, in a CIPStorageCenter channel named "permission". getInstance
 * lazily builds one shared AppDialogStorage, and its constructor clears the channel when the
 * stored "version" differs from STORAGE_VERSION. getBusinessStorage builds a BusinessStorage and
 * synchronously loads that business's JSON blob into an in-memory map. isAcceptInApp and
 * shouldShowPermissionDialog read that map, while savePermissionState replaces one entry and
 * rewrites the whole blob.
 */
package com.meituan.android.privacy.impl.permission;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.ICIPSerializer;
import com.meituan.android.privacy.interfaces.PermissionGuard;
import com.meituan.android.privacy.interfaces.config.PrivacyPolicy;
import com.meituan.android.privacy.interfaces.def.permission.AbstractPermission;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * A permission App Dialog info save manager.
 */
public class AppDialogStorage {
    /**
     * The L suffix makes this a long, so intervalHour * MS_ONE_HOUR in shouldShowPermissionDialog
     * is computed in long arithmetic rather than int.
     */
    private static final long MS_ONE_HOUR = 60 * 60 * 1000L;

    /**
     * Compared with the stored "version" integer. A missing value reads as the default 1, so an
     * install with no stored version keeps its data.
     */
    private static final int STORAGE_VERSION = 1;

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile AppDialogStorage sStorage;

    /**
     * Values kept in PermissionState.state. A record saved with a null state and no earlier record
     * keeps the int default 0, which matches neither constant.
     */
    public static final Integer STATE_DENIED = 1;
    public static final Integer STATE_ACCEPT = 2;

    @NonNull
    private final CIPStorageCenter mCenter;

    /**
     * In-memory states for one business id, keyed by permission id. getBusinessStorage returns a
     * new instance on each call, so each caller works on its own snapshot read at that moment.
     */
    public class BusinessStorage {

        private final ICIPSerializer<BusinessStorage> cipSerializer = new ICIPSerializer<BusinessStorage>() {

            @Override
            public BusinessStorage deserializeFromString(String object) {
                // Expects {"<permissionId>": {"state": int, "lastTs": long}, ...} and puts each
                // entry straight into the enclosing permission2State; load ignores the return
                // value, so the map is the real result. An empty string leaves the map empty, and
                // on a malformed entry the exception is printed while entries read before it stay
                // in the map.
                try {
                    if (!TextUtils.isEmpty(object)) {
                        JSONObject root = new JSONObject(object);
                        Iterator<String> iterator = root.keys();
                        while (iterator.hasNext()) {
                            String permissionId = iterator.next();
                            JSONObject stateObj = root.getJSONObject(permissionId);
                            PermissionState state = new PermissionState();
                            state.state = stateObj.getInt("state");
                            state.lastShowTime = stateObj.getLong("lastTs");
                            permission2State.put(permissionId, state);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public String serializeAsString(BusinessStorage object) {
                // Writes the enclosing map, not the argument, in the same shape
                // deserializeFromString reads. On a JSON error it prints the trace and returns
                // null.
                try {
                    JSONObject root = new JSONObject();
                    for (Map.Entry<String, PermissionState> entry : permission2State.entrySet()) {
                        PermissionState state = entry.getValue();
                        String permissionId = entry.getKey();
                        JSONObject stateObj = new JSONObject();
                        stateObj.put("state", state.state);
                        stateObj.put("lastTs", state.lastShowTime);
                        root.put(permissionId, stateObj);
                    }
                    return root.toString();
                } catch (Throwable e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };

        private class PermissionState {
            private int state;
            private long lastShowTime;
        }

        private static final String KEY_BUSINESS_PREFIX = "businessId:";
        private final String businessId;
        private final Map<String, PermissionState> permission2State = new ConcurrentHashMap<>();

        public BusinessStorage(String businessId) {
            this.businessId = businessId;
        }

        @WorkerThread
        private void load() {
            // The storage key is the prefix plus the id, e.g. business "food" gives
            // "businessId:food". The serializer fills permission2State as a side effect.
            mCenter.getObject(KEY_BUSINESS_PREFIX + businessId, cipSerializer);
        }

        /**
         * Get permission's last state accept or refuse
         *
         * @param permission the permission to check
         * @return true : state is accept    false : state is denied
         */
        public boolean isAcceptInApp(AbstractPermission permission) {
            // Checks the dialog's own id first, then the super permission name. An accepted record
            // under either id counts, empty ids are skipped, and having no record gives false.
            for (String permissionId : new String[]{permission.getAppDialogPermissionId(), permission.getDialogSuperPermissionName()}) {
                if (!TextUtils.isEmpty(permissionId)) {
                    PermissionState state = permission2State.get(permissionId);
                    // state.state is autoboxed to Integer, so equals compares values.
                    if (state != null && STATE_ACCEPT.equals(state.state)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Save permission's current state
         *
         * @param permissionId permission
         * @param state accept or refuse, null keeps the saved state
         */
        public void savePermissionState(String permissionId, Integer state) {
            // A fresh record replaces the old one. With a null state the earlier state is copied
            // over, or stays 0 if nothing was saved. The timestamp is always refreshed, which
            // restarts the interval checked by shouldShowPermissionDialog.
            PermissionState currentState = new PermissionState();
            if (state != null) {
                currentState.state = state;
            } else {
                PermissionState permissionState = permission2State.get(permissionId);
                if (permissionState != null) {
                    currentState.state = permissionState.state;
                }
            }
            currentState.lastShowTime = System.currentTimeMillis();
            permission2State.put(permissionId, currentState);
            // Rewrites the whole map under the business key, so every entry held by this instance
            // is persisted, not only permissionId.
            mCenter.setObject(KEY_BUSINESS_PREFIX + businessId, this, cipSerializer);
        }

        /**
         * Check permission dialog need to show or not
         *
         * @param policy telling if busnissId and permission Info.
         * @return true: need show.  false: do not show
         */
        public boolean shouldShowPermissionDialog(PrivacyPolicy policy, AbstractPermission permission) {
            if (permission == null) {
                return false;
            }
            int intervalHour = policy.getIntervalShowAppAlert();
            // A zero or negative interval turns throttling off, so the dialog is always shown.
            if (intervalHour <= 0) {
                return true;
            }
            // Only the app dialog id is looked up here, unlike isAcceptInApp. Having no record
            // means the dialog was never shown, so it is shown.
            PermissionState permissionState = permission2State.get(permission.getAppDialogPermissionId());
            if (permissionState != null) {
                long lastTime = permissionState.lastShowTime;
                long currentTime = System.currentTimeMillis();
                // Example: intervalHour 24 gives 86,400,000 ms. If the dialog was last shown 25
                // hours ago, 90,000,000 > 86,400,000 gives true. If it was shown exactly 24 hours
                // ago the result is false, because the test is strictly greater.
                if ((currentTime - lastTime) > (intervalHour * MS_ONE_HOUR)) {
                    return true;
                } else {
                    return false;
                }
            }
            return true;
        }
    }

    public AppDialogStorage(@NonNull Context context, @NonNull PermissionGuard permissionGuard) {
        mCenter = CIPStorageCenter.instance(context, "permission", 2);
        int version = mCenter.getInteger("version", 1);
        // A stored version other than STORAGE_VERSION wipes the channel with its default config
        // before any business data is read.
        if (version != STORAGE_VERSION) {
            mCenter.clearByDefaultConfig();
        }
        version = mCenter.getInteger("version", 1);
    }

    public static AppDialogStorage getInstance(@NonNull Context context) {
        // Double-checked locking, so the lock is taken only while the instance is still missing.
        if (sStorage == null) {
            synchronized (AppDialogStorage.class) {
                if (sStorage == null) {
                    sStorage = new AppDialogStorage(context, PermissionGuard.Instance.guard);
                }
            }
        }
        return sStorage;
    }

    @WorkerThread
    public BusinessStorage getBusinessStorage(String businessId) {
        // Nothing is cached, so each call re-reads storage on the calling thread; @WorkerThread
        // marks that this disk read belongs off the main thread.
        BusinessStorage storage = new BusinessStorage(businessId);
        storage.load();
        return storage;
    }
}
