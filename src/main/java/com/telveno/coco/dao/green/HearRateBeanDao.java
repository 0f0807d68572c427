/*
 * Maps HearRateBean objects to rows of a three-column SQLite table through greenDAO: 0 id, 1
 * timestamp, 2 heart_rate. The bindValues overloads write these values into statement slots 1 to
 * 3, and the readEntity overloads read them from cursor columns offset+0 to offset+2, in the same
 * order. After an insert, updateKeyAfterInsert gives the entity its row id. DaoMaster creates and
 * drops this table together with the others.
 */
package com.telveno.coco.dao.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telveno.coco.entity.HearRateBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "HEAR_RATE_BEAN".
*/
public class HearRateBeanDao extends AbstractDao<HearRateBean, Long> {

    /**
     * The SQL in createTable and dropTable repeats this name literally, so all three must agree.
     */
    public static final String TABLENAME = "HEAR_RATE_BEAN";

    /**
     * Properties of entity HearRateBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Long key is null until the entity is inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
        /**
         * The Java field is heart_rate, and the column is HEART_RATE, an INTEGER.
         */
        public final static Property Heart_rate = new Property(2, int.class, "heart_rate", false, "HEART_RATE");
    }


    public HearRateBeanDao(DaoConfig config) {
        super(config);
    }
    
    public HearRateBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // false means no IF NOT EXISTS guard, so execSQL throws if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HEAR_RATE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 1: timestamp
                "\"HEART_RATE\" INTEGER NOT NULL );"); // 2: heart_rate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HEAR_RATE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HearRateBean entity) {
        // Drops the bindings of the previous entity on a reused statement; otherwise a null id
        // would reuse the old slot 1 value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so AUTOINCREMENT picks a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
        // An int heart rate widens to a long, so 72 binds as 72L, and getInt reads it back as 72.
        stmt.bindLong(3, entity.getHeart_rate());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HearRateBean entity) {
        // Repeats the DatabaseStatement binding for the raw Android statement type; the two must
        // stay the same.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
        stmt.bindLong(3, entity.getHeart_rate());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks the first column of this entity in the cursor row; the key is the column at
        // offset+0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HearRateBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order, and only the id is null-checked, because timestamp
        // and heart_rate are NOT NULL.
        HearRateBean entity = new HearRateBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // timestamp
            cursor.getInt(offset + 2) // heart_rate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HearRateBean entity, int offset) {
        // Overwrites every field of an existing object from the row, without building a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setHeart_rate(cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(HearRateBean entity, long rowId) {
        // Writes SQLite's new row id back into the entity, so later updates of the object reach
        // its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HearRateBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HearRateBean entity) {
        // Depends only on whether the id is set, not on whether the row still exists.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Allows UPDATE statements for this entity.
        return true;
    }
    
}
