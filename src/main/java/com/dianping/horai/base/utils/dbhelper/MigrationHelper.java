/*
 * Upgrades a greenDAO database without losing rows. migrate first copies each listed DAO's
 * existing table into a temporary table, then has the listener drop and recreate all tables, then
 * copies the saved rows back into the new layout and drops the copies. The steps must run in that
 * order, since the restore reads the new columns from the freshly created tables. Tables not named
 * by a DAO class are not saved, so whatever the listener drops of them comes back empty.
 */
package com.dianping.horai.base.utils.dbhelper;

import android.database.Cursor;
import android.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Schema upgrade that keeps rows: the tables of the given DAOs are copied aside, every table is
 * dropped and created anew through the listener, and the copied rows come back for the columns
 * that both versions have (new NOT NULL columns get 0 or an empty text).
 */
public final class MigrationHelper {

    private static final String TAG = "MigrationHelper";

    public static boolean DEBUG = false;

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> tables = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            tables.add(new DaoConfig(db, daoClass).tablename);
        }
        List<String> saved = new ArrayList<>();
        for (String table : tables) {
            // A table that does not exist yet is new in this version and has no rows to keep.
            if (!tableExists(db, table)) {
                continue;
            }
            String temp = table + "_TEMP";
            // Clears a copy left over from an earlier run, so the CREATE below can't fail on the
            // name.
            db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
            db.execSQL("CREATE TEMPORARY TABLE \"" + temp + "\" AS SELECT * FROM \"" + table + "\"");
            saved.add(table);
            log("saved " + table);
        }
        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);
        for (String table : saved) {
            String temp = table + "_TEMP";
            List<String[]> newColumns = columns(db, table);
            List<String> oldNames = new ArrayList<>();
            for (String[] column : columns(db, temp)) {
                oldNames.add(column[0]);
            }
            StringBuilder into = new StringBuilder();
            StringBuilder select = new StringBuilder();
            for (String[] column : newColumns) {
                String value;
                // Columns present in both versions are copied by name. A new NOT NULL column gets
                // '' when its declared type contains TEXT and 0 otherwise, so a new "STATUS
                // INTEGER NOT NULL" gets 0. A new nullable column is left out and takes its
                // default.
                if (oldNames.contains(column[0])) {
                    value = "\"" + column[0] + "\"";
                } else if ("1".equals(column[2])) {
                    value = column[1].toUpperCase().contains("TEXT") ? "''" : "0";
                } else {
                    continue;
                }
                if (into.length() > 0) {
                    into.append(',');
                    select.append(',');
                }
                into.append('"').append(column[0]).append('"');
                select.append(value);
            }
            // With no shared or fillable column, no insert is run and the table stays empty.
            if (into.length() > 0) {
                db.execSQL("INSERT INTO \"" + table + "\" (" + into + ") SELECT " + select + " FROM \"" + temp + "\"");
            }
            db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
            log("restored " + table);
        }
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Name, declared type and not-null flag ("1" or "0") of each column. */
    private static List<String[]> columns(Database db, String table) {
        List<String[]> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // table_info gives one row per column with name, type and notnull. A column with no
            // declared type yields a null type, which is stored as "".
            cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
            while (cursor.moveToNext()) {
                String type = cursor.getString(cursor.getColumnIndex("type"));
                result.add(new String[]{cursor.getString(cursor.getColumnIndex("name")),
                        type == null ? "" : type,
                        String.valueOf(cursor.getInt(cursor.getColumnIndex("notnull")))});
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static void log(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }
}
