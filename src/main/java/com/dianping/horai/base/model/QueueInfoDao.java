/*
 * Maps QueueInfo objects to rows of the QUEUE_INFO SQLite table for the greenDAO AbstractDao base
 * class, keyed by a Long row id. Properties fixes each field's ordinal and column name,
 * createTable and dropTable manage the schema, the two bindValues methods write an entity into a
 * prepared statement, and the two readEntity methods and readKey turn a cursor row back into an
 * entity or its key. All of them rely on one shared column order: property ordinal k is cursor
 * column offset+k and statement parameter k+1. After an insert, updateKeyAfterInsert stores the
 * new row id on the entity, and getKey and hasKey then report it.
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
 * DAO for table "QUEUE_INFO".
*/
public class QueueInfoDao extends AbstractDao<QueueInfo, Long> {

    /**
     * The same table name is also written literally inside the CREATE and DROP statements below,
     * so renaming the table means changing all three places.
     */
    public static final String TABLENAME = "QUEUE_INFO";

    /**
     * Properties of entity QueueInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property takes its ordinal, Java type, field name, a primary-key flag and its
         * column name; only Id is flagged as primary key, and it maps to the _id column. Queries
         * can refer to these constants, for example Properties.Status.eq(1) to build a condition
         * on the STATUS column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OrderViewId = new Property(1, String.class, "orderViewId", false, "ORDER_VIEW_ID");
        public final static Property TableTypeName = new Property(2, String.class, "tableTypeName", false, "TABLE_TYPE_NAME");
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
         * The long-typed properties are stored as SQLite INTEGER and read back with getLong, so
         * values beyond the int range keep their full size.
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
        public final static Property CallTimes = new Property(23, int.class, "callTimes", false, "CALL_TIMES");
        public final static Property OrderRemark = new Property(24, String.class, "orderRemark", false, "ORDER_REMARK");
        public final static Property QrCodeUuid = new Property(25, String.class, "qrCodeUuid", false, "QR_CODE_UUID");
        public final static Property QrCodeUrl = new Property(26, String.class, "qrCodeUrl", false, "QR_CODE_URL");
        public final static Property PrintTime = new Property(27, long.class, "printTime", false, "PRINT_TIME");
        public final static Property PrintNoteTime = new Property(28, long.class, "printNoteTime", false, "PRINT_NOTE_TIME");
        /**
         * IsInCallForTv is the only boolean property; it is stored as an INTEGER holding 1 or 0.
         */
        public final static Property IsInCallForTv = new Property(29, boolean.class, "isInCallForTv", false, "IS_IN_CALL_FOR_TV");
        public final static Property CallTime = new Property(30, long.class, "callTime", false, "CALL_TIME");
        public final static Property TotalTime = new Property(31, long.class, "totalTime", false, "TOTAL_TIME");
        public final static Property IsUpdate = new Property(32, int.class, "isUpdate", false, "IS_UPDATE");
        public final static Property CallStatus = new Property(33, int.class, "callStatus", false, "CALL_STATUS");
        public final static Property MealStatus = new Property(34, int.class, "mealStatus", false, "MEAL_STATUS");
        public final static Property SkipStatus = new Property(35, int.class, "skipStatus", false, "SKIP_STATUS");
        public final static Property CancelStatus = new Property(36, int.class, "cancelStatus", false, "CANCEL_STATUS");
        public final static Property RevokeStatus = new Property(37, int.class, "revokeStatus", false, "REVOKE_STATUS");
        public final static Property ScannedQrcode = new Property(38, int.class, "scannedQrcode", false, "SCANNED_QRCODE");
        public final static Property IsSave = new Property(39, int.class, "isSave", false, "IS_SAVE");
        public final static Property IsMember = new Property(40, int.class, "isMember", false, "IS_MEMBER");
        public final static Property RePrintCount = new Property(41, int.class, "rePrintCount", false, "RE_PRINT_COUNT");
        public final static Property MealOrderId = new Property(42, String.class, "mealOrderId", false, "MEAL_ORDER_ID");
        public final static Property MealTableName = new Property(43, String.class, "mealTableName", false, "MEAL_TABLE_NAME");
        /**
         * HighPriority has the last ordinal, 44, giving 45 columns in all. A new property would
         * take ordinal 45 and must be added at the same position in createTable, in both
         * bindValues methods and in both readEntity methods.
         */
        public final static Property HighPriority = new Property(44, int.class, "highPriority", false, "HIGH_PRIORITY");
    }

    /**
     * Builds a DAO from the table metadata held in config, without a session.
     */
    public QueueInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as above, but the DAO is also tied to daoSession through AbstractDao's two-argument
     * constructor.
     */
    public QueueInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "QUEUE_INFO", so
        // running it on a database that already has the table does nothing; with false it fails if
        // the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order matches the property ordinals. _id is an AUTOINCREMENT INTEGER PRIMARY KEY,
        // so an insert with a NULL id makes SQLite assign a new row id that is never reused.
        // ORDER_VIEW_ID is UNIQUE: a second row with the same non-null value fails the insert,
        // while several NULLs are allowed. Every primitive field is NOT NULL; only _id and the
        // TEXT columns may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"QUEUE_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ORDER_VIEW_ID\" TEXT UNIQUE ," + // 1: orderViewId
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
                "\"CALL_TIMES\" INTEGER NOT NULL ," + // 23: callTimes
                "\"ORDER_REMARK\" TEXT," + // 24: orderRemark
                "\"QR_CODE_UUID\" TEXT," + // 25: qrCodeUuid
                "\"QR_CODE_URL\" TEXT," + // 26: qrCodeUrl
                "\"PRINT_TIME\" INTEGER NOT NULL ," + // 27: printTime
                "\"PRINT_NOTE_TIME\" INTEGER NOT NULL ," + // 28: printNoteTime
                "\"IS_IN_CALL_FOR_TV\" INTEGER NOT NULL ," + // 29: isInCallForTv
                "\"CALL_TIME\" INTEGER NOT NULL ," + // 30: callTime
                "\"TOTAL_TIME\" INTEGER NOT NULL ," + // 31: totalTime
                "\"IS_UPDATE\" INTEGER NOT NULL ," + // 32: isUpdate
                "\"CALL_STATUS\" INTEGER NOT NULL ," + // 33: callStatus
                "\"MEAL_STATUS\" INTEGER NOT NULL ," + // 34: mealStatus
                "\"SKIP_STATUS\" INTEGER NOT NULL ," + // 35: skipStatus
                "\"CANCEL_STATUS\" INTEGER NOT NULL ," + // 36: cancelStatus
                "\"REVOKE_STATUS\" INTEGER NOT NULL ," + // 37: revokeStatus
                "\"SCANNED_QRCODE\" INTEGER NOT NULL ," + // 38: scannedQrcode
                "\"IS_SAVE\" INTEGER NOT NULL ," + // 39: isSave
                "\"IS_MEMBER\" INTEGER NOT NULL ," + // 40: isMember
                "\"RE_PRINT_COUNT\" INTEGER NOT NULL ," + // 41: rePrintCount
                "\"MEAL_ORDER_ID\" TEXT," + // 42: mealOrderId
                "\"MEAL_TABLE_NAME\" TEXT," + // 43: mealTableName
                "\"HIGH_PRIORITY\" INTEGER NOT NULL );"); // 44: highPriority
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is absent does nothing; otherwise the DROP
        // fails. Either way all stored rows are removed along with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QUEUE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, QueueInfo entity) {
        // Statements are reused from one entity to the next. Clearing first resets every parameter
        // to NULL, so a null-checked field that is skipped below ends up NULL instead of keeping
        // the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so an insert gets a fresh _id from SQLite; an id that
        // is already set is written as the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Bind positions are the property ordinal plus one, because statement parameters start at
        // 1: orderViewId has ordinal 1 and goes to parameter 2.
        String orderViewId = entity.getOrderViewId();
        if (orderViewId != null) {
            stmt.bindString(2, orderViewId);
        }
 
        String tableTypeName = entity.getTableTypeName();
        if (tableTypeName != null) {
            stmt.bindString(3, tableTypeName);
        }
        // int fields are widened to long for bindLong. They are never null, which matches their
        // NOT NULL columns.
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
 
        // phoneNo, ordinal 20, binds to parameter 21; when it is null the column stays NULL.
        String phoneNo = entity.getPhoneNo();
        if (phoneNo != null) {
            stmt.bindString(21, phoneNo);
        }
        stmt.bindLong(22, entity.getKeepQueue());
        stmt.bindLong(23, entity.getIgnoreQueue());
        stmt.bindLong(24, entity.getCallTimes());
 
        String orderRemark = entity.getOrderRemark();
        if (orderRemark != null) {
            stmt.bindString(25, orderRemark);
        }
 
        String qrCodeUuid = entity.getQrCodeUuid();
        if (qrCodeUuid != null) {
            stmt.bindString(26, qrCodeUuid);
        }
 
        String qrCodeUrl = entity.getQrCodeUrl();
        if (qrCodeUrl != null) {
            stmt.bindString(27, qrCodeUrl);
        }
        stmt.bindLong(28, entity.getPrintTime());
        stmt.bindLong(29, entity.getPrintNoteTime());
        // The boolean is written as 1L or 0L, and readEntity turns it back with getShort != 0.
        stmt.bindLong(30, entity.getIsInCallForTv() ? 1L: 0L);
        stmt.bindLong(31, entity.getCallTime());
        stmt.bindLong(32, entity.getTotalTime());
        stmt.bindLong(33, entity.getIsUpdate());
        stmt.bindLong(34, entity.getCallStatus());
        stmt.bindLong(35, entity.getMealStatus());
        stmt.bindLong(36, entity.getSkipStatus());
        stmt.bindLong(37, entity.getCancelStatus());
        stmt.bindLong(38, entity.getRevokeStatus());
        stmt.bindLong(39, entity.getScannedQrcode());
        stmt.bindLong(40, entity.getIsSave());
        stmt.bindLong(41, entity.getIsMember());
        stmt.bindLong(42, entity.getRePrintCount());
 
        String mealOrderId = entity.getMealOrderId();
        if (mealOrderId != null) {
            stmt.bindString(43, mealOrderId);
        }
 
        String mealTableName = entity.getMealTableName();
        if (mealTableName != null) {
            stmt.bindString(44, mealTableName);
        }
        // The last parameter, 45, has to stay in step with the column count in createTable.
        stmt.bindLong(45, entity.getHighPriority());
    }

    /**
     * Binds the same fields as the DatabaseStatement overload above, but to Android's
     * SQLiteStatement. The two must list identical fields at identical positions, or rows written
     * through one path would read back differently from rows written through the other.
     */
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
        stmt.bindLong(24, entity.getCallTimes());
 
        String orderRemark = entity.getOrderRemark();
        if (orderRemark != null) {
            stmt.bindString(25, orderRemark);
        }
 
        String qrCodeUuid = entity.getQrCodeUuid();
        if (qrCodeUuid != null) {
            stmt.bindString(26, qrCodeUuid);
        }
 
        String qrCodeUrl = entity.getQrCodeUrl();
        if (qrCodeUrl != null) {
            stmt.bindString(27, qrCodeUrl);
        }
        stmt.bindLong(28, entity.getPrintTime());
        stmt.bindLong(29, entity.getPrintNoteTime());
        stmt.bindLong(30, entity.getIsInCallForTv() ? 1L: 0L);
        stmt.bindLong(31, entity.getCallTime());
        stmt.bindLong(32, entity.getTotalTime());
        stmt.bindLong(33, entity.getIsUpdate());
        stmt.bindLong(34, entity.getCallStatus());
        stmt.bindLong(35, entity.getMealStatus());
        stmt.bindLong(36, entity.getSkipStatus());
        stmt.bindLong(37, entity.getCancelStatus());
        stmt.bindLong(38, entity.getRevokeStatus());
        stmt.bindLong(39, entity.getScannedQrcode());
        stmt.bindLong(40, entity.getIsSave());
        stmt.bindLong(41, entity.getIsMember());
        stmt.bindLong(42, entity.getRePrintCount());
 
        String mealOrderId = entity.getMealOrderId();
        if (mealOrderId != null) {
            stmt.bindString(43, mealOrderId);
        }
 
        String mealTableName = entity.getMealTableName();
        if (mealTableName != null) {
            stmt.bindString(44, mealTableName);
        }
        stmt.bindLong(45, entity.getHighPriority());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset+0. Checking isNull first lets a NULL _id come back
        // as null rather than as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public QueueInfo readEntity(Cursor cursor, int offset) {
        // Values are passed positionally in property order, so each argument fills the QueueInfo
        // constructor parameter in the same position. Property k is read from column offset+k:
        // with offset 0, phoneNo comes from cursor column 20; if the QueueInfo columns start at
        // column 10, it comes from column 30. Only _id and the String columns are null-checked;
        // the rest are NOT NULL and are read directly with getInt or getLong.
        QueueInfo entity = new QueueInfo(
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
            cursor.getInt(offset + 23), // callTimes
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // orderRemark
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // qrCodeUuid
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // qrCodeUrl
            cursor.getLong(offset + 27), // printTime
            cursor.getLong(offset + 28), // printNoteTime
            cursor.getShort(offset + 29) != 0, // isInCallForTv
            cursor.getLong(offset + 30), // callTime
            cursor.getLong(offset + 31), // totalTime
            cursor.getInt(offset + 32), // isUpdate
            cursor.getInt(offset + 33), // callStatus
            cursor.getInt(offset + 34), // mealStatus
            cursor.getInt(offset + 35), // skipStatus
            cursor.getInt(offset + 36), // cancelStatus
            cursor.getInt(offset + 37), // revokeStatus
            cursor.getInt(offset + 38), // scannedQrcode
            cursor.getInt(offset + 39), // isSave
            cursor.getInt(offset + 40), // isMember
            cursor.getInt(offset + 41), // rePrintCount
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // mealOrderId
            cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // mealTableName
            cursor.getInt(offset + 44) // highPriority
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QueueInfo entity, int offset) {
        // Refills an existing entity instead of creating one. It uses the same offset+k mapping
        // and null checks as the constructor-based readEntity above, so both must change together.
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
        entity.setCallTimes(cursor.getInt(offset + 23));
        entity.setOrderRemark(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setQrCodeUuid(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setQrCodeUrl(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setPrintTime(cursor.getLong(offset + 27));
        entity.setPrintNoteTime(cursor.getLong(offset + 28));
        // Any nonzero stored value reads as true; bindValues only ever writes 1 or 0 here.
        entity.setIsInCallForTv(cursor.getShort(offset + 29) != 0);
        entity.setCallTime(cursor.getLong(offset + 30));
        entity.setTotalTime(cursor.getLong(offset + 31));
        entity.setIsUpdate(cursor.getInt(offset + 32));
        entity.setCallStatus(cursor.getInt(offset + 33));
        entity.setMealStatus(cursor.getInt(offset + 34));
        entity.setSkipStatus(cursor.getInt(offset + 35));
        entity.setCancelStatus(cursor.getInt(offset + 36));
        entity.setRevokeStatus(cursor.getInt(offset + 37));
        entity.setScannedQrcode(cursor.getInt(offset + 38));
        entity.setIsSave(cursor.getInt(offset + 39));
        entity.setIsMember(cursor.getInt(offset + 40));
        entity.setRePrintCount(cursor.getInt(offset + 41));
        entity.setMealOrderId(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setMealTableName(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setHighPriority(cursor.getInt(offset + 44));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(QueueInfo entity, long rowId) {
        // Copies the row id SQLite assigned during the insert onto the entity, so the entity now
        // carries its key and later updates or deletes through this DAO address that row. The same
        // value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(QueueInfo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(QueueInfo entity) {
        // Calls getId directly, so entity must be non-null here. An entity counts as keyed once
        // its id is set, for example by updateKeyAfterInsert after an insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Reports QueueInfo entities to AbstractDao as updatable.
        return true;
    }

}
