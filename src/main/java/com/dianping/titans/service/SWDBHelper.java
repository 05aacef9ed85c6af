/*
 * Opens the SQLite database that holds the cache and s_config tables, as a lazily built
 * process-wide singleton. The first getInstance checks whether the database file exists before
 * anything opens it; if it does not, it calls onUpgrade with an old version of -1, which
 * force-deletes everything under the base directory, so a new database starts alongside an empty
 * file cache. onCreate then builds both tables when the database is first opened.
 */
package com.dianping.titans.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sankuai.meituan.android.knb.KNBWebManager;

import java.io.File;

public class SWDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "knb_sw_db";
    private static final String DB_NAME = "sw.db";
    private static final int DB_VERSION_NONE = -1;
    private static final int DB_VERSION = 1;

    private static volatile SWDBHelper mInstance;

    public static SWDBHelper getInstance() {
        if (mInstance == null) {
            synchronized (SWDBHelper.class) {
                if (mInstance == null) {
                    ServiceWorkerManager swManager = ServiceWorkerManager.getInstance();
                    if (swManager == null) {
                        // Needs ServiceWorkerManager created first; without it the first call
                        // throws and no instance is kept.
                        throw new IllegalStateException("no manager");
                    }
                    Context context = swManager.getContext();
                    mInstance = new SWDBHelper(context);
                    File dbFile = context.getDatabasePath(DB_NAME);
                    if (!dbFile.exists()) {
                        if (KNBWebManager.isDebug()) {
                            Log.w(TAG, "no db exists, do clear");
                        }
                        // db is passed as null; in the -1 case onUpgrade uses only the version
                        // numbers.
                        mInstance.onUpgrade(null, DB_VERSION_NONE, DB_VERSION);
                    }
                }
            }
        }
        return mInstance;
    }

    private SWDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // cache holds one row per scope and key with stamp, hash and header; s_config holds
        // per-scope service config entries.
        String cacheSql = "CREATE TABLE IF NOT EXISTS cache ( id  integer PRIMARY KEY autoincrement , key text not null , scope text not null , hc integer not null default 0 , stamp int8 not null default 0 , hash text , header text ); ";
        String configSql = "CREATE TABLE IF NOT EXISTS s_config ( id  integer PRIMARY KEY autoincrement , scope text not null , url text , file text , mime text , headers text , maxAge integer not null default 0 , exclude integer not null default 0 , noQuery integer not null default 0 , hash text ); ";
        if (KNBWebManager.isDebug()) {
            Log.d(TAG, "cache: " + cacheSql + " config: " + configSql);
        }
        // Both tables are created in one transaction; if either statement throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back both, with the error
        // only logged.
        db.beginTransaction();
        try {
            db.execSQL(cacheSql);
            db.execSQL(configSql);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
                Log.e(TAG, null, e);
            }
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (KNBWebManager.isDebug()) {
            Log.d(TAG, "onUpgrade: " + oldVersion + " - " + newVersion);
        }

        // Only the missing-database case acts; a normal version change from DB_VERSION leaves
        // tables and files as they are.
        if (oldVersion == DB_VERSION_NONE) {
            try {
                FileUtil.deleteFileForce(FileUtil.getBaseDir());
            } catch (Throwable e) {
                if (KNBWebManager.isDebug()) {
                    Log.e(TAG, null, e);
                }
            }
        }
    }
}
