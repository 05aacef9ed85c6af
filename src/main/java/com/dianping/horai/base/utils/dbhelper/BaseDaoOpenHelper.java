/*
 * Opens the greenDAO database through DaoMaster. On a schema upgrade it passes the two listed DAO
 * classes to MigrationHelper, with callbacks that drop and recreate every DaoMaster table, and
 * logs any failure instead of rethrowing it. Below Android N, each writable open on this helper
 * instance tries to point SQLite's temp store at a cache subdirectory until one attempt succeeds.
 */
package com.dianping.horai.base.utils.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.dianping.horai.base.model.DaoMaster;
import com.dianping.horai.base.model.QueueInfoDao;
import com.dianping.horai.base.model.TableTypeInfoDao;
import com.dianping.horai.base.utils.CommonUtilsKt;

import java.io.File;

import org.greenrobot.greendao.database.Database;

/**
 * 扩展DaoMaster.OpenHelper，升级时迁移表结构，并在低版本系统上为数据库设置临时文件目录。
 */
public class BaseDaoOpenHelper extends DaoMaster.OpenHelper {

    private Context mContext;

    private boolean mainTmpDirSet = false;

    public BaseDaoOpenHelper(Context context, String name) {
        super(context, name);
        mContext = context;

    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        MigrationHelper.DEBUG = CommonUtilsKt.isDebug();
        try {
            MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
                @Override
                public void onCreateAllTables(Database db, boolean ifNotExists) {
                    DaoMaster.createAllTables(db, ifNotExists);
                }

                @Override
                public void onDropAllTables(Database db, boolean ifExists) {
                    DaoMaster.dropAllTables(db, ifExists);
                }
            }, TableTypeInfoDao.class, QueueInfoDao.class);
        } catch (Exception e) {
            // The exception is logged and swallowed, so onUpgrade returns normally even when
            // migration fails.
            CommonUtilsKt.sendNovaCodeLog(getClass(), CommonUtilsKt.stackTraceToString(e));
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        synchronized (this) {
            if (!mainTmpDirSet && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                try {
                    // For example, cache dir "/x/cache" gives "/x/cache/databases/dbcache".
                    String path = mContext.getCacheDir().getPath() + File.separator + "databases" + File.separator + "dbcache";
                    File cacheFileDir = new File(path);
                    if (!cacheFileDir.exists()) {
                        cacheFileDir.mkdirs();
                    }
                    db.execSQL("PRAGMA temp_store_directory = '" + path + "'");
                    mainTmpDirSet = true;
                    Log.e("getWritableDatabase", "create Cache Succ");
                } catch (Exception e) {
                    CommonUtilsKt.sendNovaCodeLog(SQLiteDatabase.class, e.toString());
                    Log.e("getWritableDatabase", e.toString());
                }
            }
        }
        return db;
    }
}
