/*
 * Stands in for SQLCipher for Android's net.sqlcipher.AbstractCursor, which the served AAR brings
 * with a native library that does not load on a desktop JVM. It is android.database.AbstractCursor,
 * which already gives everything the app's cursors extend it for.
 */
package net.sqlcipher;

public abstract class AbstractCursor extends android.database.AbstractCursor {
}
