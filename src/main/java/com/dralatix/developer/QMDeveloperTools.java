package com.dralatix.developer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.IOUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Developer-only helpers. They export app or system logs through a mail chooser and detect the
 * hidden left/right button combinations that open developer settings or export logs.
 */
public class QMDeveloperTools {
    /**
     * Labels double as option keys: exportLogbackAppLogs compares the passed string to getLabel(),
     * so renaming a label changes what callers must pass.
     */
    public static enum DEV_LOG_OPTIONS{
        All_Logs("All Logs"),
        Todays_Logs("Today's Logs");
        private String label;
        DEV_LOG_OPTIONS(String label){
            this.label = label;
        }
        
        public String getLabel(){
            return this.label;
        }
    }
    
    /**
     *  DEV_EASTER_UNLOCK_COMBINATION: This Constant to be used to unlock 
     *  the unsupported dev settings via experimenting with buttons. :)
     */
    public static DEV_EASTER_KEYS[] DEV_EASTER_UNLOCK_COMBINATION = {
        DEV_EASTER_KEYS.left,
        DEV_EASTER_KEYS.right,
        DEV_EASTER_KEYS.left,
        DEV_EASTER_KEYS.right,
        DEV_EASTER_KEYS.left,
        DEV_EASTER_KEYS.left,
        DEV_EASTER_KEYS.right
    };
    
    /**
     *  DEV_AUTO_LOG_EXPORT_UNLOCK_COMBINATION: This Constant to be used to 
     *  export today's logs automatically
     */
    public static DEV_EASTER_KEYS[] DEV_AUTO_LOG_EXPORT_UNLOCK_COMBINATION = {
        DEV_EASTER_KEYS.left,
        DEV_EASTER_KEYS.left,
        DEV_EASTER_KEYS.left,
        DEV_EASTER_KEYS.right,
        DEV_EASTER_KEYS.right,
        DEV_EASTER_KEYS.right
    };
    
    /**
     *  exportLogbackAppLogs: This method zips the app logs on the sdcard and
     *  offers to send them by mail
     *  
     *  @param  context
     *  @param  selectedOptionLabel: This determines which logs to export.
     * */
    public static void exportLogbackAppLogs(Context context, String selectedOptionLabel){
        String appName = context.getString(R.string.AppName);
        String appId = QMSnapBase.getAppId();
        File logbackLogDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/DralaTix//logs/");
        
        File zipFile = null;
        
        // The chosen label decides the zip name and content; "Today's Logs" is the single newest
        // file by modification time, not a filter on the date.
        if(DEV_LOG_OPTIONS.All_Logs.getLabel().equals(selectedOptionLabel)){
            zipFile = new File(logbackLogDirectory,"All_Logs.zip");
            IOUtility.zipAllFilesInDirectory(logbackLogDirectory, zipFile);
        }else if(DEV_LOG_OPTIONS.Todays_Logs.getLabel().equals(selectedOptionLabel)){
            File latestFile = null;
            File[] logFiles = logbackLogDirectory.listFiles();
            if(logFiles != null){
                for(File f: logFiles){
                    if(f.getName().endsWith(".zip")){
                        continue;
                    }
                    // Strictly greater, so on equal timestamps the file listed first is kept.
                    if(latestFile == null || f.lastModified() > latestFile.lastModified()){
                        latestFile = f;
                    }
                }
            }
            if(latestFile == null){
                QL.with(context)
                .e("No log file found in " + logbackLogDirectory.getAbsolutePath());
                return;
            }
            
            zipFile = new File(logbackLogDirectory,"Todays_Logs.zip");
            IOUtility.zipFile(latestFile, zipFile);
        }else{
            QL.with(context)
            .e("Illegal Option: "+selectedOptionLabel+ " is selected");
        }
        
        Uri logFileUri = Uri.parse("file://" + zipFile.getAbsolutePath());
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        // The subject joins app name and id, e.g. app "Expo" with id "42" gives "Log file for
        // Expo-42".
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Log file for " + appName + "-" + appId);
        
        QL.with(context)
        .i("Log file Path = " + logFileUri);
        
        emailIntent.putExtra(Intent.EXTRA_STREAM, logFileUri);
        // The chooser lets the user pick the mail app; the toast shows as soon as the chooser is
        // started, not after sending.
        context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        
        ActivityUtility.showShortToastMessage(context, "Logs exported!");
    }
    
