/*
 * Maps ActiivityCacheBean objects to rows of one SQLite table through greenDAO. Properties
 * describes the five columns by index, createTable and dropTable issue the DDL, the two bindValues
 * methods write an entity into an insert or update statement, and the two readEntity methods build
 * or refresh an entity from a cursor row. All of them share one column order: 0 id, 1 timestamp, 2
 * steps, 3 calories, 4 distance_km. So statement slot n+1 and cursor column offset+n name the same
 * column. DaoMaster creates and drops this table together with the others.
 */
package com.telveno.coco.dao.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telveno.coco.entity.ActiivityCacheBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "ACTIIVITY_CACHE_BEAN".
*/
public class ActiivityCacheBeanDao extends AbstractDao<ActiivityCacheBean, Long> {

    /**
     * The same name is written out literally in the quoted DDL of createTable and dropTable, so a
     * rename has to change those strings as well.
     */
    public static final String TABLENAME = "ACTIIVITY_CACHE_BEAN";

    /**
     * Properties of entity ActiivityCacheBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key. It is a Long rather than a long, so null can mark an entity that
         * has not been inserted yet.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Steps = new Property(2, int.class, "steps", false, "STEPS");
        /**
         * Calories and distance are float in Java but REAL in SQLite; they are stored with
         * bindDouble and read back with getFloat.
         */
        public final static Property Calories = new Property(3, float.class, "calories", false, "CALORIES");
        public final static Property Distance_km = new Property(4, float.class, "distance_km", false, "DISTANCE_KM");
    }


    public ActiivityCacheBeanDao(DaoConfig config) {
        super(config);
    }
    
    public ActiivityCacheBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, a plain CREATE TABLE makes execSQL throw when the table is
        // already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ACTIIVITY_CACHE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 1: timestamp
                "\"STEPS\" INTEGER NOT NULL ," + // 2: steps
                "\"CALORIES\" REAL NOT NULL ," + // 3: calories
                "\"DISTANCE_KM\" REAL NOT NULL );"); // 4: distance_km
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACTIIVITY_CACHE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ActiivityCacheBean entity) {
        // Removes bindings left from an earlier entity if the statement is reused. Without this,
        // an entity with a null id would be written with the previous entity's id in slot 1.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so INTEGER PRIMARY KEY AUTOINCREMENT assigns the next row
        // id, one never used before in this table.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Slots are 1-based and follow the column order: timestamp 2, steps 3, calories 4,
        // distance_km 5.
        stmt.bindLong(2, entity.getTimestamp());
        stmt.bindLong(3, entity.getSteps());
        // A float widens to a double exactly: 0.1f binds as 0.100000001490116..., and getFloat
        // narrows that back to 0.1f.
        stmt.bindDouble(4, entity.getCalories());
        stmt.bindDouble(5, entity.getDistance_km());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ActiivityCacheBean entity) {
        // Binds the same way as the DatabaseStatement overload, for the raw Android statement
        // type; the two overloads must stay in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
        stmt.bindLong(3, entity.getSteps());
        stmt.bindDouble(4, entity.getCalories());
        stmt.bindDouble(5, entity.getDistance_km());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, 0 for a plain query, so
        // offset+0 is the id column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ActiivityCacheBean readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order. Only the id is null-checked, because
        // every other column is NOT NULL.
        ActiivityCacheBean entity = new ActiivityCacheBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // timestamp
            cursor.getInt(offset + 2), // steps
            cursor.getFloat(offset + 3), // calories
            cursor.getFloat(offset + 4) // distance_km
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActiivityCacheBean entity, int offset) {
        // Overwrites every field of an existing object in place, so an entity that is already held
        // can be refreshed from its row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setSteps(cursor.getInt(offset + 2));
        entity.setCalories(cursor.getFloat(offset + 3));
        entity.setDistance_km(cursor.getFloat(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ActiivityCacheBean entity, long rowId) {
        // Copies SQLite's new row id into the entity, so a later update or delete of the same
        // object finds its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ActiivityCacheBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ActiivityCacheBean entity) {
        // True whenever the id is set, whether or not a row with that id exists.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true allows UPDATE statements for this entity; readEntity shows that every
        // column has a setter.
        return true;
    }
    
}
