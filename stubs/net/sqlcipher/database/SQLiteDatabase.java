/*
 * Stand-in for net.sqlcipher.database.SQLiteDatabase of SQLCipher for Android
 * (net.zetetic:android-database-sqlcipher). The served AAR carries its engine only as
 * jni/<android-abi>/libsqlcipher.so, linked against Android's liblog and bionic libc, so it cannot
 * be loaded on the JVM under Robolectric. This stand-in hands the calls greenDAO's
 * EncryptedDatabase makes on to a platform android.database.sqlite.SQLiteDatabase.
 * THE DATABASE IS NOT ENCRYPTED: the platform SQLite has no key, so the password is not applied.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.CursorWrapper;

public class SQLiteDatabase {

    /** Only the parameter type of SQLiteOpenHelper's constructor; the platform factory is used. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase delegate;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase delegate) {
        this.delegate = delegate;
    }

    /** SQLCipher loads its native library here; the platform SQLite needs nothing loaded. */
    public static void loadLibs(Context context) {
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new PlatformCursor(delegate.rawQuery(sql, selectionArgs));
    }

    public void execSQL(String sql) {
        delegate.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        delegate.execSQL(sql, bindArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(delegate.compileStatement(sql));
    }

    public void beginTransaction() {
        delegate.beginTransaction();
    }

    public void setTransactionSuccessful() {
        delegate.setTransactionSuccessful();
    }

    public void endTransaction() {
        delegate.endTransaction();
    }

    public boolean inTransaction() {
        return delegate.inTransaction();
    }

    public boolean isDbLockedByCurrentThread() {
        return delegate.isDbLockedByCurrentThread();
    }

    public void close() {
        delegate.close();
    }

    /** A platform cursor seen as SQLCipher's cursor type. */
    private static class PlatformCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        PlatformCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
