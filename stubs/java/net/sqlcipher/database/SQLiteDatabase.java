/*
 * Stands in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase. The served AAR's
 * native library is built for Android and does not load on a desktop JVM, so every call is handed
 * on to android.database.sqlite.SQLiteDatabase and the files stay plain SQLite: the key is not
 * applied. The statements only SQLCipher knows do their plain-SQLite work: PRAGMA key, rekey and
 * cipher_* do nothing, ATTACH ... KEY '...' attaches the file without the key, and
 * SELECT sqlcipher_export('name') copies the schema and rows of main into the attached database
 * "name", unencrypted. SQLite errors are thrown as net.sqlcipher.database.SQLiteException.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {

    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;
    public static final int NO_LOCALIZED_COLLATORS = android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS;
    public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;

    private static final Pattern CIPHER_PRAGMA = Pattern.compile("(?is)\\s*PRAGMA\\s+(key|rekey|cipher_\\w*)\\b.*");
    private static final Pattern EXPORT = Pattern.compile("(?is)\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'([^']*)'\\s*\\)\\s*;?\\s*");
    private static final Pattern ATTACH_KEY = Pattern.compile("(?is)(\\s*ATTACH\\s.*?\\sAS\\s+\\S+?)\\s+KEY\\s+'(?:[^']|'')*'\\s*;?\\s*");
    private static final Pattern CREATE = Pattern.compile("(?is)^(\\s*CREATE\\s+(?:UNIQUE\\s+)?(?:TABLE|INDEX|VIEW|TRIGGER)\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?)");

    private static final int LOCK_WAIT_MS = 30000;

    private final android.database.sqlite.SQLiteDatabase mDatabase;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        mDatabase = database;
    }

    /**
     * SQLCipher loads its native libraries here; plain SQLite needs nothing loaded.
     */
    public static void loadLibs(Context context) {
    }

    /**
     * Opens the file; while another connection holds its lock, the open and later statements wait
     * for it up to LOCK_WAIT_MS, as a connection that shares the file with other threads must.
     */
    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        long end = System.currentTimeMillis() + LOCK_WAIT_MS;
        while (true) {
            try {
                android.database.sqlite.SQLiteDatabase database = android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags);
                Cursor timeout = database.rawQuery("PRAGMA busy_timeout = " + LOCK_WAIT_MS, null);
                timeout.moveToFirst();
                timeout.close();
                return new SQLiteDatabase(database);
            } catch (android.database.sqlite.SQLiteDatabaseLockedException e) {
                if (System.currentTimeMillis() > end) {
                    throw new SQLiteException(e.getMessage(), e);
                }
            } catch (android.database.sqlite.SQLiteException e) {
                throw new SQLiteException(e.getMessage(), e);
            }
        }
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        return openDatabase(file.getPath(), password, factory, CREATE_IF_NECESSARY);
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory, SQLiteDatabaseHook hook) {
        SQLiteDatabase database = openOrCreateDatabase(file, password, factory);
        if (hook != null) {
            hook.preKey(database);
            hook.postKey(database);
        }
        return database;
    }

    public void rawExecSQL(String sql) {
        if (CIPHER_PRAGMA.matcher(sql).matches()) {
            return;
        }
        Matcher export = EXPORT.matcher(sql);
        if (export.matches()) {
            export(export.group(1));
        } else {
            execSQL(sql);
        }
    }

    public void execSQL(String sql) {
        Matcher attach = ATTACH_KEY.matcher(sql);
        if (attach.matches()) {
            sql = attach.group(1);
        }
        try {
            mDatabase.execSQL(sql);
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            mDatabase.execSQL(sql, bindArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return mDatabase.rawQuery(sql, selectionArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDatabase.insert(table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return mDatabase.replace(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return mDatabase.update(table, values, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public boolean isOpen() {
        return mDatabase.isOpen();
    }

    public void close() {
        mDatabase.close();
    }

    public void beginTransaction() {
        mDatabase.beginTransaction();
    }

    public boolean inTransaction() {
        return mDatabase.inTransaction();
    }

    public void setTransactionSuccessful() {
        mDatabase.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDatabase.endTransaction();
    }

    public boolean yieldIfContendedSafely() {
        return mDatabase.yieldIfContendedSafely();
    }

    public boolean yieldIfContendedSafely(long sleepAfterYieldDelay) {
        return mDatabase.yieldIfContendedSafely(sleepAfterYieldDelay);
    }

    /**
     * sqlcipher_export: creates every table, index, view and trigger of main in the attached
     * database and copies the rows of every table.
     */
    private void export(String target) {
        ArrayList<String[]> objects = new ArrayList<String[]>();
        Cursor cursor = rawQuery("SELECT type, name, sql FROM main.sqlite_master WHERE sql IS NOT NULL"
                + " AND name NOT LIKE 'sqlite_%' ORDER BY CASE type WHEN 'table' THEN 0 ELSE 1 END", null);
        try {
            while (cursor.moveToNext()) {
                objects.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
        } finally {
            cursor.close();
        }
        String schema = quote(target);
        for (String[] object : objects) {
            Matcher create = CREATE.matcher(object[2]);
            execSQL(create.replaceFirst("$1" + Matcher.quoteReplacement(schema + ".")));
            if ("table".equals(object[0])) {
                execSQL("INSERT INTO " + schema + "." + quote(object[1]) + " SELECT * FROM main." + quote(object[1]));
            }
        }
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
