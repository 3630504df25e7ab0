/*
 * Turns analytics calls (session start and stop, location updates, events and exceptions) into
 * JSON-RPC request objects and stores them in a local SQLite table, tagged with app id, session id
 * and upload URL. startSession loads the ids and opens the cache, stops any open session, then
 * sets a new session id. Every report begins with the same four parameters, starts a session if
 * none exists, and is only cached, never sent directly. stopSession clears the session id and
 * starts a background worker that uploads cached rows one session at a time through markBulk. All
 * state is static and shared between callers and that worker thread.
 */
package com.dralatix.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.Globals.CUSTOM;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.jsonrpc.JSONRPCClient;
import com.dralatix.quickstart.jsonrpc.JSONRPCException;
import com.dralatix.quickstart.model.Locale;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.tools.log.QL.LOG_KEY;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickAnalytics {

	private static final String TAG = QuickAnalytics.class.getName();

	/**
	 * Remote method names written into the "method" field of each cached request; markBulk is used
	 * only by the worker for a batch upload.
	 */
	private static final String ANALYTICS_METHOD_START_SESSION = "startSession";
	private static final String ANALYTICS_METHOD_STOP_SESSION = "stopSession";
	private static final String ANALYTICS_METHOD_LOCATION_UPDATE = "locationUpdate";
	private static final String ANALYTICS_METHOD_MARK_EVENT = "markEvent";
	private static final String ANALYTICS_METHOD_MARK_EXCEPTION = "markExcept";
	private static final String ANALYTICS_METHOD_MARK_BULK = "markBulk";

	private static final String SYSTEM_NAME = "Android";
	/**
	 * Both slashes and backslashes are stripped, including the joining slash; for example maker
	 * "Abc" and model "Z1/2" give "AbcZ12".
	 */
	private static final String SYSTEM_MODEL = (Build.MANUFACTURER + "/" + Build.MODEL).replace("\\", "").replace("/", "");

	private static final String LOCAL = Locale.getSystemLocale();

	/**
	 * Set by startSession, or taken from Globals.context in report; the worker needs it to reach
	 * the connectivity service.
	 */
	private static Context CONTEXT;

	private static String ANALYTICS_ID;
	private static String ANALYTICS_URL;
	private static String APP_VERSION = "";
	private static String SYSTEM_VERSION = Build.VERSION.RELEASE;
	private static String URL = "";
	/**
	 * Start time of the current session in epoch seconds; null or empty means no session, and
	 * prepareParams then sends SESSIONID_HOLDER instead.
	 */
	private static String SESSION_ID;
	/**
	 * Installation id with hyphens removed, set once by the first startSession; null before that.
	 */
	private static String UDID;

	private static final String SESSIONID_HOLDER = "sessionidholder";

	/**
	 * One handle opened lazily by initializeCache and shared by reporting callers and the upload
	 * worker.
	 */
	private static SQLiteDatabase myDatabase = null;

	/**
	 * Request id source; it grows by one for every cached event for the life of the process.
	 */
	private static int counter = 0;

	/**
	 * Runs on every startSession; empty ids are only logged, not fatal. ANALYTICS_URL is only
	 * checked here, while URL is what each cached row stores.
	 */
	private final static void init() {
		ANALYTICS_ID = QMSnapBase.getAppId();
		// ensure that analytics event id exists
		if (TextUtils.isEmpty(ANALYTICS_ID)) {
			QL.tag(TAG).key(LOG_KEY.Analytics).w("QA: No 'analyticsAppID' found in application bundle.");
		}

		ANALYTICS_URL = QMSnapEvent.APPLICATION.ANALYTICS_URL;
		// ensure that analytics url exists
		if (TextUtils.isEmpty(ANALYTICS_URL)) {
			QL.tag(TAG).key(LOG_KEY.Analytics).w("QA: No 'analytics URL' found in application.xml.");
		}

		URL = QMSnapBase.getQSAnalyticsUrl();

		initializeCache();

	}

	/**
	 * Opens or creates the cache file once; a table creation error is logged, not thrown. Columns
	 * are _id (index 0), cmd holding the JSON request (index 1), appId, sessionId and url.
	 */
	private static void initializeCache() {
		if (myDatabase == null) {
			myDatabase = SQLiteDatabase.openDatabase(CUSTOM.DB_LOCATION + "QAcachedb.sql", null, SQLiteDatabase.CREATE_IF_NECESSARY);
			try {
				String stmt = "CREATE TABLE IF NOT EXISTS cache (_id integer NOT NULL PRIMARY KEY  AUTOINCREMENT DEFAULT 1,"
						+ "cmd VARCHAR(512),"
						+ "appId Varchar(100),"
						+ "sessionId Varchar(100),"
						+ "url Varchar(512));";
				myDatabase.execSQL(stmt);
				QL.tag(TAG).key(LOG_KEY.Analytics).d("Analytics Cache DB created.");
			} catch (SQLException e) {
				QL.tag(TAG).key(LOG_KEY.Analytics).e(e.getMessage(), e);
			}
		}
	}

	/**
	 * Does nothing for a null context. init must run first so the app id and cache exist before
	 * report caches anything.
	 */
	public static void startSession(Context context, String body) {
		if (context != null) {
			init();
			CONTEXT = context;

			if (TextUtils.isEmpty(APP_VERSION)) {
				APP_VERSION = getAppVersion(context);
			}

			// check whether we have valid UDID, if not then
			// generate one from the installation id
			if (TextUtils.isEmpty(UDID)) {
				UDID = com.dralatix.analytics.Installation.id(context).replace("-", "");
			}

			// The old session is stopped before SESSION_ID is replaced, so its stop event is
			// cached under the old id and the worker can upload that session.
			if (!TextUtils.isEmpty(SESSION_ID)) {
				QL.tag(TAG).key(LOG_KEY.Analytics).i("Session Stopped with SessionId = " + SESSION_ID);
				// app was brought out of the background -- need to stop current
				// session and start new one with new SessionId
				stopSession("");
			}

			// Ids have one-second resolution, so two sessions started in the same second share an
			// id.
			SESSION_ID = getCurTime();

			// After the four common parameters come version, system name, OS version, model,
			// locale, two "0" values and "default", in that fixed order.
			LinkedList<Object> params = prepareParams();

			params.add(APP_VERSION);
			params.add(SYSTEM_NAME);
			params.add(SYSTEM_VERSION);
			params.add(SYSTEM_MODEL);
			params.add(LOCAL);
			params.add("0");
			params.add("0");
			params.add("default");
			// the current active attendee's id is part
			// of the analytics start session
			params.add(User.getUserAttendeeId());
			params.add(body);

			report(ANALYTICS_METHOD_START_SESSION, params);

		}
	}

	/**
	 * With no open session, report first starts one, so the startSession and stopSession events
	 * are both cached under that fresh id before it is cleared.
	 */
	public static void stopSession(String body) {
		LinkedList<Object> params = prepareParams();

		params.add(body);

		report(ANALYTICS_METHOD_STOP_SESSION, params);

		SESSION_ID = "";
		clearCachedEvents();
	}

	/**
	 * Coordinates are appended as long values after the common parameters; cacheEvent turns them
	 * into strings.
	 */
	public void updateLocation(long curLat, long curLong, String body) {
		LinkedList<Object> params = prepareParams();

		params.add(curLat);
		params.add(curLong);
		params.add(body);

		report(ANALYTICS_METHOD_LOCATION_UPDATE, params);
	}

	/**
	 * Falls back to "Version" when the package lookup fails.
	 */
	private static String getAppVersion(Context context) {
		PackageManager manager = context.getPackageManager();
		String appVersion = "Version";
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			appVersion = info.versionName;
		} catch (NameNotFoundException nnfe) {
		}
		return appVersion;
	}

	/**
	 * A null varargs array adds nothing; a null element inside it makes cacheEvent drop that
	 * element and all later ones.
	 */
	public static void reportEvent(String eventName, String... params) {
		LinkedList<Object> eventInfo = prepareParams();
		eventInfo.add(eventName);
		if (params != null) {
			for (String param : params) {
				eventInfo.add(param);
			}
		}
		report(ANALYTICS_METHOD_MARK_EVENT, eventInfo);
	}

	public void reportException(String eventName, String body) {
		LinkedList<Object> params = prepareParams();

		params.add(eventName);
		params.add(body);

		report(ANALYTICS_METHOD_MARK_EXCEPTION, params);
	}

	// prepareParams builds default params for analytics requests.
	private static LinkedList<Object> prepareParams() {
		// Fixed positions: 0 app id, 1 timestamp, 2 session id or placeholder, 3 UDID; report
		// depends on indexes 0 and 3 when patching.
		LinkedList<Object> params = new LinkedList<Object>();
		params.add(ANALYTICS_ID);
		params.add(getCurTime());
		if (TextUtils.isEmpty(SESSION_ID)) {
			params.add(SESSIONID_HOLDER);
		} else {
			params.add(SESSION_ID);
		}
		params.add(UDID);

		return params;
	}

	/**
	 * Quotes each element and stops at the first null; for example {"a", "b"} gives ["a", "b"].
	 */
	private static String toString(Object[] params) {
		String result = "[";

		for (int i = 0; i < params.length; i++) {
			Object o = params[i];
			if (o == null) {
				break;
			}
			result += "\"" + o.toString() + "\"";
			if (i != params.length - 1) {
				result += ", ";
			}
		}

		result += "]";

		return result;
	}

	private static String getCurTime() {
		// Integer division truncates to whole seconds; 1500 ms gives "1".
		return String.valueOf(new Long(System.currentTimeMillis() / 1000));
	}

	/**
	 * With no session it starts one using the stored or global context; if both are null the event
	 * is dropped with only a warning.
	 */
	private static void report(String method, LinkedList<Object> params) {
		if (TextUtils.isEmpty(SESSION_ID)) {

			if (CONTEXT == null) {
				CONTEXT = Globals.context;
			}
			if(CONTEXT == null){
				QL.tag(TAG).key(LOG_KEY.Analytics).w("report() could not start new session " + SESSION_ID);
				return;
			}
			// SessionID was not properly initialized during start session call
			startSession(CONTEXT, "");

			// These params were built before a session existed and carry the placeholder and
			// possibly unset app and device ids, which are now swapped for the current values.
			params.set(0, ANALYTICS_ID);
			params.set(3, UDID);
			// Only the first element equal to the placeholder text is replaced, normally index 2.
			int index = params.indexOf(SESSIONID_HOLDER);
			if (index != -1) {
				params.set(index, SESSION_ID);
			}
			QL.tag(TAG).key(LOG_KEY.Analytics).i("New Analytics Session = " + SESSION_ID);
		}
		cacheEvent(method, params.toArray());
	}

	// runs a thread with JSONRPCWorker to
	// process all the cached analytics and send it to the server

	private static Thread thread = null;

	/**
	 * Inner (non-static) class, so clearCachedEvents needs a QuickAnalytics instance to create it;
	 * each loop pass handles one session's rows.
	 */
	public class JSONRPCWorker extends Thread {

		@Override
		public void run() {
			// fetch all events where sessionid is older than current sesionid
			Cursor cursor;

			while (true) {
				QL.tag(TAG).key(LOG_KEY.Analytics).d("Send bulk analytics");
				// The subquery picks one session id with LIMIT 1 and no ORDER BY, so SQLite
				// decides which session comes first; the outer select returns all its rows.
				String sql = "select * from cache where sessionId in (select distinct sessionId from cache limit 1)";
				cursor = myDatabase.rawQuery(sql, null);
				if (cursor.getCount() == 0) {
					cursor.close();
					// no elements left
					return;
				}

				cursor.moveToFirst();
				if (cursor.getString(cursor.getColumnIndex("sessionId")).equals(SESSION_ID)) {
					cursor.close();
					// only elements from current session are left
					return;
				}

				//Check For Connectivity
				ConnectivityManager conMgr = (ConnectivityManager) CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
				// Goes on only if Wi-Fi or mobile is CONNECTED; otherwise rows stay cached until
				// the next stopSession starts a worker.
				if (null == conMgr
						|| ((null == conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
								|| conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() != NetworkInfo.State.CONNECTED)
						&& (null == conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
								|| conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != NetworkInfo.State.CONNECTED))) {
					cursor.close();
					// no Connection, break out
					return;
				}

				// prepare params with all events collected
				JSONArray params = new JSONArray();
				// Batch parameters: appId from the first row, the current UDID, "SILENT", then one
				// object per cached request.
				params.put(cursor.getString(cursor.getColumnIndex("appId")));
				params.put(UDID);
				params.put("SILENT");

				for (int i = 0; i < cursor.getCount(); i++) {
					// Index 1 is cmd in the table layout; rows whose cmd is not valid JSON are
					// left out of the batch.
					String cmd = cursor.getString(1);
					try {
						JSONObject obj = new JSONObject(cmd);
						params.put(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}

				cursor.moveToFirst();
				// The endpoint comes from the first row of the batch.
				JSONRPCClient rpcClient = JSONRPCClient.create(cursor.getString(cursor.getColumnIndex("url")));
				try {
					QL.tag(TAG).key(LOG_KEY.Analytics).i("Bulk upload data: " + params);
					JSONObject result = (JSONObject) rpcClient.call(ANALYTICS_METHOD_MARK_BULK, "1234", params);
					QL.tag(TAG).key(LOG_KEY.Analytics).i("Bulk upload success: " + result.toString());
				} catch (JSONRPCException e) {
					e.printStackTrace();
					QL.tag(TAG).key(LOG_KEY.Analytics).e("Failed to report cached events - " + e.getMessage(), e);
				} catch (SQLException e) {
					e.printStackTrace();
					QL.tag(TAG).key(LOG_KEY.Analytics).e("Failed to delete contents from Cache - " + e.getMessage(), e);
				} catch (Exception e) {
					e.printStackTrace();
					QL.tag(TAG).key(LOG_KEY.Analytics).e("Failed to report cached events - " + e.getMessage(), e);
				} finally {
					// Deletes the batch whether or not the upload succeeded, by running the same
					// LIMIT 1 subquery again.
					String delsql = "DELETE from cache where sessionId in (select distinct sessionId from cache limit 1)";
					myDatabase.execSQL(delsql);
				}

				cursor.close();
			}
		}
	}

	// schedule thread to process all the cached events and send as bulk data
	private static void clearCachedEvents() {

		// A live worker is reused; a new one is made only when there is none or the last one has
		// ended.
		if (thread == null || thread.getState() == Thread.State.TERMINATED) {
			thread = (new QuickAnalytics()).new JSONRPCWorker();
		}

		// only a freshly created worker is started; a running one keeps going
		if (thread.getState() == Thread.State.NEW) {
			thread.start();
		}
	}

	/**
	 * Builds {"id", "method", "params"} and stores it with the current ANALYTICS_ID, SESSION_ID
	 * and URL; a failed insert (-1) is only logged.
	 */
	private static void cacheEvent(String method, Object[] objects) {
		JSONObject jsonRequest = new JSONObject();
		try {
			// The first cached event in a process gets id "0".
			jsonRequest.put("id", String.valueOf(counter++));
			jsonRequest.put("method", method);

			// convert params to a json array of strings, stopping at the first null element
			JSONArray jsonParams = new JSONArray();
			// For example {"x", null, "y"} gives params ["x"].
			for (Object o : objects) {
				if (o == null) {
					break;
				}
				jsonParams.put(o.toString());
			}

			jsonRequest.put("params", jsonParams);
			ContentValues cv = new ContentValues();
			// The params are stored as a raw array, for example {"params":["a"]}.
			cv.put("cmd", jsonRequest.toString());
			cv.put("appId", ANALYTICS_ID);
			cv.put("sessionId", SESSION_ID);
			cv.put("url", URL);
			if (myDatabase.insert("cache", null, cv) == -1) {
				QL.tag(TAG).key(LOG_KEY.Analytics).w("Failed to cache analytics data - " + cv.toString());
			} else {
				QL.tag(TAG).key(LOG_KEY.Analytics).i("Analytics cached - " + cv);
			}
		} catch (JSONException e) {
			QL.tag(TAG).key(LOG_KEY.Analytics).e("Failed to cache analytics data - " + e.getMessage(), e);
		}
	}

	/**
	 * Null before the first startSession and empty after stopSession.
	 */
	public static String getSessionId() {
		return SESSION_ID;
	}
	
	public static String getUDID() {
		return UDID;
	}
}
