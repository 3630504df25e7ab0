/*
 * Opens, caches and closes SQLCipher database connections, one per app id, locale and database
 * file name. The first time a bundled database file is missing, a copy is taken from the app's
 * assets. When the global settings ask for it, a plaintext file is converted to an encrypted one
 * before it is opened. All live connections sit in static tables shared by every caller, keyed by
 * getDatabaseKey. The conference and user databases can be attached to each other, so one
 * connection can query both; these attachments are tracked in their own table and must be detached
 * before connections are closed. A downloaded conference database can be swapped in later, once
 * its path has been recorded in shared preferences. The native SQLCipher libraries must be loaded
 * through loadSQLCipherLibs before any database is opened.
 */
package com.dralatix.quickstart.activerecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import net.sqlcipher.database.SQLiteException;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.model.AttendeeMeetingLink;
import com.dralatix.quickstart.model.LastServerUpdate;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import net.sqlcipher.AbstractCursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

/**
 * Each instance wraps one open SQLCipher connection. The constructor is private, so instances come
 * only from getInstance, initializeDatabase or a swap. Every construction registers the new
 * instance in QMDATABASES, closing any handle that was stored under the same key.
 */
public class Database {

    private static final String TAG = Database.class.getName();

    //Database Constants
    public static final String CONFERENCE_DB_NAME = "ConferenceDB.db";
    /**
     * The aliases used in ATTACH statements. The detach statements below must name the same
     * aliases that getAttachDBSQL uses.
     */
    public static final String CONFERENCE_DB_ALIAS = "ConferenceDB";
    public static final String USER_DB_NAME = "UserInfoDB.db";
    public static final String SNAP_APP_DB_NAME = "SnapAppDB.db";
    public static final String USER_DB_ALIAS = "UserInfoDB";
    public static final String SQL_DETACH_CONFERENCEDB = "detach database "+CONFERENCE_DB_ALIAS;
    public static final String SQL_DETACH_USERINFODB = "detach database "+USER_DB_ALIAS;

    /**
     * Read once when the class loads, then refreshed from the global settings on every
     * getCurrentDbFolder call. getRootDBFolder and getDbFolder use whatever value was cached last.
     */
    private static String DB_PATH = Globals.CUSTOM.DB_LOCATION;

    /**
     * Stays null until the constructor's openDatabase call succeeds. getInstance treats a null
     * handle as a cache miss.
     */
    private SQLiteDatabase SQL_DB;

    /**
     * Guards loadSQLCipherLibs so the native libraries are loaded at most once per process.
     */
    private static boolean SQL_CIPHER_LIBS_LOADED = false;

    public interface TABLES_INFO
    {
        /**
         * Lists the known tables. toString returns the table name, so a constant can be
         * concatenated straight into SQL; getObjectName returns the singular model name paired
         * with it.
         */
        public enum TABLES
        {
            ActivityFeed("ActivityFeed","ActivityFeed"),
            Ads("Ads","Ad"),
            AdTypes("AdTypes","AdType"),
            Announcements("Announcements","Announcement"),
            AnnouncementTargetings("AnnouncementTargetings","AnnouncementTargeting"),
            Article("Articles","Article"),
            Attendees("Attendees","Attendee"),
            AttendeeEventLinks("AttendeeEventLinks","AttendeeEventLink"),
            AttendeeMeetingLinks("AttendeeMeetingLinks", AttendeeMeetingLink.class.getSimpleName()),
            BannerAds("BannerAds","BannerAd"),
            DatabaseInfo("QMDatabases","QMDatabase"),
            Documents("Documents","Document"),
            Events("Events","Event"),
            EventSpeakerLinks("EventSpeakerLinks","EventSpeakerLink"),
            EventTrackLinks("EventTrackLinks","EventTrackLink"),
            EventVenueLinks("EventVenueLinks","EventVenueLink"),
            Exhibitors("Exhibitors","Exhibitor"),
            Galleries("Gallerys","Gallery"),
            GameActivitys("GameActivitys","GameActivity"),
            GameDates("GameDates","GameDate"),
            GameInstructions("GameInstructions","GameInstruction"),
            GameTexts("GameTexts","GameText"),
            GameSurveyLinks("GameSurveyLinks","GameSurveyLink"),
            InfoBooths("InfoBooths","InfoBooth"),
            Landmarks("Landmarks","Landmark"),
            LastServerUpdates("LastServerUpdates", LastServerUpdate.class.getSimpleName()),
            LeaderboardAttendees("LeaderboardAttendees","LeaderboardAttendee"),
            Literals("Literals","Literal"),
            Maps("Maps","Map"),
            Meetings("Meetings", Meeting.class.getSimpleName()),
            Messages("Messages","Message"),
            MyFavourites("MyFavourites","MyFavourite"),
            MyAttendees("MyAttendees","MyAttendee"),
            MyExhibitorCheckIns("MyExhibitorCheckIns","MyExhibitorCheckIn"),
            MyNotes("MyNotes","MyNote"),
            MySchedules("MySchedules","MySchedule"),
            MyScannedObjects("MyScannedObjects","MyScannedObject"),
            Photos("Photos","Photo"),
            Sponsors("Sponsors","Sponsor"),
            Speakers("Speakers","Speaker"),
            SpeakerCategorys("SpeakerCategorys","SpeakerCategory"),
            Twitter("Twitter","Twitter"),
            CompletedPolls("CompletedPolls","CompletedPoll"),
            SurveyAnswers("SurveyAnswers","SurveyAnswer"),
            SurveyAnswersQuestions("SurveyAnswersQuestions","SurveyAnswersQuestion"),
            Surveys("Surveys","Survey"),
            CompletedSurveys("CompletedSurveys","CompletedSurvey"),
            SpeakOuts("SpeakOuts","SpeakOut"),
            SurveySessions("SurveySessions","SurveySession"),
            SurveyResponses("SurveyResponses","SurveyResponse"),
            SurveyQuestions("SurveyQuestions","SurveyQuestion"),
            SurveyQuestionsSurveys("SurveyQuestionsSurveys","SurveyQuestionsSurvey"),
            Tracks("Tracks","Track"),
            Venues("Venues","Venue"),
            Videos("Videos","Video"),
            LivePolls("LivePolls","LivePoll"),
            ExhibitorDocumentLinks("ExhibitorDocumentLinks","ExhibitorDocumentLink");