    /**
     *  exportSystemLogs: This method writes the system logs to the sdcard and
     *  offers to send them by mail
     *  
     *  @param  context
     */
    public static void exportSystemLogs(Context context){
        String appName = context.getString(R.string.AppName);
        String appId = QMSnapBase.getAppId();
        // Spaces are replaced across the whole path, e.g. app name "My App" with id "42" gives
        // ".../DralaTix/My_App42".
        String targetLocation = (Environment.getExternalStorageDirectory().getPath() + "/DralaTix/" + appName + appId).replace(" ", "_");
        
        File targetLocationDir = new File(targetLocation);
        targetLocationDir.mkdirs();
        
        File file = new File(targetLocation,"logcat.txt");
        
        // An existing file is deleted but not recreated here; the FileOutputStream below creates
        // it again, so each export starts empty.
        if(file.exists()){
            file.delete();
        }else{
            try{
                file.createNewFile();
            }catch(Exception e){
                QL.with(context)
                .e("Could not create file at " + file.getAbsolutePath(),e);
                return;
            }
        }
        
        Process process = null;
        BufferedReader bufferedReader = null;
        OutputStreamWriter osw = null;
        try {
            // -d dumps the current buffer and exits, so readLine reaches the end; -v threadtime
            // adds date, time, pid and tid; *:D keeps debug level and above for every tag.
            process = Runtime.getRuntime().exec("logcat -d -v threadtime *:D");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            FileOutputStream fOut = new FileOutputStream(file);
            osw = new OutputStreamWriter(fOut);

            String line;
            while ((line = bufferedReader.readLine()) != null)
            {
                osw.write(line + "\n");
            }

            osw.flush();
            osw.close();
        } catch(Exception e){
            // Returning here skips the chooser, so nothing is offered for sending after a failed
            // write.
            QL.with(context)
            .e("Could not write logs to file at " + file.getAbsolutePath(),e);
            return;
        } finally {
            IOUtility.closeQuietly(bufferedReader);
            IOUtility.closeQuietly(osw);
            if(process != null){
                process.destroy();
            }
        }
        
        Uri logFileUri = Uri.parse("file://" + file.getAbsolutePath());
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Log file for " + appName + "-" + appId);
        
        QL.with(context)
        .i("Log file Path = " + logFileUri);
        
        emailIntent.putExtra(Intent.EXTRA_STREAM, logFileUri);
        context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        
        ActivityUtility.showShortToastMessage(context, "Logs exported!");
    }

    /**
     * enum designating the actions that are allowed
     * as easter eggs in the application
     */
    public static enum DEV_EASTER_ACTIONS{
        showDevTools,
        exportLogsAuto
    }

    /**
     * enum designating the keys of an easter egg combination
     * */
    public static enum DEV_EASTER_KEYS{
        left,
        right
    }

