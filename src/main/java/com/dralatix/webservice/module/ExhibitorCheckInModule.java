/*
 * Sends an exhibitor check-in and pulls the user's exhibitor check-in records into the local user
 * database. The two static entry points each queue one request type with a new module instance.
 * getWebServiceRequestParams picks the parameter builder for that type, and handleResponse routes
 * the reply to the matching handler. The data fetch sends the vintage saved for the current
 * attendee, and the handler saves the vintage from each reply that has new data. The next fetch
 * therefore carries the latest saved value.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.util.Log;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.model.MyExhibitorCheckIn;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorCheckInModule extends WebServiceModule{

    private static final String TAG = ExhibitorCheckInModule.class.getSimpleName();
	private static final String EXHIBITOR_CHECKIN_COMP = "Exhibitor CheckIn";

    /**
     * Set only by the serial-number constructor; it stays null for the data fetch.
     */
    private String checkInNumber;
	
	public static void exhibitorCheckIn(WebService ws, String serial_number){
		ExhibitorCheckInModule md = new ExhibitorCheckInModule(serial_number);
		ws.requestAsynchronously(METHOD_TYPES.EXHIBITOR_CHECKIN, md, false);
	}

    public static void getExhibitorCheckInData(WebService ws){
        ExhibitorCheckInModule md = new ExhibitorCheckInModule();
        ws.requestAsynchronously(METHOD_TYPES.GET_EXHIBITOR_CHECKIN_DATA, md, false);
    }

	private ExhibitorCheckInModule(){
	}

    private ExhibitorCheckInModule(String serial_number){
        checkInNumber = serial_number;
    }

    @Override
    public WebServiceModule.RequestBundle getWebServiceRequestParams(int method) {
        WebServiceModule.RequestBundle bundle = null;
        // An unknown method logs and yields a null bundle.
        switch(method){
            case METHOD_TYPES.EXHIBITOR_CHECKIN:
                bundle = getExhibitorCheckInParams(method);
                break;
            case METHOD_TYPES.GET_EXHIBITOR_CHECKIN_DATA:
                bundle = getExhibitorCheckInDataParams(method);
                break;
            default:
                Log.e(TAG, "No matching Method types found in getRequestParams");
                break;
        }
        return bundle;
    }

    @Override
    public ArrayList<? extends ActiveRecord> handleResponse(int method, JSONObject response, Bundle bundle) throws JSONException{
        switch(method){
            case METHOD_TYPES.EXHIBITOR_CHECKIN:
                handleExhibitorCheckInResponse(response, bundle);
                break;
            case METHOD_TYPES.GET_EXHIBITOR_CHECKIN_DATA:
                handleGetExhibitorCheckInDataResponse(response, bundle);
                break;
            // Unknown methods are handled like a check-in reply.
            default:
                handleExhibitorCheckInResponse(response, bundle);
                break;
        }
        return null;
    }

    /**
     * Logs a server "error" field; a reply without one is read but stores nothing.
     */
    private void handleExhibitorCheckInResponse(JSONObject response, Bundle bundle) throws JSONException {
        String error = "";
        try {
            if (response.has("error")) {
                error = response.get("error").toString();
                Log.e(TAG, error);
            } else {
                int hasNewData = (Integer) response.get("hasNewData");
                if (hasNewData == 1) {
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, TAG + ": JSON parsing", e);
        }
    }

    private void handleGetExhibitorCheckInDataResponse(JSONObject response, Bundle bundle) throws JSONException {
        String error = "";
        try {
            if (response.has("error")) {
                error = response.get("error").toString();
                Log.e(TAG, error);
            } else {
                // A purge of 1 clears the check-in table in UserInfoDB.db for the current app
                // before any rows are saved. A purge with hasNewData 0 therefore leaves the table
                // empty.
                int purge = response.getInt("purge");
                if(purge == 1){
                    Database.clearTable(QMSnapEvent.getAppId(), MyExhibitorCheckIn.TABLE_NAME, "UserInfoDB.db");
                }
                int hasNewData = (Integer) response.get("hasNewData");
                if (hasNewData == 1) {
                    // grab the vintage and save it
                    long vintage = response.getLong("vintage");
                    // The vintage is keyed by attendee id, so each user keeps their own. It is
                    // saved before the rows, so it moves forward even if rows fail.
                    QMSharedPreferenceUtility.putLongSharedPreferences(Globals.context, "getExhibitorCheckInVintage"+User.getUserAttendeeId(), vintage);

                    JSONArray ja = response.getJSONArray("MyExhibitorCheckins");
                    JSONObject temp;
                    for(int i = 0; i < ja.length(); i++){
                        temp = (JSONObject)ja.get(i);
                        // A failing row is logged and skipped; later rows are still saved.
                        try {
                            MyExhibitorCheckIn ex = new MyExhibitorCheckIn(temp, MyExhibitorCheckIn.TABLE_NAME);
                            ex.save();
                            ex.invalidate();
                        } catch (Exception e) {
                            Log.e(TAG, TAG + ": JSON parsing", e);
                        }
                    }

                }
            }
        }  catch (JSONException e) {
            Log.e(TAG, TAG + ": JSON parsing", e);
        }
    }

	private WebServiceModule.RequestBundle getExhibitorCheckInParams(int method) {
        Object[] params = null;
        // Order: authentication token, then the scanned serial number.
        params = new Object[] {
                User.getUserAuthenticationToken(),
                checkInNumber
        };
        WebServiceModule.RequestBundle bundle = new WebServiceModule.RequestBundle("exhibitorCheckin",  method, "", params);
        return bundle;
    }

    private WebServiceModule.RequestBundle getExhibitorCheckInDataParams(int method) {
        // With nothing stored the default is 0, so a first fetch sends "0".
        long vintage = QMSharedPreferenceUtility.getLongSharedPreferences(Globals.context, "getExhibitorCheckInVintage"+User.getUserAttendeeId(), 0L);
        Object[] params = {
                User.getUserAuthenticationToken(),
                String.valueOf(vintage)
        };
        WebServiceModule.RequestBundle bundle = new WebServiceModule.RequestBundle("getMyExhibitorCheckin",  method, "", params);
        return bundle;
    }

}
