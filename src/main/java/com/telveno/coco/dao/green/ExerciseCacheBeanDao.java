/*
 * Maps ExerciseCacheBean objects to rows of EXERCISE_CACHE_BEAN for greenDAO. Properties fixes
 * each field's column position, createTable and dropTable manage the schema, bindValues writes
 * fields into statement parameters, and readEntity reads them back from a cursor at an offset.
 * Every field except the key is a primitive, so every data column is NOT NULL and none of them
 * needs a null check. The position rule is the same: property ordinal n is CREATE TABLE column n,
 * cursor column offset + n and statement parameter n + 1.
 */
package com.telveno.coco.dao.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telveno.coco.entity.ExerciseCacheBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "EXERCISE_CACHE_BEAN".
*/
public class ExerciseCacheBeanDao extends AbstractDao<ExerciseCacheBean, Long> {

    public static final String TABLENAME = "EXERCISE_CACHE_BEAN";

    /**
     * Properties of entity ExerciseCacheBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Type_id = new Property(2, int.class, "type_id", false, "TYPE_ID");
        public final static Property Ui_type_id = new Property(3, int.class, "ui_type_id", false, "UI_TYPE_ID");
        public final static Property Duration_s = new Property(4, int.class, "duration_s", false, "DURATION_S");
        public final static Property Steps = new Property(5, int.class, "steps", false, "STEPS");
        /**
         * Calories is a float in the entity but a REAL column, so it is widened to double on write
         * and narrowed back on read.
         */
        public final static Property Calories = new Property(6, float.class, "calories", false, "CALORIES");
        public final static Property Distance_km = new Property(7, double.class, "distance_km", false, "DISTANCE_KM");
        public final static Property Heart_rate = new Property(8, int.class, "heart_rate", false, "HEART_RATE");
    }


    public ExerciseCacheBeanDao(DaoConfig config) {
        super(config);
    }
    
    public ExerciseCacheBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The nine columns follow Properties order. Only _id may be NULL, and then AUTOINCREMENT
        // supplies the row id on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"EXERCISE_CACHE_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 1: timestamp
                "\"TYPE_ID\" INTEGER NOT NULL ," + // 2: type_id
                "\"UI_TYPE_ID\" INTEGER NOT NULL ," + // 3: ui_type_id
                "\"DURATION_S\" INTEGER NOT NULL ," + // 4: duration_s
                "\"STEPS\" INTEGER NOT NULL ," + // 5: steps
                "\"CALORIES\" REAL NOT NULL ," + // 6: calories
                "\"DISTANCE_KM\" REAL NOT NULL ," + // 7: distance_km
                "\"HEART_RATE\" INTEGER NOT NULL );"); // 8: heart_rate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXERCISE_CACHE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ExerciseCacheBean entity) {
        // On a reused statement, clearing makes a null id from this entity bind as NULL rather
        // than as the previous entity's id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
        stmt.bindLong(3, entity.getType_id());
        stmt.bindLong(4, entity.getUi_type_id());
        stmt.bindLong(5, entity.getDuration_s());
        stmt.bindLong(6, entity.getSteps());
        // A float widened to double keeps its exact value, so 0.1f is stored as
        // 0.10000000149011612 and reads back through getFloat as 0.1f. The int fields pass through
        // bindLong the same lossless way.
        stmt.bindDouble(7, entity.getCalories());
        stmt.bindDouble(8, entity.getDistance_km());
        stmt.bindLong(9, entity.getHeart_rate());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ExerciseCacheBean entity) {
        // Must bind exactly like the DatabaseStatement overload, since either one can be the path
        // that writes a row.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
        stmt.bindLong(3, entity.getType_id());
        stmt.bindLong(4, entity.getUi_type_id());
        stmt.bindLong(5, entity.getDuration_s());
        stmt.bindLong(6, entity.getSteps());
        stmt.bindDouble(7, entity.getCalories());
        stmt.bindDouble(8, entity.getDistance_km());
        stmt.bindLong(9, entity.getHeart_rate());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset shifts every read: with offset 0 the key is column 0 and heart_rate is column
        // 8, and with offset 5 they are columns 5 and 13.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ExerciseCacheBean readEntity(Cursor cursor, int offset) {
        // Constructor argument order follows column order, and only the id can come back null.
        ExerciseCacheBean entity = new ExerciseCacheBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // timestamp
            cursor.getInt(offset + 2), // type_id
            cursor.getInt(offset + 3), // ui_type_id
            cursor.getInt(offset + 4), // duration_s
            cursor.getInt(offset + 5), // steps
            cursor.getFloat(offset + 6), // calories
            cursor.getDouble(offset + 7), // distance_km
            cursor.getInt(offset + 8) // heart_rate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ExerciseCacheBean entity, int offset) {
        // Refills an existing instance in place with the same mapping, as used when that instance
        // is refreshed.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setType_id(cursor.getInt(offset + 2));
        entity.setUi_type_id(cursor.getInt(offset + 3));
        entity.setDuration_s(cursor.getInt(offset + 4));
        entity.setSteps(cursor.getInt(offset + 5));
        entity.setCalories(cursor.getFloat(offset + 6));
        entity.setDistance_km(cursor.getDouble(offset + 7));
        entity.setHeart_rate(cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ExerciseCacheBean entity, long rowId) {
        // Writes the assigned row id back after insert, so an entity without a key gains one, and
        // returns it as the new key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ExerciseCacheBean entity) {
        // A null entity gives a null key, while hasKey instead needs a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ExerciseCacheBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows existing instances to be updated and refreshed in place.
        return true;
    }
    
}
