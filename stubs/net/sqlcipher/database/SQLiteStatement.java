/*
 * Stand-in for net.sqlcipher.database.SQLiteStatement of SQLCipher for Android
 * (net.zetetic:android-database-sqlcipher), whose native library cannot load on the JVM. It hands
 * every call greenDAO's EncryptedDatabaseStatement makes on to a platform
 * android.database.sqlite.SQLiteStatement.
 */
package net.sqlcipher.database;

public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement delegate;

    SQLiteStatement(android.database.sqlite.SQLiteStatement delegate) {
        this.delegate = delegate;
    }

    public void execute() {
        delegate.execute();
    }

    public long executeInsert() {
        return delegate.executeInsert();
    }

    public long simpleQueryForLong() {
        return delegate.simpleQueryForLong();
    }

    public void bindNull(int index) {
        delegate.bindNull(index);
    }

    public void bindLong(int index, long value) {
        delegate.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        delegate.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        delegate.bindString(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        delegate.bindBlob(index, value);
    }

    public void clearBindings() {
        delegate.clearBindings();
    }

    public void close() {
        delegate.close();
    }
}
