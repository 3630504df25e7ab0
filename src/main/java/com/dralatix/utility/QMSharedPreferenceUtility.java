/*
 * Reads and writes the app's settings in one SharedPreferences file under the key constants
 * declared here. Every key passes through encryptSharedPreferenceText before it touches the file,
 * and string values are also encrypted on write and decrypted on read, while int, long, boolean,
 * float and string-set values are stored as given. Whether that transform applies is decided by
 * Globals.isRunningDebugMode with Globals.context; in debug mode keys and values stay plain text.
 * Each getter returns a fixed fallback, not the caller's default, when no preferences object can
 * be found.
 */
package com.dralatix.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dralatix.quickstart.configuration.Globals;

import java.util.Set;

public class QMSharedPreferenceUtility {
	/**
	 * Name of the preferences file, opened in private mode by getSharedPreferences.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String SP_APPLICATION_XML_MOST_RECENT_VERSION_NUMBER = "applicationXMLMostRecentVersion";
	public static final String SP_APPLICATION_FIRST_LAUNCH = "applicationFirstLaunch";
	public static final String SP_APPLICATION_HAS_SHOWN_SPLASH = "applicationHasShownSplash";
	public static final String SP_APPLICATION_HAS_REGSITERED_PUSH = "applicationHasRegisteredPush";
	public static final String SP_APPLICATION_HAS_SHOWN_ENTERPRISE_LOCALE = "applicationHasShownEnterpriseLocale";
	public static final String SP_APPLICATION_HAS_ENCRYPTED_DB = "applicationHasDoneInitialDBEncryption";
	public static final String SP_APPLICATION_HAS_CHANGED_LOCALE = "applicationHasChangedLocale";
	public static final String SP_DATABASE_SWAP_NEW_VINTAGE_TIME_PREFIX = "dbSwapNewVintagTime_";
	public static final String SP_DATABASE_ENCRYPTED_PREFIX = "dbEncrypted_";
	public static final String CURRENET_CONTEXT_NAME = "contextName";
	public static final String SP_LAST_MEETING_UPDATES_TIME_STAMP = "LastMeetingUpdateTimeStamp";
	public static final String SP_NESTED_APP_LOGGED_INEVENT = "nestedAppLoggedIntoAnotherEvent";
	public static final String SP_SPEAKOUT_LAST_UPDATE_TIMESTAMP = "speakoutLastpUpdateTimeStamp";
	public static final String SP_TIME_ZONE_FROM_QUICKSTART = "timeZoneFromQuickstartCMS";
	public static final String SP_TIME_ZONE_CANDIDATE = "globalTimeZoneCandidate";
	public static final String SP_TIMEZONE = "globalTimeZone";
    public static final String SP_PIXELS_AVAILABLE_FOR_MAIN_ICONS = "pixelsAvaialble";
	
	public static final String CURRENT_APP_LOCALE = "currentLocale";
	public static final String CURRENT_ENTERPRISE_LOCALE = "currentEnterpriseLocale";
	public static final String CURRENT_SELECTED_LOCALE = "selectedLocale";
	public static final String CURRENT_SELECTED_ENTERPRISE_LOCALE = "selectedEnterpriseLocale";
	public static final String SP_ISTABLET = "deviceIsTablet";

	public static final String SP_HAS_VIEWED_INTRO_VIDEO = "hasViewedIntroVideo";
	public static final String SP_PUSH_REGISTER_APP_ID = "appIDToBeRegistered";
	public static final String SP_PUSH_UNREGISTER_APP_ID = "appIDToBeUnregistered";
	public static final String SP_SHOULD_SHOW_SNAP_SPALSH = "shouldShowSnapSplash";
	public static final String CURRENT_SNAP_EVENT_APP_ID = "snapEventAppId";
	
	public static final String SP_SETTING_PREF_CATEGORY_INFO = "pref_category_info";
	public static final String SP_SETTING_CB_SHOW_EMAIL = "checkbox_showEmail";
	public static final String SP_SETTING_CB_SHOW_PHONE = "checkbox_showPhone";
	public static final String SP_SETTING_CB_PUBLISH_PROFILE = "checkbox_publishProfile";
	public static final String SP_SETTING_PREF_CATEGORY_FIELDS = "pref_category";
	public static final String SP_SETTING_CB_RECEIVE_MESSAGES = "checkbox_receiveMessages";
	public static final String SP_SETTING_CB_ENABLE_VIBRATION = "checkbox_enableVibration";
	public static final String SP_SETTING_PREF_EDIT_PROFILE = "pref_editProfile";
	public static final String SP_SETTING_PREF_SETTINGS_INFO = "prefsettings_info";
	public static final String SP_SETTING_PREF_VERSION_NAME = "prefsettings_versionName";
	public static final String SP_SETTING_PREF_VERSION_CODE = "prefsettings_versionCode";
	public static final String SP_SETTING_LISTPREF_LANGUAGE = "listpref_language";
    public static final String SP_SETTING_DEV_SHOW_LOCALE_KEY = "settingDev_showLocaleKey";
    public static final String SHARED_PREFERENCE_IS_FIRST_TIME_ON_ACTIVITY_RESULT = "firstOnActivityResult";
	public static final String SP_SETTING_DEV_SHOW_SHOW_DRAWER_MAIN_EVENTS = "settingDev_showDrawerMainEvent";
	

	
	/**
	 * When non-null, every method uses this object and ignores the context it is given; when null,
	 * the file is opened from the context on each call.
	 */
	public static SharedPreferences settings;
	
