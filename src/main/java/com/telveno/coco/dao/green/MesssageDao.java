/*
 * Maps the Messsage entity to the MESSSAGE table for greenDAO. The table's only column is the
 * auto-incremented _id key. AbstractDao drives these methods. It binds an entity's id into
 * statements through bindValues and writes the new row id back with updateKeyAfterInsert. It
 * rebuilds entities from cursors with readKey and readEntity, which read column offset+0, so the
 * row may start at any cursor position.
 */
package com.telveno.coco.dao.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telveno.coco.entity.Messsage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MESSSAGE".
*/
public class MesssageDao extends AbstractDao<Messsage, Long> {

    public static final String TABLENAME = "MESSSAGE";

    /**
     * Properties of entity Messsage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 must match the column order in createTable and the offset+0 reads below; true
         * marks it as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }


    public MesssageDao(DaoConfig config) {
        super(config);
    }
    
    public MesssageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS and does nothing
        // when the table exists; with false it fails in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MESSSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Messsage entity) {
        stmt.clearBindings();
 
        // A null id is left unbound, so it goes in as NULL and AUTOINCREMENT picks the key; a set
        // id is bound to slot 1, the only column.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Messsage entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Messsage readEntity(Cursor cursor, int offset) {
        Messsage entity = new Messsage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Messsage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Messsage entity, long rowId) {
        // The SQLite rowid is the INTEGER PRIMARY KEY, so it is the id itself; inserting a
        // Messsage with a null id into an empty table sets its id to 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Messsage entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Messsage entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // True lets AbstractDao write into existing Messsage objects, as updateKeyAfterInsert and
        // the three-argument readEntity do.
        return true;
    }
    
}
