package com.dianping.horai.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TABLE_TYPE_INFO".
 */
public class TableTypeInfoDao extends AbstractDao<TableTypeInfo, Long> {

    public static final String TABLENAME = "TABLE_TYPE_INFO";

    /**
     * Properties of entity TableTypeInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position: it equals the cursor offset in readEntity and
         * is one less than the bind index in bindValues. Adding a field means updating this list,
         * createTable, both bindValues and both readEntity methods together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MinPeople = new Property(1, int.class, "minPeople", false, "MIN_PEOPLE");
        public final static Property MaxPeople = new Property(2, int.class, "maxPeople", false, "MAX_PEOPLE");
        public final static Property TableName = new Property(3, String.class, "tableName", false, "TABLE_NAME");
        public final static Property Flag = new Property(4, String.class, "flag", false, "FLAG");
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property Status = new Property(6, int.class, "status", false, "STATUS");
        public final static Property CustomFlag = new Property(7, int.class, "customFlag", false, "CUSTOM_FLAG");
        public final static Property QueueType = new Property(8, int.class, "queueType", false, "QUEUE_TYPE");
        public final static Property SupportHighPriority = new Property(9, int.class, "supportHighPriority", false, "SUPPORT_HIGH_PRIORITY");
        public final static Property TimePeriodTemplate = new Property(10, String.class, "timePeriodTemplate", false, "TIME_PERIOD_TEMPLATE");
        public final static Property PeriodName = new Property(11, String.class, "periodName", false, "PERIOD_NAME");
        public final static Property PeriodId = new Property(12, int.class, "periodId", false, "PERIOD_ID");
    }


    public TableTypeInfoDao(DaoConfig config) {
        super(config);
    }
    
    public TableTypeInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "TABLE_TYPE_INFO"
        // (...), so a repeated call does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive int fields map to NOT NULL columns, and String fields and the Long key to
        // nullable ones. This matches the null checks in bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"TABLE_TYPE_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MIN_PEOPLE\" INTEGER NOT NULL ," + // 1: minPeople
                "\"MAX_PEOPLE\" INTEGER NOT NULL ," + // 2: maxPeople
                "\"TABLE_NAME\" TEXT," + // 3: tableName
                "\"FLAG\" TEXT," + // 4: flag
                "\"TYPE\" INTEGER NOT NULL ," + // 5: type
                "\"STATUS\" INTEGER NOT NULL ," + // 6: status
                "\"CUSTOM_FLAG\" INTEGER NOT NULL ," + // 7: customFlag
                "\"QUEUE_TYPE\" INTEGER NOT NULL ," + // 8: queueType
                "\"SUPPORT_HIGH_PRIORITY\" INTEGER NOT NULL ," + // 9: supportHighPriority
                "\"TIME_PERIOD_TEMPLATE\" TEXT," + // 10: timePeriodTemplate
                "\"PERIOD_NAME\" TEXT," + // 11: periodName
                "\"PERIOD_ID\" INTEGER NOT NULL );"); // 12: periodId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TABLE_TYPE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TableTypeInfo entity) {
        // The statement is reused, so it is cleared first. A null field is skipped rather than
        // bound, and without the clear it would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving the id unbound (NULL) on insert lets AUTOINCREMENT assign a new rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind indexes are 1-based: index = Property ordinal + 1. For example, PeriodId with
        // ordinal 12 binds at 13.
        stmt.bindLong(2, entity.getMinPeople());
        stmt.bindLong(3, entity.getMaxPeople());
 
        String tableName = entity.getTableName();
        if (tableName != null) {
            stmt.bindString(4, tableName);
        }
 
        String flag = entity.getFlag();
        if (flag != null) {
            stmt.bindString(5, flag);
        }
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getStatus());
        stmt.bindLong(8, entity.getCustomFlag());
        stmt.bindLong(9, entity.getQueueType());
        stmt.bindLong(10, entity.getSupportHighPriority());
 
        String timePeriodTemplate = entity.getTimePeriodTemplate();
        if (timePeriodTemplate != null) {
            stmt.bindString(11, timePeriodTemplate);
        }
 
        String periodName = entity.getPeriodName();
        if (periodName != null) {
            stmt.bindString(12, periodName);
        }
        stmt.bindLong(13, entity.getPeriodId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TableTypeInfo entity) {
        // Same bindings as the DatabaseStatement overload; the two must stay in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMinPeople());
        stmt.bindLong(3, entity.getMaxPeople());
 
        String tableName = entity.getTableName();
        if (tableName != null) {
            stmt.bindString(4, tableName);
        }
 
        String flag = entity.getFlag();
        if (flag != null) {
            stmt.bindString(5, flag);
        }
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getStatus());
        stmt.bindLong(8, entity.getCustomFlag());
        stmt.bindLong(9, entity.getQueueType());
        stmt.bindLong(10, entity.getSupportHighPriority());
 
        String timePeriodTemplate = entity.getTimePeriodTemplate();
        if (timePeriodTemplate != null) {
            stmt.bindString(11, timePeriodTemplate);
        }
 
        String periodName = entity.getPeriodName();
        if (periodName != null) {
            stmt.bindString(12, periodName);
        }
        stmt.bindLong(13, entity.getPeriodId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of the _id column; each field is read at offset plus its
        // ordinal.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TableTypeInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow the full constructor's order. Only nullable columns are null-checked;
        // the NOT NULL ints are read directly.
        TableTypeInfo entity = new TableTypeInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // minPeople
            cursor.getInt(offset + 2), // maxPeople
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tableName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // flag
            cursor.getInt(offset + 5), // type
            cursor.getInt(offset + 6), // status
            cursor.getInt(offset + 7), // customFlag
            cursor.getInt(offset + 8), // queueType
            cursor.getInt(offset + 9), // supportHighPriority
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // timePeriodTemplate
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // periodName
            cursor.getInt(offset + 12) // periodId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TableTypeInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMinPeople(cursor.getInt(offset + 1));
        entity.setMaxPeople(cursor.getInt(offset + 2));
        entity.setTableName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFlag(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
        entity.setCustomFlag(cursor.getInt(offset + 7));
        entity.setQueueType(cursor.getInt(offset + 8));
        entity.setSupportHighPriority(cursor.getInt(offset + 9));
        entity.setTimePeriodTemplate(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPeriodName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPeriodId(cursor.getInt(offset + 12));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TableTypeInfo entity, long rowId) {
        // Writes the generated rowid back so the caller's entity now has a key and hasKey returns
        // true.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TableTypeInfo entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(TableTypeInfo entity) {
        // entity must not be null; a null id means the entity has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
