/*
 * Gathers process-wide helpers and settings: a static Context, network checks through
 * ConnectivityManager, a debuggable-build check, and the SETTINGS and CUSTOM holders of mutable
 * static defaults. isRunningDebugMode reads FLAG_DEBUGGABLE from the package info and drives both
 * shouldEncryptDB and killAppInDebug. The static context is the shared state: isOnline,
 * isRunningDebugMode, killAppInDebug and isInProductDevelopment fall back on it or use only it. So
 * setContext should run before those calls are made without a Context of their own.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.MySchedule;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Globals {
	
	public static String DEVELOPMENT_ANDROID_ID = "com.dralatix.cardinalhealth.multievent2014";
	
	/**
	 * the database is encrypted unless the app is a debuggable build
	 */
	public static boolean shouldEncryptDB(Context context) {
		// Debuggable builds get an unencrypted database and release builds an encrypted one; a
		// debug check that fails returns false here, so encryption is then chosen.
		return !isRunningDebugMode(context);
	}
	
	/**
	 * context is static for all application models to access
	 * set context from anywhere in your app to be the most recent visible context
	 */
	public static Context context = null;
	public static void setContext(Context context) {
		Globals.context = context;
	}
	
	public static boolean isOnline(Context _context) {
        // The passed context is stored only if none is set yet, and the check below uses the
        // static one, so an earlier context wins over the argument.
        boolean result = false;
        if (context==null && _context!=null) {
        	context = _context;
        }
		try {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				if (info.isConnected()){
					result = true;
				} else {
					boolean connecting = info.isConnectedOrConnecting();
					if(connecting) {
						URL url = new URL("http://www.google.com");    
						HttpURLConnection urlc = (HttpURLConnection)url.openConnection();  
						try {
						urlc.setConnectTimeout(1000); 
						urlc.connect();
						if(urlc.getResponseCode()==HttpURLConnection.HTTP_OK) {  
							result = true;
						}  
						} finally {
							// Releases the connection whether or not connect or getResponseCode
							// throws.
							urlc.disconnect();
						}
					}
				} 
			}
		} catch (IOException e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * True only when the active network is Wi-Fi and connected; no active network, or another type
	 * such as mobile, gives false.
	 */
	public static boolean isUsingWifi(Context context) {
        ConnectivityManager netMg = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = netMg.getActiveNetworkInfo();
        if(netInfo == null) {
            return false;
        }
        int nType = netInfo.getType();
        if(nType == ConnectivityManager.TYPE_WIFI) {
            return netInfo.isConnected();
        } else {
            return false;
        }
    }
	
	/**
	 * Mirrors isUsingWifi for TYPE_MOBILE, so a connected Wi-Fi network gives false here.
	 */
	public static boolean isUsingCellular(Context context) {
        ConnectivityManager netMg = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = netMg.getActiveNetworkInfo();
        if(netInfo == null) {
            return false;
        }
        int nType = netInfo.getType();
        if(nType == ConnectivityManager.TYPE_MOBILE) {
            return netInfo.isConnected();
        } else {
            return false;
        }
    }
	
	/**
	 * returns true if the running application is a debuggable build
	 */
	public static boolean isRunningDebugMode(Context context) {
		
		boolean result = false;
		// A null argument falls back to the static context; if that is null too, the
		// NullPointerException below is caught and the build is reported as not debuggable.
		if(context==null){
			context = Globals.context;
		}
		
		try { 
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			final int flags = packageInfo.applicationInfo.flags;
			if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) { 
			
		} catch(NullPointerException e) {
			e.printStackTrace();
		}  
		return result;
	}

	/**
	 * kills the process when running a debuggable build
	 */
	public static void killAppInDebug() {
		// Ends the current process only in debuggable builds; in release builds the call does
		// nothing and the caller carries on.
		if(isRunningDebugMode(context)) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	/**
	 * return true if the running package is the development package
	 */
	public static boolean isInProductDevelopment() {
		// False whenever no static context is set; otherwise true only if the running package name
		// equals DEVELOPMENT_ANDROID_ID exactly.
		return context != null ? DEVELOPMENT_ANDROID_ID.equals(context.getPackageName()) : false;
	}
	
	/**
	 * Mutable static defaults that any class can read or overwrite directly at run time.
	 */
	public static class SETTINGS {
		public static boolean BANNER_AD_ENABLED = false;
		public static boolean SETTINGS_SHOW_EMAIL = true;
		public static boolean SETTINGS_SHOW_PHONE = true;
		public static boolean SETTINGS_RECEIVE_MESSAGES = true;
		public static MySchedule.MYSCHEDULE_TYPE MYSCHEDULE_TYPE_OPTION = MySchedule.MYSCHEDULE_TYPE.local;
		public static CUSTOM.HOME_MENU_TYPE HOME_MENU_TYPE_OPTION = CUSTOM.HOME_MENU_TYPE.none;
		public static int HOME_NUMBER_OF_COLUMNS = 3;
		public static int HOME_NUMBER_OF_ROWS = 3;
		public static int HOME_TABLET_NUMBER_OF_COLUMNS = 3;
		public static int HOME_TABLET_NUMBER_OF_ROWS = 3;
		public static Message.MESSAGING_TYPE MESSAGING_TYPE_OPTION = Message.MESSAGING_TYPE.None;

		public static long DB_POLL_TIME = 1800;
		public static long DB_POLL_TIME_INFREQUENT = 3600;
		public static String FACEBOOK_FAN_PAGE_URL = "";
		public static int SPLASH_DURATION = 5000;
		public static Boolean SEARCH_UNIVERSAL_ENABLED = true;
		public static String VIDEO_INTRO_NAME = "";
		public static Boolean INTERACTIVE_MAP_ENABLED = false;
		public static int DB_UPDATE_THRESHOLD = 200000;
		public static ArrayList<String> TWITTER_hashTags = new ArrayList<String>();
	}
	
	/**
	 * Further mutable static values, including the database location and download settings and the
	 * HOME_MENU_TYPE choices used by SETTINGS.HOME_MENU_TYPE_OPTION.
	 */
	public static class CUSTOM {
		public static boolean HOME_COMPONENT_SORT = true;
		public static Document.DOCUMENT_VIEW_TYPE DOCUMENT_VIEW_TYPE_OPTION = Document.DOCUMENT_VIEW_TYPE.SHOW_SUMMARY;
		public static String DB_LOCATION = "";
		public static boolean DB_IS_ENCRYPTED = false;
		public static Integer DB_UPDATE_TIME = 0;
		public static String DB_DOWNLOAD_URL = "";
		public static String PACKAGE_NAME = "";
		public static int SCREEN_WIDTH = 0;
		public static int SCREEN_HEIGHT = 0;
		public static int SPLASH_COUNT = 1;
		public static enum  HOME_MENU_TYPE {
			none,
			setting,
			logout
		}
		public static boolean INTERACTIVE_MAP_DOWNLOAD_NEW_IND = true;
	}
	
}
