/*
 * Runs a file download as an Android AsyncTask: it POSTs an optional string body to mUrl and
 * streams the response into a file, showing progress in a status-bar notification and, if one is
 * attached, a ProgressBar. onPreExecute creates the progress notification and sets running.
 * doInBackground sends the request and hands the response to download, which picks the final path
 * from the Content-Type, writes to a ".temp" file and renames it once complete. onPostExecute and
 * onCancelled hide the bar, swap the notification for a finished, failed or cancelled one and call
 * the DownloadNotificationListener to change its buttons. updateVariables lets a new screen
 * reattach its bar and listener while the task runs.
 */
package com.dralatix.utility;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.tools.log.QL;
import com.dralatix.webservice.MyDefaultHttpClient;
import com.dralatix.webservice.MyDefaultHttpParams;
import com.dralatix.webservice.MyDefaultHttpPost;

import java.io.File;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpParams;

/**
 * The single execute argument is the POST body, progress values are whole percentages, and the
 * result reports whether the file was fully written and renamed.
 */
public class BackgroundDownloadNotificationCenter extends AsyncTask<String, Integer, Boolean> {

    private Context mContext;
    private String mUrl;
    private String mPath;
    /**
     * Holds the last percentage pushed to the notification, not the bar. It is reset to 0 by both
     * the finish and the cancel paths, and it is replayed onto a reattached bar in
     * updateVariables.
     */
    private int mCurrentPercentage = 0;

    private NotificationUtility.ProgressNotification mNotification;
    private boolean mLaunchDocument;

    private String mComments;
    private String mTitle;
    private Intent mResponderIntent;

    /**
     * Set true only in onPreExecute when a URL exists. It is cleared in onPostExecute, onCancelled
     * and downloadFailed, so isRunning reports false both before start and after any ending.
     */
    private boolean running = false;

    private String type = "";
    private long recordId;

    private ProgressBar mProgressBar = null;
    private DownloadNotificationListener mDownloadNotificationListener = null;

    /**
     * Built as type followed by id, so type "doc" with id 42 gives "doc42". Together with the
     * notification ids it keeps each record's notifications apart from other downloads.
     */
    private String tag;

    public static interface DownloadNotificationListener {
        public void setDownloadStartButtons();

        public void setDownloadFinishButtons();

        public void setDownloadCancelButtons();
    }

    private static final String DOWNLOAD_FAILED = "Download Failed";
    private static final String DOWNLOAD_CANCEL = "Download Cancelled";
    private static final String DOWNLOAD_FINISHED = "Download Finished";
    private static final int BUFFER_SIZE = 1024;
    public static final int NOTIFICATION_ID = 1;
    public static final int NOTIFICATION_ID_CONNECTION = 2;
    public static final String TEMP_EXTENSION = ".temp";
    /**
     * Used as the request code for the PendingIntent built in setupPendingIntentForNotification.
     */
    private static int SENDER_REQUEST_CODE = 0;

    /**
     * The activity is cast to DownloadNotificationListener, so it must implement that interface or
     * construction throws ClassCastException.
     */
    public BackgroundDownloadNotificationCenter(Activity context, boolean launchDocument, String comments, String title, String urlIn, String path, String type, long id) {
        this.mContext = context;
        mLaunchDocument = launchDocument;
        mComments = comments;
        mTitle = title;
        mUrl = urlIn;
        this.mPath = path;
        this.mDownloadNotificationListener = (DownloadNotificationListener) this.mContext;
        this.recordId = id;
        this.type = type;
        this.tag = type + id;
    }

    /**
     * The context must also implement DownloadNotificationListener, and progress must be non-null
     * because it is shown and reset to 0 at once.
     */
    public BackgroundDownloadNotificationCenter(Context context, boolean launchDocument, String comments, String title, String urlIn, String path, ProgressBar progress, String type, long id) {
        this.mContext = context;
        mLaunchDocument = launchDocument;
        mComments = comments;
        mTitle = title;
        mUrl = urlIn;
        this.mPath = path;
        this.mDownloadNotificationListener = (DownloadNotificationListener) this.mContext;
        this.recordId = id;
        this.type = type;
        this.tag = type + id;
        this.mProgressBar = progress;
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(0);
    }

