package com.dralatix.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.MyContact;
import com.dralatix.quickstart.model.User;

import java.io.File;

/**
 * Utility methods shared by Activity type objects.
 */
public class ActivityUtility {
    
	/**
	 * Request code for callers that start the email composer for a result; it identifies the reply
	 * in onActivityResult.
	 */
	public static final int ACTIVITY_UTILITY_SHOW_EMAIL_COMPOSER_REQUEST_CODE = 932369;
	
    public interface ActivityUtilityOnClickListener extends UtilityCallbackInterface{
    	void onEmailClick(String emailAddress);	
    }
    
    /*
     * Used to get the name of the class of the given Object
     *   @param Object object. Object needed to get the tag
     * 	 @return Returns the name of the class
     */
    public static String getObjectTag(Object object) {
        return object.getClass().getSimpleName();
    }

	/**
	 * Shows the no-connection toast and starts nothing when offline. Otherwise it opens the url in
	 * an external app.
	 */
	public static void openInDeviceBrowser(Context context, String url) {
		if (!Globals.isOnline(context)) {
			showMissingInternetToast(context);
		} else {
			if (!url.startsWith("http")) {
				url = "http://" + url;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// The new-task flag lets a non-Activity context, such as the application context,
			// start the browser.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			context.startActivity(intent);
		}
	}

	public static void openUrlInAppBrowser(Context context, String title, 
			String url, boolean enableZooming, boolean enableJavascript) {
		// The bundle is built from the constants below and the caller's zooming and JavaScript flags.
		Intent myIntent = new Intent(context, QMWebActivity.class);		
		
		Bundle bundle = new Bundle();
		bundle = QMWebActivity.setBundleForQMWebActivity(
				false/*shouldLaunchInDefaultBrowser*/,
				true/*shouldLoadWebpage*/,
				enableZooming/*shouldEnableZooming*/, 
				enableJavascript/*shouldEnableJavascript */,
				title/*title*/,
				url/*url*/,
				null/*html*/);
		
		myIntent.putExtras(bundle);
		context.startActivity(myIntent);
	}    

	/**
	 * Create a calendar event entry in the default calendar app
	 * @param context
	 * @param title
	 * @param description
	 * @param startTime start time in seconds
	 * @param endTime end time in seconds
	 * @param location
	 */
	public static void createCalendarEventOnDevice(Context context,
			String title, String description, long startTime,
			long endTime, String location) {
		
		long timezoneOffset = DateTimeExtensions.getCurrentTimeZone().getRawOffset();
		
		// Callers pass seconds but the calendar extras take milliseconds, so 1400000000 s becomes
		// 1400000000000 ms. The long type holds this without overflow.
		long startMS = startTime * 1000;
		long endMS = endTime * 1000;
		
		// ACTION_EDIT with the event item type opens the calendar app's edit screen prefilled. The
		// user still has to save the event.
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra(Events.ALL_DAY, false);
		
		intent.putExtra(Events.DESCRIPTION, description);
		intent.putExtra(Events.EVENT_LOCATION, location);
		intent.putExtra(Events.EVENT_TIMEZONE, DateTimeExtensions.getCurrentTimeZone().getID());
		intent.putExtra("beginTime", startMS);
		intent.putExtra("endTime", endMS);
		intent.putExtra(Events.TITLE, title);
		context.startActivity(intent);
	}

	/**
	 * Trigger's the Devices dialer, but does not automatically
	 * call the phone number
	 * 
	 * @param context
	 * @param number - Uri of a telephone number
	 */
	public static void dialNumber(Context context, Uri number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, number);
		context.startActivity(intent);
	}

