/*
 * Maps QueueInfo objects to rows of the QUEUE_INFO SQLite table for greenDAO, which calls these
 * hooks when it inserts, loads, refreshes or updates entities. Properties gives each column a
 * zero-based ordinal. createTable declares the columns in that order, bindValues writes field n to
 * statement parameter n+1, and both readEntity methods read field n from cursor column offset+n. A
 * column added, removed or reordered must change all of these places together, or values land in
 * the wrong fields. The id and the String fields may be NULL in the table; every primitive field
 * maps to a NOT NULL INTEGER column.
 */
package com.dianping.horai.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Keyed by the Long _id. A null id means the row has not been inserted yet, and SQLite then fills
 * it from AUTOINCREMENT.
 */
public class QueueInfoDao extends AbstractDao<QueueInfo, Long> {

    /**
     * Bare table name; createTable and dropTable write the same name again inside double quotes.
     */
    public static final String TABLENAME = "QUEUE_INFO";

    /**
     * Properties of entity QueueInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is the primary key (the fourth argument is true), and it maps to column _id, not
         * ID. Every ordinal here must match the column's position in createTable and in
         * readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OrderViewId = new Property(1, String.class, "orderViewId", false, "ORDER_VIEW_ID");
        public final static Property TableTypeName = new Property(2, String.class, "tableTypeName", false, "TABLE_TYPE_NAME");
        /**
         * The int properties are stored in INTEGER NOT NULL columns, so a row never holds NULL for
         * them and readEntity reads them without an isNull check.
         */
        public final static Property Num = new Property(3, int.class, "num", false, "NUM");
        public final static Property SortNum = new Property(4, int.class, "sortNum", false, "SORT_NUM");
        public final static Property ShopId = new Property(5, int.class, "shopId", false, "SHOP_ID");
        public final static Property Flag = new Property(6, String.class, "flag", false, "FLAG");
        public final static Property PeopleCount = new Property(7, int.class, "peopleCount", false, "PEOPLE_COUNT");
        public final static Property Source = new Property(8, int.class, "source", false, "SOURCE");
        public final static Property Status = new Property(9, int.class, "status", false, "STATUS");
        public final static Property LastStatus = new Property(10, int.class, "lastStatus", false, "LAST_STATUS");
        public final static Property Available = new Property(11, int.class, "available", false, "AVAILABLE");
        /**
         * The long time properties are bound with bindLong and read with getLong, so the full
         * 64-bit value round-trips through the INTEGER column.
         */
        public final static Property UpdateTime = new Property(12, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property PassTime = new Property(13, long.class, "passTime", false, "PASS_TIME");
        public final static Property MealTime = new Property(14, long.class, "mealTime", false, "MEAL_TIME");
        public final static Property InvokeTime = new Property(15, long.class, "invokeTime", false, "INVOKE_TIME");
        public final static Property AddTime = new Property(16, long.class, "addTime", false, "ADD_TIME");
        public final static Property TableType = new Property(17, int.class, "tableType", false, "TABLE_TYPE");
        public final static Property PrintStatus = new Property(18, int.class, "printStatus", false, "PRINT_STATUS");
        public final static Property PrintErrorCode = new Property(19, int.class, "printErrorCode", false, "PRINT_ERROR_CODE");
        public final static Property PhoneNo = new Property(20, String.class, "phoneNo", false, "PHONE_NO");
        public final static Property KeepQueue = new Property(21, int.class, "keepQueue", false, "KEEP_QUEUE");
        public final static Property IgnoreQueue = new Property(22, int.class, "ignoreQueue", false, "IGNORE_QUEUE");
        public final static Property ScannedQrcode = new Property(23, int.class, "scannedQrcode", false, "SCANNED_QRCODE");
        public final static Property CallTimes = new Property(24, int.class, "callTimes", false, "CALL_TIMES");
        public final static Property OrderRemark = new Property(25, String.class, "orderRemark", false, "ORDER_REMARK");
        public final static Property QrCodeUuid = new Property(26, String.class, "qrCodeUuid", false, "QR_CODE_UUID");
        public final static Property QrCodeUrl = new Property(27, String.class, "qrCodeUrl", false, "QR_CODE_URL");
        public final static Property PrintTime = new Property(28, long.class, "printTime", false, "PRINT_TIME");
        public final static Property PrintNoteTime = new Property(29, long.class, "printNoteTime", false, "PRINT_NOTE_TIME");
        /**
         * The only boolean property. SQLite has no boolean type, so bindValues writes 0 or 1 into
         * an INTEGER column.
         */
        public final static Property IsInCallForTv = new Property(30, boolean.class, "isInCallForTv", false, "IS_IN_CALL_FOR_TV");
        public final static Property CallTime = new Property(31, long.class, "callTime", false, "CALL_TIME");
        public final static Property TotalTime = new Property(32, long.class, "totalTime", false, "TOTAL_TIME");
        public final static Property IsUpdate = new Property(33, int.class, "isUpdate", false, "IS_UPDATE");
        public final static Property IsSave = new Property(34, int.class, "isSave", false, "IS_SAVE");
        public final static Property IsMember = new Property(35, int.class, "isMember", false, "IS_MEMBER");
        public final static Property RePrintCount = new Property(36, int.class, "rePrintCount", false, "RE_PRINT_COUNT");
    }


