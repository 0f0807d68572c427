package com.telveno.coco.dao.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telveno.coco.entity.Feed;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "FEED".
*/
public class FeedDao extends AbstractDao<Feed, Long> {

    public static final String TABLENAME = "FEED";

    /**
     * Properties of entity Feed.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Primitive long key, so there is no null: 0 stands for a row not stored yet.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
    }


    public FeedDao(DaoConfig config) {
        super(config);
    }
    
    public FeedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FEED\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FEED\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Feed entity) {
        stmt.clearBindings();
 
        // Feed keeps BaseModel's primitive id, where 0 means not stored yet: slot 1 then stays
        // unbound (NULL), so AUTOINCREMENT assigns a new row id on insert.
        if (entity.id != 0) {
            // Both bindValues overloads must bind the same slots. Otherwise inserts through the
            // two statement types write different rows.
            stmt.bindLong(1, entity.id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Feed entity) {
        stmt.clearBindings();
 
        if (entity.id != 0) {
            stmt.bindLong(1, entity.id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Feed readEntity(Cursor cursor, int offset) {
        // There is no null check, unlike the Long-keyed DAOs, because the primitive id cannot hold
        // null.
        Feed entity = new Feed( //
            cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Feed entity, int offset) {
        entity.id = cursor.getLong(offset + 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Feed entity, long rowId) {
        // Writing the new key back makes hasKey true, so later updates and deletes reach this row.
        entity.id = rowId;
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Feed entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Feed entity) {
        // Uses the same 0 test as bindValues: an entity with id 0 counts as unsaved.
        return entity.id != 0;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
