/*
 * Builds the login and password-reminder requests and parses the login reply. login and
 * forgetPassword each create a module holding only their own inputs and queue it with WebService.
 * The service then calls getWebServiceRequestParams to build the positional request and
 * handleResponse with the reply. A login reply updates shared state: it replaces the stored
 * MySchedules table, stores the new authentication token in User, and returns the attendee record
 * when one is sent.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginModule extends WebServiceModule {

    /**
     * Filled only by the three-argument constructor, while the email field is filled only by the
     * one-argument one, so each instance serves a single request type.
     */
    private String mUsername;
    private String mPassword;
    private boolean mGetInfo;

    private String mEmail;

    /**
     * requests a password reminder for the given email
     * @param ws
     * @param email
     */
    public static void forgetPassword(WebService ws, String email){
        LoginModule md = new LoginModule(email);
        ws.requestAsynchronously(METHOD_TYPES.FORGET_PASSWORD, md, false);
    }

    /**
     * logs the user in; the response stores the new token
     * @param ws
     * @param username
     * @param password
     */
    public static void login(WebService ws, String username, String password, boolean getInfo){
        LoginModule md = new LoginModule(username, password, getInfo);
        ws.requestAsynchronously(METHOD_TYPES.LOGIN, md, false);
    }

    private LoginModule(String username, String password, boolean getInfo) {
        mUsername = username; 
        mPassword = password;
        mGetInfo = getInfo;
    }

    private LoginModule(String email) {
        mEmail = email;
    }

    @Override
    public ArrayList<? extends ActiveRecord> handleResponse(int method,
            JSONObject jResult, Bundle params) throws JSONException {
        ArrayList<? extends ActiveRecord> arrAct = null;
        // Only login replies are parsed; a forget-password reply falls through the switch and null
        // is returned.
        switch(method){
            case METHOD_TYPES.LOGIN:
                arrAct = handleLoginResponse(jResult, params);
                break;
        }
        return arrAct;
    }
   
    @Override
    public RequestBundle getWebServiceRequestParams(int method){
        RequestBundle rb = null;
        switch(method){
            case METHOD_TYPES.LOGIN:
                rb = getLoginParams(method);
                break;
            case METHOD_TYPES.FORGET_PASSWORD:
                rb = getForgetPasswordParams(method);
                break;
            default:
                QL.with(this).e("No matching Method types found in getRequestParams");
                break;
        }
        return rb;
    }

    private RequestBundle getLoginParams(int method) {
        // Six positional values: getInfo is sent as "1" when true and "0" when false, and the
        // analytics session id and device id follow it.
        Object [] params = {mUsername, mPassword, "", (mGetInfo ? "1" : "0"), QuickAnalytics.getSessionId(), QuickAnalytics.getUDID()};
        RequestBundle rb = new RequestBundle("login", method, "", params);
        return rb;
    }
    
    private RequestBundle getForgetPasswordParams(int method){
        Object [] params = {mEmail};
        RequestBundle rb = new RequestBundle("forgetPassword", method, "", params);
        return rb;
    }

    private ArrayList<? extends ActiveRecord> handleLoginResponse(JSONObject jResult, Bundle params) throws JSONException {

        // Keys are read in whatever order the JSON object yields them; each branch handles one key
        // independently, and unknown keys are skipped.
        Iterator<?> iter = jResult.keys(); 
        ActiveRecord updatableObj = null;

        while (iter.hasNext()) {

            String key = (String)iter.next(); // First level key 
            if (key.equals("attendee")){
                JSONObject jobj = jResult.getJSONObject(key);
                // The attendee is only built here, not saved; when this key is present it becomes
                // the single record returned.
                updatableObj = new Attendee(jobj);
            } 
            else if (key.equals("MySchedules")) {
                JSONArray msJSONArray = jResult.getJSONArray(key);

                int length = msJSONArray.length();
                // Clearing before the loop makes the reply replace the stored schedule, so an
                // empty array leaves the table empty. If an entry fails to parse, the
                // JSONException propagates and only the earlier entries remain saved.
                Database.clearTable(QMSnapBase.getAppId(), "MySchedules", "UserInfoDB.db");

                for (int i = 0; i < length; i++) {
                    JSONObject mySchedule = msJSONArray.getJSONObject(i);
                    MySchedule msEntry = new MySchedule(mySchedule, Database.TABLES_INFO.TABLES.MySchedules.toString());
                    msEntry.setValue("userAdded", "0");

                    // A failed save is printed and skipped, so the remaining entries are still
                    // written.
                    try {
                        msEntry.save();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (key.equals("token")) {
                Object obValue = jResult.get(key);
                // toString accepts a token of any JSON type; a numeric token is stored as its
                // decimal text.
                String strValue = obValue.toString();
                User.setUserAuthenticationToken(strValue); // store the new token
            }
        }

        // Returns null rather than an empty list when the reply had no attendee key.
        ArrayList<ActiveRecord> attendeesList = null;
        if(updatableObj != null){
            attendeesList = new ArrayList<ActiveRecord>();
            attendeesList.add(updatableObj);
        }
        return attendeesList;
    }
}
