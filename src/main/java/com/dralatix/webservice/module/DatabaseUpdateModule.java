/*
 * Refreshes the local conference database in two ways: downloading a whole database file, or
 * applying a delta of table rows sent as JSON. startDownload posts to the configured download URL
 * through DbDownloadWebService and hands the reply to downloadDBFile, which writes the gzip body
 * to a file. The file is then encrypted and stamped with the Last-Modified time; if the download
 * fails, the code may queue the delta update instead. startUpdate queues a DATABASE_UPDATE
 * request: getWebServiceRequestParams builds the downloadDeltaDB call and handleResponse writes
 * the rows in one transaction. Progress, cancel checks and outcomes go through the
 * DatabaseUpdateProgressInterface held in mDbUpCb.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.IOUtility;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import net.sqlcipher.database.SQLiteException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseUpdateModule extends WebServiceModule{
    private static final String TAG = DatabaseUpdateModule.class.getName();
    /**
     * Timestamp sent as the second parameter of the delta request.
     */
    private String mLastUpdateTimestamp;
    private DatabaseUpdateProgressInterface mDbUpCb;
    private String mLocale;
    /**
     * Last download percentage reported to the callback, kept per module instance and used to
     * throttle progress calls.
     */
    private int mCurrentPercentage = 0;
    /**
     * Optional URL override; an empty value keeps the base class URL.
     */
    private String mUrl = "";

    @Override
    public String getUrl(String method, int requestType) {
        // The four-argument startUpdate passes "", so that path and startDownload both fall back
        // to super.getUrl.
        return TextUtils.isEmpty(mUrl) ? super.getUrl(method, requestType): mUrl;
    }

    /**
     * Phase passed with each percentage in onDatabaseUpdateProgress.
     */
    public enum UPDATE_STATUS {
        DownloadingDb,
        UpdatingDb,
        DownloadingUpdates
    }

    /**
     * A null or empty newFilePath only logs and returns, with no request and no callback. The
     * module gets appId in the locale slot, so a fallback delta request sends appId as its first
     * parameter.
     */
    public static void startDownload(WebService ws, final DatabaseUpdateProgressInterface cb, String timestamp, final String appId, final String newFilePath) {
        if (!TextUtils.isEmpty(newFilePath)) {
            final DatabaseUpdateModule md = new DatabaseUpdateModule(cb, timestamp, appId);
            DbDownloadWebService dbDownloadWs = md.new DbDownloadWebService(new WebServiceCallbackAdapter(){
                @Override
                public void webServiceResponse(HttpResponse response) {
                    if(cb != null) { cb.onDatabaseDownloadStart(); }
                    if(md.downloadDBFile(newFilePath, response)) {
                        if(cb != null) {
                            // Cancellation is checked only after the file is fully written, and
                            // the written file is then deleted.
                            if(cb.isDatabaseUpdateCancelRequested()) {
                                IOUtility.deleteFile(newFilePath);
                                cb.onDatabaseUpdateCanceled();
                            } else {
                                // The order matters: the vintage is read from the response, the
                                // file is encrypted, the new vintage is marked for appId, and only
                                // then is completion reported.
                                long dbVintageTimestamp = getDatabaseDownloadLastModifiedUnixTimestamp(response);
                                Database.encryptDatabase(Globals.context, new File(newFilePath), "ConferenceDB.db",
                                        MySnapEvent.getCurrentSnapEventSelectedLocale(), appId, true);
                                Database.markSwapDBNewVintageTimestamp(appId, dbVintageTimestamp);
                                cb.onDatabaseDownloadCompleted(newFilePath, appId, dbVintageTimestamp);
                            }
                        }
                    } else {
                        if(cb != null) {
                            if(cb.isDatabaseUpdateCancelRequested()) {
                                cb.onDatabaseUpdateCanceled();
                                return;
                            }
                            cb.onDatabaseDownloadFailed("");
                        }
                        // After a failed download, the delta update is queued only when locales
                        // are disabled. A cancel request returns earlier and skips this fallback.
                        if(!QMSnapApp.isLocaleEnabled()) {
                            ws.requestAsynchronously(METHOD_TYPES.DATABASE_UPDATE, md, false);
                            if(cb != null) { cb.onDatabaseUpdateStart(); }
                        }
                    }
                }
                @Override
                public void webServiceFail(String errorMessage, Bundle bundle) {
                    // On a transport failure, the delta update is queued whatever the locale
                    // setting, and the failure is reported after the request has been queued.
                    ws.requestAsynchronously(METHOD_TYPES.DATABASE_UPDATE, md, false);
                    if(cb != null) { cb.onDatabaseDownloadFailed(errorMessage); }
                }
            }, null);

            dbDownloadWs.requestAsynchronously(Globals.CUSTOM.DB_DOWNLOAD_URL, "");
        } else {
            QL.tag(TAG).d("No file path provided.  Abort database download");
        }
    }

    /**
     * Parses the Last-Modified HTTP date with a US-locale pattern and returns Unix seconds. A
     * missing header gives "", the parse fails, and the current time is used. Integer division
     * drops the milliseconds, so 1500 ms becomes 1.
     */
    private static long getDatabaseDownloadLastModifiedUnixTimestamp(HttpResponse response) {
        Header dbLastModifiedTime = response.getFirstHeader("Last-Modified");
        String dbLastModifiedTimeString = (dbLastModifiedTime != null)? dbLastModifiedTime.getValue() : "";
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZ", Locale.US);
        Date date = new Date();
        try {
            date = sdf.parse(dbLastModifiedTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long dbLastModifiedTimeUnixTimestamp = date.getTime()/1000;
        return dbLastModifiedTimeUnixTimestamp;
    }

    /**
     * Inner class bound to this module instance; every POST it sends asks for a gzip or deflate
     * body.
     */
    public class DbDownloadWebService extends WebService {
        public DbDownloadWebService(WebServiceCallbackAdapter adapter, Bundle extras) {
            super(adapter, extras);
        }

        @Override
        protected HttpPost getHttpPost(HttpPost request) {
            request.setHeader("Accept-Encoding", "gzip,deflate");
            return request;
        }
    }

    public static void startUpdate(WebService ws, DatabaseUpdateProgressInterface cb, String lastEnteredUpdateTimestamp, String locale) {
        startUpdate(ws, cb, lastEnteredUpdateTimestamp, locale,  "");
    }

    public static void startUpdate(WebService ws, DatabaseUpdateProgressInterface cb, String lastEnteredUpdateTimestamp, String locale, String url) {
        // A null callback is only logged; the request is still sent.
        if(cb == null) { QL.tag(TAG).e("A DatabaseUpdateProgressInterface is required to initiate db update"); }
        DatabaseUpdateModule md = new DatabaseUpdateModule(cb, lastEnteredUpdateTimestamp, locale);
        md.mUrl = url;
        ws.requestAsynchronously(METHOD_TYPES.DATABASE_UPDATE, md, false);
        if(cb != null) { cb.onDatabaseUpdateStart(); }
    }

    /**
     * Constructors are private, so instances come only from the static start methods.
     */
    private DatabaseUpdateModule(){
    }

    private DatabaseUpdateModule(DatabaseUpdateProgressInterface cb, String lastEnteredUpdateTimestamp, String locale){
        mLastUpdateTimestamp = lastEnteredUpdateTimestamp;
        mDbUpCb = cb;
        mLocale = locale;
    }

    /**
     * Callers poll isDatabaseUpdateCancelRequested at set points rather than interrupting work.
     * The three download callbacks cover the file path, and the rest cover the delta update.
     */
    public interface DatabaseUpdateProgressInterface{
        public boolean isDatabaseUpdateCancelRequested();
        public void onDatabaseUpdateStart();
        public void onDatabaseUpdateProgress(UPDATE_STATUS status, int percent);
        public void onDatabaseUpdateCompleted();
        public void onDatabaseUpdateFailed(String errorMessage);
        public void onDatabaseUpdateCanceled();

        void onDatabaseDownloadStart();
        void onDatabaseDownloadFailed(String errorMessage);
        void onDatabaseDownloadCompleted(String filePath, String appId, long vintage);
    }

    @Override
    public WebServiceModule.RequestBundle getWebServiceRequestParams(int method) {
        WebServiceModule.RequestBundle bundle = null;
        switch(method){
            case METHOD_TYPES.DATABASE_UPDATE:
                bundle = getDatabaseUpdateParams(method);
                break;
            default:
                QL.with(this).e("No matching Method types found in getRequestParams");
                break;
        }
        return bundle;
    }


    private WebServiceModule.RequestBundle getDatabaseUpdateParams(int method){
        // The parameter order is fixed: locale first, then the last update timestamp.
        Object[] params = {mLocale, mLastUpdateTimestamp};
        WebServiceModule.RequestBundle bundle = new WebServiceModule.RequestBundle("downloadDeltaDB", method, "", params);
        return bundle;
    }

    @Override
    public ArrayList<? extends ActiveRecord> handleResponse(int method, JSONObject response, Bundle bundle) throws JSONException {
        switch(method){
            case METHOD_TYPES.DATABASE_UPDATE:
                handleDatabaseUpdateResponse(response, bundle);
                break;

            default:
                break;
        }

        return null;
    }

    private ArrayList<? extends ActiveRecord> handleDatabaseUpdateResponse(JSONObject response, Bundle bundle){
        if(response != null) {
            // Cancellation is checked once, before the transaction begins, and not between tables.
            if(mDbUpCb != null && mDbUpCb.isDatabaseUpdateCancelRequested()) {
                mDbUpCb.onDatabaseUpdateCanceled();
                return null;
            }
            Database db = Database.getInstance(Globals.context, "ConferenceDB.db");
            boolean errorDuringUpdate = false;
            String vintage = "0";
            JSONArray curTable;
            // The total counts every key, including skipped ones, so progress may stop short of
            // 100. For example, 10 keys with 2 skipped reach at most 8/10, which is 80.
            int totalNumberOfJSONObjectKeys = response.length();
            int objectCounter = 0;
            int progressPercentage;
            boolean abort = false;
            Iterator<String> keys = response.keys();
            // All tables are written in a single transaction, which commits only when no error was
            // flagged.
            db.beginTransaction();
            try{
                while(!abort && keys.hasNext()){
                   String key = keys.next();
                    // Keys containing these substrings are skipped without being counted.
                    if(key.contains("Participant") || key.contains("ImportArticles") || key.contains("AttendeeTrackLinks")){
                        QL.with(this).d("Ignoring Participant, ImportArticles or AttendeeTrackLinks from JSON");
                        continue;
                    }
                    //Track the progress and send updates to the interface
                    objectCounter++;
                    progressPercentage = (int) (((float)objectCounter/totalNumberOfJSONObjectKeys) * 100);
                    mDbUpCb.onDatabaseUpdateProgress(UPDATE_STATUS.UpdatingDb, progressPercentage);

                    try{
                        // A JSON array value is treated as a table's rows. Any other value is a
                        // variable, and only "vintage" is kept.
                        if((curTable = response.optJSONArray(key)) != null){
                            //This is a table
                            int size = curTable.length();
                            for(int i = 0; i < size; i++) {
                                try{
                                    JSONObject obj = curTable.getJSONObject(i);
                                    // The JSON key is used as the table name. Each record is saved
                                    // and then invalidated, one row at a time.
                                    ActiveRecord ac = new ActiveRecord(obj, key);
                                    ac.save();
                                    ac.invalidate();
                                } catch(NullPointerException e){
                                    e.printStackTrace();
                                    QL.with(this).d("NullPointerException: Could not find table in Database: " + key);
                                    // skip the rest of this table
                                    break;
                                } catch (SQLiteException e) {
                                    e.printStackTrace();
                                    QL.with(this).d("Could not initialize or commit JSON Update");
                                    errorDuringUpdate = true;
                                    abort = true;
                                    break;
                                }
                                catch (Exception e) {
                                    QL.with(this).d("Could not initialize or commit JSON update: " + e.getMessage());
                                    errorDuringUpdate = true;
                                }
                                // Called between rows so that other threads waiting on the
                                // database can run during a long update.
                                db.yieldIfContendedSafely(5000);
                            }
                        } else{
                            //This is a variable
                            if(key.equalsIgnoreCase("count")){
                                // ignored
                            } else if(key.equalsIgnoreCase("vintage")){
                                // Kept as text and parsed as a long only after the transaction
                                // ends.
                                vintage = response.get(key).toString();
                            }
                        }


                    }catch(Exception e){
                        QL.with(this).d(e.getMessage(), e);
                        e.printStackTrace();
                        errorDuringUpdate = true;
                    }

                }
                // With an error flagged, the transaction is never marked successful, so
                // endTransaction discards the rows.
                if(db.inTransaction() && !errorDuringUpdate) {
                    db.setTransactionSuccessful();
                }
            } catch(Exception e) {
                QL.with(this).d(e.getMessage(), e);
                e.printStackTrace();
            }finally {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }

            if(!errorDuringUpdate) {
                // The default "0" is stored when no vintage key arrived. Long.parseLong runs
                // outside the try block.
                Database.setLastServerUpdate(Long.parseLong(vintage));

            }

            // Completion is reported whether or not rows failed; a null response reports nothing.
            if(mDbUpCb != null){
                mDbUpCb.onDatabaseUpdateCompleted();
            }
        }
        return null;
    }

    /**
     * Returns false for a status other than HttpStatus.SC_OK or any exception.
     */
    private boolean downloadDBFile(String newFile, HttpResponse response) {
        try {
            // Reports 0% before checking the status, so even a rejected response produces one
            // progress call.
            mDbUpCb.onDatabaseUpdateProgress(UPDATE_STATUS.DownloadingDb, 0);
            if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return false;
            }
            Header encoding = response.getFirstHeader("Content-Encoding");
            String encodingString = (encoding != null)? encoding.getValue() : "";

            final HttpEntity entity = response.getEntity();
            final long contentLen = entity.getContentLength();
            // Only a gzip Content-Encoding is written; any other encoding, including none, returns
            // false.
            if(encodingString.toLowerCase().compareTo("gzip") == 0) {
                InputStream is = new GZIPInputStream(entity.getContent());
                boolean written = IOUtility.writeStreamTo(is, newFile, new IOUtility.IOUtilityWriteStreamCallback() {
                    @Override
                    public void onFileWrite(int counter) {
                        // The counter is scaled against the entity's content length. For example,
                        // 300 of 1000 gives 30.
                        int curProgress = (int)(counter*(float)100 / contentLen);

                        // The count can exceed contentLen, so the value is held at 99 and 100
                        // comes only from onFileWriteCompleted.
                        if(curProgress > 99) {
                            curProgress = 99;
                            if(curProgress != mCurrentPercentage) {
                                mDbUpCb.onDatabaseUpdateProgress(UPDATE_STATUS.DownloadingDb, curProgress);
                                mCurrentPercentage = curProgress;
                            }
                        } else if(curProgress != mCurrentPercentage) {
                            int diff = curProgress - mCurrentPercentage;
                            // Progress is reported only after a jump of more than 15 points.
                            // Starting from 0, 16 is reported, then 32, then 48.
                            if(diff > 15) {
                                mDbUpCb.onDatabaseUpdateProgress(UPDATE_STATUS.DownloadingDb, curProgress);
                                mCurrentPercentage = curProgress;
                            }
                        }
                    }

                    @Override
                    public void onFileWriteCompleted() {
                        // Marks the end of the download with 100, reported under UpdatingDb.
                        mDbUpCb.onDatabaseUpdateProgress(UPDATE_STATUS.UpdatingDb, 100);
                    }
                });
                // Closed after the write returns; a failed write then returns false.
                is.close();
                if (!written) {
                    return false;
                }
            }  else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            QL.with(this).e(e.getMessage());
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
