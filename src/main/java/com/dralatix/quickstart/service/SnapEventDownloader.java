/*
 * Downloads a zipped event package by HTTP POST into a local folder, unzips it, renames the
 * locale-specific database to db/ConferenceDB.db and opens it through Database.getInstance.
 * Progress goes out as ordered broadcasts and into the shared MySnapEventsFragment.mDownloading
 * map, keyed by the app id. doInBackground records the outcome in mFinished, message and body, and
 * as a ready or failed marker file in the download folder. When the task finishes or is cancelled
 * it broadcasts the result and starts the first still-pending downloader in
 * SnapEventDownloadService.queue, so queued downloads are chained one after another.
 */
package com.dralatix.quickstart.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.snap.MySnapEventsFragment;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.IOUtility;
import com.dralatix.webservice.MyDefaultHttpClient;
import com.dralatix.webservice.MyDefaultHttpPost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The String parameters are not read, progress values are percentages, and the result is true only
 * when the unpacked package passed every check.
 */
public class SnapEventDownloader extends AsyncTask<String, Integer, Boolean> {

    private Context mContext;
    private String mDownloadUrl;
    private String downloadPath;
    private String filename;
    private String password;
    /**
     * message and body are status text set at each exit of doInBackground.
     */
    private String body;
    private String message;
    /**
     * mFinished is the value doInBackground returns, and it stays false on every path except a
     * verified package.
     */
    private boolean mFinished = false;
    private int mServiceId = 0;
    private String mAppId;
    private long _id;
    /**
     * An empty or null locale selects ConferenceDB_Default.rdb instead of a locale-specific
     * database file.
     */
    private String mLocale;
    private String eventName;

    /**
     * password must be non-null because doInBackground calls length() on it. A non-empty password
     * is appended as &pwd=..., so url is expected to already carry a query string.
     */
    public SnapEventDownloader(Context AContext, String url, String ADownloadPath, String AFilename,
                        String APassword, String appId, String eventName, long Id, String locale) {
        mContext = AContext;
        mDownloadUrl = url;
        downloadPath = ADownloadPath;
        filename = AFilename;
        password = APassword;
        mAppId = appId;
        this.eventName = eventName;
        _id = Id;
        mLocale = locale;
    }

    /**
     * Runs on the UI thread. The map is shared with the fragment, so it is changed under its own
     * lock. A value of 100 removes the app id, and any other value stores the latest percentage.
     */
    protected void onProgressUpdate(Integer... curProgress) {
        Intent data = new Intent("com.dralatix.snap.snapEventDownloadProgress");
        data.putExtra("SnapAppDownloadProgress", curProgress[0]);
        data.putExtra("snapAppId", mAppId);
        mContext.sendOrderedBroadcast(data, null);
        synchronized (MySnapEventsFragment.mDownloading) {
            if (curProgress[0] == 100) {
                MySnapEventsFragment.mDownloading.remove(mAppId);
            } else {
                MySnapEventsFragment.mDownloading.put(mAppId, curProgress[0]);
            }
        }
    }

