/*
 * Shows a web-based live poll in a WebView after logging the user in to the polling service with a
 * JSON HTTP POST. onStart prepares the WebView and its bindings, then DoLumiLoginAsync posts the
 * identity built by getLoginJSONrequest, copies the response cookies into the WebView cookie
 * store, and on success loads a poll URL built from component extras and the event's session id.
 * After each page loads, injected script fills a page header with eventDetailHtml and registers a
 * vote-state callback. That callback calls back through JavaScriptInterface to hide or show the
 * action bar and set isPollOpen, which then governs the options menu and the back key. A
 * connectivity receiver, registered in onCreate and unregistered in onDestroy, shows a warning
 * dialog whose button finishes the activity when the device goes offline.
 */
package com.dralatix.conference.lumi;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dralatix.analytics.Installation;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.jsonrpc.JSONEntity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.LivePoll;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.MyDefaultHttpClient;
import com.dralatix.webservice.MyDefaultHttpPost;

import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class QMLumiWebActivity extends QMActivity {

	static final String TAG = QMLumiWebActivity.class.getName(); 
	static final boolean DEBUG = false;
	private String mTitle = "";
	/**
	 * HTML taken from the "lumiEventDetailInfo" extra and injected into the page header after
	 * every page load; it stays "" when that extra is absent.
	 */
	private String eventDetailHtml = "";
	/**
	 * Only read from the extras when the detail HTML extra is present; otherwise it stays "" and
	 * is passed as-is to LivePoll.
	 */
	private String mEventId = "";
	protected WebView webView;
	private BroadcastReceiver mNetworkChangedReceiver;
	/**
	 * Intent extras, which may be null; they feed the background, the title and the event id.
	 */
	private Bundle bundle;
	/**
	 * Changed only by pollIsOpen and pollIsClosed on the UI thread. While true, the options menu
	 * is not inflated and a first back press is consumed without a dialog.
	 */
	private boolean isPollOpen = false; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView is called further down.
		supportRequestWindowFeature(Window.FEATURE_PROGRESS);
		bundle = getIntent().getExtras();

		if (bundle != null && bundle.getString("lumiEventDetailInfo") !=null )
			{ 
				
				eventDetailHtml = bundle.getString("lumiEventDetailInfo");
				mEventId = bundle.getString(QMBundleKeys.EVENT_ID);
				
		
			}
		
		// Paired with stopListening in onDestroy, so the receiver lives as long as the activity.
		startListening();

		// Creates the sync manager that onResume, onPause and the login task later fetch through
		// getInstance.
		CookieSyncManager.createInstance(this);
		setContentView(R.layout.qmwebview); 
	}

	@Override
	public void onCreateSupportNavigateUpTaskStack(TaskStackBuilder builder) {
	    super.onCreateSupportNavigateUpTaskStack(builder);
	}
	
	@Override
	protected void setBackground() {
		boolean hasSetCustomBackground = false;
		
		if(bundle != null){
			// A color of 0 counts as "not set", and a resource id of -1 does too. If both are
			// present, the color is applied first and the resource second. The default background
			// is used only when neither is present.
			int color = bundle.getInt("activity_backgroundColor", 0);
			if(color != 0){
				hasSetCustomBackground = true;
				super.setBackgroundColor(color);
			}
			
			int resId = bundle.getInt("activity_backgroundResourceId", -1);
			if(resId != -1){
				hasSetCustomBackground = true;
				super.setBackground(resId);
			}
		}
		
		if(!hasSetCustomBackground){
			super.setBackground();
		}
		
	}

	/**
	 * Runs the login in three steps. onPreExecute runs on the UI thread, clears session cookies
	 * and shows progress. doInBackground posts the request. onPostExecute loads the poll page. The
	 * result is TRUE for HTTP 200, FALSE for any other status, and null when an exception is
	 * thrown.
	 */
	public class DoLumiLoginAsync extends AsyncTask<Void, Void, Boolean> {

		CookieManager cookieManager;
		String sessionCookie;

		@Override
		protected void onPreExecute() {
			cookieManager = CookieManager.getInstance();
			// Clearing session cookies first means the page loaded after login sees only the
			// cookies copied from this login response.
			cookieManager.removeSessionCookie();

			setLoadingProgressBarVisible(true);

			super.onPreExecute();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays null if an exception is thrown before the final assignment; onPostExecute
			// treats null the same as FALSE.
			Boolean success = null;
			try {
				
				JSONObject jsonRequest = getLoginJSONrequest();

				HttpClient httpClient = MyDefaultHttpClient
						.getMyDefaultHttpClient();
				/* Start prepare HttpPost request */
				
				String baseURL = QMComponent.getComponentByName("Join In")
						.getExtras().get("lumiBaseURL");
				String lumiLoginPath = QMComponent.getComponentByName("Join In")
						.getExtras().get("lumiLoginPath");
				
				// The URL is plain concatenation of two extras of the "Join In" component, so base
				// "B" and path "/login" give "B/login".
				HttpPost request = MyDefaultHttpPost.getMyDefaultHttpPost(baseURL + lumiLoginPath);
				HttpParams httpParams = new BasicHttpParams();
				request.setParams(httpParams);
				JSONEntity entity = new JSONEntity(jsonRequest, HTTP.UTF_8);
				request.setEntity(entity);

				request.setHeader("Accept", "application/json");
				request.setHeader("Content-Type", "application/json");
				request.setHeader("User-Agent", "Android");
				/* Finish prepare HttpPost request */

				long startTime = System.currentTimeMillis();
				/* Execute HttpPost request */
				HttpResponse response = httpClient.execute(request);

				/* Check status code */
				int statusCode = response.getStatusLine().getStatusCode();
				// A non-200 status shows a dialog whose OK button finishes the activity. The body
				// is still read afterwards, and success becomes false.
				if (statusCode != HttpStatus.SC_OK) {
					// dialogs are shown from the UI thread; this runs in the background
					runOnUiThread(new Runnable() {
						public void run() {
							showLoginFailureDialog();
						}
					});
				} else {
				
					// Copies the HTTP client's cookies into the WebView store, keyed by each
					// cookie's domain. Only name=value is passed on, so attributes such as path
					// and expiry are not copied.
					List<Cookie> cookies = ((AbstractHttpClient) httpClient)
							.getCookieStore().getCookies();
					for (int i = 0; i < cookies.size(); i++) {
						Cookie c = cookies.get(i);
						String cookieString = c.getName() + "=" + c.getValue();
						cookieManager.setCookie(c.getDomain(), cookieString);
					}
					CookieSyncManager.getInstance().sync();
				}

				long endTime = System.currentTimeMillis();
				long timeEscape = endTime - startTime;

				/* Read the response body */
				String result = EntityUtils.toString(response.getEntity())
						.trim();
				success = statusCode == HttpStatus.SC_OK;

			} catch (SSLHandshakeException e) {
				// An SSL handshake failure is shown to the user as a connection-loss warning, not
				// as a login failure.
				runOnUiThread(new Runnable() {
					public void run() {
						showWarningofNetworkConnectionLoss();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						showLoginFailureDialog();
					}
				});
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			CookieSyncManager.getInstance().sync();
			setLoadingProgressBarVisible(false);
			// The progress bar is hidden above in every case; a null or FALSE result stops here
			// without loading a page.
			if (!Boolean.TRUE.equals(result)) {
				return;
			}

			String baseURL = QMComponent.getComponentByName("Join In")
					.getExtras().get("lumiBaseURL");
			String lumiPollPath = QMComponent.getComponentByName("Join In")
					.getExtras().get("lumiPollPath");
			
			// The LivePoll record for this event supplies the session id that ends the URL. For
			// example, base "B", poll path "/poll/" and session "42" give "B/poll/42".
			LivePoll lp = new LivePoll(mEventId); 
			String sessionId = lp.getString("sessionId"); 
			
			String urlString = baseURL+lumiPollPath+sessionId; 
			
			webView.loadUrl(urlString);
		}
	}

	protected void enableJavascriptForWebView(boolean enable) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(enable);
	}
	
	/**
	 * setupActivity must run before bindContents because bindContents uses webView, which
	 * setupActivity looks up. The login task starts on every start.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		setupActivity();
		bindContents();
		new DoLumiLoginAsync().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Cookie syncing is stopped while paused and restarted in onResume.
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Loading a blank page stops the poll page and its scripts while the activity is not
		// visible.
		webView.loadUrl("about:blank");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Because onStop blanked the WebView, returning to the activity closes it instead of
		// showing an empty page.
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopListening(); 
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void setupActivity() {

		super.setupActivity();

		webView = (WebView) findViewById(R.id.qmWebViewWebView);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		enableJavascriptForWebView(true);

	}

	@Override
	protected void bindContents() {
		// Title precedence: the "activity_title" extra first, then the component title (an empty
		// title falls back to the localized Join In label), then that label.
		if (bundle.containsKey("activity_title")) {
			mTitle = bundle.getString("activity_title");
			setTitle(mTitle);
		} else if(qComponent != null && qComponent.getTitle() != null){
			mTitle = qComponent.getTitle();
			if(mTitle.isEmpty()){
				setTitle(L.getString(this, L.LABEL_LUMI_JOININ_TITLE,R.string.JOIN_IN));
			}else{
				setTitle(mTitle);
			}
		} else {
			setTitle(L.getString(this, L.LABEL_LUMI_JOININ_TITLE,R.string.JOIN_IN));
		}
		
		webView.setWebViewClient(new LumiWebViewClient());
		// The name "WebViewJavascriptBridge" must match the object that the script injected in
		// onPageFinished calls.
		webView.addJavascriptInterface(new JavaScriptInterface(this), "WebViewJavascriptBridge");
	}

	/**
	 * Exposes call to page script. Calls from page script arrive off the UI thread, so UI work is
	 * posted with runOnUiThread.
	 */
	public class  JavaScriptInterface {
	    Context mContext;

	    /** Instantiate the interface and set the context */
	    JavaScriptInterface(Context c) {
	        mContext = c;
	    }

	    /** Show a toast from the web page */
	    public void showToast(String toast) {
	        Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
	    }
	    
	    
	    public void call(String str) {
			  // Any string other than the two known states is ignored.
			  if(str.equals("pollIsOpen"))
			  {
				  runOnUiThread(new Runnable() {
					  public void run() {
						  pollIsOpen();
					  }
				  });
			  }
			 else if(str.equals("pollIsClosed"))
			  {
				  runOnUiThread(new Runnable() {
					  public void run() {
						  pollIsClosed();
					  }
				  });
			  }
			}
	}
	
	/**
	 * Hides the action bar while a vote is open. The menu is rebuilt on the next invalidation,
	 * such as a page start or finish.
	 */
	void pollIsOpen () {
		getSupportActionBar().hide(); 
		isPollOpen = true; 
		
	}
	
	
	void pollIsClosed () {
		getSupportActionBar().show(); 
		isPollOpen = false; 
	}
	
	/**
	 * Keeps navigation inside this WebView and, after each page load, injects the header HTML and
	 * the vote-state callback.
	 */
	private class LumiWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// Rebuilds the menu so the back and forward items reflect the new history.
			supportInvalidateOptionsMenu();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Returning false lets the WebView load every URL itself rather than handing it to
			// another app.
			return false; 
		}

		@Override
		public void onPageFinished(WebView view, final String url) {
			
			// JSONObject.quote escapes the HTML into a JavaScript string literal. The script
			// relies on the page providing jQuery's $ and an element with id quickMobileHeader.
			webView.loadUrl("javascript:$(\"#quickMobileHeader\").html(" + JSONObject.quote(eventDetailHtml) + ");",null);

			// Registers a callback on the page's METiS object: a true state calls pollIsOpen
			// through the bridge, and any other state calls pollIsClosed. This is re-sent after
			// every page load.
			webView.loadUrl("javascript:window.METiS.RegisterVoteStateCallback(function (state) {  window.console.debug(\"voteStateCallBack\"); \n " + 
			 "if (state === true)  \n      " + 
			 "WebViewJavascriptBridge.call(\"pollIsOpen\"); \n" + 
			"else \n " + 
			    "    WebViewJavascriptBridge.call(\"pollIsClosed\"); \n" + 
			"}); \n"
			);
			
			// Both URL cases only refresh the menu.
			if (url.contains("Discussions")) {
				  
				  supportInvalidateOptionsMenu();
				  

			  } else if (url.contains("Session")) {
				
				  
				  supportInvalidateOptionsMenu();
				  
			  }
			
		}

	}
	
	/**
	 * Non-cancelable dialog whose OK finishes the activity. It is used for SSL handshake failures
	 * and for the connectivity receiver's offline case.
	 */
	private void showWarningofNetworkConnectionLoss() {
		new AlertDialog.Builder(this)
		.setCancelable(false)
		.setTitle(
				L.getString(this,
						L.ALERT_CONNECTION_ERROR_TITLE,
						R.string.ALERT_CONNECTION_ERROR_TITLE))
				.setMessage(
						L.getString(this,
								L.ALERT_CONNECTION_ERROR_MESSAGE,
								R.string.ALERT_CONNECTION_ERROR_MESSAGE))
								.setPositiveButton(
										L.getString(this, L.BUTTON_OK,
												R.string.BUTTON_OK),
												new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								finish();
							}

						}).show();
	}
	/**
	 * Yes finishes the activity; No only dismisses the dialog.
	 */
	private void showWarningOfLeavingJoinInDialog() {
		new AlertDialog.Builder(this)
		.setCancelable(false)
		.setTitle(
				"")
				.setMessage(
						L.getString(this,
								L.ALERT_LUMI_LEAVE_JOININ_MESSAGE,
								R.string.ALERT_LUMI_LEAVE_JOININ_MESSAGE))
								.setPositiveButton(
										L.getString(this, L.LABEL_YES,
												R.string.Yes),
												new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								finish();
							}

						})
						.setNegativeButton(
								L.getString(this,L.LABEL_NO,
										R.string.No),
										new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										
									}
								})
								.show();
	}
	
	
	/**
	 * Non-cancelable dialog shown on a non-200 login response or any other exception; OK finishes
	 * the activity.
	 */
	private void showLoginFailureDialog() {
		new AlertDialog.Builder(this).setCancelable(false)
				.setTitle(L.getString(this,L.LABEL_LUMI_LOGIN_FAIL_TITLE, R.string.LABEL_LUMI_LOGIN_FAIL_TITLE))
				.setMessage(L.getString(this,L.LABEL_LUMI_LOGIN_FAIL_MESSAGE, R.string.LABEL_LUMI_LOGIN_FAIL_MESSAGE))
				.setPositiveButton(L.getString(this, L.BUTTON_OK,R.string.BUTTON_OK), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}

				}).show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While a poll is open the menu stays empty, so refresh, back and forward are not offered.
		if (!isPollOpen) 								
		getMenuInflater().inflate(R.menu.menu_webview, menu);
		return true;
	}
	
	@Override
  public boolean onKeyDown(int keyCode, KeyEvent e) {
      // The search key is always consumed. For back, only the first press (repeat count 0) is
      // handled. With no poll open it shows the leave dialog and returns false; with a poll open
      // it returns true. Repeats and other keys return false.
      switch(keyCode){
          case KeyEvent.KEYCODE_SEARCH:
              
        	  return true;
          case KeyEvent.KEYCODE_BACK:
        	if (e.getRepeatCount() == 0) {
        		if (!isPollOpen)
        		{
        		  showWarningOfLeavingJoinInDialog(); 
    			  return false; 
        		}
        		return true;
        	}
        	  return false;
      }
      return false;
  }
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The items are missing when the menu was not inflated, hence the null checks. An alpha of
		// 255 is fully opaque and 45 is dimmed.
		MenuItem back = menu.findItem(R.id.webview_back);
		MenuItem forward = menu.findItem(R.id.webview_forward);

		if (back != null) {
			if (webView.canGoBack())
				back.getIcon().setAlpha(255);
			else
				back.getIcon().setAlpha(45);
			back.setEnabled(webView.canGoBack());
		}
		if (forward != null) {
			if (webView.canGoForward())
				forward.getIcon().setAlpha(255);
			else
				forward.getIcon().setAlpha(45);
			
			forward.setEnabled(webView.canGoForward());
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Leaving through the Up button also asks for confirmation.
			showWarningOfLeavingJoinInDialog();
			break;
		case R.id.refresh:
			webView.reload();
			break;
		case R.id.webview_back:
			if (webView.canGoBack()) {
				final WebBackForwardList mWebBackForwardList = webView
						.copyBackForwardList();
				final int currentIndex = mWebBackForwardList.getCurrentIndex();
				final String url = mWebBackForwardList.getItemAtIndex(
						currentIndex - 1).getUrl();

				// When the previous history entry is "app:html", bindContents runs instead of
				// goBack, and the current entry stays where it is.
				if ("app:html".equals(url)) {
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
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Logged-in users are sent their attendee id and names. Anyone else gets the installation id
	 * with hyphens removed and the name "Anonymous". An exception is printed and whatever fields
	 * were already added are returned.
	 */
	private JSONObject getLoginJSONrequest() {
		JSONObject jsonResult = new JSONObject();
		try {
			
			if (User.getUserLoggedIn()) {
				Attendee attandee = new Attendee(User.getUserAttendeeId());
				jsonResult.put("qmUserId", User.getUserAttendeeId());
				jsonResult.put("firstName", attandee.getString("firstName"));
				jsonResult.put("lastName", attandee.getString("lastName"));

			} else {
				jsonResult.put("qmUserId",
						Installation.id(this).replace("-", ""));
				jsonResult.put("firstName", "Anonymous");
				jsonResult.put("lastName", "");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonResult;
	}


	private void startListening() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(getNetworkChangedBroadcastReceiver(), filter);
	}
	
	/**
	 * An "Receiver not registered" error is ignored, so repeated calls are tolerated; any other
	 * IllegalArgumentException is rethrown.
	 */
	private void stopListening() {
		try { 
			unregisterReceiver(getNetworkChangedBroadcastReceiver());
		}
		catch ( IllegalArgumentException e)
		{ 
			if (e.getMessage().contains("Receiver not registered")) {
				// already unregistered, nothing to do
			} else {

			    throw e;
			}
		}
		
	}
	
	/**
	 * Created lazily once, so registerReceiver and unregisterReceiver get the same instance;
	 * unregistering needs the instance that was registered.
	 */
	protected BroadcastReceiver getNetworkChangedBroadcastReceiver(){
		if(mNetworkChangedReceiver == null){
			mNetworkChangedReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(
							ConnectivityManager.CONNECTIVITY_ACTION)) {
						// Only the change to offline raises the warning; regaining a connection
						// does nothing.
						if (!Globals.isOnline(QMLumiWebActivity.this)) {
							showWarningofNetworkConnectionLoss();
						}
					}

				}

			};
		}
		return mNetworkChangedReceiver;
	}
}
