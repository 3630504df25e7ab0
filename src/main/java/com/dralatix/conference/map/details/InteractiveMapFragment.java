/*
 * Shows an event map as a local HTML file in a WebView, downloading the file first when needed,
 * and scrolls a chosen landmark into view. bindContents picks the map and records its file paths.
 * onStart then either downloads the file through InteractiveMapDownloader or loads the existing
 * file at once; the downloader's Handler messages drive the progress bar and load the page on
 * success. After each page finish or console-triggered reload, the current landmark is centred
 * through a JavaScript call. Taps on map links are routed by their URL host to detail screens, and
 * observer messages can switch the landmark shown.
 */
package com.dralatix.conference.map.details;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.map.InteractiveMapDownloader;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Landmark;
import com.dralatix.quickstart.model.Map;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;

import java.io.File;

public class InteractiveMapFragment extends QMFragment {

	/**
	 * Request code passed when the search screen is launched for a result.
	 */
	private static final int REQUEST_LANDMARK_SEARCH = 66;

	private Map mMap;
	
	private WebView webView;
	/**
	 * Both paths stay empty until bindContents finds a map; onStart only reads pathFile when a map
	 * exists.
	 */
	private String pathFile = "";
	private String pathImage = "";
	
	/**
	 * Cap on consecutive reloads triggered by WebView console messages, counted by
	 * consoleReloadCount.
	 */
	private int nbErrorLoadingMax = 100;
	private int consoleReloadCount = 0;
	/**
	 * Created with the fragment, so showLandmark's JavaScript calls are posted to the thread that
	 * built the fragment.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Landmark to centre on the map; it is set only when the activity intent has extras or an
	 * observer message supplies a row id.
	 */
	private Landmark mDetailObject;
	private ProgressBar mProgressMapDownload;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Views are looked up before bindContents runs, so webView and the progress bar exist by
		// the time onStart uses them.
		setupFragment(mView);
		styleViews();
		bindContents();
		return mView;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		webView = (WebView) view.findViewById(R.id.qmWebViewWebView);
		mProgressMapDownload =(ProgressBar) view.findViewById(R.id.progressDownload);
	}

	@Override
	public void onStart() {
		super.onStart();
		// If no file exists, the map downloads even when offline. If the file exists and the
		// new-download flag is set, the local file loads when offline and the map re-downloads
		// when online. With the flag unset, the local file loads.
		if (isMapObjectAvailable()) {
			if (!new File(pathFile).exists()) {
				downloadMap();
			} else if (Globals.CUSTOM.INTERACTIVE_MAP_DOWNLOAD_NEW_IND && new File(pathFile).exists() && !Globals.isOnline(mContext)) {
				setMapToWebview();
			} else if (Globals.CUSTOM.INTERACTIVE_MAP_DOWNLOAD_NEW_IND) {
				downloadMap();
			}else {
				setMapToWebview();				
			}
		}
	}


	@Override
	protected void styleViews() {
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.qmwebview;
	}

	@Override
	protected void bindContents() {
		 // Intent extras only gate the lookup; the landmark row id itself is read from the
		 // fragment arguments under "ID".
		 Bundle bundle = getActivity().getIntent().getExtras();
		    if (bundle != null){
		        long landmarkRowId = getArguments().getLong("ID");
		        
		        mDetailObject = new Landmark(landmarkRowId);
		        // The map is resolved through the landmark's "mapId" column.
		        mMap = new Map(mDetailObject.getString("mapId"));
		    }

		    // Falls back to the active map when no landmark was given or its map does not exist.
		    if (!isMapObjectAvailable()){
		        mMap = Map.getActiveMap();
		    }

		    if (isMapObjectAvailable()){
		        this.setUpActivityTitle();
		        this.pathFile = mMap.getMapHTMLFilePathName(mContext);
		        this.pathImage = mMap.getMapImageFilePathName(mContext);
		    }else{
		        // Without a map, both paths stay empty and onStart does nothing.
		        ActivityUtility.showShortToastMessage(mContext, "No Map to load. Check back later after an update.");
		    }
	}
	
	/**
	 * Both the download bar and the loading indicator are shown here; only the success and error
	 * messages hide them, not progress updates.
	 */
	protected void downloadMap(){
    	this.mProgressMapDownload.setVisibility(View.VISIBLE);
    	this.setLoadingProgressBarVisible(true);
    	
        // Created on the thread calling downloadMap, so results arrive on that thread. Any code
        // other than success or progress is treated as an error.
        Handler mapDownloaderHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
               
                switch(msg.what){
                    case InteractiveMapDownloader.HANLDER_DOWNLOAD_SUCCESS:
                        // The page is loaded before the bars are hidden; from then on the chrome
                        // client toggles the loading indicator.
                        setMapToWebview();
                        ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_MAP_LOADED, "Map Loaded"));
                        setLoadingProgressBarVisible(false);
                        mProgressMapDownload.setVisibility(View.GONE);
                        break;
                    case InteractiveMapDownloader.HANLDER_DOWNLOAD_PROGRESS_UPDATE:
                        // For a progress update, obj must be an Integer percentage.
                        Integer progressPercentage = (Integer)msg.obj;
                        // Capped at 99 by setMapDownloadProgress, so the bar never looks complete
                        // until the success message hides it.
                        setMapDownloadProgress(progressPercentage);
                        break;
                    default:
                        ActivityUtility.showShortToastMessage(mContext, L.getString(InteractiveMapFragment.this.mContext, L.ALERT_MAP_DOWNLOAD_ERROR_MESSAGE, R.string.ALERT_MAP_DOWNLOAD_ERROR_MESSAGE));
                        setLoadingProgressBarVisible(false);
                        mProgressMapDownload.setVisibility(View.GONE);
                        break;
                }
            }
        };
        // The downloader reports success, progress and errors back through the handler built
        // above.
        InteractiveMapDownloader mapDownloader = new InteractiveMapDownloader(mContext, mapDownloaderHandler);
        mapDownloader.downloadInteractiveMap(mMap);
    }

    private void setMapToWebview() {
        webView.loadUrl("file://" + this.pathFile);
        webView.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int progress) {
                // Below 100 the loading indicator shows; at 100 it is hidden.
                if(progress < 100){
                	setLoadingProgressBarVisible(true);
                }else{
                	setLoadingProgressBarVisible(false);
                }
            }

            // A console message reloads the page and re-centres the landmark, up to
            // nbErrorLoadingMax times in a row. The next one resets the counter without reloading.
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                QL.with(this).d(message + " -- From line " + lineNumber + " of " + sourceID);
                super.onConsoleMessage(message, lineNumber, sourceID);
                // Reload the map and re-center the landmark, up to nbErrorLoadingMax times in a row
                if(consoleReloadCount < nbErrorLoadingMax){
                    webView.loadUrl("file://" + InteractiveMapFragment.this.pathFile);
                    // The counter resets only in the else branch, never when a page finishes. So
                    // with a cap of 100, reloads 1 through 100 accumulate across page loads, and
                    // the 101st message only resets the counter.
                    consoleReloadCount++;
                    setLoadingProgressBarVisible(false);
                    if (mDetailObject != null){
                        showLandmark(mDetailObject);
                    }
                }else{
                	setLoadingProgressBarVisible(false);
                    consoleReloadCount = 0;
                }

            }
        });

        // This client keeps link taps inside the fragment and re-centres the landmark after every
        // page finish.
        webView.setWebViewClient(new BoothNumberViewClient());

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        // JavaScript must be on for the scrollToElement call in showLandmark.
        webView.getSettings().setJavaScriptEnabled(true);
    }


    /**
     * Posts a javascript: URL that calls the page's scrollToElement with the landmark's map
     * reference id inside single quotes. The page itself is not reloaded.
     */
    private void showLandmark(final Landmark qLandmarkToShow){
        
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:scrollToElement('" + qLandmarkToShow.getLandmarkMapReferenceId() +"');");
            }
        });
    }

    /**
     * Lookups compare the table reference case-insensitively. Only an Exhibitors match opens a
     * screen: it finds the exhibitor row id for landmarkTableId and launches ExhibitorDetails with
     * it under "ID", printing and swallowing any launch exception. Sponsors, InfoBooths and Events
     * matches do nothing.
     */
    private void handleLandmarksSelect(String landmarkId, String landmarkTableReference, String landmarkTableId) {

        if(landmarkTableReference.equalsIgnoreCase(Database.TABLES_INFO.TABLES.Exhibitors.getObjectName())){

            Bundle bundle = new Bundle();
            bundle.putLong("ID", (Exhibitor.getIdForExhibitorWithExhibitorId(landmarkTableId)));
            try {
                launchDetailsActivity(bundle, "ExhibitorDetails");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if(landmarkTableReference.equalsIgnoreCase(Database.TABLES_INFO.TABLES.Sponsors.getObjectName())){

        }else if(landmarkTableReference.equalsIgnoreCase(Database.TABLES_INFO.TABLES.InfoBooths.getObjectName())){

        }else if(landmarkTableReference.equalsIgnoreCase(Database.TABLES_INFO.TABLES.Events.toString())){
        }
        
    }
	
	private class BoothNumberViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String landmarkMapReferenceId = Uri.parse(url).getHost();
            QL.with(this).d("exhibitor clicked has id: " + landmarkMapReferenceId);

            if (landmarkMapReferenceId != null && !TextUtils.isEmpty(landmarkMapReferenceId.trim())){

            	// The landmark id, its table name and its table id are all derived from that one
            	// reference id by Landmark helpers.
            	String landmarkId = Landmark.getLandmarkIdFromLandmarkMapReferenceId(landmarkMapReferenceId);
            	String landmarkTableReference = Landmark.getLandmarkTableReferenceFromLandmarkMapReferenceId(landmarkMapReferenceId);
            	String landmarkTableId = Landmark.getLandmarkTableIdFromLandmarkMapReferenceId(landmarkMapReferenceId);

                handleLandmarksSelect(landmarkId, landmarkTableReference, landmarkTableId);
            }
            // Returning true for every URL keeps the WebView on the map page; links with a null or
            // blank host are simply ignored.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
          QL.with(this).d("center map");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        	// This also runs after each console-triggered reload, so the landmark is re-centred
        	// each time.
        	setLoadingProgressBarVisible(false);
            if (mDetailObject != null){
            	QL.with(this).d("center booth");
                showLandmark(mDetailObject);
            }
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode,
        		String description, String failingUrl) {
        	super.onReceivedError(view, errorCode, description, failingUrl);
        } 
    }

    /**
     * Code 3 carries a Bundle with a landmark row id under "ID". The old landmark is invalidated,
     * replaced, and scrolled to without reloading the page. All other codes go to the superclass.
     */
    @Override
    protected boolean handleObserverMessage(Message msg) {
        boolean handled = true;

        switch (msg.what) {
            case 3:
                Bundle data = (Bundle) msg.obj;

                if (data != null) {
                    long rowId = data.getLong("ID");

                    if (mDetailObject != null) {
                        mDetailObject.invalidate();
                    }

                    mDetailObject = new Landmark(rowId);
                    showLandmark(mDetailObject);
                }
                break;
            default:
                handled = super.handleObserverMessage(msg);
                break;
        }

        return handled;
    }
    @Override
    public void  onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // The inflated menu provides the search item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.list_standard_menu,menu);    
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {//called when the user selects an item from the menu

        boolean handled = true;
        switch (item.getItemId()) {
            // Opens ExhibitorLandmarkSearch for a result, flagged as called for return and with
            // its analytics name overridden to "Search".
            case R.id.search:
            	// Exhibitor landmarks
            	Bundle bundle = new Bundle();
            	bundle.putBoolean("activityIsCalledForReturn", true);
                bundle.putString("component_name_analytics_override","Search");
                launchDetailsActivityForResult(mContext, bundle, "ExhibitorLandmarkSearch", REQUEST_LANDMARK_SEARCH);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
	
	/**
	 * Displays the progress of the map download
	 */
	private void setMapDownloadProgress(int newProgress) {

		// For example, 100 becomes 99, while 45 stays 45.
		int progressToDisplay = newProgress;
		if (newProgress>99){
			progressToDisplay=99;
		}
		this.mProgressMapDownload.setProgress(progressToDisplay);
	}

	private boolean isMapObjectAvailable(){
        // The null test comes first, so exists() is never called on a null map.
        return !((this.mMap == null) || (!this.mMap.exists()));
    }

    private void setUpActivityTitle(){
        String mapTabTitle = this.mMap.getString("name");
        // A null or empty name leaves the current activity title unchanged.
        if (!TextUtils.isEmpty(mapTabTitle)){
            setActivityTitle(mapTabTitle);
        }
    }
	
}