    /**
     * checkDevEasterUnlockCombination: Checks if the last button presses match 
     * the DEV_EASTER_UNLOCK_COMBINATION or DEV_AUTO_LOG_EXPORT_UNLOCK_COMBINATION 
     * constants. If a match is found, the performedAction is returned.
     * 
     * @return DEV_EASTER_ACTIONS.showDevTools: If 
     * DEV_EASTER_UNLOCK_COMBINATION is found.
     * @return DEV_EASTER_ACTIONS.exportLogsAuto: If 
     * DEV_AUTO_LOG_EXPORT_UNLOCK_COMBINATION is found.
     * @return  null = if no match is found, null is returned
     */
    private static DEV_EASTER_ACTIONS checkDevEasterUnlockCombination(
            ArrayList<QMDeveloperTools.DEV_EASTER_KEYS> listOfButtonPresses) {
        int indexForUnlockCodeCheck = DEV_EASTER_UNLOCK_COMBINATION.length
                - 1;
        boolean goodCodeForSettingsMenuUnlock = true;
        int indexForAutoLogExportCodeCheck = DEV_AUTO_LOG_EXPORT_UNLOCK_COMBINATION.length
                - 1;
        boolean goodCodeForDevAutoLogExportUnlock = true;
        boolean goodCodeEntered = true;
        // Walks presses from newest to oldest, matching each combination from its last key
        // backward, so only the most recent presses count. Stops once the longer unlock
        // combination is fully matched or both have met a mismatch.
        for (int i = listOfButtonPresses.size() - 1; i > -1
                && indexForUnlockCodeCheck > -1 && goodCodeEntered; i--) {
            if (DEV_EASTER_UNLOCK_COMBINATION[indexForUnlockCodeCheck]
                    .equals(listOfButtonPresses.get(i))) {
                indexForUnlockCodeCheck--;
            } else {
                // A mismatch is final: the index may still move on a later match, but the flag
                // stays false.
                goodCodeForSettingsMenuUnlock = false;
            }
            // the shorter combination may already be complete
            if (indexForAutoLogExportCodeCheck > -1) {
                if (DEV_AUTO_LOG_EXPORT_UNLOCK_COMBINATION[indexForAutoLogExportCodeCheck]
                        .equals(listOfButtonPresses.get(i))) {
                    indexForAutoLogExportCodeCheck--;
                } else {
                    goodCodeForDevAutoLogExportUnlock = false;
                }
            }
            // The loop continues while either combination can still match.
            goodCodeEntered = thisOrThis(goodCodeForSettingsMenuUnlock,
                    goodCodeForDevAutoLogExportUnlock);
        }
    
        if(goodCodeForSettingsMenuUnlock){
            // A true flag only means no mismatch was seen; the combination counts only if every
            // key was consumed. E.g. presses [right] leave both flags true but indices at 5 and 4,
            // so null is returned; an empty list also gives null.
            goodCodeForSettingsMenuUnlock = (indexForUnlockCodeCheck == -1) ? true
                    : false;
        }
        DEV_EASTER_ACTIONS performedAction = null;
        if(goodCodeForSettingsMenuUnlock){
            performedAction = DEV_EASTER_ACTIONS.showDevTools;
        }else{
            // Example: presses L,L,L,R,R,R. At the second newest R the unlock code expects L and
            // fails, while the export code consumes all six keys and gives exportLogsAuto.
            if(goodCodeForDevAutoLogExportUnlock){
                goodCodeForDevAutoLogExportUnlock = (indexForAutoLogExportCodeCheck == -1) ? true
                        : false;
            }
            if(goodCodeForDevAutoLogExportUnlock){
                performedAction = DEV_EASTER_ACTIONS.exportLogsAuto;
            }
        }
        return performedAction;
    }

    /**
     * True if any argument is true; false when called with no arguments.
     */
    private static boolean thisOrThis(boolean... b) {
        boolean finalValue = false;
        for(boolean i:b){
            finalValue |= i;
        }
        return finalValue;
    }

    /**
     * Scans the list of button presses performed by the user looking for a key 
     * combination that invokes an easter egg that lets devs into settings panels 
     * that otherwise should not be used. If the combination is discovered, the 
     * according action, such as the navigation to dev tools, is performed.
     * 
     * @param context
     * @param listOfButtonPresses is a list of all the button presses from the dev user.
     * @return true if a combination was found and its action performed
     */
    public static boolean scanAndLaunchDevEasterAction(
            Context context,
            ArrayList<QMDeveloperTools.DEV_EASTER_KEYS> listOfButtonPresses) {
        boolean foundCombination = false;
        DEV_EASTER_ACTIONS actionToPerform = QMDeveloperTools.checkDevEasterUnlockCombination(listOfButtonPresses);
        if (actionToPerform != null) {
            switch (actionToPerform) {
                case showDevTools: {
                    QMCommon.launchDetailsActivity(
                            context,
                            null,
                            "SettingsDeveloper");
                    foundCombination = true;
                }
                    break;
                case exportLogsAuto: {
                    // The automatic export always uses the "Today's Logs" option.
                    QMDeveloperTools.exportLogbackAppLogs(
                            context,
                            QMDeveloperTools.DEV_LOG_OPTIONS.Todays_Logs.getLabel());
                    foundCombination = true;
                }
                    break;
                default: {
                    // No else. No other options supported.
                }
            }
        }
        return foundCombination;
    }
}
