/*
 * Shows a web page, hands a URL to the device browser, or renders an offline HTML snippet, chosen
 * in bindContents from the launching component's arguments and the intent extras. On each start,
 * setupActivity finds the views and installs progress and link handling, then bindContents picks
 * the content and the mode. loadUrlInWebview handles online loads, adding a scheme, request
 * headers and a download listener. Files that a page offers are fetched by a
 * BackgroundDownloadNotificationCenter whose finish callback opens them; a running downloader is
 * parked in static maps on destroy and reclaimed by a later instance with the same download tag.
 */
package com.dralatix.qmactivity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Literal;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BackgroundDownloadNotificationCenter;
import com.dralatix.utility.IOUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.MyDefaultHttpPost;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QMWebActivity extends QMActivity implements BackgroundDownloadNotificationCenter.DownloadNotificationListener {
		
	 
	/**
	 * Decides whether onCreateOptionsMenu inflates the refresh, back and forward menu;
	 * bindContents sets it from the flags, and loadUrlInWebview turns it on whenever it loads
	 * while online.
	 */
	protected boolean mShowNavigation = false;
	
	private boolean mLaunchedFromDeviceBrowser = false;
	
	private String mTitle = "";
	
	/**
	 * Intent extras captured in onCreate; most reads below use them without a null check.
	 */
	private Bundle bundle;
	/**
	 * True from onStart until onPause; a finished download opens its file only while this is set.
	 */
	private boolean mIsInFront;
	
    /**
     * Target path without extension for the current download, taken from IOUtility.getFilePath.
     */
    private String mFilePath;
    
    /**
     * URL of the current download, checked at finish to see whether the document now exists.
     */
    private String mFileUrl;
    
	/**
	 * Static, so a running downloader outlives the activity that started it; onDestroy stores it
	 * under its download tag and checkForPreviousFileDownloader reclaims it. The next two maps
	 * hold that download's URL and target file under the same tag.
	 */
	private static HashMap<String, BackgroundDownloadNotificationCenter> mFileDownloadMap = new HashMap<String, BackgroundDownloadNotificationCenter>();
	
	private static HashMap<String, String> mFileUrlMap = new HashMap<String, String>();
	
	private static HashMap<String, File> mFileToDownloadMap = new HashMap<String, File>();
	
	/**
	 * A URL that names its scheme, such as "https:" or "mailto:", rather than a "host:port" address.
	 * Any other URL is loaded as "http://" + url.
	 */
	static final String URL_WITH_SCHEME = "[a-zA-Z][a-zA-Z0-9+.-]*:(?!\\d+(/.*)?$).*";
    
    /**
     * Component type followed by record id, e.g. type "Session" and id 7 give "Session7"; it keys
     * the static maps.
     */
    private String mDownloadTag;
    
    private BackgroundDownloadNotificationCenter mDownloader;
    
    /**
     * Set from the extras by checkForPreviousFileDownloader and passed to each new downloader,
     * together with the id below.
     */
    private String mFromDetailType;
    
    private long mFromDetailTypeId;
    
    /**
     * Full target file: the download path plus an extension derived from the MIME type.
     */
    private File mFileToDownload;
    
    /**
     * Used to show progress bar to indicate that the web page content is loading.
     */
    private ProgressBar progressBar;
    
    protected WebView webView;
    
    /**
     * Used to show progress bar to indicate that downloading file is in progress.
     */
    private ProgressBar mWebViewProgressBarForDownloading;
    
    /**
     * Layout containing the {@link #mWebViewProgressBarForDownloading} progress 
     * bar. 
     */
    private View mWebViewProgressBarLayout;

    /**
     * Only stores the extras and inflates the layout; view lookup and content binding wait for
     * onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getIntent().getExtras();
        setContentView(R.layout.qmwebview);
    }

    @Override
	protected boolean shouldRequestActionBarDeterminateProgressBar() {
		return true;

	}
    
    /**
     * A non-transparent color extra and a resource extra can both apply, with the resource applied
     * last; Color.TRANSPARENT and -1 mean unset, so passing either value keeps the base
     * background.
     */
    @Override
	protected void setBackground() {
		boolean hasSetCustomBackground = false;
		if(bundle != null) {
			int color = bundle.getInt("activity_backgroundColor", Color.TRANSPARENT);
			if(color != Color.TRANSPARENT) {
				hasSetCustomBackground = true;
				super.setBackgroundColor(color);
			}
			int resId = bundle.getInt("activity_backgroundResourceId", -1);
			if(resId != -1) {
				hasSetCustomBackground = true;
				super.setBackground(resId);
			}
		}
		if(!hasSetCustomBackground) {
			super.setBackground();
		}
	}
    
	/**
	 * Runs on every start, so returning to the activity re-finds the views and reloads the
	 * content; setupActivity must come first because bindContents uses webView and replaces the
	 * client that setupActivity installs.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mIsInFront = true;
		setupActivity();
		bindContents();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mIsInFront = false;
	}
	
	/**
	 * A running download is stored in the static maps under its own tag before teardown, so a
	 * later instance can reattach to it.
	 */
	@Override
	public void onDestroy() {
		if(mDownloader != null && mDownloader.isRunning()) {
			mFileDownloadMap.put(mDownloader.getDownloadTag(), mDownloader); 
			mFileUrlMap.put(mDownloader.getDownloadTag(), mFileUrl);
			mFileToDownloadMap.put(mDownloader.getDownloadTag(), mFileToDownload);
		}
		super.onDestroy();
	}
    
    @SuppressWarnings("deprecation")
	protected void enableJavascriptForWebView(boolean isEnabled){
    	final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(isEnabled);
    }
    
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void setupActivity() {
    	super.setupActivity();
    	
        webView = (WebView)findViewById( R.id.qmWebViewWebView );

        progressBar = (ProgressBar) findViewById(R.id.progressDownload);
        
        mWebViewProgressBarLayout = findViewById(R.id.webViewProgressBarLayout);
        
        mWebViewProgressBarForDownloading = (ProgressBar) findViewById(R.id.webViewProgressBarDeterminate);
        
        // Both the inline bar and the action-bar progress are shown on each update and hidden once
        // progress reaches 100.
        webView.setWebChromeClient(new WebChromeClient(){
        	@Override
        	public void onProgressChanged(WebView view, int progress) {
        		progressBar.setVisibility(View.VISIBLE);
        		setLoadingProgressBarVisible(true);
        		setProgressBarStatus(progress);
        		if(progress == 100) {
        			progressBar.setVisibility(View.GONE);
        			setLoadingProgressBarVisible(false);
        		}
        	}
        });
        
        //Set the webviewClient to handle url click event properly
        setWebviewClientToHandleUrlClicksToOpenInDeviceBrowser();
        
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        
        // JavaScript stays on unless the extras carry this flag set to false.
        enableJavascriptForWebView(bundle == null || bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_JAVASCRIPT, true));
    }
    
    @Override
    protected void bindContents() {
        // The bundle is read without a null check, so this path expects the activity to be started
        // with extras. The title extra takes precedence over the component title, which takes
        // precedence over the default.
        if(bundle.containsKey("activity_title")) {
            mTitle = bundle.getString("activity_title");
            setTitle(mTitle);
        } else if(qComponent != null && qComponent.getTitle() != null) {
        	mTitle = qComponent.getTitle();
            setTitle(mTitle);
        } else {
            setTitle();
        }
        
        /*
         * determine what input was sent
         */

        boolean _launchInDeviceBrowser;
        boolean _loadFromWeb;
        boolean _enableZooming;
        String literalString = null;
        // Each flag is true when the component argument is true and otherwise falls back to the
        // extra, so the extras can switch a feature on but cannot switch off one that the
        // component enables.
        if(qComponent != null){
        	//Launch Device Browser
        	if(qComponent.getArgumentBoolean("LaunchDeviceBrowser", false)){
        		_launchInDeviceBrowser = true;
        	}else{
        		_launchInDeviceBrowser = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER, false);
        	}
        	//Load From Web
        	if(qComponent.getArgumentBoolean("LoadFromWeb", false)){
        		_loadFromWeb = true;
        	}else{
        		_loadFromWeb = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LOAD_FROM_WEB, false);
        	}
        	//Enable Zooming
        	if(qComponent.getArgumentBoolean("Zooming", false)){
        		_enableZooming = true;
        	}else{
        		_enableZooming = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_ZOOMING, false);
        	}
        	
        	//Show Navigation 
    		if(qComponent.getArgumentBoolean("ShowNavigation", false)) {
            	mShowNavigation  = true;
            }else{
            	mShowNavigation = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_SHOW_NAVIGATION, false);
            }

    		// Text content comes from a literal looked up by the SettingKey argument or, if that
    		// yields nothing, by the component's value extra.
    		String literalKey = qComponent.getArgument("SettingKey");
    		literalString = Literal.getLiteralStringByKey(literalKey);
    		
    		if(TextUtils.isEmpty(literalString)){
    			literalKey = qComponent.getExtraWithKey("value");
    			literalString = Literal.getLiteralStringByKey(literalKey);
    		}
        }else{
        	//Component is not available so use bundle information
        	_launchInDeviceBrowser = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER, false);
        	_loadFromWeb = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LOAD_FROM_WEB, false);
        	_enableZooming = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_ZOOMING, false);
        	
            mShowNavigation = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_SHOW_NAVIGATION, false);
        }
        
        // Content sources in priority order: literal text, the component's url extra, the URL
        // extra (read via toString, so non-string values work), the HTML content extra, and
        // finally an empty string.
        String content;
        if(!TextUtils.isEmpty(literalString)){
        	content = literalString;
        	if(TextUtils.isEmpty(content)){
        		content = qComponent.extra;
        	}
        }else if(qComponent != null && !TextUtils.isEmpty(qComponent.getExtraWithKey("url"))){
        	content = qComponent.getExtraWithKey("url");
		//Extract url from bundle
        } else if (bundle.containsKey(QMBundleKeys.QM_WEBVIEW_URL)) {
            content = bundle.get(QMBundleKeys.QM_WEBVIEW_URL).toString();
		//Extract content(html snippet) from bundle
        } else if (bundle.containsKey(QMBundleKeys.QM_WEBVIEW_CONTENT)) {
            content = bundle.getString(QMBundleKeys.QM_WEBVIEW_CONTENT);
        } else {
        	content = "";
        }
        
        // if component extra contains a url, load web page with this url
        if(content.matches("((https?):(//)+[\\w\\d:#@%/;$()~_?\\+-=\\\\.&]*)")) {
            _loadFromWeb = true;
            if(content.contains("youtube")) {
            	_launchInDeviceBrowser = true;
            }
        }

        // Empty content in any branch finishes the activity and shows a debug message.
        if (_launchInDeviceBrowser) {
            if(!TextUtils.isEmpty(content)) {
                launchInDeviceBrowser(content);
            } else {
            	finish();
                ActivityUtility.showDebugMessage(this, "No URL specified.");
            }
        } else {
            if (_loadFromWeb) {
                if(!TextUtils.isEmpty(content)) {
                	//Set the webviewClient to handle url click event properly
                    setWebviewClientToHandleUrlClicksToStayInApp();
                   	loadUrlInWebview(webView, content);
                } else {
                	finish();
                    ActivityUtility.showDebugMessage(this, "No URL specified.");
                }
            } else {
            	//Set the webviewClient to handle url click event properly
            	setWebviewClientToHandleUrlClicksToStayInApp();
            	//Set Offline html_content background using Quickstart local Image
            	int resId = qComponent != null ? getResources().getIdentifier(qComponent.getBackground(), "drawable", getPackageName()) : 0;
            	if (resId == 0) {
            		webView.setBackgroundColor(Color.TRANSPARENT);
            	} else {
            		webView.setBackgroundResource(resId);
            	}
            	
            	//Apply style sheet on the HTML content
				if (!TextUtils.isEmpty(content)) {
					TextUtility.setTextInWebView(webView, content, QMSnapEvent.STYLE.SECONDARY_RGB_COLOR, false);
					setLoadingProgressBarVisible(false);
				} else {
					finish();
					ActivityUtility.showDebugMessage(this, "No content specified.");
				}
				// The offline view is reported even when the content was empty and the activity is
				// finishing.
				reportOfflineHTMLContentEvent();
            }
            if(_enableZooming) {
            	enableZooming();
            }
            if(mShowNavigation) {
            }
            // Reached only when the page stays in this activity; it reattaches to a download
            // started by a destroyed instance with the same tag.
            checkForPreviousFileDownloader();
        }
    }
    
    @Override
    protected void styleViews() {    	
    }
    
    /**
     * Used by bindContents and both link clients; it finishes the activity when offline, and it
     * reports the URL in both cases.
     */
    protected void loadUrlInWebview(WebView webView, String url){
 		if(!url.matches(URL_WITH_SCHEME)) {
            url = "http://"+url;
        }
 		//Modify UserAgent String to support Twitter and LinkedIn pages
 		if(url.toLowerCase().contains("twitter") || url.toLowerCase().contains("linkedin")) {
 			webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 3.0; en-us; Xoom Build/HRI39) AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13");
	        //Enable local storage
 			webView.getSettings().setDomStorageEnabled(true);
 		}
 		
         // Going online turns navigation on and invalidates the menu, so onCreateOptionsMenu
         // inflates it.
         if (Globals.isOnline(QMWebActivity.this)) {
        	mShowNavigation = true;	
        	//Set DownloadListener to the WebView		 			
 			webView.setDownloadListener(getFileDownloadListener());

			// Hosts accepted by isDralaTixUrl get the authorization and user-agent headers from
			// getCustomizeHeaders.
			if (isDralaTixUrl(url)) {
				webView.loadUrl(url, getCustomizeHeaders());
			} else{
				webView.loadUrl(url);
			}
			supportInvalidateOptionsMenu();
         } else {
        	 finish();
             ActivityUtility.showMissingInternetToast(this);
         }
         reportOnlineWebPageEvent(url);

    }
	
	/**
	 * Launches URL in device browser
	 * @param url
	 */
	private void launchInDeviceBrowser(String url) {
        mLaunchedFromDeviceBrowser = true;
		// A URL ending in pdf opens in the DocumentViewer detail screen instead of the browser;
		// both paths finish this activity first.
		if(url.endsWith("pdf")) {
            finish();
			Bundle b = new Bundle();
			b.putString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL, url);
			launchDetailsActivity(b, "DocumentViewer");
		} else {
            finish();
			ActivityUtility.openInDeviceBrowser(this, url);
		}
        reportOnlineWebPageEvent(url);
	}

    /**
     * Enables zooming for the WebView
     */
    protected void enableZooming() {
    	WebSettings setting = webView.getSettings();
    	setting.setSupportZoom(true);
    	setting.setBuiltInZoomControls(true);
    	// Overview mode with a wide viewport starts pages zoomed out to their full width.
    	setting.setLoadWithOverviewMode(true);
    	setting.setUseWideViewPort(true);
    }
    
    /**
     * Sets a WebViewClient that loads clicked urls inside the WebView.
     */
	protected void setWebviewClientToHandleUrlClicksToStayInApp(){
		// Returning true stops the WebView's own navigation, so links other than mailto and tel go
		// through loadUrlInWebview and its scheme, header and online handling.
		webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	// mailto: and tel: links go to the mail composer and the dialer, as in the
		    	// device-browser client, instead of being loaded as web addresses.
		    	if (url.startsWith(MailTo.MAILTO_SCHEME)) {
		    		MailTo mt = MailTo.parse(url);
		    		ActivityUtility.showEmailComposer(QMWebActivity.this, mt.getTo(), mt.getSubject(), mt.getBody());
		    		return true;
		    	} else if (url.startsWith("tel:")) {
		    		ActivityUtility.dialNumber(QMWebActivity.this, Uri.parse(url));
		    		return true;
		    	}
		    	loadUrlInWebview(view, url);		    	
		    	// Hosts accepted by isDralaTixUrl whose URL lacks the www host substring are then
		    	// loaded again with an authorization and user-agent header; a failure while
		    	// building the header is ignored.
		    	if(isDralaTixUrl(url) && !(url.contains("www.dralatix"))){
		    		try{
		    			HashMap<String, String> header = new HashMap<String, String>();        			 
		    			String auth = MyDefaultHttpPost.getAuthenticationHeader();
		    			header.put("Authorization", auth);
		    			header.put("User-Agent","Android");
		    			view.loadUrl(url,header);
		    		}catch(Exception e){
		    		}
		    	}
	            return true; 
		    }
		    // Invalidating on each page start lets onPrepareOptionsMenu re-evaluate back and
		    // forward.
		    @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //Refresh state of options menu
                supportInvalidateOptionsMenu();
            }
		});
	}
	
	/**
	 * Sets a WebViewClient that opens clicked links in the device browser or the
	 * matching system application.
	 */
	protected void setWebviewClientToHandleUrlClicksToOpenInDeviceBrowser(){
		// bindContents replaces this client in both in-app modes, so it stays in effect only on
		// the device-browser path.
		webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	// A hit-test type above HitTestResult.UNKNOWN_TYPE means the user
		    	// touched a link, so it is handed to the matching app. Other navigations, such as
		    	// redirects, stay in this WebView.
		    	if (view.getHitTestResult() != null && view.getHitTestResult().getType() > WebView.HitTestResult.UNKNOWN_TYPE) {
                    if (url.startsWith(MailTo.MAILTO_SCHEME)) {
                        MailTo mt = MailTo.parse(url);
                        ActivityUtility.showEmailComposer(QMWebActivity.this, mt.getTo(), mt.getSubject(), mt.getBody());
                    } else if (url.startsWith("tel:")){
                        Uri phoneUri = Uri.parse(url);
                        ActivityUtility.dialNumber(QMWebActivity.this, phoneUri);
                    }else if(!url.startsWith("http:") && !url.startsWith("https:")){
                        //Other Urls are Handled by the system
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No installed app handles this link, so the tap is ignored.
                        }
                    } else {
                        // Tapped http and https links leave the app for the device browser.
                        ActivityUtility.openInDeviceBrowser(QMWebActivity.this, url);
                    }
		    	} else {
		    		loadUrlInWebview(view, url);
		    	}
	            return true;
		    }
		    
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		        super.onPageStarted(view, url, favicon);
		        //Refresh state of options menu
		        supportInvalidateOptionsMenu();
		    }

		});
	}
    
    /**
     * Builds the same extras with no type and an id of -1, so no download-tag keys are stored.
     */
    public static Bundle setBundleForQMWebActivity(boolean launchInDefaultBrowser, boolean loadFromWeb, boolean enableZooming, boolean enableJavaScript,String titleActivity, String url, String content) {
		
    	return getBundleForQMWebActivity(launchInDefaultBrowser, loadFromWeb, enableZooming, enableJavaScript, titleActivity, url, content, null, -1);
    	
	}
    
    public static Bundle getBundleForQMWebActivity(boolean launchInDefaultBrowser, boolean loadFromWeb, boolean enableZooming, boolean enableJavaScript,String titleActivity, String url, String content, String qmComponentDetailType, long detailRecordId) {
		
    	Bundle bundle = new Bundle();    			
		// Empty title, URL or content strings are left out, so bindContents falls through to the
		// next source.
		bundle.putBoolean(QMBundleKeys.QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER, launchInDefaultBrowser); // by default show in web view instead of launching the default device browser
		
		bundle.putBoolean(QMBundleKeys.QM_WEBVIEW_LOAD_FROM_WEB, loadFromWeb);
		
		bundle.putBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_ZOOMING, enableZooming); // enable zooming (false by default)
		
		bundle.putBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_JAVASCRIPT, enableJavaScript); // enable javascript
		
		if (!TextUtils.isEmpty(titleActivity)) {
			bundle.putString("activity_title", titleActivity);
		}
		if (!TextUtils.isEmpty(url)) {
			bundle.putString(QMBundleKeys.QM_WEBVIEW_URL, url); // provide a URL
		}
		if (!TextUtils.isEmpty(content)) {
			bundle.putString(QMBundleKeys.QM_WEBVIEW_CONTENT, content); // or provide content
		}
		
		// Download-tag data is stored only when both a type and an id other than -1 are given.
		if(!TextUtils.isEmpty(qmComponentDetailType) && (detailRecordId != -1)){
			bundle.putString(QMBundleKeys.QM_WEBVIEW_FILE_DOWNLOAD_COMPONENT_TYPE, qmComponentDetailType);
			bundle.putLong(QMBundleKeys.QM_WEBVIEW_FILE_DOWNLOAD_COMPONENT_ID, detailRecordId);
		}
		return bundle;
	}
    
	/**
	 * The URL is the event argument here, while the offline view below is reported with no
	 * arguments.
	 */
	private void reportOnlineWebPageEvent(String ... args) {
		QuickAnalytics.reportEvent("WebView",args);
	}
	
	private void reportOfflineHTMLContentEvent(String ... args) {
		QuickAnalytics.reportEvent("HTMLPageView",args);
	}
	
	/**
	 * The screen's events are sent by the two report methods above.
	 */
	@Override
	public boolean shouldReportAnalytics() {
		return false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	//Download listener to the WebView
	protected DownloadListener getFileDownloadListener() {

		// Checks for an existing copy before downloading; a file requested while a download is
		// running is ignored.
		return new DownloadListener() {
			@Override
			public void onDownloadStart(final String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				TextUtility.setViewVisibility(mWebViewProgressBarLayout, View.VISIBLE);
				
				mFileUrl = url;

				mFilePath = IOUtility.getFilePath(QMWebActivity.this, url);
				
				String fileExtension = IOUtility.getFileExtension(mimetype);

				// The extension comes from the MIME type, not the URL.
				mFileToDownload = new File(mFilePath+fileExtension);
				
				String fileName = IOUtility.getUniqueFileNameForDownload(QMWebActivity.this, url);
				
				// An already downloaded document opens at once, which finishes this activity if a
				// viewer app is found.
				if(IOUtility.isDocumentExistent(QMWebActivity.this, url)){
					openExistingDocument(mFileToDownload.getAbsolutePath());
				} else if(mDownloader == null || !mDownloader.isRunning()){
					String title = L.formatWithLocalizedKey(L.ALERT_DOWNLOADING_FILE, getString(R.string.ALERT_DOWNLOADING_FILE), fileName);
					// The downloader receives the title, URL, path and progress bar, plus the type
					// and id set by checkForPreviousFileDownloader.
					mDownloader = new BackgroundDownloadNotificationCenter(QMWebActivity.this, false, title, mTitle, url, mFilePath, mWebViewProgressBarForDownloading, mFromDetailType, mFromDetailTypeId);
					mDownloader.execute("");
				}
			}
		};
	}
	
	/**
	 * Finishes only after a viewer activity starts; if none exists, a toast is shown and the
	 * activity stays open.
	 */
	private void openExistingDocument(String filePath){
		try {
		    startActivity(ActivityUtility.getOpenDocumentIntent(filePath));
		    finish();
		} catch (ActivityNotFoundException e) {
		    ActivityUtility.showShortToastMessage(this, "No Application Available to View Document");
		}
	}

	protected void checkForPreviousFileDownloader(){
		mFromDetailType = getFileDownloadComponentType();
	    
	    mFromDetailTypeId = getFileDownloadComponentDetailId();
	    
	    // With no download extras, getString returns null and getLong returns 0, so the tag is
	    // "null0".
	    mDownloadTag = mFromDetailType+mFromDetailTypeId;
	    
	    BackgroundDownloadNotificationCenter currentDownloader = mFileDownloadMap.get(mDownloadTag);
	        
	    if(currentDownloader != null && currentDownloader.isRunning()) {
	    	TextUtility.setViewVisibility(mWebViewProgressBarLayout, View.VISIBLE);
	    	mDownloader = currentDownloader;
	    	mFileUrl = mFileUrlMap.get(mDownloadTag);
	    	mFileToDownload = mFileToDownloadMap.get(mDownloadTag);
	    	// The reclaimed downloader is given this instance's progress bar and this activity.
	    	mDownloader.updateVariables(mWebViewProgressBarForDownloading, this);
	    } else {
	    	mDownloader = null;
	    	// Otherwise the slot for this tag is reset to null, dropping any finished downloader
	    	// left there.
	    	mFileDownloadMap.put(mDownloadTag, mDownloader);
	    }		
	    
	}
	
	protected String getFileDownloadComponentType(){		
		return bundle.getString(QMBundleKeys.QM_WEBVIEW_FILE_DOWNLOAD_COMPONENT_TYPE);    	
	}	

	protected long getFileDownloadComponentDetailId(){	
		return bundle.getLong(QMBundleKeys.QM_WEBVIEW_FILE_DOWNLOAD_COMPONENT_ID);
	}	
	
	@Override
	public void setDownloadStartButtons() {}

	@Override
	public void setDownloadFinishButtons() {
		
		TextUtility.setViewVisibility(mWebViewProgressBarLayout, View.GONE);
		
		// The file opens only if it exists and the activity is in front; otherwise it stays on
		// disk, and a later request for the same URL opens it through onDownloadStart.
		if(IOUtility.isDocumentExistent(this, mFileUrl) && mFileToDownload != null && mIsInFront){
			openExistingDocument(mFileToDownload.getAbsolutePath());
		}
	}

	@Override
	public void setDownloadCancelButtons() {}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true even without items, so an empty menu is created when navigation is off.
		if(mShowNavigation) {
			MenuInflater mi = getMenuInflater();
			mi.inflate(R.menu.menu_webview, menu);
		}
		return true;
	}
	
	 @Override
	 public boolean onPrepareOptionsMenu(Menu menu) {
		// The items are absent when the menu was not inflated, hence the null checks.
		MenuItem webviewBack = menu.findItem(R.id.webview_back);
	    MenuItem webviewForward = menu.findItem(R.id.webview_forward);
	    if (webviewBack != null) {
	    	webviewBack.setEnabled(webView.canGoBack());
	    }
	    if (webviewForward != null) {
	    	webviewForward.setEnabled(webView.canGoForward());
	    }
	    return true;
	 }
	
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean result = true;
			switch (item.getItemId()) {
			case R.id.refresh:
				webView.reload();  
				break;
			case R.id.webview_back:	            
				if (webView.canGoBack()) {
					// Looks at the entry before the current one; instead of stepping back to an
					// "app:html" entry, the page is rebuilt by bindContents from the extras.
					int index = webView.copyBackForwardList().getCurrentIndex() - 1;

					String backUrl = webView.copyBackForwardList()
							.getItemAtIndex(index).getUrl();
					
					//Checked here if the url is for webview with offline content then call bindContent() otherwise goBack()
					if("app:html".equals(backUrl)){
						bindContents();
					} else {
						webView.goBack();
					}
					
					supportInvalidateOptionsMenu();

				}
				break;
			case R.id.webview_forward:
			   if (webView.canGoForward()) {
			        webView.goForward();
					supportInvalidateOptionsMenu();
			    }
				break;
			default:
				result = super.onOptionsItemSelected(item);
			}
			return result;
		}
		
		/**
		 * Matches a host with at least one character before the pattern's domain and exactly one
		 * label after it; a bare domain or one followed by two labels, such as ".co.uk", fails.
		 */
		private static final Pattern DRALATIX_HOST_PATTERN = Pattern.compile("(.+)\\.quickmobile\\.[^.]+");

		/**
		 * Accepts only http or https URLs with a host, compared in lower case; null, relative or
		 * other-scheme URLs return false.
		 */
		private static boolean isDralaTixUrl(String url) {
			if (url == null) {
				return false;
			}
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			String host = uri.getHost();
			if (scheme == null || host == null) {
				return false;
			}
			scheme = scheme.toLowerCase(Locale.US);
			if (!"http".equals(scheme) && !"https".equals(scheme)) {
				return false;
			}
			return DRALATIX_HOST_PATTERN.matcher(host.toLowerCase(Locale.US)).matches();
		}

		/**
		 * If the authentication header cannot be obtained, an empty Authorization value is still
		 * sent.
		 */
		private HashMap<String, String> getCustomizeHeaders() {
    		HashMap<String, String> header = new HashMap<String, String>();        			 
    		String auth = "";
    		try {
    			auth = MyDefaultHttpPost.getAuthenticationHeader();
    		} catch(Exception e) {}
    		header.put("Authorization", auth);
    		header.put("User-Agent","Android");
    		return header;
    	}
}
