/*
 * Resolves a document source from the launching intent or the hosting component, then either opens
 * a local file with whatever app handles it or downloads it to external storage. bindContents
 * picks the source (an explicit URL extra, the component's extra text, or a bundled asset copied
 * out to external storage) and hands a URL to launchDocument or a file path to
 * openExistingDocument. launchDocument derives a cache file name from the URL's hash, opens a
 * cached match if one exists, and otherwise starts a background download when the device is
 * online.
 */
package com.dralatix.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DownloadNotificationCenter;
import com.dralatix.utility.IOUtility;
import com.dralatix.utility.SearchFile;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Opens a document from a cached copy in the DralaTix folder on external storage, or starts a
 * download into that folder. In every branch except a missing viewer app, it finishes itself once
 * it has handed off.
 */
public class DocumentViewer extends QMActivity implements FilenameFilter {

    /**
     * Has slashes on both sides because it is concatenated between the storage root path and the
     * cache file name, as in root + "/DralaTix/" + name.
     */
    private static final String FOLDER_NAME = "/DralaTix/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_viewer);
        // Called directly once the layout is set, so the document is dispatched as soon as the
        // activity is created.
        bindContents();
    }

    @Override
    protected void bindContents() {
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL)) {
            String docUrl = bundle.getString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL);
            launchDocument(docUrl);
        }else if(qComponent != null){
            if (!TextUtils.isEmpty(qComponent.extra)) {
                launchDocument(qComponent.extra);
            }else if(!TextUtils.isEmpty(qComponent.getArgument("Asset"))) {
                String assetName = qComponent.getArgument("Asset");
                try {
                    // The asset is copied out to external storage first because
                    // openExistingDocument works from a file path.
                    String path = IOUtility.writeAssetToExternal(this, assetName);
                    openExistingDocument(path);
                } catch (IOException e) {
                    ActivityUtility.showDebugMessage(this, "Failed to load assets");
                    ActivityUtility.showShortToastMessage(this, "Failed to load assets");
                    this.finish();
                }
            } else {
                QL.with(this).d("No URL specified in the applicatoin.xml.");
            }
        }else{
        	String docUrl = bundle.getString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL);
            if (TextUtils.isEmpty(docUrl)) {
                QL.with(this).d("No URL specified in the intent extras.");
                this.finish();
            } else {
                launchDocument(docUrl);
            }
        }
    }

    @Override
    protected void styleViews() {

    }

    /**
     * Finishes only after startActivity returns; when no installed app handles the document type,
     * the toast is shown and this activity stays open.
     */
    private void openExistingDocument(String path){
        try {
            final Intent startIntent = ActivityUtility.getOpenDocumentIntent(path);
            startActivity(startIntent);
            this.finish();
        } catch (ActivityNotFoundException e) {
            ActivityUtility.showShortToastMessage(this, "No Application Available to View Document");
        }
    }

    private void launchDocument(String docUrl){
        if (!docUrl.startsWith("http")) {
            docUrl = "http://" + docUrl;
        }

        File dir = Environment.getExternalStorageDirectory();
        String docHash = String.valueOf(docUrl.hashCode());
        String docFileName = getString(R.string.AppName) + "_" + docHash;

        File folder = new File(dir.getPath() + FOLDER_NAME);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // Looks up cached copies by the derived name; only the first match is used, and any extra
        // matches are just logged.
        FilenameFilter filenameFilter = new SearchFile(docFileName);
        File[] fileList = folder.listFiles(filenameFilter);
        File myFile = null;

        if (fileList != null && fileList.length != 0) {
            myFile = fileList[0];
            if (fileList.length > 1) {
                QL.with(this).e("There are more than one file named : "
                                + docFileName + " in the folder " + dir.getPath()
                                + FOLDER_NAME);
            }
        }

        // A directory found under the cache name is removed so that, once it is gone, the exists
        // check below fails and a fresh download starts instead.
        if (myFile != null && myFile.isDirectory()) {
            myFile.delete();
        }

        if (myFile != null && myFile.exists()) {
            openExistingDocument(myFile.getAbsolutePath());
        } else {
            if (Globals.isOnline(this)) {
                // The download target is the same folder and derived name used for the lookup
                // above, so a later launch with the same URL searches for this copy.
                DownloadNotificationCenter dl = new DownloadNotificationCenter(getApplicationContext(), true, "Downloading " + docUrl, "Downloads", docUrl, dir.getPath() + FOLDER_NAME + docFileName);
                dl.start();
                ActivityUtility.showShortToastMessage(this, L.getString(L.ALERT_START_DOWNLOADING, "Started Downloading" ));
                this.finish();

            } else {
                ActivityUtility.showMissingInternetToast(this);
                this.finish();
            }

        }
    }

    @Override
    public boolean accept(File dir, String filename) {
        // Rejects every name; the lookup in launchDocument uses a SearchFile filter, not this one.
        return false;
    }

}
