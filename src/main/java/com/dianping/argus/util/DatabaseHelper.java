/*
 * Stores log entries and image-path records in a local SQLite file with two tables, and reads them
 * back as JSON objects. Writers call insertLog or insertImage, and each generates a row id by
 * hashing the content plus a random UUID. Readers call getAllLogsByLevel or getAllImages, which
 * return a DBBlock pairing each JSON item with its row id, so the caller can later remove exactly
 * those rows through the delete-by-id methods. Any schema version change drops both tables and
 * recreates them empty. The insert and read methods catch exceptions raised inside their try
 * blocks and report failure as false, zero or a partly filled block, while the delete methods let
 * errors reach the caller.
 */
package com.dianping.argus.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.argus.model.DBBlock;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";

    public static final String LOG_DB_FILE = "spider_log.db";//数据库文件名

    public static final String LOG_TABLE_NAME = "spider_log_table";//要创建的表名
    /**
     * Column names for the log table; id holds an int computed by insertLog rather than a key
     * assigned by SQLite, and the delete-by-id methods match against those computed values.
     */
    public static final String LOG_COLUMN_ID = "id";
    public static final String LOG_COLUMN_CATEGORY = "category";
    public static final String LOG_COLUMN_LOG = "log";
    public static final String LOG_COLUMN_TIME = "time";
    public static final String LOG_COLUMN_LEVEL = "level";
    public static final String LOG_COLUMN_SCREENSHOT = "screenshot";
    public static final String LOG_COLUMN_EXTRA = "extra";

    public static final String IMAGE_TABLE_NAME = "spider_image_table";
    public static final String IMAGE_COLUMN_ID = "id";
    public static final String IMAGE_COLUMN_PATH = "imagepath";
    public static final String IMAGE_COLUMN_TAG = "tag";
    public static final String IMAGE_COLUMN_TIME = "time";

    /**
     * Version is fixed at 1; raising or lowering it on an installed database runs onUpgrade or
     * onDowngrade, which discard every stored row.
     */
    public DatabaseHelper(Context context) {
        super(context, LOG_DB_FILE, null, 1);
        //参数1是上下文，参数2是创建的数据库名称，参数3是用于查询时的返回一个自定义的Cursor，一般都是null，参数4是当前数据库的版本号，可用于数据库版本的升级
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Neither table declares a primary key, so a row's id is only what insertLog or
        // insertImage computed for it.
        db.execSQL("create table " + LOG_TABLE_NAME +
                " (" + LOG_COLUMN_ID + " interger, "
                + LOG_COLUMN_CATEGORY + " text,"
                + LOG_COLUMN_TIME + " integer,"
                + LOG_COLUMN_LEVEL + " text, "
                + LOG_COLUMN_SCREENSHOT + " text, "
                + LOG_COLUMN_EXTRA + " text, "
                + LOG_COLUMN_LOG + " text)");

        db.execSQL("create table " + IMAGE_TABLE_NAME +
                " (" + IMAGE_COLUMN_ID + " interger, "
                + IMAGE_COLUMN_TAG + " text, "
                + IMAGE_COLUMN_TIME + " integer,"
                + IMAGE_COLUMN_PATH + " text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops both tables instead of migrating them, so all stored logs and images are lost
        // before onCreate rebuilds the empty schema.
        db.execSQL("DROP TABLE IF EXISTS " + LOG_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + IMAGE_TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + LOG_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + IMAGE_TABLE_NAME);
        onCreate(db);
    }

    /**
     * Adds one log row from the given fields and returns true only when insertOrThrow yields a row
     * id; if it throws, the message is logged under TAG and false is returned.
     */
    public boolean insertLog(String level, long time, String category, String log, String screenShot, String extra) {
        boolean result = false;
        SQLiteDatabase db = this.getWritableDatabase();//获得可写的SQLiteDatabase的实例
        ContentValues contentValues = new ContentValues();
        // The id is the 32-bit String hashCode of the log text joined with a fresh random UUID, so
        // repeated inserts of the same text get different ids with high likelihood; the value may
        // be negative.
        contentValues.put(LOG_COLUMN_ID, (log + UUID.randomUUID()).hashCode());
        contentValues.put(LOG_COLUMN_CATEGORY, category);//列名关联值
        contentValues.put(LOG_COLUMN_TIME, time);
        contentValues.put(LOG_COLUMN_LEVEL, level);
        contentValues.put(LOG_COLUMN_SCREENSHOT, screenShot);
        contentValues.put(LOG_COLUMN_LOG, log);
        contentValues.put(LOG_COLUMN_EXTRA, extra);
        try {
            long ret = db.insertOrThrow(LOG_TABLE_NAME, null, contentValues);
            if (ret != -1) {
                result = true;
            }
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
        }

        return result;
    }

    /**
     * Follows the same steps as insertLog for the image table, hashing imagePath plus a random
     * UUID for the id.
     */
    public boolean insertImage(String imagePath, String imageTag, long time) {
        boolean result = false;
        SQLiteDatabase db = this.getWritableDatabase();//获得可写的SQLiteDatabase的实例
        ContentValues contentValues = new ContentValues();
        contentValues.put(IMAGE_COLUMN_ID, (imagePath + UUID.randomUUID()).hashCode());
        contentValues.put(IMAGE_COLUMN_PATH, imagePath);//列名关联值
        contentValues.put(IMAGE_COLUMN_TAG, imageTag);
        contentValues.put(IMAGE_COLUMN_TIME, time);
        try {
            long ret = db.insertOrThrow(IMAGE_TABLE_NAME, null, contentValues);
            if (ret != -1) {
                result = true;
            }
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
        }

        return result;
    }

    public int queryLogRows() {
        int row = 0;
        try {
        	// queryNumEntries returns a long that is narrowed to int; on any failure the method
        	// prints the trace and returns 0.
        	row = (int)DatabaseUtils.queryNumEntries(getReadableDatabase(), LOG_TABLE_NAME);
		} catch (Exception e) {
			DebugLog.e(TAG, "查询Log表行数失败.");
			e.printStackTrace();
		}
        return row;
    }

    public int getLogCountByLevel(String level) {
        int result = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // Counts matching rows by fetching them all and taking the cursor's count; this rawQuery
        // sits outside the try, so an error raised while opening the query reaches the caller.
        Cursor res = db.rawQuery("select * from " + LOG_TABLE_NAME + " where " +
                LOG_COLUMN_LEVEL + " =?", new String[]{level});
        try {
            res.moveToFirst();
            result = res.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null && !res.isClosed()) {
                res.close();
            }
        }

        return result;
    }

    /**
     * Reads every image row into a DBBlock in which the idList entry at each index is the row id
     * of the itemArray entry at the same index.
     */
    public DBBlock getAllImages() {
        DBBlock logBlock = new DBBlock();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + IMAGE_TABLE_NAME, null);
        try {
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                Integer id = res.getInt(res.getColumnIndex(IMAGE_COLUMN_ID));
                String imagePath = res.getString(res.getColumnIndex(IMAGE_COLUMN_PATH));
                String tag = res.getString(res.getColumnIndex(IMAGE_COLUMN_TAG));
                long time = res.getLong(res.getColumnIndex(IMAGE_COLUMN_TIME));
                // When the formatter returns null for a row, that row is deleted from the table at
                // once instead of being returned, so this read can also shrink the table.
                JSONObject imageObj = DBDataFormatter.formatImage(imagePath, tag,time);
                if (imageObj != null) {
                    logBlock.itemArray.add(imageObj);
                    logBlock.idList.add(id);
                } else {
                    deleteImageRowById(id);
                }
                res.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null && !res.isClosed()) {
                res.close();
            }
        }

        return logBlock;
    }

    /**
     * Returns the log rows of one level as JSON items paired by index with their ids; for example,
     * two matching rows give an itemArray of size 2 and an idList holding those two ids in the
     * same order.
     */
    public DBBlock getAllLogsByLevel(String level) {
        DBBlock logBlock = new DBBlock();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + LOG_TABLE_NAME + " where " +
                LOG_COLUMN_LEVEL + " =?", new String[]{level});
        try {
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                //将数据放到一个JSONOBject中
                Integer id = res.getInt(res.getColumnIndex(LOG_COLUMN_ID));
                String category = res.getString(res.getColumnIndex(LOG_COLUMN_CATEGORY));
                String returnLevel = res.getString(res.getColumnIndex(LOG_COLUMN_LEVEL));
                String screenShot = res.getString(res.getColumnIndex(LOG_COLUMN_SCREENSHOT));
                String log = res.getString(res.getColumnIndex(LOG_COLUMN_LOG));
                String extra = res.getString(res.getColumnIndex(LOG_COLUMN_EXTRA));
                long time = res.getLong(res.getColumnIndex(LOG_COLUMN_TIME));
                JSONObject logObj = DBDataFormatter.formatLog(returnLevel, time, category, log, screenShot, extra);
                logBlock.itemArray.add(logObj);
                logBlock.idList.add(id);
                res.moveToNext();//下一个
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null && !res.isClosed()) {
                res.close();
            }
        }

        return logBlock;
    }

    /**
     * Removes every log row whose level equals the argument.
     */
    public void deleteLogRowsByLevel(String level) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(LOG_TABLE_NAME, LOG_COLUMN_LEVEL + " = ?", new String[]{level});
    }

    public void deleteLogByLevelBeforeTime(String level, long time) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The cutoff is strict: with time 1000, a row stamped 999 is deleted and one stamped 1000
        // is kept.
        db.delete(LOG_TABLE_NAME, LOG_COLUMN_LEVEL + "=? and " + LOG_COLUMN_TIME + " < ?",
                new String[]{level, String.valueOf(time)});
    }

    /**
     * Joins the ids into the SQL IN list, so a list of 3 and -7 builds DELETE FROM
     * spider_log_table WHERE id IN (3, -7); this list is meant to be an idList returned by
     * getAllLogsByLevel.
     */
    public void deleteLogRowsByIds(List<Integer> idList) {
        String ids = TextUtils.join(", ", idList);
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL(String.format("DELETE FROM %s WHERE %s IN (%s);", LOG_TABLE_NAME, LOG_COLUMN_ID, ids));
    }

    /**
     * Deletes every log row whose id equals the argument, which is normally a single row.
     */
    public void deleteLogRowById(Integer id) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL(String.format("DELETE FROM %s WHERE %s = %s;", LOG_TABLE_NAME, LOG_COLUMN_ID, id));
    }

    /**
     * Called by getAllImages while its cursor over the same table is still open.
     */
    public void deleteImageRowById(Integer id) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL(String.format("DELETE FROM %s WHERE %s = %s;", IMAGE_TABLE_NAME, IMAGE_COLUMN_ID, id));
    }

    /**
     * Empties both tables but keeps the schema in place.
     */
    public void deleteAll() {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(LOG_TABLE_NAME, null, null);
        db.delete(IMAGE_TABLE_NAME, null, null);
    }
}
