/*
 * Maps PromotionInfo entities to and from the PROMOTION_INFO SQLite table through greenDAO.
 * createTable and dropTable manage the schema. The two bindValues methods fill an insert or update
 * statement from an entity, and the two readEntity methods rebuild an entity from a cursor row.
 * All of them share one column order: Properties ordinal n is statement parameter n+1 and cursor
 * column offset+n, so adding or moving a column means changing every one of them together. After
 * an insert, updateKeyAfterInsert writes the new row id back into the entity, so later updates and
 * deletes can find the row.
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
 * DAO for table "PROMOTION_INFO".
*/
public class PromotionInfoDao extends AbstractDao<PromotionInfo, Long> {

    public static final String TABLENAME = "PROMOTION_INFO";

    /**
     * Properties of entity PromotionInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The primary key maps to _id and is a boxed Long. A null id marks an entity that is not
         * stored yet; hasKey reports such an entity as false, and SQLite assigns the id when the
         * entity is inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive properties map to NOT NULL columns in createTable, and String properties map
         * to nullable TEXT. bindValues and readEntity rely on this split to decide which columns
         * need a null check.
         */
        public final static Property PromotionId = new Property(1, int.class, "promotionId", false, "PROMOTION_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ShopName = new Property(3, String.class, "shopName", false, "SHOP_NAME");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property AutoPrint = new Property(6, int.class, "autoPrint", false, "AUTO_PRINT");
        public final static Property BeginTime = new Property(7, long.class, "beginTime", false, "BEGIN_TIME");
        public final static Property EndTime = new Property(8, long.class, "endTime", false, "END_TIME");
        public final static Property Condition = new Property(9, int.class, "condition", false, "CONDITION");
        public final static Property Valid = new Property(10, int.class, "valid", false, "VALID");
        public final static Property AddTime = new Property(11, long.class, "addTime", false, "ADD_TIME");
        public final static Property CouponId = new Property(12, String.class, "couponId", false, "COUPON_ID");
        public final static Property CouponDetail = new Property(13, String.class, "couponDetail", false, "COUPON_DETAIL");
        public final static Property AllTime = new Property(14, int.class, "allTime", false, "ALL_TIME");
        public final static Property Periods = new Property(15, String.class, "periods", false, "PERIODS");
    }


