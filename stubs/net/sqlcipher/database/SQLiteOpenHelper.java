/*
 * Stand-in for net.sqlcipher.database.SQLiteOpenHelper of SQLCipher for Android
 * (net.zetetic:android-database-sqlcipher), whose native library cannot load on the JVM. greenDAO's
 * DatabaseOpenHelper.EncryptedHelper extends it; the database is opened through the platform
 * android.database.sqlite.SQLiteOpenHelper under the same name and version, and its create, upgrade
 * and open callbacks reach this helper's. THE PASSWORD IS NOT APPLIED: the file is plain SQLite.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper platformHelper;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        platformHelper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onOpen(new SQLiteDatabase(db));
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase db) {
    }

    /**
     * Each call returns a new wrapper and ignores the password, where SQLCipher's helper returns
     * its one cached open database.
     */
    public SQLiteDatabase getWritableDatabase(String password) {
        return new SQLiteDatabase(platformHelper.getWritableDatabase());
    }

    public SQLiteDatabase getWritableDatabase(char[] password) {
        return new SQLiteDatabase(platformHelper.getWritableDatabase());
    }

    public SQLiteDatabase getReadableDatabase(String password) {
        return new SQLiteDatabase(platformHelper.getReadableDatabase());
    }

    public SQLiteDatabase getReadableDatabase(char[] password) {
        return new SQLiteDatabase(platformHelper.getReadableDatabase());
    }
}
