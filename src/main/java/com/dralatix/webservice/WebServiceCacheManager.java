package com.dralatix.webservice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.module.WebServiceModule;

/**
 * Keeps the cacheable requests that could not reach the server, oldest first, in
 * WebServiceCache.db under the events folder, with the event and attendee they were made for.
 * WebserviceCacheConnectivityReceiver sends them again when the device is back online.
 */
public class WebServiceCacheManager {

    public enum WEBSERVICE_CACHE_SEND_STATUS {
        successful,
        fail_but_will_retry_again,
        fail_no_more_chances
    }

    private static final String CACHE_DB_NAME = "WebServiceCache.db";
    private static final String TABLE_NAME = "cache";
    /**
     * A request that has failed this many resends is dropped.
     */
    private static final int MAX_ATTEMPTS = 5;

    /**
     * Only the enclosing instance that each CachedRequestBundle, as a RequestBundle, needs.
     */
    private static final WebServiceModule CACHE_MODULE = new WebServiceModule() {
        @Override
        protected RequestBundle getWebServiceRequestParams(int requestType) {
            return null;
        }
    };

    private static WebServiceCacheManager sInstance;

    private String mPath;
    private SQLiteDatabase mDatabase;

    /**
     * Needs Globals.CUSTOM.DB_LOCATION to be set.
     */
    public static synchronized WebServiceCacheManager getWebServiceCacheManager() {
        String path = Globals.CUSTOM.DB_LOCATION + CACHE_DB_NAME;
        if (sInstance == null || !sInstance.mPath.equals(path)) {
            if (sInstance != null) {
                sInstance.mDatabase.close();
            }
            sInstance = new WebServiceCacheManager(path);
        }
        return sInstance;
    }

    private WebServiceCacheManager(String path) {
        mPath = path;
        mDatabase = SQLiteDatabase.openOrCreateDatabase(path, null);
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " url TEXT, method TEXT, methodType INTEGER, request TEXT, params TEXT, callbackKey TEXT,"
                + " appId TEXT, attendeeId TEXT, attempts INTEGER DEFAULT 0)");
    }

    public synchronized long addCache(WebServiceModule.RequestBundle request) {
        ContentValues cv = new ContentValues();
        cv.put("url", request.getUrl());
        cv.put("method", request.getMethod());
        cv.put("methodType", request.getMethodType());
        cv.put("request", request.getRequest());
        cv.put("params", request.toBundle().getString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_PARAMS, "[]"));
        cv.put("callbackKey", request.getCallbackKey());
        cv.put("appId", QMSnapBase.getAppId());
        cv.put("attendeeId", User.getUserAttendeeId());
        return mDatabase.insert(TABLE_NAME, null, cv);
    }

    /**
     * The oldest stored request, or null when none is left.
     */
    public synchronized CachedRequestBundle getNextCache() {
        Cursor c = mDatabase.query(TABLE_NAME, null, null, null, null, null, "_id", "1");
        try {
            return c.moveToFirst() ? new CachedRequestBundle(c) : null;
        } finally {
            c.close();
        }
    }

    public synchronized void deleteCache(long id) {
        mDatabase.delete(TABLE_NAME, "_id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Counts one more failed resend. Returns true when the request has no chances left; it is
     * then dropped.
     */
    public synchronized boolean increaseAttempCount(long id) {
        mDatabase.execSQL("UPDATE " + TABLE_NAME + " SET attempts = attempts + 1 WHERE _id = ?", new Object[] { id });
        Cursor c = mDatabase.query(TABLE_NAME, new String[] { "attempts" }, "_id = ?", new String[] { String.valueOf(id) }, null, null, null);
        try {
            if (c.moveToFirst() && c.getInt(0) < MAX_ATTEMPTS) {
                return false;
            }
        } finally {
            c.close();
        }
        deleteCache(id);
        return true;
    }

    /**
     * A stored request as read from its row. The params are kept as the JSON array text they were
     * stored as.
     */
    public static class CachedRequestBundle extends WebServiceModule.RequestBundle {

        private long mId;
        private String mCachedParams;
        private String mAppId;
        private String mAttendeeId;

        CachedRequestBundle(Cursor c) {
            CACHE_MODULE.super(c);
            mId = c.getLong(c.getColumnIndex("_id"));
            setUrl(c.getString(c.getColumnIndex("url")));
            setMethod(c.getString(c.getColumnIndex("method")));
            setMethodType(c.getInt(c.getColumnIndex("methodType")));
            setRequest(c.getString(c.getColumnIndex("request")));
            setCallbackKey(c.getString(c.getColumnIndex("callbackKey")));
            mCachedParams = c.getString(c.getColumnIndex("params"));
            mAppId = c.getString(c.getColumnIndex("appId"));
            mAttendeeId = c.getString(c.getColumnIndex("attendeeId"));
        }

        public long getId() {
            return mId;
        }

        public String getCachedParams() {
            return mCachedParams;
        }

        @Override
        public Bundle toBundle() {
            Bundle bundle = super.toBundle();
            bundle.putString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_CACHED_PARAMS, mCachedParams);
            bundle.putString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_APP_ID, mAppId);
            bundle.putString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_ATTENDEE_ID, mAttendeeId);
            return bundle;
        }
    }
}
