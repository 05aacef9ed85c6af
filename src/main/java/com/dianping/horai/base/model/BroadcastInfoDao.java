/*
 * Maps BroadcastInfo objects to rows of BROADCAST_INFO and back for greenDAO's AbstractDao.
 * Properties fixes each field's index and column name, and createTable and dropTable manage the
 * table. bindValues writes an entity into a statement's parameters, and readEntity rebuilds it
 * from a cursor row. All of them must agree on the same thirteen columns, id at 0 through oldId at
 * 12, with statement parameters one higher than cursor offsets.
 */
package com.dianping.horai.base.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BROADCAST_INFO".
*/
public class BroadcastInfoDao extends AbstractDao<BroadcastInfo, Long> {

    public static final String TABLENAME = "BROADCAST_INFO";

    /**
     * Properties of entity BroadcastInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's index and the cursor offset that readEntity uses;
         * true marks the primary key; the last argument is the SQL column name. Changing a column
         * means changing createTable, both bindValues and both readEntity to match.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BroadcastId = new Property(1, int.class, "broadcastId", false, "BROADCAST_ID");
        public final static Property Status = new Property(2, int.class, "status", false, "STATUS");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Repeat = new Property(5, int.class, "repeat", false, "REPEAT");
        public final static Property RepeatInterval = new Property(6, int.class, "repeatInterval", false, "REPEAT_INTERVAL");
        public final static Property Type = new Property(7, int.class, "type", false, "TYPE");
        public final static Property VoiceUrl = new Property(8, String.class, "voiceUrl", false, "VOICE_URL");
        /**
         * The boolean is stored in an INTEGER column as 1 or 0.
         */
        public final static Property IsLooping = new Property(9, boolean.class, "isLooping", false, "IS_LOOPING");
        public final static Property TimePeriod = new Property(10, String.class, "timePeriod", false, "TIME_PERIOD");
        public final static Property Volume = new Property(11, int.class, "volume", false, "VOLUME");
        public final static Property OldId = new Property(12, int.class, "oldId", false, "OLD_ID");
    }


    public BroadcastInfoDao(DaoConfig config) {
        super(config);
    }
    
    public BroadcastInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns ids that only ascend and are
        // not reused. The int and boolean columns are NOT NULL, while the four String columns
        // accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BROADCAST_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BROADCAST_ID\" INTEGER NOT NULL ," + // 1: broadcastId
                "\"STATUS\" INTEGER NOT NULL ," + // 2: status
                "\"TITLE\" TEXT," + // 3: title
                "\"CONTENT\" TEXT," + // 4: content
                "\"REPEAT\" INTEGER NOT NULL ," + // 5: repeat
                "\"REPEAT_INTERVAL\" INTEGER NOT NULL ," + // 6: repeatInterval
                "\"TYPE\" INTEGER NOT NULL ," + // 7: type
                "\"VOICE_URL\" TEXT," + // 8: voiceUrl
                "\"IS_LOOPING\" INTEGER NOT NULL ," + // 9: isLooping
                "\"TIME_PERIOD\" TEXT," + // 10: timePeriod
                "\"VOLUME\" INTEGER NOT NULL ," + // 11: volume
                "\"OLD_ID\" INTEGER NOT NULL );"); // 12: oldId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BROADCAST_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BroadcastInfo entity) {
        // Statements are reused across entities, so bindings are cleared first; otherwise a null
        // title would leave the previous entity's title bound.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, that is NULL, and SQLite then assigns the next
        // rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getBroadcastId());
        stmt.bindLong(3, entity.getStatus());
 
        String title = entity.getTitle();
        if (title != null) {
            // Parameters are 1-based: parameter n fills the column whose Properties index is n-1.
            stmt.bindString(4, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        stmt.bindLong(6, entity.getRepeat());
        stmt.bindLong(7, entity.getRepeatInterval());
        stmt.bindLong(8, entity.getType());
 
        String voiceUrl = entity.getVoiceUrl();
        if (voiceUrl != null) {
            stmt.bindString(9, voiceUrl);
        }
        // isLooping is written as 1 or 0, and readEntity reads any nonzero value back as true.
        stmt.bindLong(10, entity.getIsLooping() ? 1L: 0L);
 
        String timePeriod = entity.getTimePeriod();
        if (timePeriod != null) {
            stmt.bindString(11, timePeriod);
        }
        stmt.bindLong(12, entity.getVolume());
        stmt.bindLong(13, entity.getOldId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BroadcastInfo entity) {
        // This overload takes the platform SQLiteStatement and binds exactly as the
        // DatabaseStatement one does; the two must be kept identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getBroadcastId());
        stmt.bindLong(3, entity.getStatus());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        stmt.bindLong(6, entity.getRepeat());
        stmt.bindLong(7, entity.getRepeatInterval());
        stmt.bindLong(8, entity.getType());
 
        String voiceUrl = entity.getVoiceUrl();
        if (voiceUrl != null) {
            stmt.bindString(9, voiceUrl);
        }
        stmt.bindLong(10, entity.getIsLooping() ? 1L: 0L);
 
        String timePeriod = entity.getTimePeriod();
        if (timePeriod != null) {
            stmt.bindString(11, timePeriod);
        }
        stmt.bindLong(12, entity.getVolume());
        stmt.bindLong(13, entity.getOldId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start anywhere in the cursor row, not only at
        // column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BroadcastInfo readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so that missing text stays null; NOT NULL
        // columns are read directly.
        BroadcastInfo entity = new BroadcastInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // broadcastId
            cursor.getInt(offset + 2), // status
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.getInt(offset + 5), // repeat
            cursor.getInt(offset + 6), // repeatInterval
            cursor.getInt(offset + 7), // type
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // voiceUrl
            cursor.getShort(offset + 9) != 0, // isLooping
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // timePeriod
            cursor.getInt(offset + 11), // volume
            cursor.getInt(offset + 12) // oldId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BroadcastInfo entity, int offset) {
        // This form refreshes an existing object in place, using the same column mapping as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBroadcastId(cursor.getInt(offset + 1));
        entity.setStatus(cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRepeat(cursor.getInt(offset + 5));
        entity.setRepeatInterval(cursor.getInt(offset + 6));
        entity.setType(cursor.getInt(offset + 7));
        entity.setVoiceUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsLooping(cursor.getShort(offset + 9) != 0);
        entity.setTimePeriod(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setVolume(cursor.getInt(offset + 11));
        entity.setOldId(cursor.getInt(offset + 12));
     }

    @Override
    protected final Long updateKeyAfterInsert(BroadcastInfo entity, long rowId) {
        // The rowId returned by the insert becomes the entity's id, so later updates and deletes
        // find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BroadcastInfo entity) {
        // A null entity yields a null key instead of throwing; hasKey, by contrast, needs a
        // non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BroadcastInfo entity) {
        // An entity whose id is still null counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO write the key and refreshed column values into existing
        // entity objects through their setters.
        return true;
    }

}