    /**
     * A null progressBar keeps the current bar, but the listener is replaced even with null. The
     * lock is taken on the listener held before the swap, so that listener must be non-null when
     * this is called.
     */
    public void updateVariables(ProgressBar progressBar, DownloadNotificationListener updateListener) {
        if (progressBar != null) {
            synchronized (this) {
                this.mProgressBar = progressBar;
                if (running) {
                    this.mProgressBar.setVisibility(View.VISIBLE);
                    this.mProgressBar.setProgress(mCurrentPercentage);
                }
            }
        }

        synchronized (mDownloadNotificationListener) {
            this.mDownloadNotificationListener = updateListener;
        }
    }

    @Override
    protected void onPreExecute() {
        // The notification is built before the URL check so that cancelDownloadForNotification has
        // a notification to cancel on the empty-URL path.
        mNotification = new NotificationUtility.ProgressNotification(mContext, tag, NOTIFICATION_ID, mTitle, null);

        // With no URL a "No Url Found" notification replaces the progress one, running stays false
        // and the listener's start buttons are not set.
        if (TextUtils.isEmpty(mUrl)) {
            cancelDownloadForNotification("No Url Found");
        } else {
            if (this.mDownloadNotificationListener != null) {
                this.mDownloadNotificationListener.setDownloadStartButtons();
            }

            running = true;
        }
    }

