/*
 * Checks a server for database changes, then either applies incremental updates or downloads a
 * whole database file, while keeping a progress notification current and reporting the outcome to
 * a subclass. checkForUpdate takes the app id, locale and check URL from the start bundle or from
 * defaults, sends the check through dbUpdateWs and shows a notification. The check's callback may
 * refresh the application XML and then calls databaseUpdate, which starts a download or an update
 * with a progress callback. Outcomes reach subclasses through serviceCompleted with a
 * DATABASE_UPDATE_PROGRESS_STATUS, and the static isCancelRequested flag is polled at each stage.
 */
package com.dralatix.quickstart.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.localization.L;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.NotificationUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.DatabaseUpdateCheckModule;
import com.dralatix.webservice.module.DatabaseUpdateModule;
import com.dralatix.webservice.module.WebServiceModule;

import java.util.ArrayList;

public abstract class QMBaseDatabaseService extends Service {

	/**
	 * Keys for start-bundle extras read by checkForUpdate; an empty string value leaves the
	 * default in place.
	 */
	public static final String DATABASE_APP_ID = "com.dralatix.quickstart.service.download.appid";
	/**
	 * The update-check response bundle is also read under this same key to get the locale passed
	 * to databaseUpdate.
	 */
	public static final String DATABASE_LOCALE = "com.dralatix.quickstart.service.download.locale";
	public static final String FORCE_DOWNLOAD = "com.dralatix.quickstart.service.download.force";
	public static final String REQUEST_URL = "com.dralatix.quickstart.service.download.url";
	/**
	 * Notification id returned by getServiceId, so the notification that checkForUpdate shows and
	 * the one the callbacks dismiss are the same one.
	 */
	private static final int DEFAULT_SERVICE_ID = 53241;
	/**
	 * Set by checkForUpdate and later handed to DatabaseUpdateModule.startUpdate, so
	 * checkForUpdate has to run before an incremental update starts.
	 */
	private String mUpdateUrl = "";
	
	/**
	 * Static, so it is shared by every instance; it is read when the check response arrives,
	 * before databaseUpdate sends a request, on each progress tick, and by the update module
	 * through isDatabaseUpdateCancelRequested.
	 */
	protected static boolean isCancelRequested = false;
	/**
	 * None of these action strings is referenced inside this class.
	 */
	public static final String DOWNLOAD_STARTED = "com.dralatix.quickstart.database.downloadStarted";
	public static final String DOWNLOAD_PROGRESS = "com.dralatix.quickstart.database.downloadProgress";
	public static final String DOWNLOAD_UPDATE_CANCELED = "com.dralatix.quickstart.database.downloadUpdateCanceled"; 
	public static final String DOWNLOAD_FINISHED = "com.dralatix.quickstart.database.downloadCompleted";
	public static final String DOWNLOAD_FAILED = "com.dralatix.quickstart.database.downloadFailed";
	public static final String DOWNLOAD_UNNECESSARY = "com.dralatix.quickstart.database.updateUnnecessary";
	public static final String UPDATE_FINISHED = "com.dralatix.quickstart.database.updateCompleted";
	public static final String XML_UPDATED = "com.dralatix.quickstart.database.xmlUpdated";
	
	/**
	 * Dereferenced on every progress tick, so a subclass must assign it before an update or
	 * download reports progress.
	 */
	protected NotificationUtility.ProgressNotification pNote;

	
	/**
	 * Outcome passed to serviceCompleted: noUpdate when the check reports none, jsonUpdateSuccess
	 * after an incremental update, dbDownloadSuccess after a full download, updateFail on any
	 * error, updateCancel when the cancel flag was seen.
	 */
	public static enum DATABASE_UPDATE_PROGRESS_STATUS {
		noUpdate,
		jsonUpdateSuccess,
		dbDownloadSuccess,
		updateFail,
		updateCancel
	}
	
