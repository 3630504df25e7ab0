/*
 * Stores the events the user keeps on the device in the MySnapEvents table of SnapAppDB.db, and
 * tracks which one is current through the shared preference "snapEventAppId". transferFrom copies
 * rows over from SnapEvent, and saveToMySnapEvent and updateMyEventFromSnapEvent use it to add or
 * refresh a row. The current event's id drives push registration, per-event locale keys
 * ("selectedLocale" plus the app id) and teardown in deleteContents. Instances hold a cursor
 * opened in their constructors, and most static helpers here call invalidate on the instances they
 * create once done. getMySnapEventAndHeaders splits a cursor's rows into past, current and future
 * sections, each led by a Header.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Time;

import com.dralatix.push.MyGCM;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.module.WebServiceModule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * MySnapEvent represents a SnapEvent the user has selected to be local to the
 * device
 */
public class MySnapEvent extends SnapEvent {

    public static final String TABLE_NAME = "MySnapEvents";
    /**
     * Column holding the event's app id; transferFrom fills it with the same value as appID, and
     * isMySnapEvent matches on it rather than on appID.
     */
    public static final String MySnapEventId = "mySnapEventId";
    /**
     * Boolean column read by hasRegisteredPush and set by setPushRegistered.
     */
    public static final String PushRegistered = "pushRegistered";

    private static final String TAG = MySnapEvent.class.getName();

    /**
     * Returns an open cursor over every row, ordered by startDate, then endDate, then name wrapped
     * in lowerFunction; this method does not close it, and its rows suit getMySnapEventAndHeaders.
     */
    public static Cursor getMySnapEvents() {
        Cursor cursor = new ActiveRecord.QueryBuilder(Globals.context, "SnapAppDB.db")
                .setSelect("*").setFrom(TABLE_NAME)
                .setOrderBy("startDate", "endDate", lowerFunction("name"))
                .execute();
        return cursor;
    }

    /**
     * Matches on mySnapEventId, limits the query to one row, and closes the cursor before
     * returning whether any row was found.
     */
    public static boolean isMySnapEvent(String appId) {
        Cursor cursor = new ActiveRecord.QueryBuilder(Globals.context, "SnapAppDB.db")
                .setSelect(MySnapEventId).setFrom(TABLE_NAME).setWhereClause(MySnapEventId, appId).setLimit("1").execute();
        boolean result = false;
        if (cursor.getCount() > 0) {
            result = true;
        }
        cursor.close();
        return result;
    }

    public MySnapEvent() {
        super(TABLE_NAME, "SnapAppDB.db");
    }

    /**
     * Opens a cursor on the row whose _id equals id; the id is concatenated into the where text.
     */
    public MySnapEvent(long id) {
        super(TABLE_NAME, "SnapAppDB.db");
        mCursor = new ActiveRecord.QueryBuilder(Globals.context, "SnapAppDB.db").setSelect("*").setFrom(TABLE_NAME)
                .setWhere("_id=" + id).execute();
    }

    /**
     * Opens a cursor on the rows whose appID equals appId; exists and the getters then read from
     * this cursor.
     */
    public MySnapEvent(String appId) {
        super(TABLE_NAME, "SnapAppDB.db");
        mCursor = new ActiveRecord.QueryBuilder(Globals.context, "SnapAppDB.db").setSelect("*").setFrom(TABLE_NAME)
                .setWhereClause("appID", appId).execute();
    }

