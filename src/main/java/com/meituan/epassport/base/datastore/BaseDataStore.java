/*
 * Gives data stores a version-upgrade hook and string encryption helpers keyed with the fixed name
 * "Epassport" through AESUtil. checkUpdate compares the stored version with the target from
 * getNewVersion. Only when the target is higher does it run compatible and then record the new
 * version. The defaults return 0 and do nothing, so no migration runs unless a subclass overrides
 * them.
 */
package com.meituan.epassport.base.datastore;

import android.text.TextUtils;

import com.meituan.epassport.base.utils.AESUtil;

/**
 * FileName: com.meituan.epassport.base.datastore.BaseDataStore.java
 */
public abstract class BaseDataStore implements IDataStore {
    protected void checkUpdate() {
        int localVersion = getVersion();
        int version = getNewVersion();
        if (version > localVersion) {
            compatible(localVersion, version);
            updateVersion(version);
        }
    }

    protected String encrypt(String value) {
        String result = AESUtil.encrypt("Epassport", value);
        // An empty or null result from AESUtil becomes "", so callers never receive null.
        return TextUtils.isEmpty(result) ? "" : result;
    }

    protected String decrypt(String value) {
        String result = AESUtil.decrypt("Epassport", value);
        return TextUtils.isEmpty(result) ? "" : result;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public void updateVersion(int version) {
    }

    @Override
    public int getNewVersion() {
        return 0;
    }

    @Override
    public void compatible(int oldVersion, int newVersion) {
    }
}