            /**
             * The SQL table name that toString returns.
             */
            private final String table;
            /**
             * The model class name paired with the table. For three entries it comes from the
             * model's class name rather than a string literal.
             */
            private final String object;

            private TABLES(String table, String object) {
                this.table = table;
                this.object = object;
            }

            public String toString()
            {
                return table;
            }

            public String getObjectName() {
                return object;
            }
        }
    }

    /**
     * Column maps from DatabaseParser, cached by table name alone. The cache is shared by all
     * Database instances, so the same table name in two databases shares one entry.
     */
    private static Hashtable<String, Hashtable<String, String>> TABLES = new Hashtable<String, Hashtable<String,String>>();
    /**
     * Live instances, keyed by getDatabaseKey. For example, app id "42", locale "en" and
     * ConferenceDB.db give the key "42enConferenceDB.db", while SnapAppDB.db is always keyed by
     * its bare name.
     */
    private static Hashtable<String,Database> QMDATABASES = new Hashtable<String,Database>();

    /**
     * Holds true for a key once the partner database has been attached to that key's connection.
     * Detaching or closing clears the entry, so the next getInstanceWithAttachedDB attaches again.
     */
    private static Hashtable<String, Boolean> ATTACHED_DATABASES = new Hashtable<String,Boolean>();

    /**
     * Returns the cached instance when it is present and open; otherwise it builds a new one. A
     * failed asset copy is only printed, and construction is still attempted. Synchronized, so two
     * threads cannot both copy and open the same file.
     */
    public static synchronized Database getInstance(Context ctx, String databaseName, String appId, String localeName)
    {
        Database db = null;
        String dbKey = getDatabaseKey(appId, localeName, databaseName);
        boolean needToCopy = false;
        // A key that is absent, maps to null, or maps to an instance whose handle never opened all
        // count as a miss.
        if ( ( ! QMDATABASES.containsKey(dbKey) ) || ( QMDATABASES.get(dbKey) == null || QMDATABASES.get(dbKey).SQL_DB == null) )
        {
            File f = new File(getDbPath(databaseName,appId));
            if ( ! f.exists() )
            {
                // Only the three bundled database names have an asset to copy from. Any other
                // missing file goes straight to openDatabase.
                if ( databaseName.equals(CONFERENCE_DB_NAME) || databaseName.equals(USER_DB_NAME) ||
                        databaseName.equals(SNAP_APP_DB_NAME))
                {
                    needToCopy = true;
                }
            }
            if ( needToCopy )
            {
                try
                {
                    String dbPath = getDbPath(databaseName, appId);
                    Database.copyDatabase(ctx, databaseName, dbPath);
                }
                catch (IOException e)
                {
                    QL.tag(TAG).d("---Failed to copy over databases");
                    e.printStackTrace();
                }
            }
            // The constructor stores itself in QMDATABASES, so the next call with this key takes
            // the cached branch.
            db = new Database(ctx, databaseName, appId, localeName);
        }
        else
        {
            //ensure db is open
            try{
                // If the cached handle was closed elsewhere, a new instance replaces it. If
                // reopening throws, the exception is caught and the closed cached instance is
                // returned.
                db = QMDATABASES.get(dbKey);
                if ( ! db.SQL_DB.isOpen() ){
                    db = new Database(ctx, databaseName, appId, localeName);
                }
            }catch(Exception e){
                QL.tag(TAG).d("---Unable to open database: "+databaseName);
                e.printStackTrace();
            }
        }
        return db;
    }

    /**
     * Does the same copy-then-open work as getInstance, but returns nothing. Unlike getInstance,
     * it does not reopen an entry whose handle is null or closed.
     */
    public static void initializeDatabase(Context ctx, String databaseName, String appId, String localeName){
        String dbKey = getDatabaseKey(appId, localeName, databaseName);
        boolean needToCopy = false;
        if ( ( ! QMDATABASES.containsKey(dbKey) ) || ( QMDATABASES.get(dbKey) == null) )
        {
            File f = new File(getDbPath(databaseName,appId));
            if ( ! f.exists() )
            {
                if ( databaseName.equals(CONFERENCE_DB_NAME) || databaseName.equals(USER_DB_NAME) ||
                        databaseName.equals(SNAP_APP_DB_NAME))
                {
                    needToCopy = true;
                }
            }
            if ( needToCopy )
            {
                try
                {
                    String dbPath = getDbPath(databaseName, appId);
                    Database.copyDatabase(ctx, databaseName, dbPath);
                }
                catch (IOException e)
                {
                    QL.tag(TAG).d("---Failed to copy over databases");
                    e.printStackTrace();
                }
            }
            new Database(ctx, databaseName, appId, localeName);
        }
    }

    /**
     * Checks only that the conference database file exists on disk for this app id. Whether the
     * file opens is not tested.
     */
    public static boolean isDatabaseAvailable(String appId)
    {
        String path = getDbPath(CONFERENCE_DB_NAME,appId);
        File f = new File(path);
        return f.exists();
    }

    /**
     * Falls back to the current app id and selected locale from QMSnapBase.
     */
    public static Database getInstance(Context ctx, String databaseName)
    {
        String appId = QMSnapBase.getAppId();
        String locale = QMSnapBase.getSelectedLocale();
        return getInstance(ctx, databaseName, appId,locale);
    }

