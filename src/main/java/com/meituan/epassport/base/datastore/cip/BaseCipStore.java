/*
 * Wraps one named CIP storage instance as the common base of the account stores in this package.
 * The constructor opens the instance, passing 2 when the SDK reports multi-process support and 1
 * otherwise, and then runs the inherited checkUpdate. Subclasses read and write through
 * cipInstance. They call importFromSp to copy an old shared-preferences file into the instance;
 * the XML file is then deleted on a background task.
 */
package com.meituan.epassport.base.datastore.cip;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.cipstorage.CIPStorageSPAdapter;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.datastore.BaseDataStore;
import com.meituan.epassport.base.datastore.IDataStore;
import com.meituan.epassport.base.utils.EpassportPrint;

import java.io.File;

public class BaseCipStore extends BaseDataStore implements IDataStore {

    protected final CIPStorageCenter cipInstance;

    public BaseCipStore(String instanceName) {
        this.cipInstance = CIPStorageCenter.instance(EPassportSdkManager.getContext(),
                instanceName, EPassportSdkManager.isSupportMultiProcess() ? 2 : 1);
        // This must stay after the assignment. It runs inside this constructor, before any
        // subclass constructor body, so cipInstance is the only state that is ready at that point.
        checkUpdate();

    }

    @Override
    public void clear() {
        cipInstance.clearByDefaultConfig();
    }

    @SuppressLint("StaticFieldLeak")
    protected void importFromSp(String spFileName) {
        // Any Throwable from the import or from starting the task is swallowed, so a failed
        // migration never stops construction.
        try {
            EpassportPrint.d(getClass().getSimpleName(), "sp 数据迁移到 cip");
            // The keys are copied first, and only then is the old file removed. Deleting first
            // would lose the data.
            CIPStorageSPAdapter.importFromSP(cipInstance, CIPStorageConfig.DEFAULT_CONFIG, spFileName);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // The path is the parent of the app files directory plus
                    // shared_prefs/<name>.xml, for example shared_prefs/account_manager_sp.xml.
                    File spFile = new File(EPassportSdkManager.getContext().getFilesDir().getParent(),
                            "shared_prefs/" + (spFileName + ".xml"));
                    if (spFile.exists()) {
                        // 异步删除旧的 sp
                        spFile.delete();
                    }
                    return null;
                }
            }.execute();
        } catch (Throwable ignored) {
        }
    }


    /**
     * Nothing is buffered in this class. Each setter in the subclasses calls cipInstance directly.
     */
    @Override
    public void flush() {
        // do nothing.
    }

}