	/**
	 * Brings the Device's email client to compose a new email
	 * different from an included intent called in the activity itself.
	 *
	 * @param context The context to call it from
	 * @param email The recipient address
	 * @param subject The email subject
	 * @param body The String to put as the email body
	 */
	public static void showEmailComposer(Context context, String email, String subject,
			String body) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		// EXTRA_EMAIL must be a String array, even for one recipient.
		emailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { email });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		// Wrapping the intent in a chooser lets the user pick the mail app each time instead of
		// using a stored default.
		context
				.startActivity(Intent.createChooser(emailIntent,
						"Sending Email..."));
	}
	
	/**
	 * Take a view and set it's on click behaviour
	 * to dralatix messaging activity with the
	 * specified QAttendee passed along as a QuickBundle
	 * @param context
	 * @param view
	 * @param qAttendee
	 */
    public static void setMessageButtonOnClickListener(final Context context, View view, final Attendee qAttendee) {
    	// With no Messaging component the button is removed from layout. With one, it always stays
    	// visible and is only enabled or disabled.
    	if (QMComponent.componentsContain("Messaging")) {
    		// The listener is attached before the enabled check. When neither in-app messaging nor
    		// allowMessage holds, no listener is set.
    		setMessageButtonBehaviour(context, view, qAttendee);
    		MyContact myContact = new MyContact(qAttendee.getString("attendeeId"),User.getUserAttendeeId());
    		// A stored contact between the current user and this attendee enables the button even
    		// when the attendee disallows messages.
    		if(myContact.exists() || qAttendee.getBoolean("allowMessage")){
    			view.setEnabled(true);
    			view.setVisibility(View.VISIBLE);
    		} else {
    			view.setEnabled(false);
    			view.setVisibility(View.VISIBLE);
    		}
    	} else {
    		view.setVisibility(View.GONE);
    	}
	}

	/**
	 * Take a view and set it's visibility and on click behaviour
	 * to dralatix messaging activity with the
	 * specified QAttendee passed along as a QuickBundle
	 * @param context
	 * @param view
	 * @param qAttendee
	 */
    public static void setMessageButtonBehaviourAndVisibility(Context context, View view, final Attendee qAttendee) {
    	boolean isNotCurrentUser = true;
    	String currentUserAttendeeId = User.getUserAttendeeId();
    	// User.getUserAttendeeId() must be non-null here, or equals throws. A user viewing their
    	// own attendee never sees the button.
    	if(currentUserAttendeeId.equals(qAttendee.getString("attendeeId"))){
    		isNotCurrentUser = false;
    	}
    	if (QMComponent.componentsContain("Messaging") && qAttendee.getBoolean("allowMessage")
    			&& isNotCurrentUser) {
    		setMessageButtonBehaviour(context, view, qAttendee);
    		view.setVisibility(View.VISIBLE);
    		view.setEnabled(true);
    	} else {
    		view.setVisibility(View.GONE);
    	}
	}

	/**
	 * Internal method used to set the behaviour of a view
	 * if it is to load an In App Messaging view.
	 * @param context
	 * @param view
	 * @param qAttendee
	 */
	private static void setMessageButtonBehaviour(Context context, View view, Attendee qAttendee){
    	boolean isInAppMessaging = QMSnapEvent.isMessageInApp();
    	// In-app mode always attaches a listener. The composer itself then refuses attendees
    	// without allowMessage by showing a toast.
    	if (isInAppMessaging) {
    		final Context _context = context;
    		final Attendee _qAttendee = qAttendee;
    		view.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View arg0) {
    				startInAppMessageComposerForAttendee(_context, _qAttendee);
    			}
    		});
    	} else {
    		boolean allowMessage = qAttendee.getBoolean("allowMessage");
    		if (allowMessage) {
    			view.setOnClickListener(getShowInAppMessageComposerOnClickListener(context, qAttendee));
    		}
    	}
	}

    /**
	 * Get an OnClickListener that will open the In App messaging activity
	 * with the specified QAttendee.
	 * @param _context
	 * @param _qAttendee
	 * @return the listener
	 */
	private static View.OnClickListener getShowInAppMessageComposerOnClickListener(final Context _context, final Attendee _qAttendee) {
		return new View.OnClickListener() {
			public void onClick(View arg0) {
				startInAppMessageComposerForAttendee(_context, _qAttendee);
			}
		};
	}

	/**
	 * Starts the In App messaging activity with the specified QAttendee.
	 * @param context
	 * @param qAttendee
	 */	
    public static void startInAppMessageComposerForAttendee(Context context, Attendee qAttendee){
		try {
			if (qAttendee.getBoolean("allowMessage")) {
				Bundle bundle = new Bundle();
				// Recipient label is first and last name joined by one space, e.g. "Ann Lee".
				String msgToLiteral = qAttendee.getString("firstName") + " " + qAttendee.getString("lastName");
				String currentUserAttendeeId = User.getUserAttendeeId();
				// With no current attendee id, the user is sent to the login details screen
				// instead of the composer.
				if(TextUtils.isEmpty(currentUserAttendeeId)){
					QMCommon.launchDetailsActivity(context, new Bundle(), "LoginDetails");
				} else {
					bundle.putString("to", msgToLiteral);
					bundle.putString("toAttendeeId",qAttendee.getString("attendeeId"));
					bundle.putString("activity_title", L.getString(L.BUTTON_COMPOSE_MESSAGE, "Compose Message"));
					QMCommon.launchDetailsActivity(context, bundle, "MessageComposeView");
				}
			} else {
				showShortToastMessage(context, TextUtility.getTextFromResource(context, R.string.unableToMessageUser));
			}
		} catch (NullPointerException e) {
			String currentUserAttendeeId = User.getUserAttendeeId();
			if(TextUtils.isEmpty(currentUserAttendeeId)){
				QMCommon.launchDetailsActivity(context, new Bundle(), "LoginDetails");
			} else {
				QMCommon.launchDetailsActivity(context, null, "MessageComposeView");				
			}
		}
    }

	/**
	 * Take a view and set it's visibility and on click behaviour
	 * to a quick meeting view. with the specified QAttendee
	 * passed along as a QuickBundle
	 * @param context
	 * @param view
	 * @param qAttendee
	 */
    public static void setQuickMeetingsButtonBehaviourAndVisibility(Context context, View view, final Attendee qAttendee) {
    	boolean isNotCurrentUser = true;
    	String currentUserAttendeeId = User.getUserAttendeeId();
    	// Same self-check as the message button: it needs a non-null current attendee id and hides
    	// the button on one's own profile.
    	if(currentUserAttendeeId.equals(qAttendee.getString("attendeeId"))){
    		isNotCurrentUser = false;
    	}
    	if (QMComponent.componentsContain("QuickMeetings")
    			&& isNotCurrentUser) {
    			final Context _context = context;
        		view.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View arg0) {
    					// The attendee id is read when the button is clicked, not when the
    					// listener is set.
    					Bundle bundle = new Bundle();
    	                bundle.putLong("ID", qAttendee.getId());
    	                QMCommon.launchDetailsActivity(_context, bundle, "QuickMeetingNew");
    				}
        		});
    		view.setVisibility(View.VISIBLE);
    		view.setEnabled(true);
    	} else {
    		view.setVisibility(View.GONE);
    	}
	}
	
	/**
	 * 
	 * @return Returns true if the screen size of the context is large
	 */
	public static final boolean isScreenSizeLarge(Context context) {
		// The mask keeps only the size bits of screenLayout, and the comparison is exact. An
		// xlarge screen therefore returns false here and true only in isScreenSizeExtraLarge.
		return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	}
	
	/**
	 * 
	 * @return Returns true if the screen size of the context is extra large
	 */
	public static final boolean isScreenSizeExtraLarge(Context context) {
		return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}

	/**
	 * Show a Toast that alerts the user that they are missing an
	 * internet connection
	 * 
	 * @param ctx - The context to call it from (used to show the alert)
	 */
	public static void showMissingInternetToast(Context ctx){
		showShortToastMessage(ctx, L.getString(ctx, L.ALERT_WIFI, R.string.ALERT_NO_CONNECTION));
	}
	
	public static void showShortLocalizedToastMessage(Context ctx, L tag, int idStringResource) {
		showShortToastMessage(ctx, L.getString(ctx,tag, idStringResource));
	}
	/**
	 * Show a Toast with a short duration
	 * @param from - The context to call it from (used to show the Toast)
	 * @param text - The text to show the user in the Toast
	 */
	public final static void showShortToastMessage(Context from, String text) {
		Toast.makeText(from, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Show a Toast with a long duration
	 * @param from - The context to call it from (used to show the Toast)
	 * @param text - The text to show the user in the Toast
	 */
	public final static void showLongToastMessage(Context from, String text) {
		Toast.makeText(from, text, Toast.LENGTH_LONG).show();
	}

	/**
     * Show a Toast with a length based on the length of the text.
     * Approx. 40 milliseconds per character is how it's measured.
     * 
     * @param from - The context to call it from (used to show the Toast)
     * @param text - The text to show the user in the Toast
     */
	public final static void showSmartToastMessage(Context from, String text) {
		final Toast message = Toast.makeText(from, text, Toast.LENGTH_SHORT);
		message.show();
		// Tapping the toast view hides it. Later re-shows still fire but show the same hidden
		// view. A plain text toast has no view on Android 11 and later.
		final View toastView = message.getView();
		if (toastView != null) {
			toastView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toastView.setVisibility(View.GONE);
				}
			});
		}
		// About 40 ms per character with a 2000 ms floor. For 100 characters, length is 4000 and
		// the toast is shown again at 1000, 2000 and 3000 ms. For 30 characters, 1200 is raised to
		// 2000 and it is shown again only at 1000 ms.
		long length = text.length() * 40;
		length = (length < 2000) ? 2000 : length;
		for(int i = 1000; i < length; i += 1000) {
			// Each Handler binds to the calling thread's Looper, so this method must run on a
			// thread that has one, such as the UI thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					message.show();					
				}
			}, i);
		}
	}
	
	/**
	 * Returns false and shows the no-connection toast as a side effect when offline, so callers
	 * need not show their own message.
	 */
	public static boolean isOnlineForAction(Context ctx) {
		if(! Globals.isOnline(ctx)) {
			showMissingInternetToast(ctx);
			return false;
		}
		return true;
	}
	
    /**
     * Show a Toast only when in debug mode.
     * The toast is always shown with the short duration.
     *
     * @param ctx The context to call it from
     * @param message The message to print in the Toast
     * @param length The requested duration of the toast (not applied)
     */
    public static void showDebugMessage(Context ctx, String message, int length) {
        if (Globals.isRunningDebugMode(ctx)) {
            showShortToastMessage(ctx, message);
        }
    }

    /**
     * Show a Toast only when in debug mode.
     * Prints a message with a message, and the default length of short
     *
     * @param ctx The context to call it from
     * @param message The message to print in the Toast
     */
    public static void showDebugMessage(Context ctx, String message) {
        showDebugMessage(ctx, message, Toast.LENGTH_SHORT);
    }
    
    
    public static Bundle createBundleForQMWebActivity(
			boolean shouldLaunchInDefaultBrowser, 
			boolean shouldLoadWebpage, 
			boolean shouldEnableZooming, 
			boolean shouldEnableJavaScript, 
			String titleActivity,
			String url,
			String html){
    	Bundle bundle = new Bundle();
    	bundle.putBoolean(QMBundleKeys.QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER, shouldLaunchInDefaultBrowser);
    	bundle.putBoolean(QMBundleKeys.QM_WEBVIEW_LOAD_FROM_WEB, shouldLoadWebpage);
    	bundle.putBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_ZOOMING, shouldEnableZooming);
    	bundle.putBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_JAVASCRIPT, shouldEnableJavaScript);
    	// Null or empty strings are left out, so the receiving activity sees the key as absent
    	// rather than empty.
    	if(!TextUtils.isEmpty(titleActivity)) {
    		bundle.putString("activity_title", titleActivity);
    	}
    	if(!TextUtils.isEmpty(url)) {
    		bundle.putString(QMBundleKeys.QM_WEBVIEW_URL, url);
    	}
    	if(!TextUtils.isEmpty(html)) {
    		bundle.putString(QMBundleKeys.QM_WEBVIEW_CONTENT, html);
    	}
    	return bundle;
    }
    
    
    public static Intent getOpenDocumentIntent(String filePath) {
		File file = new File(filePath);
		Uri path = Uri.fromFile(file);
		Intent viewIntent = new Intent(Intent.ACTION_VIEW);

		// The extension is matched on a lowercased copy, so "A.PDF" is treated as PDF. Any other
		// extension leaves the intent with no data or type set.
		String mFilePath = filePath.toLowerCase();
		if (mFilePath.endsWith(".pdf"))
			viewIntent.setDataAndType(path, "application/pdf");
		else if (mFilePath.endsWith(".png"))
			viewIntent.setDataAndType(path, "image/png");
		else if (mFilePath.endsWith(".jpeg") || mFilePath.endsWith(".jpg"))
			viewIntent.setDataAndType(path, "image/jpeg");
		else if (mFilePath.endsWith(".doc"))
			viewIntent.setDataAndType(path, "application/msword");
		else if (mFilePath.endsWith(".ppt"))
			viewIntent.setDataAndType(path, "application/vnd.ms-powerpoint");
		else if (mFilePath.endsWith(".docx"))
			viewIntent
					.setDataAndType(path,
							"application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		else if (mFilePath.endsWith(".xlsx"))
			viewIntent.setDataAndType(path, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		else if (mFilePath.endsWith(".pptx"))
			viewIntent.setDataAndType(path, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		return viewIntent;
    }


	public static int getTotalNumberOfIconsPerPage() {
		int columns = Globals.SETTINGS.HOME_NUMBER_OF_COLUMNS;
		int rows    = Globals.SETTINGS.HOME_NUMBER_OF_ROWS;
		
		// The tablet choice comes from a stored preference, not from isDeviceTablet(). Example: 4
		// columns by 3 rows gives 12 icons.
		boolean isTablet = QMSharedPreferenceUtility.getBooleanSharedPreferences(Globals.context, "deviceIsTablet");
		
		if (isTablet) {
			columns = Globals.SETTINGS.HOME_TABLET_NUMBER_OF_COLUMNS;
			rows    = Globals.SETTINGS.HOME_TABLET_NUMBER_OF_ROWS;
		}
		
		final int totalNumberOfIconsPerPage = columns * rows;
		return totalNumberOfIconsPerPage;
	}
	
	public static boolean isDeviceTablet() {
		boolean result = false;
		// Returns false before Globals.context is set.
		if (Globals.context != null) {
			result = Globals.context.getResources().getBoolean(R.bool.isTablet);
		}
		return result;
	}
	

    public static int getWindowHeightAfterStatusAndActionBar(Context context) {
		return (int) (getWindowHeight(context) - getStatusBarHeight(context) - convertDipToPx(context, 48));
	}
    
    public static int getStatusBarHeight(Context context) { 
	      int result = 0;
	      // Looks up the platform's own dimension. Returns 0 when the resource is not found, so
	      // the height is never negative from this step.
	      int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = context.getResources().getDimensionPixelSize(resourceId);
	      } 
	      return result;
	} 

	public static int getWindowHeight(Context context) {
		// The first measured value is cached in Globals.CUSTOM. Once positive, it is returned
		// without measuring again, even if the display changes.
		if (Globals.CUSTOM.SCREEN_HEIGHT > 0) {
			return Globals.CUSTOM.SCREEN_HEIGHT;
		} else {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			Globals.CUSTOM.SCREEN_HEIGHT = metrics.heightPixels;

			return Globals.CUSTOM.SCREEN_HEIGHT;
		}
	}

	public static int getWindowWidth(Context context) {
		// Cached like the height, in Globals.CUSTOM.SCREEN_WIDTH.
		if (Globals.CUSTOM.SCREEN_WIDTH > 0) {
			return Globals.CUSTOM.SCREEN_WIDTH;
		} else {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			Globals.CUSTOM.SCREEN_WIDTH = metrics.widthPixels;

			return Globals.CUSTOM.SCREEN_WIDTH;
		}
	}
    public static float convertPxToDip(Context context, float px){
    	final float scale = context.getResources().getDisplayMetrics().density;
    	
    	return px / scale;
    }
	
	public static float convertDipToPx(Context context, float dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		
		return dip * scale;
	}
	public static int convertDipToPxInt(Context context, int dip) {
		// Rounds to nearest: 3 dip at density 1.5 is 4.5 px and becomes 5.
		return Math.round(convertDipToPx(context, dip));
	}
	public static enum DEVICE_DENSITY {low, medium, high, x_high, xx_high}

	 public static DEVICE_DENSITY getDeviceDensity() {
		return getDeviceDensity(Globals.context);
	}
	 
	public static DEVICE_DENSITY getDeviceDensity(Context context) {
		// A null context falls back to high, so calls made before Globals.context is set still get
		// a bucket.
		if (context == null) {
			return DEVICE_DENSITY.high;
		}
		float density = context.getApplicationContext().getResources().getDisplayMetrics().density;

		// Each bound is inclusive. Density 1.5 gives high, 2.0 gives x_high and 3.0 gives xx_high.
		return density <= .75 ? DEVICE_DENSITY.low :
			   density <= 1   ? DEVICE_DENSITY.medium :
			   density <= 1.5 ? DEVICE_DENSITY.high :
			   density <= 2   ? DEVICE_DENSITY.x_high : DEVICE_DENSITY.xx_high;
	}
	
	/**
	 * convenience method for simple switch of AlertDialog's
	 * 
	 * @param context
	 * @see AlertDialog.Builder#create()
	 * @return AlertDialog.Builder
	 */
	public static AlertDialog.Builder getAlertDialogBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}

	/**
	 * convenience method for simple switch of ProgressDialog's
	 * 
	 * @param context
	 * @param isIndeterminate
	 * @param message
	 * @return the configured ProgressDialog
	 */
	public static ProgressDialog getProgressDialog(Context context, boolean isIndeterminate, String message) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setIndeterminate(isIndeterminate);
		progressDialog.setMessage(message);
		return progressDialog;
	}
	
	/**
	 * convenience method for simple switch of ProgressDialog's
	 * 
	 * @param context
	 * @param isIndeterminate
	 * @param title
	 * @param message
	 * @return the configured ProgressDialog
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static ProgressDialog getProgressDialog(Context context, boolean isIndeterminate, String title, String message) {
		ProgressDialog progressDialog = null; 
		// The themed constructor exists only from Honeycomb, so older devices get the default
		// dialog theme.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			progressDialog = new ProgressDialog(context);
		} else {
			progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
		}
		progressDialog.setIndeterminate(isIndeterminate);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		return progressDialog;
	}

	public static void allowRotation(Context context, boolean flag) {
		// The context must be an Activity, or the cast throws ClassCastException.
		int curOrientation = ((Activity) context).getRequestedOrientation();

		// The orientation is only requested when it differs from the current one, which avoids
		// redundant requests. true allows sensor rotation, and false locks to portrait.
		if (flag && curOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else if (!flag && curOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

}