    /**
     * Uses the given app id with the currently selected locale.
     */
    public static Database getInstance(Context ctx, String databaseName, String appId)
    {
        String locale = QMSnapBase.getSelectedLocale();
        return getInstance(ctx, databaseName, appId,locale);
    }

    /**
     * Detaches first, while the handles are still open, and then closes them. An empty app id
     * falls back to the current one.
     */
    public static void closeAllDB(Context context, String appId)
    {
        appId = TextUtils.isEmpty(appId) ? QMSnapBase.getAppId() : appId;
        String locale = QMSnapBase.getSelectedLocale();
        detachDatabases(context, appId, locale);
        Enumeration<String> listKeys = QMDATABASES.keys();
        while( listKeys.hasMoreElements() )
        {
            String key= listKeys.nextElement();
            // The SnapApp connection is left open, but the clear below still removes it from the
            // map. The next getInstance for it therefore builds a new instance.
            if ( ! key.contains("SnapAppDB") )
            {
                Database defaultDB= QMDATABASES.get(key);
                defaultDB.SQL_DB.close();
            }
        }
        QMDATABASES.clear();
        ATTACHED_DATABASES.clear();
    }

    /**
     * Runs on an AsyncTask, so this returns before the connections are actually closed.
     */
    public static void closeDBForAppId(String appId, String localeName)
    {
        new CloseDBForAppIdTask().execute(appId, localeName);
    }

    private static class CloseDBForAppIdTask extends AsyncTask<String, Void, Void>{