    @Override
    protected Boolean doInBackground(String... parms) {
        HttpPost postRequest = null;
        HttpClient httpClient = null;
        HttpResponse response = null;
        try {
            postRequest = MyDefaultHttpPost.getMyDefaultHttpPost(mUrl);

            final HttpParams httpParameters = MyDefaultHttpParams.getMyDefaultHttpParams();

            postRequest.setParams(httpParameters);
            httpClient = MyDefaultHttpClient.getMyDefaultHttpClient();
            // The caller must pass at least one argument. An empty string sends the POST with no
            // body, and a missing argument throws inside this try and ends as false.
            if (!TextUtils.isEmpty(parms[0].toString())) {
                StringEntity entity = new StringEntity(parms[0].toString());
                postRequest.setEntity(entity);
            }

            response = httpClient.execute(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
            QL.with(this).e("web service failed: " + e.getMessage());
            return Boolean.valueOf(false);
        }
        return download(mUrl, mPath, response);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        int percentage = values[0].intValue();
        // The bar follows every value that differs from the last notified one, but the
        // notification moves only on multiples of five or when nothing has been notified yet.
        // Starting from 0, the values 3, 4 and 5 notify 3, skip 4 and notify 5.
        if (percentage != mCurrentPercentage) {
            // only update the notification every five percent
            if (percentage % 5 == 0 || mCurrentPercentage == 0) {
                mNotification.updateProgress(percentage);
                mCurrentPercentage = percentage;
            }

            if (this.mProgressBar != null) {
                this.mProgressBar.setProgress(percentage);
            }

        }
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        running = false;
        if (this.mProgressBar != null) {
            this.mProgressBar.setVisibility(View.GONE);
        }

        if (isSuccess) {
            finishDownloadNotification();

            // Only ActivityNotFoundException from the listener call is caught here, and it is
            // reported as a toast.
            try {
                QL.with(this).e(mPath);
                if (this.mDownloadNotificationListener != null) {
                    this.mDownloadNotificationListener.setDownloadFinishButtons();
                }
            } catch (ActivityNotFoundException anfx) {
                ActivityUtility.showShortToastMessage(mContext,
                        "No Application Available to View Document");
            }
        } else {
            cancelDownloadForNotification(DOWNLOAD_FAILED);
            if (this.mDownloadNotificationListener != null) {
                this.mDownloadNotificationListener.setDownloadCancelButtons();
            }
        }
    }

    @Override
    protected void onCancelled(Boolean args) {
        running = false;

        if (mProgressBar != null) {
            this.mProgressBar.setVisibility(View.GONE);
        }

        cancelDownloadForNotification(DOWNLOAD_CANCEL);
        if (mDownloadNotificationListener != null) {
            mDownloadNotificationListener.setDownloadCancelButtons();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        this.onCancelled(false);
    }

    /**
     * The progress notification is cancelled and a "Download Finished" one is posted under the
     * same tag and id. Its intent is the one prepared by setupPendingIntentForNotification, with
     * its flags replaced by FLAG_ACTIVITY_NEW_TASK.
     */
    private void finishDownloadNotification() {
        mCurrentPercentage = 0;
        if (mNotification != null) {
            mNotification.cancel();
        }

        if (mResponderIntent != null) {
            mResponderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        NotificationUtility.showNotification(
                mContext,
                tag,
                NOTIFICATION_ID,
                mTitle,
                DOWNLOAD_FINISHED,
                mResponderIntent);
    }

    /**
     * The target is the open-document intent when mLaunchDocument is set, otherwise the detail
     * screen for type, otherwise ApplicationStart. Any null result also falls back to
     * ApplicationStart. FLAG_ONE_SHOT lets the resulting PendingIntent fire only once.
     */
    private void setupPendingIntentForNotification(String filePath) {
        if (mLaunchDocument) {
            mResponderIntent = ActivityUtility.getOpenDocumentIntent(filePath);
        } else if (!TextUtils.isEmpty(type)) {
            mResponderIntent = getIntent(type);
        } else {
            mResponderIntent = new Intent(mContext, ApplicationStart.class);
        }
        if (mResponderIntent == null) {
            mResponderIntent = new Intent(mContext, ApplicationStart.class);
        }

        PendingIntent mPendingIntentResponse = PendingIntent.getActivity(
                mContext,
                SENDER_REQUEST_CODE,
                mResponderIntent,
                PendingIntent.FLAG_ONE_SHOT);

        mNotification.updatePendingIntent(mPendingIntentResponse);
    }

    /**
     * Both the progress and the connecting notifications are removed. Unless the task was
     * cancelled, a message notification opens the type's detail screen when one resolves,
     * otherwise the global announcement intent. With an empty type it opens ApplicationStart.
     */
    private void cancelDownloadForNotification(String message) {

        mCurrentPercentage = 0;
        if (mNotification != null) {
            mNotification.cancel();
        }

        NotificationUtility.dismissNotification(mContext, tag, NOTIFICATION_ID);
        NotificationUtility.dismissNotification(mContext, tag, NOTIFICATION_ID_CONNECTION);

        if (!isCancelled()) {// no notification when the task was cancelled
            Intent intent = NotificationUtility.getNotificationIntent(mContext, NotificationUtility.NOTIFICATION_GLOBAL_ANNOUNCEMENT);

            if (!TextUtils.isEmpty(type)) {
                Intent typeIntent = getIntent(type);
                if (typeIntent != null) {
                    intent = typeIntent;
                }
            } else {
                intent = new Intent(mContext, ApplicationStart.class);
            }

            NotificationUtility.showNotification(
                    mContext,
                    tag,
                    NOTIFICATION_ID,
                    mTitle,
                    message,
                    intent);
        }
    }

    /**
     * A null response returns false without touching any notification. Otherwise a connecting
     * notification stays up under NOTIFICATION_ID_CONNECTION while the headers are read.
     */
    private boolean download(String myUrl, String path, HttpResponse response) {
        if (response == null) {
            return false;
        } else {
            try {

                Intent downloadIntent = NotificationUtility.getNotificationIntent(mContext, NotificationUtility.NOTIFICATION_GLOBAL_ANNOUNCEMENT);

                NotificationUtility.showNotification(
                        mContext,
                        tag,
                        NOTIFICATION_ID_CONNECTION,
                        L.getString(mContext, L.LABEL_NOTIFICATION_FILE_DOWNLOAD_TITLE,
                                R.string.LABEL_NOTIFICATION_FILE_DOWNLOAD_TITLE),
                        L.getString(mContext, L.LABEL_NOTIFICATION_FILE_DOWNLOAD_MSG,
                                R.string.LABEL_NOTIFICATION_FILE_DOWNLOAD_MSG),
                        downloadIntent);

                String mime = null;
                Header[] headers = response.getHeaders("Content-Type");
                // Only the first Content-Type header is used. Without one, mime stays null before
                // it is mapped to an extension.
                if (headers.length > 0) {
                    Header contentTypeHeader = headers[0];
                    mime = contentTypeHeader.getValue();
                }

                // append the extension for the content type if the path lacks it
                mime = IOUtility.getFileExtension(mime);
                // contains matches the extension anywhere in the path, not only at its end, so a
                // path that holds the text elsewhere is left unchanged.
                if (mime != null && !path.contains(mime)) {
                    path += mime;
                }

                NotificationUtility.dismissNotification(mContext, tag, NOTIFICATION_ID_CONNECTION);

                // mPath takes the final name so that downloadFailed and the document intent use
                // it. The bytes go to path plus ".temp", so the final name only appears after a
                // complete write.
                mPath = path;
                path = path + TEMP_EXTENSION;
                setupPendingIntentForNotification(mPath);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                // A length of zero or less means the size is unknown. Then onFileWrite publishes
                // nothing and only the completion callback's 100 reaches the UI.
                final long totalSize = entity.getContentLength();

                boolean complete = IOUtility.writeStreamTo(is, path, new IOUtility.IOUtilityWriteStreamCallback() {

                    @Override
                    public void onFileWrite(int written) throws Exception {
                        // Throwing here is how a cancellation inside the write is signalled.
                        // Whether it ends in the catch below or as complete being false, the temp
                        // file is deleted.
                        if (isCancelled()) {
                            throw new Exception();
                        }
                        if (totalSize > 0) {
                            // The float cast avoids integer division. For example, 512 of 2048
                            // bytes gives 0.25 times 100, which is 25.
                            int percentage = (int) ((((float) written) / ((float) totalSize)) * 100.0F);
                            publishProgress(percentage);
                        }
                    }

                    @Override
                    public void onFileWriteCompleted() {
                        publishProgress(100);
                    }

                });

                File file = new File(path);

                // The rename strips ".temp", so "/x/report.pdf.temp" becomes "/x/report.pdf". A
                // cancelled or incomplete write deletes the temp file and returns false.
                if (!isCancelled() && complete) {
                    file.renameTo(new File(path.substring(0, path.length() - TEMP_EXTENSION.length())));
                    return true;
                } else {
                    file.delete();
                    return false;
                }
            } catch (Exception e) {
                // downloadFailed posts the failed notification from this worker thread. The false
                // result then also reaches onPostExecute, which runs the failure path again on the
                // UI thread.
                e.printStackTrace();
                downloadFailed();

                File file = new File(path);
                file.delete();
                NotificationUtility.dismissNotification(mContext, tag, NOTIFICATION_ID_CONNECTION);
                return false;
            }
        }
    }

    /**
     * Clears running, removes the temp file for the current mPath if one exists, and replaces the
     * notifications with the failed message.
     */
    private void downloadFailed() {
        running = false;

        File tempFile = new File(mPath + TEMP_EXTENSION);
        if (tempFile.exists()) {
            tempFile.delete();
        }

        cancelDownloadForNotification(DOWNLOAD_FAILED);
    }

    public String getUrl() {
        return this.mUrl;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Resolves key to a configured detail screen and passes the key and recordId as extras
     * "detail_key" and "ID". It returns null when no component is found or its class cannot be
     * loaded, and callers then fall back to another intent.
     */
    private Intent getIntent(String key) {
        QMDetailComponent detailBean = QMActivity.getDetailComponent(key);
        if (detailBean != null) {
            try {
                Intent intent = new Intent(mContext, Class.forName(detailBean.getClassName()));
                Bundle bundle = new Bundle();
                bundle.putString("detail_key", key);
                bundle.putLong("ID", recordId);
                intent.putExtras(bundle);
                return intent;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            QL.with(this).d("Unable to find component details in xml");
        }
        return null;
    }

    public String getDownloadTag() {
        return tag;
    }
}
