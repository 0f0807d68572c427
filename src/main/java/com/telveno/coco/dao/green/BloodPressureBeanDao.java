/*
 * Maps BloodPressureBean objects to rows of a four-column SQLite table through greenDAO: 0 id, 1
 * timestamp, 2 systolic, 3 diastolic. The two bindValues methods write an entity into statement
 * slots 1 to 4, and the two readEntity methods read cursor columns offset+0 to offset+3, in that
 * same order. updateKeyAfterInsert and the key methods connect an entity to its row id. DaoMaster
 * creates and drops this table together with the others.
 */
package com.telveno.coco.dao.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telveno.coco.entity.BloodPressureBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "BLOOD_PRESSURE_BEAN".
*/
public class BloodPressureBeanDao extends AbstractDao<BloodPressureBean, Long> {

    /**
     * createTable and dropTable spell this name out again in their SQL, so all three must agree.
     */
    public static final String TABLENAME = "BLOOD_PRESSURE_BEAN";

    /**
     * Properties of entity BloodPressureBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * A nullable Long key, where null means the entity has no row yet.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
        /**
         * Both pressure values are int in Java and INTEGER in SQLite.
         */
        public final static Property Systolic = new Property(2, int.class, "systolic", false, "SYSTOLIC");
        public final static Property Diastolic = new Property(3, int.class, "diastolic", false, "DIASTOLIC");
    }


    public BloodPressureBeanDao(DaoConfig config) {
        super(config);
    }
    
    public BloodPressureBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With false, the generated CREATE TABLE has no IF NOT EXISTS guard, so it throws if the
        // table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BLOOD_PRESSURE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 1: timestamp
                "\"SYSTOLIC\" INTEGER NOT NULL ," + // 2: systolic
                "\"DIASTOLIC\" INTEGER NOT NULL );"); // 3: diastolic
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLOOD_PRESSURE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BloodPressureBean entity) {
        // Resets every slot, so a null id cannot pick up the id bound for the previous entity on a
        // reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Unbound slot 1 inserts NULL, so AUTOINCREMENT assigns a new row id that has not been
        // used before.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Slots are 1-based: timestamp 2, systolic 3, diastolic 4.
        stmt.bindLong(2, entity.getTimestamp());
        // An int widens to a long losslessly; for example, systolic 120 binds as 120L and getInt
        // returns 120.
        stmt.bindLong(3, entity.getSystolic());
        stmt.bindLong(4, entity.getDiastolic());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BloodPressureBean entity) {
        // Does the same binding as the DatabaseStatement overload for the raw Android statement
        // type; keep the two identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
        stmt.bindLong(3, entity.getSystolic());
        stmt.bindLong(4, entity.getDiastolic());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from column offset+0, where offset is the first column of this entity in
        // the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BloodPressureBean readEntity(Cursor cursor, int offset) {
        // Arguments match the column order. The three NOT NULL columns are read without null
        // checks; only the id can be null.
        BloodPressureBean entity = new BloodPressureBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // timestamp
            cursor.getInt(offset + 2), // systolic
            cursor.getInt(offset + 3) // diastolic
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BloodPressureBean entity, int offset) {
        // Sets every field of an existing object from the row, so a held entity can be refreshed
        // in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setSystolic(cursor.getInt(offset + 2));
        entity.setDiastolic(cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BloodPressureBean entity, long rowId) {
        // Stores SQLite's new row id in the entity, so a later update or delete of the object
        // finds its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BloodPressureBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BloodPressureBean entity) {
        // True once an id is set, whether or not the row still exists.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Allows UPDATE statements for this entity; readEntity shows that every column has a
        // setter.
        return true;
    }
    
}