    protected Boolean doInBackground(String... parms) {
        boolean success = false;
        OutputStream output = null;
        InputStream input = null;
        try {
            // Publishing 0 first puts the app id into mDownloading before any network work.
            publishProgress(0);
            File dir = new File(downloadPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Old markers are removed so a previous run's outcome is not read while this download
            // is in progress.
            new File(downloadPath + "/ready").delete();
            new File(downloadPath + "/failed").delete();
            String requestUrl = mDownloadUrl;
            if (password.length() > 0) {
                requestUrl = String.format("%s&pwd=%s", mDownloadUrl, URLEncoder.encode(password, "UTF-8"));
            }
            String destinationFile = downloadPath + "/" + filename;
            HttpPost httppost = MyDefaultHttpPost.getMyDefaultHttpPost(requestUrl);
            httppost.setHeader("User-Agent", "Android");
            DefaultHttpClient client = MyDefaultHttpClient.getMyDefaultHttpClient();
            HttpResponse response = client.execute(httppost);
            Header[] typeHdr = response.getHeaders("Content-Type");
            if (typeHdr.length > 0) {
                typeHdr[0].getValue();
            }
             output = new FileOutputStream(destinationFile);
            HttpEntity entity = response.getEntity();
            input = entity.getContent();
            long contentLength = entity.getContentLength();
            int downloadLength = 0;
            // Starting at -1 lets the first computed percentage count as a change.
            int oldProgress = -1;
            int nRead;
            publishProgress(5);
            byte[] data = new byte[1024];
            while ((nRead = input.read(data)) > 0) {
                output.write(data, 0, nRead);
                downloadLength += nRead;
                // Example: with contentLength 2,000,000, after 300,000 bytes this gives 15.
                int curProgress = (int) (downloadLength * 100.0f / contentLength);
                // Capped at 99 so that 100, which removes the entry from mDownloading, is
                // published only after the package is verified.
                if (curProgress > 99) {
                    curProgress = 99;
                    if (curProgress != oldProgress) {
                        publishProgress(curProgress);
                        oldProgress = curProgress;
                    }
                } else if (curProgress != oldProgress) {
                    // Only jumps of more than 10 points are published. From -1, a first value of
                    // 10 is published (difference 11), and the next published value must be above
                    // 20.
                    if (curProgress - oldProgress > 10) {
                        publishProgress(curProgress);
                        oldProgress = curProgress;
                    }
                }
                // On cancel, the request is aborted and everything under downloadPath is deleted.
                // Files go first, then folders, which are listed children before parents, so each
                // folder is empty when it is deleted.
                if (this.isCancelled()) {
                    output.close();
                    httppost.abort();
                    List<String> fileList = new ArrayList<String>();
                    List<String> folderList = new ArrayList<String>();
                    fetchCompleteList(fileList, folderList, downloadPath);
                    for (String filename: fileList){
                        File aFile = new File(filename);
                        aFile.delete();
                    }
                    for (String foldername: folderList){
                        File aFolder = new File(foldername);
                        aFolder.delete();
                    }
                    new File(destinationFile).delete();
                    mFinished = false;
                    message = "Donwload canceled";
                    body = "";
                    return mFinished;
                }
            }
            output.close();
            input.close();
            // The archive is unpacked into the same folder that holds the downloaded file.
            if (IOUtility.unzipFile(downloadPath, destinationFile)) {
                // In debug mode the downloaded archive is kept next to the unpacked files.
                if (!Globals.isRunningDebugMode(mContext)) {
                    new File(destinationFile).delete();
                }
                // Cancellation is checked again because unzipping can take long. The same cleanup
                // removes the unpacked files.
                if (this.isCancelled()) {
                    List<String> fileList = new ArrayList<String>();
                    List<String> folderList = new ArrayList<String>();
                    fetchCompleteList(fileList, folderList, downloadPath);
                    for (String filename: fileList){
                        File aFile = new File(filename);
                        aFile.delete();
                    }
                    for (String foldername: folderList){
                        File aFolder = new File(foldername);
                        aFolder.delete();
                    }
                    mFinished = false;
                    message = "Donwload canceled";
                    body = "";
                    return mFinished;
                }
                String _db;
                // Example: locale "fr" picks db/ConferenceDB_fr.rdb, while an empty locale picks
                // db/ConferenceDB_Default.rdb. Either one is renamed to db/ConferenceDB.db.
                if (TextUtils.isEmpty(mLocale)) {
                    _db = "ConferenceDB_Default";
                } else {
                    _db = String.format("ConferenceDB_%s", mLocale);
                }
                String sqlDBPath = downloadPath + "/db/" + String.format("%s.rdb", _db);
                File oldFile = new File(sqlDBPath);
                // The rename result is not checked here. The existence check of db/ConferenceDB.db
                // further down decides the outcome instead.
                oldFile.renameTo(new File(downloadPath + "/db/ConferenceDB.db"));
                Database.getInstance(mContext, "ConferenceDB.db", mAppId, MySnapEvent.getCurrentSnapEventSelectedLocale());
                Database.getInstance(mContext, "UserInfoDB.db", mAppId, MySnapEvent.getCurrentSnapEventSelectedLocale());
                ActiveRecord.QueryBuilder qbEvents =  new ActiveRecord.QueryBuilder()
                        .setSelect("*")
                        .setFrom(Event.TABLE_NAME);
                // The query over the events table is run and its cursor closed at once. If it
                // throws, the outer catch marks the download failed.
                Database.getInstance(mContext, "ConferenceDB.db", mAppId, MySnapEvent.getCurrentSnapEventSelectedLocale())
                    .runQuery(qbEvents.buildQueryString()).close();
                // The UiStrings table is only queried when locales are enabled.
                if (QMSnapApp.isLocaleEnabled()) {
                    ActiveRecord.QueryBuilder qbUIStrings = new ActiveRecord.QueryBuilder()
                    .setSelect("*")
                            .setFrom("UiStrings");
                    Database.getInstance(mContext, "ConferenceDB.db", mAppId, MySnapEvent.getCurrentSnapEventSelectedLocale())
                    .runQuery(qbUIStrings.buildQueryString()).close();
                }
                success = true;
            } else {
                // The downloaded file's contents are logged as text when it could not be unzipped.
                InputStream is = new FileInputStream(new File(destinationFile));
                QL.with(this).d("Failed to unzip package. " + IOUtility.getStreamContents(mContext, is));
                is.close();
            }
            // The unpacked package must contain the config, a verified application.xml, the database and artifacts
            if (!(success && new File(downloadPath + "/application.xml").exists())) {
                success = false;
            } else {
                success = true;
            }
            if (!(success && QMSnapEvent.parseVerification(downloadPath + "/application.xml"))) {
                success = false;
            } else {
                success = true;
            }
            if (!(success && new File(downloadPath + "/db/ConferenceDB.db").exists())) {
                success = false;
            } else {
                success = true;
            }
            if (!(success && new File(downloadPath + "/artifacts/").exists())) {
                success = false;
            } else {
                success = true;
            }
            // Exactly one marker file, ready or failed, is created. Errors while creating it are
            // ignored, so the return value still follows success.
            try {
                if (success) {
                    new File(downloadPath + "/ready").createNewFile();
                    mFinished = true;
                    // Publishing 100 here is what clears the app id from mDownloading on success.
                    publishProgress(100);
                    message = "Download finished";
                    body = "";
                } else {
                    new File(downloadPath + "/failed").createNewFile();
                    mFinished = false;
                    message = "Download failed";
                    body = "file corrupted";
                }
            } catch (Exception e) {

            }
        } catch (Exception e) {
            // Streams are closed quietly since the exception may have come before or during the
            // copy. The outcome follows success as it stood when the exception was thrown.
            e.printStackTrace();
            IOUtility.closeQuietly(output);
            IOUtility.closeQuietly(input);
            mFinished = false;
            message = "Download failed";
            body = e.getMessage();

            try {
                if (success) {
                    new File(downloadPath + "/ready").createNewFile();
                    mFinished = true;
                    publishProgress(100);
                    message = "Download finished";
                    body = "";
                } else {
                    new File(downloadPath + "/failed").createNewFile();
                    mFinished = false;
                    message = "Download failed";
                    body = e.getMessage();
                }
            } catch (Exception ee) {

            }
        }
        return mFinished;
    }

    /**
     * The completed or failed broadcast carries the app id and the download url under
     * databaseInfoShowName. The queue walk then removes every head entry that is not pending,
     * including this task itself if it is still queued, and starts the first pending one.
     */
    protected void onPostExecute(Boolean result) {
        if (result) {
            Intent i = new Intent("com.dralatix.snap.snapEventDownloadCompleted");
            i.putExtra("snapAppId", mAppId);
            i.putExtra("databaseInfoShowName", mDownloadUrl);
            mContext.sendOrderedBroadcast(i, null);
        } else {
            Intent i = new Intent("com.dralatix.snap.snapEventDownloadFailed");
            i.putExtra("snapAppId", mAppId);
            i.putExtra("databaseInfoShowName", mDownloadUrl);
            mContext.sendOrderedBroadcast(i, null);
        }
        synchronized (MySnapEventsFragment.mDownloading) {
            MySnapEventsFragment.mDownloading.remove(mAppId);
        }
        synchronized (SnapEventDownloadService.queue) {
            while (!SnapEventDownloadService.queue.isEmpty()) {
                SnapEventDownloader downloader = SnapEventDownloadService.queue.peek();
                if (downloader.getStatus().equals(Status.PENDING)) {
                    downloader.execute();
                    break;
                }
                SnapEventDownloadService.queue.poll();
            }
        }
    }

    /**
     * Sends the canceled broadcast and starts the next pending queued downloader, walking the
     * queue the same way onPostExecute does.
     */
    protected void onCancelled() {
        Intent i = new Intent("com.dralatix.snap.snapEventDownloadCanceled");
        i.putExtra("snapAppId", mAppId);
        i.putExtra("databaseInfoShowName", mDownloadUrl);
        mContext.sendOrderedBroadcast(i, null);
        synchronized (SnapEventDownloadService.queue) {
            while (!SnapEventDownloadService.queue.isEmpty()) {
                SnapEventDownloader downloader = SnapEventDownloadService.queue.peek();
                if (downloader.getStatus().equals(Status.PENDING)) {
                    downloader.execute();
                    break;
                }
                SnapEventDownloadService.queue.poll();
            }
        }
    }

    /**
     * Delegating to the superclass, which in AsyncTask calls onCancelled(), so a cancelled task
     * ends up in the no-argument version above.
     */
    protected void onCancelled(Boolean result) {
        super.onCancelled(result);
    }

    /**
     * Walks the tree depth-first and adds each folder only after its contents, so folderList holds
     * children before parents. The root folder itself is never added.
     */
    private void fetchCompleteList(List<String> fileList, List<String> folderList, String path){
        File root = new File(path);
        File[] list = root.listFiles();
        for (File f : list) {
            if (f.isDirectory()) {
                fetchCompleteList(fileList, folderList, f.getAbsolutePath());
                folderList.add(f.getAbsolutePath());
            }
            else {
                fileList.add(f.getAbsolutePath());
            }
        }
    }
}
