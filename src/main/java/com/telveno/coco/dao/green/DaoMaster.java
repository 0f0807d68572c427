/*
 * Ties the DAOs of one SQLite schema together. createAllTables and dropAllTables run each DAO's
 * DDL. The constructor registers every DAO class, so that newSession can build a DaoSession over
 * the same database. The nested OpenHelper creates the tables on first open, and DevOpenHelper
 * rebuilds them when the version changes.
 */
package com.telveno.coco.dao.green;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to DatabaseOpenHelper. An existing database gets new DDL only through onUpgrade,
     * which Android calls after this number rises above the stored version.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each call affects only its own table. With ifNotExists false, a table that is already
        // present makes execSQL throw.
        ActiivityCacheBeanDao.createTable(db, ifNotExists);
        BloodOxygenBeanDao.createTable(db, ifNotExists);
        BloodPressureBeanDao.createTable(db, ifNotExists);
        EcgCacheBeanDao.createTable(db, ifNotExists);
        ExerciseCacheBeanDao.createTable(db, ifNotExists);
        FeedDao.createTable(db, ifNotExists);
        HearRateBeanDao.createTable(db, ifNotExists);
        MesssageDao.createTable(db, ifNotExists);
        SleepCacheBeanDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, this also runs on a database that lacks some of the tables, which is
        // how DevOpenHelper calls it.
        ActiivityCacheBeanDao.dropTable(db, ifExists);
        BloodOxygenBeanDao.dropTable(db, ifExists);
        BloodPressureBeanDao.dropTable(db, ifExists);
        EcgCacheBeanDao.dropTable(db, ifExists);
        ExerciseCacheBeanDao.dropTable(db, ifExists);
        FeedDao.dropTable(db, ifExists);
        HearRateBeanDao.dropTable(db, ifExists);
        MesssageDao.dropTable(db, ifExists);
        SleepCacheBeanDao.dropTable(db, ifExists);
    }

    /**
     * Registers one config per DAO class; DaoSession clones each of them, so all nine must be
     * here.
     */
    public DaoMaster(Database db) {
        // The base class keeps the database and the version; each registerDaoClass call adds that
        // class's config to daoConfigMap.
        super(db, SCHEMA_VERSION);
        registerDaoClass(ActiivityCacheBeanDao.class);
        registerDaoClass(BloodOxygenBeanDao.class);
        registerDaoClass(BloodPressureBeanDao.class);
        registerDaoClass(EcgCacheBeanDao.class);
        registerDaoClass(ExerciseCacheBeanDao.class);
        registerDaoClass(FeedDao.class);
        registerDaoClass(HearRateBeanDao.class);
        registerDaoClass(MesssageDao.class);
        registerDaoClass(SleepCacheBeanDao.class);
    }

    public DaoSession newSession() {
        // Session scope: within one DaoSession, loading the same key again returns the same cached
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the identity scope; IdentityScopeType.None skips that cache, so
        // each load builds a new object.
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, CursorFactory factory) {
            // Every database opened through this helper is marked with SCHEMA_VERSION, which
            // decides whether onUpgrade runs.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Uses false because onCreate runs only when the database has no schema yet, so no
            // table can already exist.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // All rows in all nine tables are lost here; onCreate then rebuilds the tables empty
            // at the new version.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