    /**
     * Clears cached QMSnapEvent state and flags the splash to show, then stores this row's appID
     * as the current event id that getCurrentMySnapEvent later reads back.
     */
    public final void setAsCurrentSnapEvent() {
        QMSnapEvent.reset();
        QMSnapEvent.clearPrasedXml();
        QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context, "shouldShowSnapSplash", true);
        QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, "snapEventAppId", getString("appID"));
    }

    public static final void setCurrentAppId(String appId) {
        QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, "snapEventAppId", appId);
    }

    /**
     * Returns true whenever a current event exists, whether or not a registration call is made;
     * the call is sent only while pushRegistered is false, and this method does not set that flag
     * itself.
     */
    public static final boolean registerForPush() {
        boolean result = false;

        MySnapEvent event = getCurrentMySnapEvent();
        if (event != null) {
            if (!event.hasRegisteredPush()) {
                MyGCM.registerWithQS(Globals.context, MyGCM.getRegistrationId(Globals.context),
                        User.getUserAttendeeId(), QMSnapBase.getOptRpcUrl("pushRegister", WebServiceModule.METHOD_TYPES.REGISTER_PUSH_NOTIFICATION),
                        event.getAppId());
            }
            result = true;
            event.invalidate();
        }

        return result;
    }

    public boolean hasRegisteredPush() {
        return getBoolean(PushRegistered);
    }

    /**
     * Returns null when the stored id is empty or no row has that appID, invalidating the probe
     * instance in that case; a non-null result still holds its cursor, which registerForPush,
     * hasCurrentMySnapEvent and getSelectedLocaleName invalidate after use.
     */
    public static final MySnapEvent getCurrentMySnapEvent() {
        MySnapEvent event = null;
        String appId = QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, "snapEventAppId");
        if (!TextUtils.isEmpty(appId)) {
            event = new MySnapEvent(appId);

            if (!event.exists()) {
                event.invalidate();
                event = null;
            }
        }
        return event;
    }

    public static final boolean hasCurrentMySnapEvent() {
        boolean hasCurrent = false;
    	MySnapEvent event = getCurrentMySnapEvent();
        hasCurrent = event != null;
        if (event != null) {
            event.invalidate();
        }
        return hasCurrent;
    }

    /**
     * The app id is read for the unregister call and the "appIDToBeUnregistered" preference before
     * clearEventInfo and QMSnapEvent.delete run, and is then read again for logout and for marking
     * the event's database.
     */
    public void deleteContents() {
        // we need to unregister from push
        MyGCM.unregisterFromQS(MyGCM.getRegistrationId(Globals.context),
                QMSnapApp.getRpcUrlWithAppId("pushUnregister", getAppId()));
        QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, "appIDToBeUnregistered", getAppId());

        clearEventInfo();
        QMSnapEvent.delete(this);
        User.logout(Globals.context, getAppId());
        Database.markDatabaseEncryptDeletedForEvent(Globals.context, getString("appID"));
    }

    /**
     * Removes this event's selectedLocale key, resets the last server update time to 0 and forgets
     * the current event id, so hasCurrentMySnapEvent turns false afterwards.
     */
    private final void clearEventInfo() {
        String curAppId = getAppId();
        if (!TextUtils.isEmpty(curAppId)) {
            QMSharedPreferenceUtility.removeKey(Globals.context,
                    getSnapLocaleIdentifier("selectedLocale", curAppId));
        }
        Database.setLastServerUpdate(0);
        resetCurrentSnapEvent();
    }

    public static final void resetCurrentSnapEvent() {
        QMSharedPreferenceUtility.removeKey(Globals.context, "snapEventAppId");
    }

    /**
     * Returns an empty string rather than null when no current event id is stored, which
     * getCurrentSnapEventSelectedLocale checks for.
     */
    public static final String getCurrentSnapEventId() {
        return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, "snapEventAppId", "");
    }

    /**
     * @return the {@link MySnapEvent#getSelectedLocale() selectedLocale} if set
     */
    public static String getCurrentSnapEventSelectedLocale() {
        // Stays empty when there is no current event or no locale has been stored for it.
        String selectedLocale = "";
        String curAppId = getCurrentSnapEventId();
        if (!TextUtils.isEmpty(curAppId)) {
            selectedLocale = getSelectedLocale(curAppId);
        }
        return selectedLocale;
    }

    public String getSelectedLocale() {
        return getSelectedLocale(getAppId());
    }

    /**
     * Note, that this will return the locale name, not the locale short name
     * 
     * @return the {@link MySnapEvent#getCurrentSnapEventSelectedLocale() selectedLocale} for the current
     * MySnapEvent
     */
    public static String getSelectedLocaleName() {
        // Lookup order is the built-in LOCALE map first, then the event's localeLanguages JSON,
        // then the JVM's name for the language in that language itself, with its first letter
        // capitalized; for example "fr" found in neither map gives "français", returned as
        // "Français".
        String locale = getCurrentSnapEventSelectedLocale();
        String name = "";
        if (!TextUtils.isEmpty(locale)) {
            MySnapEvent snapEvent = MySnapEvent.getCurrentMySnapEvent();
            JSONObject localeLanguagesMap = null;
            if (snapEvent != null) {
                localeLanguagesMap = snapEvent.getLocaleLanguages();
                snapEvent.invalidate();
            }
            // The event's map is read before invalidate, so the later branches can still use it
            // after the instance is released.
            if (QMSnapEvent.LOCALE.getLocaleLanguageMap().containsKey(locale)) {
                name = QMSnapEvent.LOCALE.getLocaleLanguageMap().get(locale);
            } else if (localeLanguagesMap != null && localeLanguagesMap.has(locale)) {
                name = localeLanguagesMap.optString(locale);
            } else {
                Locale inLocale = new Locale(locale);
                name = TextUtility.capitalizeFirstLetter(inLocale.getDisplayLanguage(inLocale));
            }
        }
        return name;
    }

    /**
     * Sets the selectedLocale for the current {@link MySnapEvent} to the passed in value
     * 
     * @param fromLocale A STRING short name for the locale, i.e. "en"
     */
    public static final void setCurrentSelectedLocale(String fromLocale) {
        // An empty app id makes getSnapLocaleIdentifier fall back to QMSnapBase.getAppId() for the
        // key.
        setCurrentSelectedLocale(fromLocale, "");
    }

    /**
     * Sets the selectedLocale for the given snap event (or the current app if empty) to the passed in value
     * 
     * @param fromLocale A STRING short name for the locale, i.e. "en"
     */
    public static final void setCurrentSelectedLocale(String fromLocale, String snapEventAppId) {
        // The previous locale is read for the current event even when snapEventAppId names another
        // event; if one was set, the last server update time is reset to 0 before the new value is
        // stored.
        String previousSelectedLocale = getCurrentSnapEventSelectedLocale();
        if (!TextUtils.isEmpty(previousSelectedLocale)) {
            Database.setLastServerUpdate(0);
        }
        QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context,
                getSnapLocaleIdentifier("selectedLocale", snapEventAppId), fromLocale);
    }

    /**
     * Appends the app id to the identifier, falling back to QMSnapBase.getAppId() when the given
     * id is empty; ("selectedLocale", "abc") gives "selectedLocaleabc".
     */
    private static String getSnapLocaleIdentifier(String identifier, String snapEventAppId) {
        return TextUtils.isEmpty(snapEventAppId) ? identifier + QMSnapBase.getAppId() : identifier
                + snapEventAppId;
    }

    /**
     * @param fromLocale A STRING short name for the locale, i.e. "en"
     */
    public static final void setCurrentLocale(String fromLocale) {
        // Uses one global key for all events, unlike selectedLocale, which is stored per event.
        QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, "currentLocale",
                fromLocale);
    }

    public static final String getCurrentLocale() {
        return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, "currentLocale");
    }

    public void setPushRegistered() {
        super.setValue(PushRegistered, true);
    }

    /**
     * With an appID, queries the table by appID and closes its own cursor, treating any exception
     * as not found after printing it; without an appID the superclass check decides.
     */
    @Override
    public boolean exists() {
        boolean result = false;

        String appId = getString("appID");
        if (TextUtils.isEmpty(appId)) {
            result = super.exists();
        } else {
            Cursor cursor = null;
            try {
                cursor = new ActiveRecord.QueryBuilder(Globals.context, "SnapAppDB.db")
                        .setSelect("*").setFrom(TABLE_NAME)
                        .setWhereClause("appID", appId).execute();
                if (cursor.getCount() > 0) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    public MySnapEvent(Cursor cursor) {
        super(cursor);
    }

    @Override
    public String getEventFolder() {
        // The folder is keyed by this row's appID through Database.getDbFolder.
        return Database.getDbFolder(getString("appID"));
    }

    public static final String getSelectedLocale(String snapEventAppId) {
        return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context,
                getSnapLocaleIdentifier("selectedLocale", snapEventAppId));
    }

    /**
     * Builds an unsaved instance from selected columns; appID and mySnapEventId both receive the
     * source's app id, so lookups by either column find the same row, and _id is left for the
     * caller to set.
     */
    private static MySnapEvent transferFrom(SnapEvent event) {
        MySnapEvent mySnapEvent = new MySnapEvent();

        mySnapEvent.setValue("name", event.getString("name"));
        mySnapEvent.setValue("appID", event.getAppId());
        mySnapEvent.setValue(MySnapEventId, event.getAppId());

        mySnapEvent.setValue("effectiveDate", event.getString("effectiveDate"));
        mySnapEvent.setValue("expiryDate", event.getString("expiryDate"));
        mySnapEvent.setValue("timeZone", event.getString("timeZone"));
        mySnapEvent.setValue("access", event.getString("access"));
        mySnapEvent.setValue("status", event.getString("status"));
        mySnapEvent.setValue("directSelectId", event.getString("directSelectId"));
        mySnapEvent.setValue("description", event.getString("description"));
        mySnapEvent.setValue("snapAppVersion", event.getString("snapAppVersion"));
        mySnapEvent.setValue("url", event.getString("url"));
        mySnapEvent.setValue("thumbnailUrl", event.getString("thumbnailUrl"));
        mySnapEvent.setValue("location", event.getString("location"));
        mySnapEvent.setValue("platforms", event.getString("platforms"));
        mySnapEvent.setValue("locales", event.getString("locales"));
        mySnapEvent.setValue("languages", event.getString("languages"));
        mySnapEvent.setValue("startDate", event.getString("startDate"));
        mySnapEvent.setValue("endDate", event.getString("endDate"));

        return mySnapEvent;
    }

    /**
     * Copies the SnapEvent fields, then sets _id to the id of the stored row with the same appID
     * so that save writes to that row; a save exception is only printed.
     */
    public static void updateMyEventFromSnapEvent(SnapEvent event) {
        MySnapEvent toBeUpdated = transferFrom(event);

        MySnapEvent mySnapEvent = new MySnapEvent(toBeUpdated.getAppId());
        toBeUpdated.setValue("_id", mySnapEvent.getId());
        mySnapEvent.invalidate();

        try {
            toBeUpdated.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
        toBeUpdated.invalidate();
    }

    /**
     * Returns true when the row is already stored or is saved now, and false when no SnapEvent has
     * this appId or saving fails; an existing row is left as it is, which
     * updateMyEventFromSnapEvent is there to refresh.
     */
    public static boolean saveToMySnapEvent(String appId) {
        boolean wasSuccessful = false;
        SnapEvent snapEvent = new SnapEvent(appId);
        if (snapEvent.exists()) {
            MySnapEvent existingMySnapEvent = new MySnapEvent(appId);
            if (existingMySnapEvent.exists()) {
                wasSuccessful = true;
                existingMySnapEvent.invalidate();
            } else {
                existingMySnapEvent.invalidate();
                MySnapEvent mySnapEvent = transferFrom(snapEvent);

                try {
                    mySnapEvent.save();
                    wasSuccessful = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    QL.tag(TAG).d("Failed to save MySnapEvent: " + mySnapEvent.toString());
                }
                mySnapEvent.invalidate();
            }
        }
        snapEvent.invalidate();
        return wasSuccessful;
    }

    /**
     * Walks the cursor from its first row for getCount steps, moving the caller's cursor position
     * and leaving it open.
     */
    public static ArrayList<Object> getMySnapEventAndHeaders(Cursor cursor, String headerTitle,
            int keyHeaderLabelChars) throws NoSuchFieldException {
        ArrayList<Object> pastSnapEvents = new ArrayList<Object>();
        // Each section list begins with its localized Header, falling back to the literal label.
        pastSnapEvents.add(new Header().setTitle(L.getString(L.LABEL_PAST, "Past")));

        ArrayList<Object> futureSnapEvents = new ArrayList<Object>();
        futureSnapEvents.add(new Header().setTitle(L.getString(L.LABEL_FUTURE, "Future")));

        ArrayList<Object> currentSnapEvents = new ArrayList<Object>();
        currentSnapEvents.add(new Header().setTitle(L.getString(L.LABEL_CURRENT, "Current")));

        Calendar currentCalendar = Calendar.getInstance();
        Time currentTime = new Time();
        // Sets today at midnight as the comparison point; Calendar months and Time months both
        // start at 0, so the month passes through unchanged.
        currentTime.set(0, 0, 0, currentCalendar.get(Calendar.DAY_OF_MONTH), currentCalendar.get(Calendar.MONTH),
                currentCalendar.get(Calendar.YEAR));

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {

                MySnapEvent mySnapEvent = new MySnapEvent(cursor);
                // add to separate arrayList to sort
                if (mySnapEvent.exists()) {
                    try {

                        // Dates are read as year-month-day text; the middle part is reduced by one
                        // because Time months start at 0, so a month of 03 becomes index 2.
                        String[] startDateSplit = mySnapEvent.getString("startDate").split("[-]");
                        Time startTime = new Time();
                        startTime.set(0, 0, 0, Integer.parseInt(startDateSplit[2]),
                                Integer.parseInt(startDateSplit[1]) - 1, Integer.parseInt(startDateSplit[0]));

                        String[] endDateSplit = mySnapEvent.getString("endDate").split("[-]");
                        Time endTime = new Time();
                        endTime.set(0, 0, 0, Integer.parseInt(endDateSplit[2]), Integer.parseInt(endDateSplit[1]) - 1,
                                Integer.parseInt(endDateSplit[0]));

                        // An event that ended before today is past, one starting after today is
                        // future, and anything else is current, including events that start or end
                        // today because all times are set to midnight.
                        if (endTime.before(currentTime)) {
                            pastSnapEvents.add(mySnapEvent);
                        } else if (startTime.after(currentTime)) {
                            futureSnapEvents.add(mySnapEvent);
                        } else {
                            currentSnapEvents.add(mySnapEvent);
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                cursor.moveToNext();
            }
        }

        ArrayList<Object> returnList = new ArrayList<Object>();
        // Each list starts with its header, so a size above 1 means it holds events; empty
        // sections are dropped and the order stays past, current, future.
        if (pastSnapEvents.size() > 1) {
            returnList.addAll(pastSnapEvents);
        }
        if (currentSnapEvents.size() > 1) {
            returnList.addAll(currentSnapEvents);
        }
        if (futureSnapEvents.size() > 1) {
            returnList.addAll(futureSnapEvents);
        }

        return returnList;
    }
}
