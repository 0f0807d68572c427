/*
 * Maps EcgCacheBean objects to rows of the ECG_CACHE_BEAN table for greenDAO. Properties gives
 * each field a column position, createTable and dropTable manage the schema, the two bindValues
 * write an entity into a prepared statement, and the two readEntity rebuild one from a cursor.
 * Column position is the shared contract: ordinal n in Properties is column n in CREATE TABLE,
 * cursor column offset + n on reads and statement parameter n + 1 on writes, so reordering one
 * place means reordering all of them. The list-valued field is stored as text through a
 * StringConverter.
 */
package com.telveno.coco.dao.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telveno.coco.dao.StringConverter;
import com.telveno.coco.entity.EcgCacheBean;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "ECG_CACHE_BEAN".
*/
public class EcgCacheBeanDao extends AbstractDao<EcgCacheBean, Long> {

    public static final String TABLENAME = "ECG_CACHE_BEAN";

    /**
     * Properties of entity EcgCacheBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in the _id column. The boxed Long lets an entity
         * stay without a key until it is inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Systolic = new Property(2, int.class, "systolic", false, "SYSTOLIC");
        public final static Property Diastolic = new Property(3, int.class, "diastolic", false, "DIASTOLIC");
        public final static Property Heart_rate = new Property(4, int.class, "heart_rate", false, "HEART_RATE");
        public final static Property Hrv_index = new Property(5, int.class, "hrv_index", false, "HRV_INDEX");
        public final static Property Fatigue_index = new Property(6, int.class, "fatigue_index", false, "FATIGUE_INDEX");
        public final static Property Load_index = new Property(7, int.class, "load_index", false, "LOAD_INDEX");
        public final static Property Body_index = new Property(8, int.class, "body_index", false, "BODY_INDEX");
        public final static Property Heart_index = new Property(9, int.class, "heart_index", false, "HEART_INDEX");
        /**
         * Typed String because the column holds the converter's text form, while the entity field
         * is a list of strings.
         */
        public final static Property Values = new Property(10, String.class, "values", false, "VALUES");
    }

    /**
     * One converter instance serves both directions. The text it writes for a list has to convert
     * back to that list when read.
     */
    private final StringConverter valuesConverter = new StringConverter();

    public EcgCacheBeanDao(DaoConfig config) {
        super(config);
    }
    
    public EcgCacheBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A NULL _id on insert lets AUTOINCREMENT assign a new row id. The measurement columns are
        // NOT NULL because the entity holds them as primitives, and only VALUES may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ECG_CACHE_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 1: timestamp
                "\"SYSTOLIC\" INTEGER NOT NULL ," + // 2: systolic
                "\"DIASTOLIC\" INTEGER NOT NULL ," + // 3: diastolic
                "\"HEART_RATE\" INTEGER NOT NULL ," + // 4: heart_rate
                "\"HRV_INDEX\" INTEGER NOT NULL ," + // 5: hrv_index
                "\"FATIGUE_INDEX\" INTEGER NOT NULL ," + // 6: fatigue_index
                "\"LOAD_INDEX\" INTEGER NOT NULL ," + // 7: load_index
                "\"BODY_INDEX\" INTEGER NOT NULL ," + // 8: body_index
                "\"HEART_INDEX\" INTEGER NOT NULL ," + // 9: heart_index
                "\"VALUES\" TEXT);"); // 10: values
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ECG_CACHE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EcgCacheBean entity) {
        // Statements are reused across entities, so clearing first makes an unbound id or values
        // parameter NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameter indexes are one-based: column ordinal 0 binds at 1, and ordinal 10 binds
            // at 11.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
        stmt.bindLong(3, entity.getSystolic());
        stmt.bindLong(4, entity.getDiastolic());
        stmt.bindLong(5, entity.getHeart_rate());
        stmt.bindLong(6, entity.getHrv_index());
        stmt.bindLong(7, entity.getFatigue_index());
        stmt.bindLong(8, entity.getLoad_index());
        stmt.bindLong(9, entity.getBody_index());
        stmt.bindLong(10, entity.getHeart_index());
 
        // A null list leaves parameter 11 NULL, which readEntity turns back into null, so null
        // survives a round trip.
        List<String> values = entity.getValues();
        if (values != null) {
            stmt.bindString(11, valuesConverter.convertToDatabaseValue(values));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EcgCacheBean entity) {
        // Same binding as the DatabaseStatement overload, for Android's statement type. The two
        // must stay identical or rows written by each path would differ.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
        stmt.bindLong(3, entity.getSystolic());
        stmt.bindLong(4, entity.getDiastolic());
        stmt.bindLong(5, entity.getHeart_rate());
        stmt.bindLong(6, entity.getHrv_index());
        stmt.bindLong(7, entity.getFatigue_index());
        stmt.bindLong(8, entity.getLoad_index());
        stmt.bindLong(9, entity.getBody_index());
        stmt.bindLong(10, entity.getHeart_index());
 
        List<String> values = entity.getValues();
        if (values != null) {
            stmt.bindString(11, valuesConverter.convertToDatabaseValue(values));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0. The offset lets the entity's columns start partway into a
        // wider cursor: offset 3 reads the id from column 3 and VALUES from column 13.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcgCacheBean readEntity(Cursor cursor, int offset) {
        // Builds a new instance through the all-fields constructor, whose argument order follows
        // column order. A NULL id or a NULL VALUES column becomes null.
        EcgCacheBean entity = new EcgCacheBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // timestamp
            cursor.getInt(offset + 2), // systolic
            cursor.getInt(offset + 3), // diastolic
            cursor.getInt(offset + 4), // heart_rate
            cursor.getInt(offset + 5), // hrv_index
            cursor.getInt(offset + 6), // fatigue_index
            cursor.getInt(offset + 7), // load_index
            cursor.getInt(offset + 8), // body_index
            cursor.getInt(offset + 9), // heart_index
            cursor.isNull(offset + 10) ? null : valuesConverter.convertToEntityProperty(cursor.getString(offset + 10)) // values
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcgCacheBean entity, int offset) {
        // Refills an existing instance in place, with the same column mapping as the
        // constructor-based read.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setSystolic(cursor.getInt(offset + 2));
        entity.setDiastolic(cursor.getInt(offset + 3));
        entity.setHeart_rate(cursor.getInt(offset + 4));
        entity.setHrv_index(cursor.getInt(offset + 5));
        entity.setFatigue_index(cursor.getInt(offset + 6));
        entity.setLoad_index(cursor.getInt(offset + 7));
        entity.setBody_index(cursor.getInt(offset + 8));
        entity.setHeart_index(cursor.getInt(offset + 9));
        entity.setValues(cursor.isNull(offset + 10) ? null : valuesConverter.convertToEntityProperty(cursor.getString(offset + 10)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(EcgCacheBean entity, long rowId) {
        // Copies the row id SQLite assigned onto the entity. An entity inserted with a null id
        // that went in as row 42 then returns 42 from getId.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EcgCacheBean entity) {
        // A null entity yields a null key rather than an exception. hasKey below has no such check
        // and needs a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EcgCacheBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh existing instances through the in-place
        // readEntity.
        return true;
    }
    
}