        @Override
        protected Void doInBackground(String... params) {
            // Expects the app id and then the locale. With fewer than two parameters it does
            // nothing.
            if(params.length >= 2){
                String appId = params[0];
                String localeName = params[1];
                // Only the conference and user databases are closed here; the shared SnapApp
                // database is never touched.
                String[] dbNames = {Database.CONFERENCE_DB_NAME, Database.USER_DB_NAME};
                ArrayList<String> dbNameList = new ArrayList<String>(Arrays.asList(dbNames));
                for ( String dbName : dbNameList )
                {
                    String key = getDatabaseKey(appId, localeName, dbName);
                    if ( ! key.contains("SnapAppDB") )
                    {
                        Database currentDB = QMDATABASES.get(key);
                        if ( currentDB != null )
                        {
                            currentDB.SQL_DB.close();
                            QMDATABASES.remove(key);
                            // Removing the attach flag makes a later getInstanceWithAttachedDB run
                            // ATTACH again on the new connection.
                            ATTACHED_DATABASES.remove(key);
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Encryption runs before the key is fetched, so the file is already in encrypted form when
     * openDatabase supplies the key. If encryption fails, the open is still attempted.
     */
    private Database(Context context, String databaseName, String appId, String localeName) throws SQLiteException
    {
        String path = Database.getDbPath(databaseName,appId);
        //This is where the database is encrypted;
        if ( Globals.shouldEncryptDB(context) )
        {
            boolean success = encryptDatabase(context, new File(path), databaseName, localeName, appId);
            if( !success)
            {
                QL.tag(TAG).e("Fatal error: Failed to encrypt database.");
            }
        }

        // In debug mode this key is empty, so the file is opened without a password.
        String key = KeyUtility.retrieveEncryptionCode(context, appId, localeName);
        QL.with(this).d(String.format("AppId: %s", appId));
        QL.with(this).d("Path"+path);
        String finalKey = getDatabaseKey(appId, localeName, databaseName);
        // Closes the previous handle under this key before it is overwritten in the map below, so
        // no open connection is dropped without being closed.
        if ( QMDATABASES.containsKey(finalKey) )
        {
            SQLiteDatabase sqldb = QMDATABASES.get(finalKey).SQL_DB;
            sqldb.close();
        }
        // NO_LOCALIZED_COLLATORS opens the file without the Android locale collator setup.
        SQL_DB = SQLiteDatabase.openDatabase(path, key, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        QMDATABASES.put(finalKey, this);
    }

    /**
     * Not forced, so a database already flagged as encrypted in preferences is not opened again.
     */
    public static boolean encryptDatabase( Context context, File inputFile, String databaseName, String localeName, String appId)
    {
        return Database.encryptDatabase( context, inputFile,  databaseName, localeName,  appId, false);
    }

    /**
     * Returns false for a missing path or a directory. Returns true when the file is flagged as
     * encrypted (unless forced), when it already opens with the stored key, or once a conversion
     * finishes. Any exception along the way gives false.
     */
    public static boolean encryptDatabase( Context context, File inputFile, String databaseName, String localeName, String appId, boolean force)
    {
        try
        {
            QL.tag(TAG).i("Test if DB is encrypt...");

            if ( inputFile != null && (!inputFile.exists() || inputFile.isDirectory()) ) {
                return false;
            }

            if(Database.isDatabaseEncrypted(context, databaseName, appId) && ! force){
                return true;
            }

            // cipher_migrate runs right after the key is applied. It upgrades a file written in an
            // older SQLCipher format so that it can be opened with the current settings.
            SQLiteDatabaseHook hook = new SQLiteDatabaseHook(){
                public void preKey(SQLiteDatabase database){}
                public void postKey(SQLiteDatabase database){
                    database.rawExecSQL("PRAGMA cipher_migrate;");
                }
            };

            String key = KeyUtility.retrieveEncryptionCode(context, appId, localeName);

            try {
                // A successful open plus a read of sqlite_master shows the file already works with
                // the stored key, so nothing is converted.
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(inputFile, key, null, hook);
                Cursor data = db.rawQuery("select * from sqlite_master", new String[]{});
                data.close();
                db.close();
                QL.tag(TAG).d("DB is allready encrypted...");
            } catch (net.sqlcipher.database.SQLiteException sqle) {
                QL.tag(TAG).d("Failed to open database with stored key either due to incorrect key or unencrypted database");
                QL.tag(TAG).i("Start encryption process....");
                // The encrypted copy is written beside the original as encrypted_<name>, then
                // renamed over it.
                File encryptedCopy = new File(inputFile.getParent() + "/encrypted_" +databaseName);
                // An empty key opens the file as plaintext, so its contents can be exported.
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(inputFile,"",null);

                db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s'", encryptedCopy.getAbsolutePath(), key));
                // sqlcipher_export copies the schema and all rows from the main database into the
                // attached encrypted one.
                db.rawExecSQL("select sqlcipher_export('encrypted')");
                db.rawExecSQL("DETACH DATABASE encrypted");
                db.close();
                // The rename happens only after the plaintext original has been deleted. The
                // encrypted flag is set whether or not the delete succeeded.
                boolean deleted = inputFile.delete();
                if(deleted){
                    encryptedCopy.renameTo(inputFile);
                }
                Database.markDatabaseEncrypted(context, databaseName, appId, true);
                QL.tag(TAG).i("Encryption completed");
            }
            return true;
        }
        catch(Exception e){
            e.printStackTrace();
            QL.tag(TAG).e("!!!! Failed to encrypt database !!!!! - "+ e.getMessage());
        }
        return false;
    }

    /**
     * Writes a plaintext copy named decrypted_<name> beside the encrypted file and leaves the
     * original unchanged. Returns false when the file is missing or any step throws.
     */
    public static boolean decryptDatabase(Context context, String databaseName, String localeName, String appId)
    {
        File inputFile = new File(Database.getDbPath(databaseName,appId));
        QL.tag(TAG).i("Test if DB is encrypt...");

        if ( inputFile == null || (inputFile.exists() && !inputFile.isDirectory())) {
            File decryptedCopy = new File(inputFile.getParent() + "/decrypted_" +databaseName);

            String key = KeyUtility.retrieveEncryptionCode(context, appId, localeName);

            try {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(inputFile, key, null);
                db.rawExecSQL(String.format("PRAGMA KEY = '%s'", key));
                // Attaching with KEY '' makes the target unencrypted, so sqlcipher_export writes
                // plaintext into it.
                db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS plaintext KEY ''", decryptedCopy.getAbsolutePath()));
                db.rawExecSQL("select sqlcipher_export('plaintext')");
                db.rawExecSQL("DETACH DATABASE plaintext;");
                db.close();
                QL.tag(TAG).d("DB decrypt Complete...");
                return true;
            } catch (Exception sqle) {
                QL.tag(TAG).d("Failed to open database with stored key either due to incorrect key or unencrypted database");
            }
        }
        return false;
    }

    /**
     * Removes the decrypted_<name> copy that decryptDatabase wrote, and returns whether
     * File.delete succeeded.
     */
    public static boolean deleteDecryptedDatabase(Context context, String databaseName, String localeName, String appId)
    {
        File inputFile = new File(Database.getDbPath(databaseName,appId));
        File decryptedCopy = new File(inputFile.getParent() + "/decrypted_" +databaseName);
        return decryptedCopy.delete();
    }

    /**
     * For example, ConferenceDB.db with app id "42" gives the preference name
     * "dbEncrypted_ConferenceDB.db42".
     */
    private static String getDatabaseEncryptedMarkingKey(String databaseName, String appId){
        return "dbEncrypted_"+databaseName+appId;
    }

    private static void markDatabaseEncrypted(Context context, String databaseName, String appId, boolean isEncrypted){
        QMSharedPreferenceUtility.putBooleanSharedPreferences(context, getDatabaseEncryptedMarkingKey(databaseName, appId), isEncrypted);
    }

    /**
     * Defaults to false when no flag has been stored, so a new install always goes through the
     * open test in encryptDatabase.
     */
    private static boolean isDatabaseEncrypted(Context context, String databaseName, String appId){
        return QMSharedPreferenceUtility.getBooleanSharedPreferences(context, getDatabaseEncryptedMarkingKey(databaseName, appId), false);
    }

    /**
     * Clears the flag for both per-app databases, so the next encryptDatabase call tests them
     * again by opening them.
     */
    public static void markDatabaseEncryptDeletedForEvent(Context context, String appId){
        Database.markDatabaseEncrypted(context, Database.CONFERENCE_DB_NAME, appId, false);
        Database.markDatabaseEncrypted(context, Database.USER_DB_NAME,        appId, false);
    }

    /**
     * SQLiteDatabase.loadLibs loads SQLCipher's native code. It has to run before any of the open
     * calls in this class.
     */
    public static void loadSQLCipherLibs(Context context)
    {
        if (!SQL_CIPHER_LIBS_LOADED)
        {
            SQLiteDatabase.loadLibs(context);
        }
        SQL_CIPHER_LIBS_LOADED = true;
    }


    /**
     * Gets or opens the database, then attaches its partner to the same connection once per key.
     * After that, a query can use names such as UserInfoDB.Table from the conference connection.
     */
    public static Database getInstanceWithAttachedDB(Context context, String dbName)
    {
        Database db = Database.getInstance(context, dbName);
        String localeName = QMSnapBase.getSelectedLocale();
        String dbKey = getDatabaseKey(QMSnapBase.getAppId(), localeName, dbName);
        //If already attached, this doesn't need to be executed again.
        db = QMDATABASES.get(dbKey);
        if(!(ATTACHED_DATABASES.containsKey(dbKey) && ATTACHED_DATABASES.get(dbKey) )){
            String attachSQL = getAttachDBSQL(context, dbName, QMSnapBase.getAppId(), localeName);
            db.SQL_DB.execSQL(attachSQL);
            QMDATABASES.put(dbKey, db);
            ATTACHED_DATABASES.put(dbKey, true);
        }
        return db;
    }

    /**
     * Detaches the partner alias from each attached connection. A failure on one key is caught so
     * the remaining keys are still handled, and the tracking table is emptied afterwards.
     */
    private static void detachDatabases(Context context, String appId, String localeName) {
        String key = KeyUtility.retrieveEncryptionCode(context, appId, localeName);
        for ( String dbKey : ATTACHED_DATABASES.keySet() )
        {
            try {

                Database defaultDB= QMDATABASES.get(dbKey);
                if ( defaultDB != null && defaultDB.SQL_DB != null )
                {
                    SQLiteDatabase sqldb = QMDATABASES.get(dbKey).SQL_DB;
                    // A conference key had the user database attached, so it detaches UserInfoDB;
                    // a user key detaches ConferenceDB.
                    if ( dbKey.contains(Database.CONFERENCE_DB_NAME) )
                    {
                        if ( ! sqldb.isOpen() )
                        {
                            SQLiteDatabase.openDatabase(Database.getDbPath(Database.CONFERENCE_DB_NAME, appId), key, null, 0);
                        }
                        sqldb.execSQL(Database.SQL_DETACH_USERINFODB);
                    }
                    else if ( dbKey.contains(Database.USER_DB_NAME ) )
                    {
                        if ( ! sqldb.isOpen() )
                        {
                            SQLiteDatabase.openDatabase(Database.getDbPath(Database.USER_DB_NAME, appId), key, null, 0);
                        }
                        sqldb.execSQL(Database.SQL_DETACH_CONFERENCEDB);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        ATTACHED_DATABASES.clear();
    }

    /**
     * Builds the ATTACH statement for the partner database. The file path comes from the current
     * app id, and the key comes from the app id passed in. The result has the form: attach
     * database '<path>' as UserInfoDB KEY '<key>';
     */
    private static String getAttachDBSQL(Context context, String databaseName, String appId, String localeName) {
        String key = KeyUtility.retrieveEncryptionCode(context, appId, localeName);
        if (databaseName.equals(CONFERENCE_DB_NAME))
            return "attach database '"+Database.getDbPath(USER_DB_NAME,QMSnapBase.getAppId())+ "' as "+USER_DB_ALIAS+ " KEY '"+key+"';";
        else
            return "attach database '"+Database.getDbPath(CONFERENCE_DB_NAME,QMSnapBase.getAppId())+ "' as "+CONFERENCE_DB_ALIAS+ " KEY '"+key+"';" ;
    }

    /**
     * Replaces the whole shared column cache with a fresh parse of this connection's schema.
     */
    public void parseTables()
    {
        TABLES = DatabaseParser.parseTables(SQL_DB);
    }

    /**
     * Parses a table on its first request and serves every later request for that name from the
     * shared cache.
     */
    public Hashtable<String, String> getTable(String tablename)
    {
        Hashtable<String, String> table;
        if ( TABLES.containsKey( tablename) )
        {
            table = TABLES.get(tablename);
        }
        else
        {
            table = DatabaseParser.parseTable(SQL_DB, tablename);
            TABLES.put(tablename, table);
        }
        return table;
    }

    /**
     * Never returns null. A closed connection or a SQLCipher SQLiteException gives an EmptyCursor,
     * and other exception types propagate. A non-empty result is already on its first row, so
     * callers can read row 0 without moving. The caller must close the cursor.
     */
    public Cursor runQuery(String query)
    {
        Cursor cur;
        if ( ! SQL_DB.isOpen() )
        {
            cur = new EmptyCursor();
        }
        else
        {
            try
            {
                cur = SQL_DB.rawQuery(query, null);
                if ( cur.getCount() > 0 ) {
                    cur.moveToFirst();
                }
            }
            catch ( net.sqlcipher.database.SQLiteException see )
            {
                see.printStackTrace();
                QL.with(this).e(see.getMessage());
                cur = new EmptyCursor();
            }
        }
        return cur;
    }

    /**
     * Works like runQuery(String), but binds args to the ? placeholders in order.
     */
    public Cursor runQuery(String query, String[] args)
    {
        Cursor cur;
        if ( ! SQL_DB.isOpen() )
        {
            cur = new EmptyCursor();
        }
        else
        {
            try
            {
                cur = SQL_DB.rawQuery(query, args);
                if ( cur.getCount() > 0 )
                {
                    cur.moveToFirst();
                }
            }
            catch ( net.sqlcipher.database.SQLiteException see )
            {
                see.printStackTrace();
                QL.with(this).e(see.getMessage());
                cur = new EmptyCursor();
            }
        }
        return cur;
    }

    /**
     * Returns the new row id, or -1 on failure. Failure does not throw, so callers must check the
     * result.
     */
    public long insert(String table, Object objectToInsert, ContentValues cv) throws Exception
    {
        long id = SQL_DB.insert(table, null, cv);
        if(id == -1)
        {
            QL.with(this).d("Failed to insert " + table + " " + cv.toString());
        }
        return id;
    }

    /**
     * REPLACE deletes any row that conflicts on a unique constraint, then inserts. A result of -1
     * is turned into an exception, so callers see the failure.
     */
    public long replace(String table, Object objectToInsert, ContentValues cv) throws Exception
    {
        long id = SQL_DB.replace(table, null, cv);
        if(id == -1)
        {
            QL.with(this).w("Failed to replace " + table + " " + cv.toString());
            throw new Exception("Error trying to insert/replace row into " + table);
        }
        return id;
    }

    /**
     * Returns the number of rows changed, so 0 means no row matched. It returns -1 if
     * android.database.SQLException was thrown and caught.
     */
    public long update(String table, ContentValues cv, String whereClause, String[] whereArgs) throws Exception
    {
        long rowCount = -1;
        try
        {
            rowCount = SQL_DB.update(table, cv, whereClause, whereArgs);
            if(rowCount < 1)
            {
                QL.with(this).d("Failed to update " + table + " " + cv.toString());
            }
        }
        catch(SQLException sqle)
        {
            QL.with(this).d(sqle.getMessage());
        }
        return rowCount;
    }

    /**
     * The key value is bound as a parameter, while the table and column names are concatenated
     * into the SQL. A caught SQLException is swallowed.
     */
    public void delete(String table, String keyColumnName, String key) throws Exception
    {
        try
        {
            String deleteQuery = "DELETE FROM " + table + " WHERE " + keyColumnName +"= ?";
            SQL_DB.execSQL(deleteQuery, new Object[]{key});
        }
        catch(SQLException sqle)
        {
            QL.with(this).d(sqle.getMessage());
        }
    }

    /**
     * The usual pattern is begin, do the work, setTransactionSuccessful, then endTransaction in a
     * finally block.
     */
    public void beginTransaction()
    {
        SQL_DB.beginTransaction();
    }

    /**
     * Checks isOpen first, so a closed connection reports false without being asked about its
     * transaction.
     */
    public boolean inTransaction()
    {
        return (SQL_DB.isOpen() && SQL_DB.inTransaction());
    }

    public void setTransactionSuccessful()
    {
        SQL_DB.setTransactionSuccessful();
    }

    /**
     * Ends and restarts the current transaction if another thread is waiting for the database,
     * letting it run in between.
     */
    public void yieldIfContendedSafely()
    {
        SQL_DB.yieldIfContendedSafely();
    }

    /**
     * Same as the no-argument version, but sleeps for the given delay after yielding.
     */
    public void yieldIfContendedSafely(long delay)
    {
        SQL_DB.yieldIfContendedSafely(delay);
    }

    /**
     * Commits if setTransactionSuccessful was called since begin; otherwise everything since begin
     * is rolled back.
     */
    public void endTransaction()
    {
        SQL_DB.endTransaction();
    }

    /**
     * A cursor with no columns and no rows. runQuery returns it in place of null, so callers can
     * still call getCount and close. Every getter returns a default: zero, "" for strings, and
     * null for type and isNull.
     */
    private class EmptyCursor extends AbstractCursor
    {
        @Override
        public String[] getColumnNames() {
            return new String[0];
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public double getDouble(int column) {
            return 0;
        }

        @Override
        public float getFloat(int column) {
            return 0;
        }

        @Override
        public int getInt(int column) {
            return 0;
        }

        @Override
        public long getLong(int column) {
            return 0;
        }

        @Override
        public short getShort(int column) {
            return 0;
        }

        @Override
        public String getString(int column) {
            return "";
        }

        @Override
        public boolean isNull(int column) {
            return true;
        }

        @Override
        public int getType(int columnIndex) {
            return Cursor.FIELD_TYPE_NULL;
        }
    }

    /**
     * Switches to the new file only if it opens read-only with the current key. The old conference
     * file is then deleted, with its cached handle closed first, and the new one is renamed into
     * place. Once the first check passes, this returns true even if the second check fails.
     */
    private static boolean swapDatabase( String newDatabasePath, String appId )
    {
        //open new db and check if it is ok
        //get encryption key
        //close old
        //ensure old db is removed
        //move in new db using correct db name and appId
        //close new to be opened again normally
        File newDatabaseFile = new File(newDatabasePath);
        if ( newDatabaseFile.exists() ) {
            String code = KeyUtility.retrieveEncryptionCode(Globals.context, appId, QMSnapBase.getSelectedLocale());

            if ( Database.checkDatabase(newDatabasePath, code ) )
            {
                boolean success = Database.deleteDatabase(CONFERENCE_DB_NAME, appId, QMSnapBase.getSelectedLocale());
                if ( !success )
                {
                    //delete failed, but continue
                }
                //move the new database into place
                File dbFile = new File(Database.getDbPath(CONFERENCE_DB_NAME, appId));
                newDatabaseFile.renameTo(dbFile);
                // When the moved file opens, every connection is closed and a new conference
                // instance is registered for this app.
                if (Database.checkDatabase(getDbPath(CONFERENCE_DB_NAME, appId), code))
                {
                    Database.closeAllDB(Globals.context, appId);
                    new Database(Globals.context, CONFERENCE_DB_NAME, appId, QMSnapBase.getSelectedLocale());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Consumes the path recorded by markReadyToSwap. After a successful swap it clears the mark
     * and the stored timestamp; a failed swap leaves the mark in place, so a later call tries
     * again.
     */
    public static void swapDatabase()
    {
        String appId = QMSnapBase.getAppId();
        if ( TextUtils.isEmpty( appId) )
        {
            QL.tag(TAG).d("Cannot find current context name.  Abort swapDatabase.");
        }
        else
        {
            String newDatabasePath = Database.getReadyToSwapFilePath(appId);
            if ( TextUtils.isEmpty(newDatabasePath) )
            {
                QL.tag(TAG).d("No new database path found.  No swapping performed.");
            }
            else
            {
                if (Database.swapDatabase(newDatabasePath, appId))
                {
                    Database.unmarkReadyToSwap(appId);
                    long newVintageTimeMS = getSwapDBNewVintageTimestamp(appId);
                    // A stored timestamp of 0 means none was recorded, so LastServerUpdate is left
                    // unchanged.
                    if(newVintageTimeMS > 0){
                        setLastServerUpdate(newVintageTimeMS);
                    }
                    Database.unmarkSwapDBNewVintageTimestamp(appId);
                }
                else
                {
                    QL.tag(TAG).d("Failed to swap database.");
                }
            }
        }
    }

    /**
     * The preference is named by the bare app id. An empty string means no swap is pending.
     */
    private static String getReadyToSwapFilePath(String appId)
    {
        return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, appId, "");
    }

    /**
     * Records a downloaded database to be moved into place by the next swapDatabase call.
     */
    public static void markReadyToSwap(String appId, String newDatabaseFilePath)
    {
        QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, appId, newDatabaseFilePath);
    }

    private static void unmarkReadyToSwap(String appId)
    {
        QMSharedPreferenceUtility.removeKey(Globals.context, appId);
    }

    /**
     * For example, app id "42" gives "dbSwapNewVintagTime_42".
     */
    private static String getMarkSwapDBVintageTimeSharedPreferenceKey(String appId){
        return "dbSwapNewVintagTime_"+appId;
    }

    /**
     * Returns 0 when none has been marked.
     */
    public static long getSwapDBNewVintageTimestamp(String appId){
        return QMSharedPreferenceUtility.getLongSharedPreferences(Globals.context, getMarkSwapDBVintageTimeSharedPreferenceKey(appId), 0);
    }

    public static void markSwapDBNewVintageTimestamp(String appId, long newVintageTimestamp){
        QMSharedPreferenceUtility.putLongSharedPreferences(Globals.context, getMarkSwapDBVintageTimeSharedPreferenceKey(appId), newVintageTimestamp);
    }

    private static void unmarkSwapDBNewVintageTimestamp(String appId){
        QMSharedPreferenceUtility.removeKey(Globals.context, getMarkSwapDBVintageTimeSharedPreferenceKey(appId));
    }

    /**
     * Returns true only when the file opened read-only with the given code. A SQLCipher
     * SQLiteException leaves sqlDB null, which gives false.
     */
    private static boolean checkDatabase(String path, String code)
    {
        SQLiteDatabase sqlDB = null;
        try
        {
            sqlDB = SQLiteDatabase.openDatabase(path,code, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS );
            sqlDB.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return sqlDB != null ? true : false;
    }

    /**
     * Returns true even when the file was absent or File.delete failed. It returns false only when
     * an exception was thrown.
     */
    private static boolean deleteDatabase(String dbFileName, String appId, String localeName)
    {
        boolean result = false;
        try
        {
            String key = getDatabaseKey(appId, localeName, dbFileName);
            if ( QMDATABASES.containsKey(key) )
            {
                SQLiteDatabase sqldb = QMDATABASES.get(key).SQL_DB;
                sqldb.close();
                QMDATABASES.remove(key);
            }
            String filePath = getDbPath(dbFileName, appId);
            File f = new File(filePath);
            if ( f.exists() )
            {
                f.delete();
            }
            result = true;
        }
        catch(Exception e)
        {
        }
        return result;
    }

    /**
     * The asset is looked up by the database file name. Missing parent folders are created first,
     * and then the file is copied in 1024-byte chunks until read returns 0 or less.
     */
    private static void copyDatabase( Context context, String inputFilePathFrom, String outputFilePathTo) throws IOException
    {

        InputStream myInput = context.getAssets().open(inputFilePathFrom);

        File f = new File(outputFilePathTo);
        File dir = new File(f.getParent());
        if ( ! dir.exists() )
        {
            dir.mkdirs();
        }

        OutputStream myOutput = new FileOutputStream(outputFilePathTo);

        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer))>0)
        {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Works only on a connection that is already cached; it never opens one. Returns false when
     * there is no cached connection or the DELETE throws SQLException.
     */
    public static boolean clearTable(String appId, String tableName, String dbName)
    {
        boolean success = false;
        String localeName = QMSnapBase.getSelectedLocale();
        String key = getDatabaseKey(appId, localeName, dbName);
        if ( QMDATABASES.containsKey(key) )
        {
            SQLiteDatabase sqldb = QMDATABASES.get(key).SQL_DB;

            String deleteQuery = "DELETE FROM "+tableName ;
            try
            {
                sqldb.execSQL(deleteQuery);
                success = true;
            }
            catch(SQLException sql)
            {

            }
        }
        return success;
    }

    public static long setLastServerUpdate(long time)
    {
        ContentValues cv = new ContentValues();
        cv.put("LastServerUpdate",(int)time);
        // The Context column holds the app id plus the locale, with an empty database name. For
        // example, "42" and "en" give "42en", which matches the filter in getLastServerUpdate.
        cv.put("Context", Database.getDatabaseKey(QMSnapBase.getAppId(), QMSnapBase.getSelectedLocale(), ""));
        Database db = Database.getInstance(Globals.context,Database.USER_DB_NAME);
        try
        {
            db.replace("LastServerUpdate", null, cv);
        }
        catch(Exception e)
        {
            QL.tag(TAG).d("Unable to update LastServerUpdate");
        }
        return time;
    }

    /**
     * Writes one row for the current QMSnapEvent app id into the user database, using replace.
     */
    public static long setLastProjectModTime(long lastProjectModTime)
    {
        ContentValues cv = new ContentValues();
        cv.put("lastProjectModTime",(int)lastProjectModTime);
        cv.put("appId", QMSnapEvent.getAppId());
        Database db = Database.getInstance(Globals.context,Database.USER_DB_NAME);
        try
        {
            db.replace("LastProjectModTime", null, cv);
        }
        catch(Exception e)
        {

            QL.tag(TAG).d("Unable to update lastProjectModTime");
        }
        return lastProjectModTime;
    }


    /**
     * Gets the last project modified time from the database
     */
    public static long getLastProjectModTime(Context context)
    {
        // The cursor from runQuery already sits on its only row, which holds max() or NULL for no
        // rows. Any failure reading it leaves the result at 0.
        Database db = Database.getInstance(context, Database.USER_DB_NAME);
        String query = "SELECT max(LastProjectModTime) FROM LastProjectModTime ";
        if(!TextUtils.isEmpty(QMSnapBase.getAppId())){
            query = String.format("%s WHERE AppId = '%s'", query, QMSnapBase.getAppId());
        }
        QL.tag(TAG).key(QL.LOG_KEY.SQL).i("query: " + query);
        Cursor cursor = db.runQuery(query);
        long lastProjectMod = 0;
        try{
            cursor.moveToPosition(0);
            lastProjectMod = cursor.getLong(0);
        }catch(Exception e){}
        cursor.close();
        return lastProjectMod;
    }


    /**
     * Gets the last successful server update from the database
     */
    public static long getLastServerUpdate(Context context)
    {
        // Filters on the same app id plus locale value that setLastServerUpdate writes. Returns 0
        // when there are no rows or the read fails.
        Database db = Database.getInstance(context, Database.USER_DB_NAME);
        String query = "SELECT max(LastServerUpdate) FROM LastServerUpdate ";
        if(!TextUtils.isEmpty(QMSnapBase.getAppId())){
            query = String.format("%s WHERE Context = '%s'", query, Database.getDatabaseKey(QMSnapBase.getAppId(), QMSnapBase.getSelectedLocale(), ""));
        }
        QL.tag(TAG).key(QL.LOG_KEY.SQL).i("query: " + query);
        Cursor cursor = db.runQuery(query);
        long lastServerUpdate = 0;
        try{
            cursor.moveToPosition(0);
            lastServerUpdate = cursor.getLong(0);
        }catch(Exception e){}
        cursor.close();
        return lastServerUpdate;
    }

    /**
     * SnapAppDB and the host app's own key both go to the Default folder. For example, root R and
     * app id "42" give R/42/db/ConferenceDB.db, while SnapAppDB.db goes to
     * R/Default/db/SnapAppDB.db.
     */
    public static String getDbPath(String dbFilename, String appId)
    {
        if ( dbFilename.equals(Database.SNAP_APP_DB_NAME) || (appId.equals(QMSnapApp.getAppKey())) )
        {
            appId = "";
        }
        String path = getCurrentDbFolder(appId);
        return path+"db/"+dbFilename;
    }

    /**
     * Adds the raw app id to the root with no trailing slash and without the Default substitution,
     * so it can differ from the folder getDbPath uses.
     */
    public static String getDbFolder(String appId){
        return getRootDBFolder() + appId;
    }

    /**
     * Rereads the location on every call and throws when it is empty. It adds a single separator,
     * so roots written with or without a trailing slash give the same path.
     */
    private static String getCurrentDbFolder(String appId)
    {
        String path;
        if ( TextUtils.isEmpty(appId) )
        {
            appId = "Default";
        }
        DB_PATH = Globals.CUSTOM.DB_LOCATION;
        if (TextUtils.isEmpty(DB_PATH))
        {
            throw new RuntimeException("Cann't locate the database.  Database path is not set.  Make sure QMGlobalsXMLParser.start(ctx) is called.");
        }
        if ( DB_PATH.charAt(DB_PATH.length()-1) != '/' )
        {
            path = DB_PATH+"/"+appId+"/";
        }
        else
        {
            path = DB_PATH+appId+"/";
        }
        return path;
    }

    /**
     * Uses the cached DB_PATH without rereading the global settings.
     */
    private static String getRootDBFolder()
    {
        String path;
        if ( DB_PATH.endsWith("/") )
        {
            path = DB_PATH;
        }
        else
        {
            path = DB_PATH+"/";
        }
        return path;
    }


    /**
     * SnapAppDB.db keeps its bare name, so it maps to one instance across all apps and locales.
     */
    private static String getDatabaseKey(String appId, String localeName, String dbName) {
        String dbKey = dbName.equals(SNAP_APP_DB_NAME) ? dbName : appId+localeName+dbName;
        return dbKey;
    }

    /**
     * Turns a plural table name into a singular one: "Speakers" becomes "Speaker", "Galleries"
     * becomes "Gallery", and "Twitter" stays unchanged. An empty string is returned as it is.
     */
    public static String getObjectNameFrom(String tableName)
    {
        int length = tableName.length();
        //Convert the plural table name to its singular object name
        if ( length != 0 )
        {
            if ( tableName.endsWith("ies") )
            {
                int len = length-3 ;
                tableName = tableName.substring(0,len);
                tableName = tableName+"y";
            }
            else if ( tableName.charAt(length-1) == 's' )
            {
                String value = tableName.substring(0,length-1);
                tableName = value;
            }
        }
        return tableName;
    }

    /**
     * Utility to manage encryption keys
     */
    private static class KeyUtility{

        /**
         * The new random code is stored under the package name, so one code serves every app id
         * and locale on the device.
         */
        private static String generateEncryptionCode(Context ctx, String appId, String localeName){
            String code = TextUtility.generateRandomString();
            QMSharedPreferenceUtility.putEncryptedStringSharedPreferences(ctx, postProcessKey(ctx), code);
            return code;
        }

        private static String postProcessKey(Context ctx){
            return ctx.getPackageName();
        }

        /**
         * In debug mode the code is empty, so databases are opened unencrypted. Otherwise the
         * stored code is returned, and a new one is created and stored on the first call.
         */
        public static String retrieveEncryptionCode(Context ctx, String appId, String localeName){
            if ( Globals.isRunningDebugMode(ctx) )
            {
                return "";
            }
            else
            {
                String code = QMSharedPreferenceUtility.getStringSharedPreferences(ctx, postProcessKey(ctx));
                if ( TextUtils.isEmpty(code) )
                {
                    code = generateEncryptionCode(ctx, appId, localeName);
                }
                return code;
            }
        }
    }

}
