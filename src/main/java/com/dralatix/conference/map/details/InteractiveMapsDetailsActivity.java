/*
 * Shows a venue map, stored as a local HTML file, in a WebView, scrolls it to a selected landmark,
 * and opens exhibitor details when a map link is tapped. onCreate reads a landmark row id from the
 * intent extras and takes the map from that landmark's mapId. bindContents falls back to the
 * active map, or finishes the activity if there is none, and records the HTML file path. onStart
 * then loads that file directly or downloads it first through InteractiveMapDownloader, whose
 * handler messages drive the progress bar and finally load the page. Page finish, console messages
 * and search results all call showLandmark.
 */
package com.dralatix.conference.map.details;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.map.InteractiveMapDownloader;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Landmark;
import com.dralatix.quickstart.model.Map;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class InteractiveMapsDetailsActivity extends QMActionBarFragmentActivity {
    /**
     * Request code for the landmark search; onActivityResult acts only on RESULT_OK replies that
     * carry this code.
     */
    private static final int REQUEST_LANDMARK_SEARCH = 0x42;
    
    private String pathFile = "";
    private String pathImage = "";
    private Map mMap;
    private WebView webView;
    
    protected ActiveRecord mDetailObject;

    private ProgressBar mProgressMapDownload;
    
    /**
     * Upper bound on consecutive reloads triggered by WebView console messages, counted in
     * consoleReloadCount.
     */
    private int nbErrorLoadingMax = 100;
    private int consoleReloadCount = 0;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qmwebview);
		
		setupActivity();
		
		// Without extras, mDetailObject and mMap stay null, so bindContents falls back to the
		// active map and no landmark is centred.
		Bundle bundle =getIntent().getExtras();
		if (bundle != null) {
			long landmarkRowId = bundle.getLong("ID");
			mDetailObject = new Landmark(landmarkRowId);
			mMap = new Map(((Landmark) mDetailObject).getString("mapId"));
		}

		setupActivity();

		
		bindContents();
	 
		webView = (WebView) findViewById(R.id.qmWebViewWebView);
	    
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// When no map is available, bindContents has already called finish(), so nothing is loaded
		// here.
		if(isMapObjectAvailable()){
			// Download the map when it is missing, or when re-downloading is enabled and we are online
			if (!new File(pathFile).exists()){
				downloadMap();
			}else{
				// The four cases are: file missing, download; file present with re-download on and
				// offline, show the cached file; re-download on and online, download again;
				// re-download off, show the cached file.
				if(Globals.CUSTOM.INTERACTIVE_MAP_DOWNLOAD_NEW_IND && new File(pathFile).exists() && !Globals.isOnline(this)){
					setMapToWebview();
				}else if (Globals.CUSTOM.INTERACTIVE_MAP_DOWNLOAD_NEW_IND){
					downloadMap();
				}else{
					setMapToWebview();
				}
			}
		}
		
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
		webView = (WebView) this.findViewById(R.id.qmWebViewWebView);
		mProgressMapDownload = (ProgressBar) findViewById(R.id.progressDownload);
	}
	 
    /**
     * Reads the stream as UTF-8 in 1024-char chunks and closes it even if reading fails; a null
     * stream yields an empty string.
     */
    private String convertStreamToString(InputStream is) throws IOException{
        String str = "";
        if (is != null) {
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }
            str = writer.toString();
        }
        return str;
    }
	

	
	protected void downloadMap(){
		// Both indicators stay visible until the handler gets a success or error message.
		mProgressMapDownload.setVisibility(View.VISIBLE);
		setLoadingProgressBarVisible(true);
		// The handler is created on the thread running onStart, so downloader messages update
		// views on that thread. A success message shows the map, a progress update carries
		// progress, and any other value is treated as a download error.
		Handler mapDownloaderHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				switch (msg.what) {
					case InteractiveMapDownloader.HANLDER_DOWNLOAD_SUCCESS:
						setMapToWebview();
						ActivityUtility.showShortToastMessage(InteractiveMapsDetailsActivity.this, L.getString(L.ALERT_MAP_LOADED, "Map Loaded"));
						setLoadingProgressBarVisible(false);
						mProgressMapDownload.setVisibility(View.GONE);
						break;
					case InteractiveMapDownloader.HANLDER_DOWNLOAD_PROGRESS_UPDATE:
						// A progress update must carry an Integer in obj, or this cast throws.
						Integer progressPercentage = (Integer)msg.obj;
						// The value is capped at 99 by setMapDownloadProgress, so the bar only
						// disappears on success or error.
						setMapDownloadProgress(progressPercentage);
                        break;
					default:
						ActivityUtility.showShortToastMessage(InteractiveMapsDetailsActivity.this, L.getString(InteractiveMapsDetailsActivity.this,
                                L.ALERT_MAP_DOWNLOAD_ERROR_MESSAGE,
                                R.string.ALERT_MAP_DOWNLOAD_ERROR_MESSAGE));
						setLoadingProgressBarVisible(false);
						mProgressMapDownload.setVisibility(View.GONE);
						break;
				}
			}
		};

		// The downloader reports back only through mapDownloaderHandler; the map is shown once the
		// success message arrives.
		InteractiveMapDownloader mapDownloader = new InteractiveMapDownloader(this, mapDownloaderHandler);
		mapDownloader.downloadInteractiveMap(mMap);
		
	}
	
	private void setMapToWebview(){
	    webView.loadUrl("file://" + pathFile);
	    webView.setWebChromeClient(new WebChromeClient(){
	    	
	         public void onProgressChanged(WebView view, int progress) {
	             // WebView progress runs from 0 to 100, so the spinner stays on until the page
	             // reports 100.
	             if(progress < 100) {
	            	 setLoadingProgressBarVisible(true);
	             }
	             else {
	            	 setLoadingProgressBarVisible(false);
	             }
	         }
	         // A console message reloads the map file and scrolls back to the current landmark, up
	         // to nbErrorLoadingMax times in a row. The next one resets the counter to 0 without
	         // reloading.
	         public void onConsoleMessage(String message, int lineNumber, String sourceID){
	        	 QL.with(this).d(message+" -- From line "+ lineNumber + " of "+sourceID);
		         super.onConsoleMessage(message, lineNumber, sourceID);
		         if(consoleReloadCount<nbErrorLoadingMax){
		        	 webView.loadUrl("file://" + pathFile);
		        	 consoleReloadCount++;
		        	 setLoadingProgressBarVisible(false);
		        	 if (mDetailObject != null) {
		        		 showLandmark((Landmark) mDetailObject);
		        	 }
		         } else {
		        	 setLoadingProgressBarVisible(false);
		        	 consoleReloadCount = 0;
		         }
	         }
	     });
	    // BoothNumberViewClient intercepts every link so taps open detail screens instead of
	    // leaving the map page.
	    webView.setWebViewClient(new BoothNumberViewClient());
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // JavaScript must be enabled for the scrollToElement call that showLandmark injects.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setInitialScale(90);
	}
	
	/**
	 * Created along with the activity, so posted runnables run on the thread that owns the
	 * WebView, even when showLandmark is called from a WebView callback.
	 */
	private Handler mHandler = new Handler();
	private void showLandmark(final Landmark qLandmarkToShow) { 
		mHandler.post(new Runnable() {
		  @Override
		  public void run() {
		   // The landmark's map reference id is placed inside single quotes as the argument of the
		   // page's scrollToElement function.
		   webView.loadUrl("javascript:scrollToElement('"+qLandmarkToShow.getLandmarkMapReferenceId()+"');");
		  }
		});
		
	}
	
	 private void setMapDownloadProgress(int newProgress) {
		 // Clamps the bar so it never shows complete before success, e.g. 100 becomes 99 while 57
		 // stays 57.
		 if (newProgress > 99) {
			 newProgress = 99;
		 }
		 
		 mProgressMapDownload.setProgress(newProgress);
	 }


	@Override
	protected void styleViews() {
			
	}

	@Override
	protected void bindContents() {
		// Covers both a missing mapId on the landmark and no extras at all.
		if (!isMapObjectAvailable()) {
			mMap = Map.getActiveMap();
		}
		
		if (isMapObjectAvailable()) {
			setUpActivityTitle();
			pathFile = mMap.getMapHTMLFilePathName(this);
	      	pathImage = mMap.getMapImageFilePathName(this);
		} else {
			ActivityUtility.showShortToastMessage(this, "No Map to load. Check back later after an update.");
			finish();
		}
	}
	
	private boolean isMapObjectAvailable() {
		// A Map object can be built for an id with no stored record, so exists() is checked as
		// well as null.
		return mMap != null && mMap.exists();
	}
	
	private void setUpActivityTitle() {

		String mapName = mMap.getString("name");

		// An empty or null name leaves the activity's default title in place.
		if (!TextUtils.isEmpty(mapName)) {
			setTitle(mapName);
		} 
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_LANDMARK_SEARCH) {
				// The search screen returns the chosen landmark's row id under "ID", the same key
				// onCreate reads.
				long landmarkRecordId = data.getExtras().getLong("ID");
				if (mDetailObject != null) {
					// The previous landmark record is invalidated before it is replaced, the same
					// release onDestroy performs on exit.
					mDetailObject.invalidate();
				}
				mDetailObject = new Landmark(landmarkRecordId);
				showLandmark((Landmark)mDetailObject);
			}
		}
	}
	
	@Override
	protected void launchSearchView() {
		Bundle b = new Bundle();
        // Marks the search as launched for a result, so its selection comes back to
        // onActivityResult under REQUEST_LANDMARK_SEARCH.
        b.putBoolean("activityIsCalledForReturn", true);
        b.putString("component_name_analytics_override", "Search");
		launchDetailsActivityForResult(this,b, "ExhibitorLandmarkSearch", REQUEST_LANDMARK_SEARCH);
	}


	@Override
	public void refresh() {
		
	}
	
	
	private class BoothNumberViewClient extends WebViewClient{   

	     public boolean shouldOverrideUrlLoading(WebView view, String url){
	         // The tapped link's host is the landmark map reference id; e.g. a URL whose host is
	         // REF gives "REF", which the Landmark helpers split into landmark id, table name and
	         // table id.
	         Uri uri = Uri.parse(url);
	         String landmarkMapReferenceId = uri.getHost();
	         QL.with(this).d("exhibitor clicked has id: " + landmarkMapReferenceId);
	         if (landmarkMapReferenceId != null && !TextUtils.isEmpty(landmarkMapReferenceId.trim()))
	         {
            	String landmarkId = Landmark.getLandmarkIdFromLandmarkMapReferenceId(landmarkMapReferenceId);
            	String tableReference = Landmark.getLandmarkTableReferenceFromLandmarkMapReferenceId(landmarkMapReferenceId);
            	String tableId = Landmark.getLandmarkTableIdFromLandmarkMapReferenceId(landmarkMapReferenceId);
            	handleLandmarksSelect(landmarkId, tableReference, tableId);
	         }
	         
	         // Returning true for every URL keeps the WebView on the map page whether or not a
	         // landmark was found.
	         return true;

	     }
	     public void onPageStarted(WebView view, String url, Bitmap favicon) {
	         QL.with(this).d("center map");
        }
	     
	     /**
	      * After each load, including console-triggered reloads, the map is scrolled back to the
	      * current landmark if one is set.
	      */
	     public void onPageFinished(WebView view, String url){      
	          setLoadingProgressBarVisible(false);
	         if(mDetailObject != null){
	        	 QL.with(this).d("center booth");
	        	showLandmark((Landmark) mDetailObject);
	         }
	     }
	     @Override
         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    	 super.onReceivedError(view, errorCode, description, failingUrl);
         }
	}
	
	private void handleLandmarksSelect(String landmarkId, String tableReference, String tableId){
		//Exhibitor
        if (tableReference.equalsIgnoreCase(Database.TABLES_INFO.TABLES.Exhibitors.getObjectName())) {
            Bundle bundle = new Bundle();
            // Maps the exhibitor id from the map link to the local row id that ExhibitorDetails
            // expects under "ID".
            bundle.putLong("ID", Exhibitor.getIdForExhibitorWithExhibitorId(tableId));
            
        	try {
        		launchDetailsActivity(bundle, "ExhibitorDetails");
			} catch (Exception e) {
				e.printStackTrace();
			}
        //Sponsor
        }else if(tableReference.equalsIgnoreCase(Database.TABLES_INFO.TABLES.Sponsors.getObjectName())){
        //InfoBooth
        }else if(tableReference.equalsIgnoreCase(Database.TABLES_INFO.TABLES.InfoBooths.getObjectName())){
        //Session
        }else if(tableReference.equalsIgnoreCase(Database.TABLES_INFO.TABLES.Events.toString())){
        }    
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the map and landmark records held for the activity's lifetime.
		if(mMap != null) mMap.invalidate();
		if(mDetailObject != null) mDetailObject.invalidate();
	}
}
