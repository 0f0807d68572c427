/*
 * Maps BloodOxygenBean objects to rows of one three-column SQLite table through greenDAO: 0 id, 1
 * timestamp, 2 spo2. The two bindValues methods turn an entity into statement bindings, and the
 * two readEntity methods turn a cursor row back into an entity, both following that column order.
 * createTable and dropTable are called by DaoMaster together with the other tables.
 */
package com.telveno.coco.dao.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telveno.coco.entity.BloodOxygenBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "BLOOD_OXYGEN_BEAN".
*/
public class BloodOxygenBeanDao extends AbstractDao<BloodOxygenBean, Long> {

    /**
     * The quoted DDL below repeats this name literally, so the name and those strings must match.
     */
    public static final String TABLENAME = "BLOOD_OXYGEN_BEAN";

    /**
     * Properties of entity BloodOxygenBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Long key lets null stand for an entity that has not been inserted yet.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
        /**
         * spo2 is a Java float stored in a REAL column and widened to a double on the way in.
         */
        public final static Property Spo2 = new Property(2, float.class, "spo2", false, "SPO2");
    }


    public BloodOxygenBeanDao(DaoConfig config) {
        super(config);
    }
    
    public BloodOxygenBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing false gives a plain CREATE TABLE, which makes execSQL throw if the table already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BLOOD_OXYGEN_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 1: timestamp
                "\"SPO2\" REAL NOT NULL );"); // 2: spo2
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLOOD_OXYGEN_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BloodOxygenBean entity) {
        // Clears any binding kept from a previous entity when the statement is reused. Otherwise a
        // null id would leave the old id bound in slot 1.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving slot 1 unbound writes NULL, so AUTOINCREMENT assigns a fresh row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
        // A reading of 97.5f is exactly representable, so it binds as 97.5 and reads back as 97.5f
        // without change.
        stmt.bindDouble(3, entity.getSpo2());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BloodOxygenBean entity) {
        // Mirrors the DatabaseStatement overload for the raw Android statement type; any column
        // change must be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
        stmt.bindDouble(3, entity.getSpo2());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 holds the key; offset is nonzero only when this entity's columns follow
        // other columns in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BloodOxygenBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order. timestamp and spo2 are NOT NULL, so only the id is
        // null-checked.
        BloodOxygenBean entity = new BloodOxygenBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // timestamp
            cursor.getFloat(offset + 2) // spo2
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BloodOxygenBean entity, int offset) {
        // Refreshes an object that is already held, field by field, instead of building a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setSpo2(cursor.getFloat(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BloodOxygenBean entity, long rowId) {
        // Writes the row id chosen by SQLite back into the entity, so later saves of that object
        // update its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BloodOxygenBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BloodOxygenBean entity) {
        // Depends only on the id field, not on whether the row still exists.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Allows UPDATE statements for this entity.
        return true;
    }
    
}
