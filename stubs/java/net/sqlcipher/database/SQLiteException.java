/*
 * Stands in for SQLCipher for Android's net.sqlcipher.database.SQLiteException: the error the
 * SQLiteDatabase stand-in throws when the SQLite call it hands on fails.
 */
package net.sqlcipher.database;

import android.database.SQLException;

public class SQLiteException extends SQLException {
    public SQLiteException(String error) {
        super(error);
    }

    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }
}