	@Override
	public void onLowMemory() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Handles the response of the database update check and
	 * starts an update or download when one is needed.
	 */
	WebService dbUpdateWs = new JSONRPCWebService(new WebServiceCallbackAdapter() {

		@Override
		public void webServiceFail(String errorMessage, Bundle bundle) {

			// The "checking for updates" notification is dismissed first so it does not stay up
			// after a failed check.
			NotificationUtility.dismissNotification(QMBaseDatabaseService.this, getServiceId());
			QL.with(this).d("Failed to get responses from Database Update Check: " + errorMessage);
			// A null bundle is replaced so the error message can always be attached under
			// "errorMessage".
			if(bundle == null){
				bundle = new Bundle();
			}
			bundle.putString("errorMessage", errorMessage);
			serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS.updateFail, bundle);

		}
	
		@Override
		@SuppressWarnings({ "rawtypes" })
		public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
			NotificationUtility.dismissNotification(QMBaseDatabaseService.this, getServiceId());
			// A cancel requested while the check was in flight ends here with updateCancel, and
			// the response flags are ignored.
			if(isCancelRequested){
				serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS.updateCancel, null);
			}else{
				// With a null response bundle this callback reports nothing through
				// serviceCompleted.
				if(bundle != null){
					
					// Bundle.getBoolean yields false for a missing key, so an absent flag means no
					// update, no full download and no XML refresh.
					boolean shouldUpdate = bundle.getBoolean("db_update");
					boolean shouldDownload = bundle.getBoolean("db_download");
					boolean shouldDownloadXMl= bundle.getBoolean("xml_download");
					
					
					// The XML refresh runs before the database step and does not affect it;
					// onXMLUpdate is called only when the parser returns true, and an empty URL
					// skips the refresh.
					if(shouldDownloadXMl){
						String url =  bundle.getString("xml_download_url");
						if(!TextUtils.isEmpty(url)){
							if(QMGlobalsXMLParser.getNewApplicationXMLViaWebservice(QMBaseDatabaseService.this.getApplicationContext(),url)){
								onXMLUpdate(QMSnapBase.getAppId());
							}
						}
					}
					if(shouldUpdate){
						// The server's db_download flag decides between a full download and an
						// incremental update.
						databaseUpdate(shouldDownload, bundle.getString(DATABASE_LOCALE));
					}else{
						serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS.noUpdate, null);
					}
				}
				
			}
		
		}	
	});
	
	

	
	@SuppressWarnings({ "rawtypes" })
	private void databaseUpdate(boolean shouldDownloadDB, String locale){
		// Only the failure callback is overridden; success and progress for both paths arrive
		// through cb.
		WebService ws = new JSONRPCWebService(new WebServiceCallbackAdapter(){
			@Override
			public void webServiceFail(String errorMessage, Bundle bundle) {
				if(bundle == null){
					bundle = new Bundle();
				}
				bundle.putString("errorMessage", errorMessage);
				serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS.updateFail, bundle);
			}
		
		});
		
		DatabaseUpdateModule.DatabaseUpdateProgressInterface cb = new DatabaseUpdateModule.DatabaseUpdateProgressInterface(){


			@Override
			public void onDatabaseDownloadStart() {
			}
			
			@Override
			public void onDatabaseUpdateStart() {
				// DO NOTHING
			}

			@Override
			public void onDatabaseUpdateProgress(DatabaseUpdateModule.UPDATE_STATUS status, int progress) {
				// Once cancel is requested, progress is forced to 100 so the bar ends full while
				// the module winds down; the title is left unchanged.
				if(isCancelRequested){
					pNote.updateProgress(100);
					onUpdateProgress(100); 
				}
				else{
					pNote.updateProgress(progress);
					// For example, status UpdatingDb with progress 40 sets the title to the
					// localized applying-updates text followed by " 40%" and then calls
					// onUpdateProgress(40).
					switch(status){
					case DownloadingDb: {
						pNote.updateTitle(L.getString(QMBaseDatabaseService.this,L.ALERT_DATABASE_DOWNLOADING_UPDATES_MESSAGE, R.string.Database_downloadingUpdates) + " " + progress +"%");
						break;
					}
					case UpdatingDb: {
						pNote.updateTitle(L.getString(QMBaseDatabaseService.this,L.ALERT_DATABASE_APPLYING_UPDATES_MESSAGE, R.string.Database_applyingUpdates)+ " " + progress +"%");
						break;
					}
					case DownloadingUpdates: {
						pNote.updateTitle(L.getString(QMBaseDatabaseService.this,L.ALERT_DATABASE_DOWNLOADING_UPDATES_MESSAGE, R.string.Database_downloadingUpdates)+ " " + progress +"%");
						break;
					}
					// Any other status keeps the previous title, but its progress still reaches
					// the notification and onUpdateProgress.
					default:
						break;
					}
					onUpdateProgress(progress); 
				}
			}
			
			@Override
			public boolean isDatabaseUpdateCancelRequested() {
				return isCancelRequested; 
			}
			
			@Override
			public void onDatabaseUpdateFailed(String errorMessage) {
			}
			
			@Override
			public void onDatabaseUpdateCompleted() {
				// Set on both success paths, the incremental update here and the full download
				// below.
				Globals.CUSTOM.INTERACTIVE_MAP_DOWNLOAD_NEW_IND = true; 
				Bundle bundle = new Bundle();
				bundle.putString(QMBundleKeys.DB_UPDATE_COMPLETE_TITLE, 
						L.getString(getApplicationContext(), L.LABEL_NOTIFICATION_UPDATE_COMPLETE, R.string.LABEL_NOTIFICATION_UPDATE_COMPLETE));
				serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS.jsonUpdateSuccess, bundle);
			}
			
			@Override
			public void onDatabaseUpdateCanceled() {
				serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS.updateCancel, null);
			}

			@Override
			public void onDatabaseDownloadFailed(String errorMessage) {
				Bundle bundle = new Bundle();
				bundle.putString("errorMessage", errorMessage);
				serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS.updateFail, bundle);
			}

			@Override
			public void onDatabaseDownloadCompleted(String path, String appId, long lastUpdateTime) {
				Globals.CUSTOM.INTERACTIVE_MAP_DOWNLOAD_NEW_IND = true; 
				Bundle bundle = new Bundle();
				bundle.putString(QMBundleKeys.DB_UPDATE_COMPLETE_TITLE, 
						L.getString(L.LABEL_NOTIFICATION_DOWNLOAD_COMPLETE, "Download completed"));
				bundle.putString(QMBundleKeys.DB_UPDATE_DB_DOWNLOAD_PATH, path);
				bundle.putString(QMBundleKeys.DB_UPDATE_DB_DOWNLOAD_APP_ID, appId);
				serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS.dbDownloadSuccess, bundle);
			}

			
		};

		// The cancel flag is checked again so that no request is sent after a cancel.
		if(isCancelRequested){
			serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS.updateCancel, null);
		}else{

			if(shouldDownloadDB){
				String appId = QMSnapBase.getAppId();
				// The download target is a file named "_ConferenceDB.db" in the database location
				// for the current app id.
				String tempDBFile = Database.getDbPath("_ConferenceDB.db", appId);
				// The request body is empty, so the address names the app id and the locale.
				Globals.CUSTOM.DB_DOWNLOAD_URL = QMSnapBase.getOptRpcUrl(WebServiceModule.METHOD_NAMES.DATABASE_DOWNLOAD, 0)
						+ (TextUtils.isEmpty(locale) ? "" : "?locale=" + locale);
				// Both paths send the last server update time as a string so the server can work
				// out what changed since then.
				DatabaseUpdateModule.startDownload(ws, cb, String.valueOf(Database.getLastServerUpdate(this)), appId, tempDBFile);
			}else{
				// A null locale is sent as an empty string, and the check URL chosen in
				// checkForUpdate is reused.
				DatabaseUpdateModule.startUpdate(ws, cb, String.valueOf(Database.getLastServerUpdate(this)), (locale == null) ? "" : locale,mUpdateUrl);
			}
		}
		
		
	}
	
	/**
	 * Defaults come from QMSnapBase and are replaced only by non-empty bundle values; for example,
	 * a bundle whose DATABASE_APP_ID is "" keeps QMSnapBase.getAppId().
	 */
	protected void checkForUpdate(Bundle bundle){
		String appId;
		

		String locale = QMSnapBase.getSelectedLocale();
		String lastUpdate = String.valueOf(Database.getLastServerUpdate(this));
		appId = QMSnapBase.getAppId();
		boolean forceDownload = false;
		if (bundle != null) {
			if (bundle.containsKey(DATABASE_APP_ID)) {
				if(!TextUtils.isEmpty(bundle.getString(DATABASE_APP_ID))){
					appId = bundle.getString(DATABASE_APP_ID);
				}
			}
			if (bundle.containsKey(DATABASE_LOCALE)){ 
				if(!TextUtils.isEmpty(bundle.getString(DATABASE_LOCALE))){
					locale = bundle.getString(DATABASE_LOCALE);
				}
			}
			
			if(bundle.containsKey(REQUEST_URL)){ 
				// An empty REQUEST_URL falls back to the default check URL, exactly as a missing
				// key or a null bundle does.
				if(TextUtils.isEmpty(bundle.getString(REQUEST_URL))){
					mUpdateUrl =  QMSnapBase.getOptRpcUrl("checkDBUpdates", WebServiceModule.METHOD_TYPES.DATABASE_UPDATE_CHECK);
				}else{
					mUpdateUrl = bundle.getString(REQUEST_URL);
				}
			}else{
				mUpdateUrl =  QMSnapBase.getOptRpcUrl("checkDBUpdates", WebServiceModule.METHOD_TYPES.DATABASE_UPDATE_CHECK);

			}
			if (bundle.containsKey(FORCE_DOWNLOAD)) {
				forceDownload = bundle.getBoolean(FORCE_DOWNLOAD);
			}
		}else{
			mUpdateUrl =  QMSnapBase.getOptRpcUrl("checkDBUpdates", WebServiceModule.METHOD_TYPES.DATABASE_UPDATE_CHECK);

		}
		// The app id is used only to test whether a local database exists; a full download is
		// requested when it is missing or FORCE_DOWNLOAD is true.
		boolean exist = Database.isDatabaseAvailable(appId); 
		boolean shouldDownload = (forceDownload || !exist); 
		DatabaseUpdateCheckModule.startUpdateCheck(dbUpdateWs, mUpdateUrl, lastUpdate, shouldDownload, locale);
		// The notification is shown after the check request is started; both check callbacks
		// dismiss it by the same service id.
		Intent i = NotificationUtility.getNotificationIntent(this, NotificationUtility.NOTIFICATION_DEFAULT);
		NotificationUtility.showNotification(this, 
				getServiceId(), 
				L.getString(this, L.ALERT_CHECKING_FOR_UPDATES, R.string.Database_updateCheckToast), 
				L.getString(this, L.ALERT_DATABASE_UPDATE_MESSAGE, R.string.Database_databaseUpdate), 
				i);
	}
	
	/**
	 * Subclasses may override this to use a different notification id.
	 */
	protected int getServiceId(){
		return DEFAULT_SERVICE_ID;
	}
	protected abstract void resetService();
	protected abstract void onUpdateProgress(int progress);
	protected abstract void onDownloadCompleted(Bundle bundle);
	protected abstract void onDownloadFailed(Bundle bundle);
	protected abstract void onXMLUpdate(String appId);
	/**
	 * Receives every outcome this class reports, sometimes with a null bundle.
	 */
	protected abstract void serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS status, Bundle bundle);
}
