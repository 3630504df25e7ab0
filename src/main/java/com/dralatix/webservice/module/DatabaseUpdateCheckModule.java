/*
 * Asks the server whether the local database needs updating and turns the answer into flags on the
 * callback bundle. Static starters build a module from the last update time, locale, force flag
 * and an optional URL, and queue it asynchronously or synchronously. The request sends the locale
 * and the last update time to checkDBUpdates. The response handler sets the global time zone and
 * chooses between no update, a delta update and a full download. It flags an XML package download
 * when the server's package time is newer than the stored one during a snap event, and records the
 * locale. The handler returns null, so results travel only through the bundle.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.model.DatabaseUpdateCheckObject;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseUpdateCheckModule extends WebServiceModule {
    /**
     * Bundle keys written by the response handler for the caller to read.
     */
    public final static String UPDATE_CHECK_DATABASE_UPDATE = "db_update";
    public final static String UPDATE_CHECK_FULL_DATABASE_DOWNLOAD = "db_download";
    public final static String UPDATE_CHECK_DOWNLOAD_XML = "xml_download";
    public final static String UPDATE_CHECK_DOWNLOAD_XML_URL = "xml_download_url";

    private String mLastUpdateTime = "0";
    private String mUrl = "";
    private String mLocale = "";
    private boolean mForceDownload = false;

    private DatabaseUpdateCheckModule(String lastUpdateTime, boolean forceDownload, String locale) {
        mForceDownload = forceDownload;
        mLastUpdateTime = lastUpdateTime;
        mLocale = locale;
    }

    public static void startUpdateCheck(WebService ws, String lastUpdateTime, boolean forceDownload) {
        // An empty URL makes getUrl fall back to the default endpoint, and the locale is the one
        // currently selected for the snap event.
        startUpdateCheck(ws, "", lastUpdateTime, forceDownload, MySnapEvent.getCurrentSnapEventSelectedLocale());
    }

    public static void startUpdateCheck(WebService ws, String url, String lastUpdateTime, boolean forceDownload, String locale) {
        DatabaseUpdateCheckModule md = new DatabaseUpdateCheckModule(lastUpdateTime, forceDownload, locale);
        md.mUrl = url;
        ws.requestAsynchronously(METHOD_TYPES.DATABASE_UPDATE_CHECK, md, false);
    }

    public static void startUpdateCheckSynchronously(WebService ws, String url, String lastUpdateTime, boolean forceDownload, String locale) {
        DatabaseUpdateCheckModule md = new DatabaseUpdateCheckModule(lastUpdateTime, forceDownload, locale);
        md.mUrl = url;
        ws.requestSyncrhonously(METHOD_TYPES.DATABASE_UPDATE_CHECK, md, false);
    }

    @Override
    public RequestBundle getWebServiceRequestParams(int type) {
        RequestBundle bundle = null;
        switch(type) {
            case METHOD_TYPES.DATABASE_UPDATE_CHECK:
                bundle = getDatabaseUpdateCheckParams(type);
                break;
            default:
                QL.with(this).e("No matching Method types found in getRequestParams");
        }
        return bundle;
    }

    @Override
    public ArrayList<? extends ActiveRecord> handleResponse(int type, JSONObject response, Bundle bundle) throws JSONException {
        ArrayList<? extends ActiveRecord> list = null;
        switch(type) {
            case METHOD_TYPES.DATABASE_UPDATE_CHECK:
                list = handleDatabaseUpdateCheckResponse(response, bundle);
                break;
            default:
                break;
        }
        return list;
    }

    @Override
    public String getUrl(String method, int type) {
        // A non-empty URL from the starters overrides the endpoint resolved by the superclass.
        return (TextUtils.isEmpty(mUrl) ?
                super.getUrl(method, type) : mUrl);
    }

    private ArrayList<? extends ActiveRecord> handleDatabaseUpdateCheckResponse(JSONObject response, Bundle bundle) throws JSONException {
        // The response is parsed again from its string form into the update-check model.
        DatabaseUpdateCheckObject dbObj = new DatabaseUpdateCheckObject(response.toString());
        // Apply the timezone reported by the server
        DateTimeExtensions.setGlobalTimeZone(dbObj.timezoneId);

        // Forcing sets deltaSize to -1, which fails the ">= 0" test below and so always selects a
        // full download.
        if(mForceDownload) {
            dbObj.isUpdateAvailable = true;
            dbObj.deltaSize = -1;
        }

        if(dbObj.isUpdateAvailable) {
            // A delta between 0 and the threshold inclusive means update only; with a threshold of
            // 100, a delta of 40 updates, while 150 or -1 selects a full download. Both update
            // branches set DATABASE_UPDATE to true.
            if(dbObj.deltaSize <= Globals.SETTINGS.DB_UPDATE_THRESHOLD && dbObj.deltaSize >= 0) {
                //performUpdates
                bundle.putBoolean(UPDATE_CHECK_FULL_DATABASE_DOWNLOAD, false);
                bundle.putBoolean(UPDATE_CHECK_DATABASE_UPDATE, true);
            } else {
                bundle.putBoolean(UPDATE_CHECK_FULL_DATABASE_DOWNLOAD, true);
                bundle.putBoolean(UPDATE_CHECK_DATABASE_UPDATE, true);
            }
        } else {
            bundle.putBoolean(UPDATE_CHECK_FULL_DATABASE_DOWNLOAD, false);
            bundle.putBoolean(UPDATE_CHECK_DATABASE_UPDATE, false);
        }

        // The new package time is stored here, when the download is flagged, before any download
        // has run.
        if(dbObj.packageUpdateTime > Database.getLastProjectModTime(Globals.context) && QMSnapEvent.isInSnapEvent()) {
            Database.setLastProjectModTime(dbObj.packageUpdateTime);
            bundle.putBoolean(UPDATE_CHECK_DOWNLOAD_XML, true);
            bundle.putString(UPDATE_CHECK_DOWNLOAD_XML_URL, dbObj.packageUpdateUrl);
        } else {
            bundle.putBoolean(UPDATE_CHECK_DOWNLOAD_XML, false);
        }

        // The locale travels in the bundle so the download step uses the same locale as the check.
        bundle.putString("com.dralatix.quickstart.service.download.locale", mLocale);

        return null;
    }

    /**
     * Returns a RequestBundle for the checkDBUpdates method.
     *
     * @return RequestBundle
     */
    private RequestBundle getDatabaseUpdateCheckParams(int type) {
        // Positional order matters: locale first, then the last update time.
        Object[] params = {
                mLocale,
                mLastUpdateTime};

        RequestBundle bundle = new RequestBundle("checkDBUpdates",
                type, "", params);

        return bundle;
    }
}
