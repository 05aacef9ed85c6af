/*
 * Maps CustomVoiceInfo objects to rows of the CUSTOM_VOICE_INFO table for greenDAO. Column
 * positions are fixed in three places that must agree: the Properties ordinals, the column order
 * in createTable and the cursor offsets in readEntity. Bind positions are those ordinals plus one.
 * Inserting an entity with a null id lets SQLite assign the key, which updateKeyAfterInsert then
 * writes back to the entity. Only the eight listed fields are stored, so downloadState is not
 * persisted and is 0 on entities built by readEntity.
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
 * DAO for table "CUSTOM_VOICE_INFO".
*/
public class CustomVoiceInfoDao extends AbstractDao<CustomVoiceInfo, Long> {

    public static final String TABLENAME = "CUSTOM_VOICE_INFO";

    /**
     * Properties of entity CustomVoiceInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set, stored in the _id column; the ordinal is also
         * the cursor offset that readKey and readEntity use.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property VoicePacketId = new Property(1, Long.class, "voicePacketId", false, "VOICE_PACKET_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Status = new Property(3, int.class, "status", false, "STATUS");
        public final static Property CallNoInstruct = new Property(4, String.class, "callNoInstruct", false, "CALL_NO_INSTRUCT");
        public final static Property TableNoVoice = new Property(5, String.class, "tableNoVoice", false, "TABLE_NO_VOICE");
        public final static Property DownloadComplete = new Property(6, int.class, "downloadComplete", false, "DOWNLOAD_COMPLETE");
        public final static Property TableNoVoiceStatus = new Property(7, int.class, "tableNoVoiceStatus", false, "TABLE_NO_VOICE_STATUS");
    }


    public CustomVoiceInfoDao(DaoConfig config) {
        super(config);
    }
    
    public CustomVoiceInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns appear in ordinal order. The three int fields are NOT NULL, while the Long and
        // String fields may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CUSTOM_VOICE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VOICE_PACKET_ID\" INTEGER," + // 1: voicePacketId
                "\"NAME\" TEXT," + // 2: name
                "\"STATUS\" INTEGER NOT NULL ," + // 3: status
                "\"CALL_NO_INSTRUCT\" TEXT," + // 4: callNoInstruct
                "\"TABLE_NO_VOICE\" TEXT," + // 5: tableNoVoice
                "\"DOWNLOAD_COMPLETE\" INTEGER NOT NULL ," + // 6: downloadComplete
                "\"TABLE_NO_VOICE_STATUS\" INTEGER NOT NULL );"); // 7: tableNoVoiceStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUSTOM_VOICE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CustomVoiceInfo entity) {
        // The statement is reused across entities, so clearing it first makes every slot skipped
        // for a null field bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so NULL goes into the AUTOINCREMENT key and SQLite picks a
        // new row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long voicePacketId = entity.getVoicePacketId();
        if (voicePacketId != null) {
            stmt.bindLong(2, voicePacketId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getStatus());
 
        String callNoInstruct = entity.getCallNoInstruct();
        if (callNoInstruct != null) {
            stmt.bindString(5, callNoInstruct);
        }
 
        String tableNoVoice = entity.getTableNoVoice();
        if (tableNoVoice != null) {
            stmt.bindString(6, tableNoVoice);
        }
        // Positions are ordinal plus one: DownloadComplete has ordinal 6 and binds at 7.
        stmt.bindLong(7, entity.getDownloadComplete());
        stmt.bindLong(8, entity.getTableNoVoiceStatus());
    }

    /**
     * Same bindings as the DatabaseStatement overload; any change to the columns must be made in
     * both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CustomVoiceInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long voicePacketId = entity.getVoicePacketId();
        if (voicePacketId != null) {
            stmt.bindLong(2, voicePacketId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getStatus());
 
        String callNoInstruct = entity.getCallNoInstruct();
        if (callNoInstruct != null) {
            stmt.bindString(5, callNoInstruct);
        }
 
        String tableNoVoice = entity.getTableNoVoice();
        if (tableNoVoice != null) {
            stmt.bindString(6, tableNoVoice);
        }
        stmt.bindLong(7, entity.getDownloadComplete());
        stmt.bindLong(8, entity.getTableNoVoiceStatus());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so the key sits at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CustomVoiceInfo readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull before reading. status, downloadComplete and
        // tableNoVoiceStatus are read directly because their columns are NOT NULL.
        CustomVoiceInfo entity = new CustomVoiceInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // voicePacketId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getInt(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // callNoInstruct
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // tableNoVoice
            cursor.getInt(offset + 6), // downloadComplete
            cursor.getInt(offset + 7) // tableNoVoiceStatus
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CustomVoiceInfo entity, int offset) {
        // Overwrites every stored field of an existing entity in place; downloadState is left as
        // it was.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVoicePacketId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));
        entity.setCallNoInstruct(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTableNoVoice(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDownloadComplete(cursor.getInt(offset + 6));
        entity.setTableNoVoiceStatus(cursor.getInt(offset + 7));
     }

    @Override
    protected final Long updateKeyAfterInsert(CustomVoiceInfo entity, long rowId) {
        // Copies the new row's id into the entity, so hasKey and getKey report it from then on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CustomVoiceInfo entity) {
        // Gives null for a null entity as well as for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CustomVoiceInfo entity) {
        // Unlike getKey, this needs a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true. Every stored field has a setter, so an existing entity can be refreshed by
        // the in-place readEntity.
        return true;
    }

}
