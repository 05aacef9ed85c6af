// Stand-in for the statistics SDK's local cache of unsent events: a SQLite table "cache" in statistics_cache.db (nothing is uploaded from it).
package com.meituan.android.common.statistics.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBCacheHandler extends SQLiteOpenHelper {
    private static final String DB_NAME = "statistics_cache.db";
    private static final String TABLE = "cache";
    private static volatile DBCacheHandler instance;

    private DBCacheHandler(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static DBCacheHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (DBCacheHandler.class) {
                if (instance == null) {
                    instance = new DBCacheHandler(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /** Removes every cached event. */
    public static void clearTable(SQLiteDatabase db) {
        if (db != null) {
            db.delete(TABLE, null, null);
        }
    }
}