	/**
	 * USE WITH CAUTION!!! encrypts the {@param value} and stores it into
	 * {@param key}
	 * @param mContext
	 * @param key
	 * @param value
	 */
	public static void putStringSharedPreferences(Context mContext, String key, String value) {
		// Both key and value go through the encryption step, so reading the entry back needs
		// getStringSharedPreferences, which decrypts the value.
		SharedPreferences settings = getSharedPreferences(mContext);
		// With a null context and no cached settings the write is dropped without any error.
		if (settings!=null) {
			Editor editor = settings.edit();
			editor.putString(encryptSharedPreferenceText(key), encryptSharedPreferenceText(value));
			// commit writes to disk synchronously on the calling thread; its boolean result is
			// ignored.
			editor.commit();
		}
	}
	
	/**
	 * Same as putStringSharedPreferences, which already encrypts the value.
	 */
	public static void putEncryptedStringSharedPreferences(Context context, String key, String value){
		putStringSharedPreferences(context, key, value);
	}

	public static void putIntSharedPreferences(Context mContext, String key, int value) {
		SharedPreferences settings = getSharedPreferences(mContext);
		if (settings!=null) {
			Editor editor = settings.edit();
			// Only the key is transformed; the int itself is stored as is.
			editor.putInt(encryptSharedPreferenceText(key), value);
			editor.commit();
		}
	}
	
	public static void putLongSharedPreferences(Context mContext, String key, long value) {
		SharedPreferences settings = getSharedPreferences(mContext);
		if (settings!=null) {
			Editor editor = settings.edit();
			editor.putLong(encryptSharedPreferenceText(key), value);
			editor.commit();
		}
	}

	public static void putBooleanSharedPreferences(Context mContext, String key, boolean value) {
		SharedPreferences settings = getSharedPreferences(mContext);
		if (settings!=null) {
			Editor editor = settings.edit();
			editor.putBoolean(encryptSharedPreferenceText(key), value);
			editor.commit();
		}
	}

	public static void putFloatSharedPreferences(Context mContext, String key, float value) {
		SharedPreferences settings = getSharedPreferences(mContext);
		if (settings!=null) {
			Editor editor = settings.edit();
			editor.putFloat(encryptSharedPreferenceText(key), value);
			editor.commit();
		}
	}
	
	@Deprecated
	public static void putStringSetSharedPreferences(Context mContext, String key, Set<String> values) {
		SharedPreferences settings = getSharedPreferences(mContext);
		if (settings!=null) {
			Editor editor = settings.edit();
			// The strings in the set are stored without encryption.
			editor.putStringSet(encryptSharedPreferenceText(key), values);
			editor.commit();
		}
	}

	/**
	 * USE WITH CAUTION!!! retrieves {@param key} from shared preference and
	 * decrypts it. A value of "" is returned if not found.
	 * 
	 * @param key
	 * @return
	 */
	public static String getStringSharedPreferences(Context mContext, String key) {
		return getStringSharedPreferences(mContext, key, "");
	}