    /**
     * Builds a DAO that is not tied to a DaoSession.
     */
    public QueueInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * Builds a DAO that also holds the DaoSession passed in, for use when a session creates it.
     */
    public QueueInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS "QUEUE_INFO"
        // (...), so running it on a database that already has the table does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"QUEUE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ORDER_VIEW_ID\" TEXT," + // 1: orderViewId
                "\"TABLE_TYPE_NAME\" TEXT," + // 2: tableTypeName
                "\"NUM\" INTEGER NOT NULL ," + // 3: num
                "\"SORT_NUM\" INTEGER NOT NULL ," + // 4: sortNum
                "\"SHOP_ID\" INTEGER NOT NULL ," + // 5: shopId
                "\"FLAG\" TEXT," + // 6: flag
                "\"PEOPLE_COUNT\" INTEGER NOT NULL ," + // 7: peopleCount
                "\"SOURCE\" INTEGER NOT NULL ," + // 8: source
                "\"STATUS\" INTEGER NOT NULL ," + // 9: status
                "\"LAST_STATUS\" INTEGER NOT NULL ," + // 10: lastStatus
                "\"AVAILABLE\" INTEGER NOT NULL ," + // 11: available
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 12: updateTime
                "\"PASS_TIME\" INTEGER NOT NULL ," + // 13: passTime
                "\"MEAL_TIME\" INTEGER NOT NULL ," + // 14: mealTime
                "\"INVOKE_TIME\" INTEGER NOT NULL ," + // 15: invokeTime
                "\"ADD_TIME\" INTEGER NOT NULL ," + // 16: addTime
                "\"TABLE_TYPE\" INTEGER NOT NULL ," + // 17: tableType
                "\"PRINT_STATUS\" INTEGER NOT NULL ," + // 18: printStatus
                "\"PRINT_ERROR_CODE\" INTEGER NOT NULL ," + // 19: printErrorCode
                "\"PHONE_NO\" TEXT," + // 20: phoneNo
                "\"KEEP_QUEUE\" INTEGER NOT NULL ," + // 21: keepQueue
                "\"IGNORE_QUEUE\" INTEGER NOT NULL ," + // 22: ignoreQueue
                "\"SCANNED_QRCODE\" INTEGER NOT NULL ," + // 23: scannedQrcode
                "\"CALL_TIMES\" INTEGER NOT NULL ," + // 24: callTimes
                "\"ORDER_REMARK\" TEXT," + // 25: orderRemark
                "\"QR_CODE_UUID\" TEXT," + // 26: qrCodeUuid
                "\"QR_CODE_URL\" TEXT," + // 27: qrCodeUrl
                "\"PRINT_TIME\" INTEGER NOT NULL ," + // 28: printTime
                "\"PRINT_NOTE_TIME\" INTEGER NOT NULL ," + // 29: printNoteTime
                "\"IS_IN_CALL_FOR_TV\" INTEGER NOT NULL ," + // 30: isInCallForTv
                "\"CALL_TIME\" INTEGER NOT NULL ," + // 31: callTime
                "\"TOTAL_TIME\" INTEGER NOT NULL ," + // 32: totalTime
                "\"IS_UPDATE\" INTEGER NOT NULL ," + // 33: isUpdate
                "\"IS_SAVE\" INTEGER NOT NULL ," + // 34: isSave
                "\"IS_MEMBER\" INTEGER NOT NULL ," + // 35: isMember
                "\"RE_PRINT_COUNT\" INTEGER NOT NULL );"); // 36: rePrintCount
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist fails inside execSQL; passing
        // true makes that case do nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QUEUE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, QueueInfo entity) {
        // Clearing first matters because null strings are skipped below. Without it, a value left
        // bound from an earlier entity on this reused statement would be written instead of NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, so SQLite assigns the next AUTOINCREMENT value on
        // insert; an id that is set is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String orderViewId = entity.getOrderViewId();
        if (orderViewId != null) {
            stmt.bindString(2, orderViewId);
        }
 
        String tableTypeName = entity.getTableTypeName();
        if (tableTypeName != null) {
            stmt.bindString(3, tableTypeName);
        }
        // The parameter index is the property ordinal plus one: Num has ordinal 3 and binds at 4.
        // Primitive fields are always bound, which matches their NOT NULL columns.
        stmt.bindLong(4, entity.getNum());
        stmt.bindLong(5, entity.getSortNum());
        stmt.bindLong(6, entity.getShopId());
 
        String flag = entity.getFlag();
        if (flag != null) {
            stmt.bindString(7, flag);
        }
        stmt.bindLong(8, entity.getPeopleCount());
        stmt.bindLong(9, entity.getSource());
        stmt.bindLong(10, entity.getStatus());
        stmt.bindLong(11, entity.getLastStatus());
        stmt.bindLong(12, entity.getAvailable());
        stmt.bindLong(13, entity.getUpdateTime());
        stmt.bindLong(14, entity.getPassTime());
        stmt.bindLong(15, entity.getMealTime());
        stmt.bindLong(16, entity.getInvokeTime());
        stmt.bindLong(17, entity.getAddTime());
        stmt.bindLong(18, entity.getTableType());
        stmt.bindLong(19, entity.getPrintStatus());
        stmt.bindLong(20, entity.getPrintErrorCode());
 
        String phoneNo = entity.getPhoneNo();
        if (phoneNo != null) {
            stmt.bindString(21, phoneNo);
        }
        stmt.bindLong(22, entity.getKeepQueue());
        stmt.bindLong(23, entity.getIgnoreQueue());
        stmt.bindLong(24, entity.getScannedQrcode());
        stmt.bindLong(25, entity.getCallTimes());
 
        String orderRemark = entity.getOrderRemark();
        if (orderRemark != null) {
            stmt.bindString(26, orderRemark);
        }
 
        String qrCodeUuid = entity.getQrCodeUuid();
        if (qrCodeUuid != null) {
            stmt.bindString(27, qrCodeUuid);
        }
 
        String qrCodeUrl = entity.getQrCodeUrl();
        if (qrCodeUrl != null) {
            stmt.bindString(28, qrCodeUrl);
        }
        stmt.bindLong(29, entity.getPrintTime());
        stmt.bindLong(30, entity.getPrintNoteTime());
        // true is written as 1L and false as 0L; readEntity turns any non-zero value back into
        // true.
        stmt.bindLong(31, entity.getIsInCallForTv() ? 1L: 0L);
        stmt.bindLong(32, entity.getCallTime());
        stmt.bindLong(33, entity.getTotalTime());
        stmt.bindLong(34, entity.getIsUpdate());
        stmt.bindLong(35, entity.getIsSave());
        stmt.bindLong(36, entity.getIsMember());
        // RePrintCount, ordinal 36, is the last of the 37 parameters, which run one per property
        // from Id (1) up to it.
        stmt.bindLong(37, entity.getRePrintCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, QueueInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String orderViewId = entity.getOrderViewId();
        if (orderViewId != null) {
            stmt.bindString(2, orderViewId);
        }
 
        String tableTypeName = entity.getTableTypeName();
        if (tableTypeName != null) {
            stmt.bindString(3, tableTypeName);
        }
        stmt.bindLong(4, entity.getNum());
        stmt.bindLong(5, entity.getSortNum());
        stmt.bindLong(6, entity.getShopId());
 
        String flag = entity.getFlag();
        if (flag != null) {
            stmt.bindString(7, flag);
        }
        stmt.bindLong(8, entity.getPeopleCount());
        stmt.bindLong(9, entity.getSource());
        stmt.bindLong(10, entity.getStatus());
        stmt.bindLong(11, entity.getLastStatus());
        stmt.bindLong(12, entity.getAvailable());
        stmt.bindLong(13, entity.getUpdateTime());
        stmt.bindLong(14, entity.getPassTime());
        stmt.bindLong(15, entity.getMealTime());
        stmt.bindLong(16, entity.getInvokeTime());
        stmt.bindLong(17, entity.getAddTime());
        stmt.bindLong(18, entity.getTableType());
        stmt.bindLong(19, entity.getPrintStatus());
        stmt.bindLong(20, entity.getPrintErrorCode());
 
        String phoneNo = entity.getPhoneNo();
        if (phoneNo != null) {
            stmt.bindString(21, phoneNo);
        }
        stmt.bindLong(22, entity.getKeepQueue());
        stmt.bindLong(23, entity.getIgnoreQueue());
        stmt.bindLong(24, entity.getScannedQrcode());
        stmt.bindLong(25, entity.getCallTimes());
 
        String orderRemark = entity.getOrderRemark();
        if (orderRemark != null) {
            stmt.bindString(26, orderRemark);
        }
 
        String qrCodeUuid = entity.getQrCodeUuid();
        if (qrCodeUuid != null) {
            stmt.bindString(27, qrCodeUuid);
        }
 
        String qrCodeUrl = entity.getQrCodeUrl();
        if (qrCodeUrl != null) {
            stmt.bindString(28, qrCodeUrl);
        }
        stmt.bindLong(29, entity.getPrintTime());
        stmt.bindLong(30, entity.getPrintNoteTime());
        stmt.bindLong(31, entity.getIsInCallForTv() ? 1L: 0L);
        stmt.bindLong(32, entity.getCallTime());
        stmt.bindLong(33, entity.getTotalTime());
        stmt.bindLong(34, entity.getIsUpdate());
        stmt.bindLong(35, entity.getIsSave());
        stmt.bindLong(36, entity.getIsMember());
        stmt.bindLong(37, entity.getRePrintCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, found at offset. A NULL _id gives
        // null here rather than the 0 that getLong alone would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public QueueInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the columns that start at offset, so the cursor may hold other
        // columns before this block; field n comes from column offset+n. Example: with offset 5,
        // phoneNo (ordinal 20) is read from column 25. The id and nullable strings stay null when
        // their column is NULL. Primitives are read directly because their columns are NOT NULL.
        // The constructor arguments must stay in property order.
        QueueInfo entity = new QueueInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // orderViewId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tableTypeName
            cursor.getInt(offset + 3), // num
            cursor.getInt(offset + 4), // sortNum
            cursor.getInt(offset + 5), // shopId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // flag
            cursor.getInt(offset + 7), // peopleCount
            cursor.getInt(offset + 8), // source
            cursor.getInt(offset + 9), // status
            cursor.getInt(offset + 10), // lastStatus
            cursor.getInt(offset + 11), // available
            cursor.getLong(offset + 12), // updateTime
            cursor.getLong(offset + 13), // passTime
            cursor.getLong(offset + 14), // mealTime
            cursor.getLong(offset + 15), // invokeTime
            cursor.getLong(offset + 16), // addTime
            cursor.getInt(offset + 17), // tableType
            cursor.getInt(offset + 18), // printStatus
            cursor.getInt(offset + 19), // printErrorCode
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // phoneNo
            cursor.getInt(offset + 21), // keepQueue
            cursor.getInt(offset + 22), // ignoreQueue
            cursor.getInt(offset + 23), // scannedQrcode
            cursor.getInt(offset + 24), // callTimes
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // orderRemark
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // qrCodeUuid
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // qrCodeUrl
            cursor.getLong(offset + 28), // printTime
            cursor.getLong(offset + 29), // printNoteTime
            cursor.getShort(offset + 30) != 0, // isInCallForTv
            cursor.getLong(offset + 31), // callTime
            cursor.getLong(offset + 32), // totalTime
            cursor.getInt(offset + 33), // isUpdate
            cursor.getInt(offset + 34), // isSave
            cursor.getInt(offset + 35), // isMember
            cursor.getInt(offset + 36) // rePrintCount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QueueInfo entity, int offset) {
        // Overwrites every field of an existing entity from the cursor, the id included, using the
        // same offset+ordinal rule as the other readEntity. Old field values are replaced, not
        // merged.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrderViewId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTableTypeName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNum(cursor.getInt(offset + 3));
        entity.setSortNum(cursor.getInt(offset + 4));
        entity.setShopId(cursor.getInt(offset + 5));
        entity.setFlag(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPeopleCount(cursor.getInt(offset + 7));
        entity.setSource(cursor.getInt(offset + 8));
        entity.setStatus(cursor.getInt(offset + 9));
        entity.setLastStatus(cursor.getInt(offset + 10));
        entity.setAvailable(cursor.getInt(offset + 11));
        entity.setUpdateTime(cursor.getLong(offset + 12));
        entity.setPassTime(cursor.getLong(offset + 13));
        entity.setMealTime(cursor.getLong(offset + 14));
        entity.setInvokeTime(cursor.getLong(offset + 15));
        entity.setAddTime(cursor.getLong(offset + 16));
        entity.setTableType(cursor.getInt(offset + 17));
        entity.setPrintStatus(cursor.getInt(offset + 18));
        entity.setPrintErrorCode(cursor.getInt(offset + 19));
        entity.setPhoneNo(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setKeepQueue(cursor.getInt(offset + 21));
        entity.setIgnoreQueue(cursor.getInt(offset + 22));
        entity.setScannedQrcode(cursor.getInt(offset + 23));
        entity.setCallTimes(cursor.getInt(offset + 24));
        entity.setOrderRemark(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setQrCodeUuid(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setQrCodeUrl(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setPrintTime(cursor.getLong(offset + 28));
        entity.setPrintNoteTime(cursor.getLong(offset + 29));
        // Any non-zero stored value reads as true, so only an exact 0 gives false.
        entity.setIsInCallForTv(cursor.getShort(offset + 30) != 0);
        entity.setCallTime(cursor.getLong(offset + 31));
        entity.setTotalTime(cursor.getLong(offset + 32));
        entity.setIsUpdate(cursor.getInt(offset + 33));
        entity.setIsSave(cursor.getInt(offset + 34));
        entity.setIsMember(cursor.getInt(offset + 35));
        entity.setRePrintCount(cursor.getInt(offset + 36));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(QueueInfo entity, long rowId) {
        // After an insert, the row id SQLite assigned is copied into the entity, so getKey and
        // hasKey see it. Example: an entity inserted with a null id that receives row 42 then
        // reports id 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(QueueInfo entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(QueueInfo entity) {
        // Unlike getKey, this calls entity.getId() with no null check, so the entity must not be
        // null. The result is true once the entity has an id, as after an insert or a load.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that entities of this type may be updated in place through
        // this DAO.
        return true;
    }
    
}
