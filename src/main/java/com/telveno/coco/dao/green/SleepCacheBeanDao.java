/*
 * Maps SleepCacheBean objects to rows of the SLEEP_CACHE_BEAN table through the greenDAO
 * AbstractDao base class. Every member relies on one fixed column order: id, timestamp, type_id,
 * duration_s. That order is shared by the Properties ordinals, the CREATE TABLE statement, the
 * 1-based bind indexes and the cursor offsets, so they must change together. On insert a null id
 * is left unbound, SQLite assigns the row id, and updateKeyAfterInsert writes it back into the
 * entity.
 */
package com.telveno.coco.dao.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telveno.coco.entity.SleepCacheBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "SLEEP_CACHE_BEAN".
*/
public class SleepCacheBeanDao extends AbstractDao<SleepCacheBean, Long> {

    public static final String TABLENAME = "SLEEP_CACHE_BEAN";

    /**
     * Properties of entity SleepCacheBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal that readEntity adds to its offset; only Id is
         * marked as the primary key, and it is stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Type_id = new Property(2, int.class, "type_id", false, "TYPE_ID");
        public final static Property Duration_s = new Property(3, long.class, "duration_s", false, "DURATION_S");
    }


    public SleepCacheBeanDao(DaoConfig config) {
        super(config);
    }
    
    public SleepCacheBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on "_id" lets SQLite pick the key when the bound id is NULL; the other
        // three columns are NOT NULL and come from primitive fields, so they always get a value.
        db.execSQL("CREATE TABLE " + constraint + "\"SLEEP_CACHE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 1: timestamp
                "\"TYPE_ID\" INTEGER NOT NULL ," + // 2: type_id
                "\"DURATION_S\" INTEGER NOT NULL );"); // 3: duration_s
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SLEEP_CACHE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SleepCacheBean entity) {
        // The statement is reused across entities, so old bindings must be cleared; otherwise an
        // id bound for an earlier entity would stay on parameter 1 when the current id is null.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, which makes SQLite assign a new row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind indexes are the column ordinal plus one, for example duration_s, ordinal 3, is
        // bound at index 4.
        stmt.bindLong(2, entity.getTimestamp());
        stmt.bindLong(3, entity.getType_id());
        stmt.bindLong(4, entity.getDuration_s());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SleepCacheBean entity) {
        // Same binding as the DatabaseStatement overload; both must be kept in step when columns
        // change.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
        stmt.bindLong(3, entity.getType_id());
        stmt.bindLong(4, entity.getDuration_s());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the first column of this entity's block, and a NULL there gives a
        // null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SleepCacheBean readEntity(Cursor cursor, int offset) {
        // Offset lets the entity's columns start anywhere in the cursor row, for example with
        // offset 5, id is read from column 5 and duration_s from column 8.
        SleepCacheBean entity = new SleepCacheBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // timestamp
            cursor.getInt(offset + 2), // type_id
            cursor.getLong(offset + 3) // duration_s
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SleepCacheBean entity, int offset) {
        // Refills an existing object in the same column order as the constructor-based readEntity
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setType_id(cursor.getInt(offset + 2));
        entity.setDuration_s(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SleepCacheBean entity, long rowId) {
        // Copies the new row id into the entity so later updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SleepCacheBean entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SleepCacheBean entity) {
        // Unlike getKey, this dereferences the entity directly, so it expects a non-null argument.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true allows rows of this table to be changed by update calls, not only
        // inserted and deleted.
        return true;
    }
    
}