	public static String getStringSharedPreferences(Context mContext, String key, String defaultValue) {
		SharedPreferences settings = getSharedPreferences(mContext);
		// Without a preferences object this returns the empty string even when another default was
		// passed.
		if (settings==null) {
			return "";
		}
		// The key is transformed the same way as on write, so the lookup finds the entry the write
		// created.
		String value = settings.getString(encryptSharedPreferenceText(key), defaultValue);
		// Any value equal to defaultValue, including the default handed back for a missing key, is
		// returned without decryption; a missing key read with default "none" returns "none".
		if (value == null || value.equals(defaultValue)) {
			return value;
		}
		return decryptSharedPreferenceText(value);
	}
	
	public static int getIntSharedPreferences(Context mContext, String key) {
		// A missing key and a missing preferences object both give -1, so a stored -1 can't be
		// told apart from absence.
		return getIntSharedPreferences(mContext, key, -1);
	}
	
	public static int getIntSharedPreferences(Context mContext, String key, int defaultValue) {
		SharedPreferences settings = getSharedPreferences(mContext);
		// Returns -1 here whatever defaultValue is; the long, boolean, float and set getters do
		// the same with -1L, false, -1f and null.
		if (settings==null) {
			return -1;
		}
		return settings.getInt(encryptSharedPreferenceText(key), defaultValue);
	}
	
	public static long getLongSharedPreferences(Context mContext, String key) {
		return getLongSharedPreferences(mContext, key, -1l);
	}
	
	public static long getLongSharedPreferences(Context mContext, String key, long defaultValue) {
		SharedPreferences settings = getSharedPreferences(mContext);
		if (settings==null) {
			return -1l;
		}
		return settings.getLong(encryptSharedPreferenceText(key), defaultValue);
	}
	
	public static boolean getBooleanSharedPreferences(Context mContext, String key) {
		return getBooleanSharedPreferences(mContext, key, false);
	}
	
	public static boolean getBooleanSharedPreferences(Context mContext, String key, boolean defaultValue) {
		SharedPreferences settings = getSharedPreferences(mContext);
		if (settings==null) {
			return false;
		}
		return settings.getBoolean(encryptSharedPreferenceText(key), defaultValue);
	}
	
	public static float getFloatSharedPreferences(Context mContext, String key) {
		return getFloatSharedPreferences(mContext, key, -1f);
	}
	
	public static float getFloatSharedPreferences(Context mContext, String key, float defaultValue) {
		SharedPreferences settings = getSharedPreferences(mContext);
		if (settings==null) {
			return -1f;
		}
		return settings.getFloat(encryptSharedPreferenceText(key), defaultValue);
	}
	
	@Deprecated
	public static Set<String> getStringSetSharedPreferences(Context mContext, String key) {
		return getStringSetSharedPreferences(mContext, key, null);
	}
	
	@Deprecated
	public static Set<String> getStringSetSharedPreferences(Context mContext, String key, Set<String> defaultValue) {
		SharedPreferences settings = getSharedPreferences(mContext);
		if (settings==null) {
			return null;
		}
		return settings.getStringSet(encryptSharedPreferenceText(key), defaultValue);
	}

	public static void removeKey(Context context, String key){
		SharedPreferences settings = getSharedPreferences(context);
		if (settings!=null) {
			Editor editor = settings.edit();
			// The key is transformed before removal, so the same plain key that was used to write
			// the entry removes it.
			editor.remove(encryptSharedPreferenceText(key));
			editor.commit();
		}
	}

	/**
	 * Returns the cached settings if set; otherwise opens PREFS_NAME from the context without
	 * storing the result in settings, so the next call opens it through the context again.
	 */
	private static SharedPreferences getSharedPreferences(Context mContext) {
		if (settings!=null) {
			return settings;
		}
		if (mContext!=null) {
			return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		// A null context with no cached settings gives null, which every caller in this class
		// checks for.
		return null;
	}
	
	private static String encryptSharedPreferenceText(String textToEncrypt){
		// Debug mode is checked on every call using Globals.context, which NotificationUtility
		// sets when it is still null; outside debug mode TextEncryptionUtility does the transform,
		// and in debug mode the text passes through unchanged.
		if(!Globals.isRunningDebugMode(Globals.context))
			return  TextEncryptionUtility.encryptText(textToEncrypt);
		else
			return textToEncrypt;
	}
	
	private static String decryptSharedPreferenceText(String encryptedText){
		// Applies decryption under the same debug-mode check as encryptSharedPreferenceText, so a
		// value is only decrypted when the write path would have encrypted it.
		if(!Globals.isRunningDebugMode(Globals.context))
			return TextEncryptionUtility.decryptText(encryptedText);
		else return encryptedText;
	}
}
