/*
 * Copies the current event's content directory to external storage as a background task and
 * reports success or failure to an optional listener. Outside debug mode, the two event databases
 * are decrypted first and the decrypted copies are deleted afterwards, on both the failure and the
 * success paths. The target is DralaTix/ plus the app id and event name, under the external
 * storage root. Any existing target is first deleted recursively, and a copy exception makes the
 * task return false after logging.
 */
package com.dralatix.developer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.IOUtility;

import java.io.File;

/**
 * The Boolean result runs from doInBackground to onPostExecute, which runs on the UI thread and
 * picks the listener callback.
 */
public class DeveloperExportSnapContentsAsynTask extends
        AsyncTask<Void, Void, Boolean> {

    /**
     * Callback notified when the contents export has finished.
     */
    public interface DevExportEventListener {
        public void onExportContentsSuccess();
        public void onExportContentsFail();
    }
    
    public static final String TAG = DeveloperExportSnapContentsAsynTask.class.getName();
    private Context mContext;
    private DevExportEventListener exportListener;
    
    public DeveloperExportSnapContentsAsynTask(Context ctx, DevExportEventListener listener) {
        super();
        mContext = ctx;
        exportListener = listener;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // With no listener the result is simply dropped.
        if (exportListener != null) {
            // Comparing through Boolean.TRUE means a null result counts as a failure.
            if (Boolean.TRUE.equals(result)) {
                exportListener.onExportContentsSuccess();
            } else {
                exportListener.onExportContentsFail();
            }
        }
    }
    
    @Override
    protected Boolean doInBackground(Void... params) {

        // The current event supplies the app id used for decryption, for the target path and for
        // the database cleanup.
        MySnapEvent snapEvent = MySnapEvent.getCurrentMySnapEvent();
        
        /*
         * Ensure DBs are decrypted before being copied
         */
        if (!Globals.isRunningDebugMode(mContext)) {
            // Both databases are decrypted for the event's selected locale and app id, so the copy
            // below includes readable versions.
            Database.decryptDatabase(mContext, "ConferenceDB.db", MySnapEvent.getCurrentSnapEventSelectedLocale(), snapEvent.getAppId());
            Database.decryptDatabase(mContext, "UserInfoDB.db", MySnapEvent.getCurrentSnapEventSelectedLocale(), snapEvent.getAppId());
        }
        
        String eventLocation = QMGlobalsXMLParser.getSnapEventXMLPathOrDefault();
        // The app id and the event name are joined with no separator. For example, app id "123"
        // and name "Expo" give ".../DralaTix/123Expo".
        String targetLocation = Environment.getExternalStorageDirectory().getPath()
                + "/DralaTix/" + snapEvent.getAppId()+ snapEvent.getString("name");
        
        File eventLoationFile = new File(eventLocation); 
        File targetLoationFile = new File(targetLocation);
        
        // An existing target is removed whole, directory included, so no files from an earlier
        // export stay behind; a missing one is created with any parent directories.
        if (targetLoationFile.exists()) {
            deleteRecursively(targetLoationFile);
        } else {
            targetLoationFile.mkdirs();
        }
        
        try {
            IOUtility.copyFileOrDirectory(eventLoationFile, targetLoationFile);
        } catch (Exception e) {
            String devMessage = "Could not copy out contents at " + eventLocation
                    + " to " + targetLocation;
            QL.with(this).e(devMessage, e);
            if (!Globals.isRunningDebugMode(mContext)) {
                Database.deleteDecryptedDatabase(mContext, "ConferenceDB.db", MySnapEvent.getCurrentSnapEventSelectedLocale(), snapEvent.getAppId());
                Database.deleteDecryptedDatabase(mContext, "UserInfoDB.db", MySnapEvent.getCurrentSnapEventSelectedLocale(), snapEvent.getAppId());
            }
            return false;
        }
        
        /*
         * Ensure decrypted DB copies are deleted after being copied
         */
        if (!Globals.isRunningDebugMode(mContext)) {
            Database.deleteDecryptedDatabase(mContext, "ConferenceDB.db", MySnapEvent.getCurrentSnapEventSelectedLocale(), snapEvent.getAppId());
            Database.deleteDecryptedDatabase(mContext, "UserInfoDB.db", MySnapEvent.getCurrentSnapEventSelectedLocale(), snapEvent.getAppId());
        }
        
        // Invalidated only on the success path, after the last use of snapEvent.
        snapEvent.invalidate();

        return true;
    }

    /**
     * Deletes depth-first so each directory is already empty when its own delete runs. listFiles
     * returns null for plain files, which are deleted directly; results of each delete are
     * ignored.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

}
