/*
 * Stand-in for net.sqlcipher.Cursor of SQLCipher for Android (net.zetetic:android-database-sqlcipher).
 * The served AAR needs its native libsqlcipher.so, built for Android only, so it cannot load on the
 * JVM; this stand-in is the cursor type that greenDAO's EncryptedDatabase returns, and it is simply
 * a platform android.database.Cursor.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