    public PromotionInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The two constructors differ only in whether a DaoSession is passed on to AbstractDao.
     */
    public PromotionInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from reusing an id, even after the row with the highest id is
        // deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"PROMOTION_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PROMOTION_ID\" INTEGER NOT NULL ," + // 1: promotionId
                "\"NAME\" TEXT," + // 2: name
                "\"SHOP_NAME\" TEXT," + // 3: shopName
                "\"CONTENT\" TEXT," + // 4: content
                "\"TYPE\" INTEGER NOT NULL ," + // 5: type
                "\"AUTO_PRINT\" INTEGER NOT NULL ," + // 6: autoPrint
                "\"BEGIN_TIME\" INTEGER NOT NULL ," + // 7: beginTime
                "\"END_TIME\" INTEGER NOT NULL ," + // 8: endTime
                "\"CONDITION\" INTEGER NOT NULL ," + // 9: condition
                "\"VALID\" INTEGER NOT NULL ," + // 10: valid
                "\"ADD_TIME\" INTEGER NOT NULL ," + // 11: addTime
                "\"COUPON_ID\" TEXT," + // 12: couponId
                "\"COUPON_DETAIL\" TEXT," + // 13: couponDetail
                "\"ALL_TIME\" INTEGER NOT NULL ," + // 14: allTime
                "\"PERIODS\" TEXT);"); // 15: periods
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is absent makes execSQL fail with an SQL error.
        // Either way, every stored promotion is lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROMOTION_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PromotionInfo entity) {
        // greenDAO reuses the statement, so bindings must be cleared first. A null field skipped
        // below then stays unbound and is written as NULL, instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite picks the next id. An id that is already
        // set is written under that key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive getters can't return null, so these columns are bound without a check; int
        // values widen to long.
        stmt.bindLong(2, entity.getPromotionId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String shopName = entity.getShopName();
        if (shopName != null) {
            stmt.bindString(4, shopName);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getAutoPrint());
        stmt.bindLong(8, entity.getBeginTime());
        stmt.bindLong(9, entity.getEndTime());
        stmt.bindLong(10, entity.getCondition());
        stmt.bindLong(11, entity.getValid());
        stmt.bindLong(12, entity.getAddTime());
 
        String couponId = entity.getCouponId();
        if (couponId != null) {
            stmt.bindString(13, couponId);
        }
 
        String couponDetail = entity.getCouponDetail();
        if (couponDetail != null) {
            stmt.bindString(14, couponDetail);
        }
        stmt.bindLong(15, entity.getAllTime());
 
        String periods = entity.getPeriods();
        if (periods != null) {
            stmt.bindString(16, periods);
        }
    }

    /**
     * Binds exactly like the method above, but for a raw Android SQLiteStatement instead of
     * greenDAO's DatabaseStatement. A change to one must be copied to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PromotionInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPromotionId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String shopName = entity.getShopName();
        if (shopName != null) {
            stmt.bindString(4, shopName);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getAutoPrint());
        stmt.bindLong(8, entity.getBeginTime());
        stmt.bindLong(9, entity.getEndTime());
        stmt.bindLong(10, entity.getCondition());
        stmt.bindLong(11, entity.getValid());
        stmt.bindLong(12, entity.getAddTime());
 
        String couponId = entity.getCouponId();
        if (couponId != null) {
            stmt.bindString(13, couponId);
        }
 
        String couponDetail = entity.getCouponDetail();
        if (couponDetail != null) {
            stmt.bindString(14, couponDetail);
        }
        stmt.bindLong(15, entity.getAllTime());
 
        String periods = entity.getPeriods();
        if (periods != null) {
            stmt.bindString(16, periods);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row: 0 for a plain query, and
        // larger when other tables' columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PromotionInfo readEntity(Cursor cursor, int offset) {
        // Arguments are filled by position, so their order must match PromotionInfo's constructor.
        // Nullable columns are checked with isNull, so a NULL TEXT or a NULL id comes back as null
        // rather than as an empty value or 0.
        PromotionInfo entity = new PromotionInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // promotionId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // shopName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.getInt(offset + 5), // type
            cursor.getInt(offset + 6), // autoPrint
            cursor.getLong(offset + 7), // beginTime
            cursor.getLong(offset + 8), // endTime
            cursor.getInt(offset + 9), // condition
            cursor.getInt(offset + 10), // valid
            cursor.getLong(offset + 11), // addTime
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // couponId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // couponDetail
            cursor.getInt(offset + 14), // allTime
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // periods
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PromotionInfo entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same offsets as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPromotionId(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setShopName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setAutoPrint(cursor.getInt(offset + 6));
        entity.setBeginTime(cursor.getLong(offset + 7));
        entity.setEndTime(cursor.getLong(offset + 8));
        entity.setCondition(cursor.getInt(offset + 9));
        entity.setValid(cursor.getInt(offset + 10));
        entity.setAddTime(cursor.getLong(offset + 11));
        entity.setCouponId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCouponDetail(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAllTime(cursor.getInt(offset + 14));
        entity.setPeriods(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }

    @Override
    protected final Long updateKeyAfterInsert(PromotionInfo entity, long rowId) {
        // rowId is SQLite's id for the new row, and it equals _id because _id is an INTEGER
        // PRIMARY KEY. For example, inserting an entity with a null id into a table that has never
        // held a row sets its id to 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PromotionInfo entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PromotionInfo entity) {
        // True once the entity has an id, whether the caller set it or updateKeyAfterInsert wrote
        // it back.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO write back into existing PromotionInfo objects, as updateKeyAfterInsert
        // does with the new id.
        return true;
    }

}
