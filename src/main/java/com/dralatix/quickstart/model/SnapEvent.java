/*
 * Loads, queries and classifies event records from the SnapEvents table of SnapAppDB.db, building
 * on ActiveRecord for row access. Instances are filled from a query by _id or appID, from a
 * cursor, or from JSON, and static methods return cursors of public events. Row values drive the
 * download URL, the locale choice and checks for marker files in the event's folder.
 * getSnapEventAndHeaders walks a cursor and groups events under Past, Current and Future headers,
 * comparing their dates with today's date.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Time;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnapEvent extends ActiveRecord{

  public final static String TABLE_NAME               = "SnapEvents";

  /**
   * Holds one of the STATUS_* values below; isLocked and isActive compare against them.
   */
  public final static String Status                   = "status";     // "Active", "Locked", "Inactive"
  public static final String AppId                    = "appID";
  public static final String Name                     = "name";
  public static final String Description              = "description";
  public static final String Location                 = "location";
  public static final String Url                      = "url";
  public static final String ThumbnailUrl             = "thumbnailUrl";
  public static final String StartDate                = "startDate";
  public static final String EndDate                  = "endDate";
  public static final String EffectiveDate            = "effectiveDate";
  public static final String ExpiryDate               = "expiryDate";
  public static final String TimeZone                 = "timeZone";
  public static final String Platforms                = "platforms";
  public static final String Languages                      = "languages";
  public static final String Locales                      = "locales";
  public static final String Access                   = "access";            // Public, Invisible, Private
  public static final String SnapAppVersion           = "snapAppVersion";
  public static final String DirectSelectId           = "directSelectId";
  public static final String SnapEventId              = "snapEventId";

  protected static final String STATUS_ACTIVE                 = "Active";
  protected static final String STATUS_LOCKED                 = "Locked";
  protected static final String STATUS_INACTIVE               = "Inactive";
  protected static final String ACCESS_PUBLIC                 = "Public";
  protected static final String ACCESS_PRIVATE                = "Private";
  protected static final String ACCESS_INVISIBLE              = "Invisible";

  public String titleHeader = "";
  /**
   * Cache for getMergedDate; the empty string means it has not been computed yet for this
   * instance.
   */
  public String mMergedDate = "";

  public SnapEvent() {
    super(TABLE_NAME,"SnapAppDB.db");
  }

  /**
   * Runs the query at once and leaves the result in mCursor, where ActiveRecord reads the row
   * from.
   */
  public SnapEvent(long _id) {
    super(TABLE_NAME,"SnapAppDB.db");
    mCursor = new QueryBuilder(Globals.context,"SnapAppDB.db")
    .setSelect("*")
    .setFrom(TABLE_NAME)
    .setWhere("_id="+_id)
    .execute();
  }

  public SnapEvent(Cursor cursor){
    super(TABLE_NAME, cursor,"SnapAppDB.db");
  }

  public SnapEvent(Cursor cursor, int position){
    super(TABLE_NAME, cursor, position,"SnapAppDB.db");
  }

  /**
   * Same as the _id constructor, but matches on the appID column.
   */
  public SnapEvent(String appId) {
    super(TABLE_NAME,"SnapAppDB.db");
    mCursor = new QueryBuilder(Globals.context,"SnapAppDB.db")
    .setSelect("*")
    .setFrom(TABLE_NAME)
    .setWhereClause(AppId,appId)
    .execute();
  }

  public SnapEvent(String tableName, String dbName) {
    super(tableName,dbName);
  }

  public SnapEvent(JSONObject obj) {
    super(obj, TABLE_NAME,"SnapAppDB.db");
    // Runs after super has loaded the JSON, so getAppId already sees the new value and snapEventId
    // ends up equal to appID.
    setValue(SnapEventId, getAppId());
  }

  /**
   * Doubles single quotes so the value can be embedded in a quoted SQL literal.
   */
  private static String escapeSql(String value) {
    // For example, O'Hara becomes O''Hara. A null value stays null.
    return value == null ? null : value.replace("'", "''");
  }

  public static Cursor getSnapEvents() {
	// Returns only rows whose access is Public, ordered first by startDate and then by the
	// expression lowerFunction builds from name.
	String orderBy=lowerFunction(Name);
    Cursor cursor = new QueryBuilder(Globals.context, "SnapAppDB.db").setSelect("*")
            .setFrom(SnapEvent.TABLE_NAME)
            .setWhereClause(Access,ACCESS_PUBLIC)
            .setOrderBy(StartDate,orderBy)
            .execute();
    return cursor;

  }

  public static Cursor getSnapEvents(String searchTerm) {
    String orderBy=lowerFunction(Name);
    // The doubled %% in the format turns into a literal %, so the term "con" yields name like
    // '%con%', a substring match. The 'Public' literal is the same value as ACCESS_PUBLIC.
    Cursor cursor = new QueryBuilder(Globals.context, "SnapAppDB.db").setSelect("*")
            .setFrom(SnapEvent.TABLE_NAME)
            .setWhere("access='Public' and "+String.format("name like '%%%s%%' ", escapeSql(searchTerm)))
            .setOrderBy(StartDate,orderBy)
            .execute();
    return cursor;

  }

  public String getSnapEventDownloadUrl(boolean fetchImages, String language) {
    // Takes the URL and version from this row and the app key from QMSnapApp, then hands them to
    // the static builder.
    String url = getString(SnapEvent.Url);
    String versionNumber = getString(SnapEvent.SnapAppVersion);
    String appKey = QMSnapApp.getAppKey();

    return getSnapEventDownloadUrl(url, fetchImages, versionNumber, appKey, language);
  }

  /**
   * Builds the download url of an event for the device density and the given locale.
   */
  public static String getSnapEventDownloadUrl(final String url, final boolean fetchImages, final String versionNumber, final String appKey, final String language) {
    String completeUrl;
    String versionNumberString = versionNumber;

    // An empty version, or the four-letter text "null", is replaced by "1.0".
    if(TextUtils.isEmpty(versionNumberString) || versionNumberString.equals("null")) {
      versionNumberString = "1.0"; // baseline default
    }
    String densityString = "high";
    // Maps the density to the resolution parameter. Low falls back to "med", the same as medium,
    // and any value with no case keeps "high".
    switch (ActivityUtility.getDeviceDensity(Globals.context)) {
      case xx_high:
        densityString = "xxhdpi";
        break;
      case x_high:
        densityString = "xhdpi";
        break;
      case high:
        densityString = "high";
        break;
      case medium:
        densityString = "med";
        break;
      case low:
        densityString = "med";
        break;
    }
    // Example: url U, version 2, app key k, high density, language fr_FR and fetchImages true give
    // U?version=2&snapapp=k&resolution=high&locale=fr_FR&synopsis=true.
    String downloadUrlInfo = "version=" + versionNumberString + "&snapapp=" + appKey;
    downloadUrlInfo += "&resolution=" + densityString;
    if(TextUtils.isEmpty(language)) {
      completeUrl = url + "?" + downloadUrlInfo;
    } else {
      completeUrl = url + "?" + downloadUrlInfo + "&locale=" + language;
    }
    if (fetchImages)
      completeUrl += "&synopsis=true";
    return completeUrl;
  }

  public String getAppId() {
    return getString(AppId);
  }

  /**
   * Uses each key of getLocaleLanguages as the locale code and its value as the language name, and
   * builds one model Locale per pair.
   */
  public ArrayList<Locale> getAvailableLanguages() {
    ArrayList<Locale> locales = new ArrayList<Locale>();
    JSONObject locs = getLocaleLanguages();
    if (locs != null) {
      Iterator<String> keys = locs.keys();
      while (keys.hasNext()) {
        String l = keys.next();
        String lang = locs.optString(l);
        Locale locale = new Locale(lang,l);
        locales.add(locale);
      }
    }
    return locales;

  }

  /**
   * Pairs locales[i] with languages[i] by index. If the languages column is missing, cannot be
   * parsed, or is shorter than locales, the language falls back to the locale's display language
   * in that same language, passed through capitalizeFirstLetter. Example: locales ["en","fr"] with
   * languages ["English"] gives en→English, and fr falls back to its display name in French. A
   * repeated locale code overwrites the earlier entry.
   */
  public JSONObject  getLocaleLanguages() {
    JSONArray locs = getLocales();
    JSONArray langsArray= null;
    try {
      String langs = getString(Languages);
      // A missing or non-array value ends in one of the catches and leaves langsArray null, which
      // switches every entry to the fallback.
      langsArray = new JSONArray(langs);
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    JSONObject locLangs=new JSONObject();
    // A null locs yields an empty object rather than an exception.
    for (int i = 0; locs != null && i<locs.length(); i++) {
      String l = locs.optString(i);
      String lang;
      if (langsArray!=null && i< langsArray.length()) {
        lang = langsArray.optString(i);
      } else {
        java.util.Locale loc = new java.util.Locale(l);
        lang= TextUtility.capitalizeFirstLetter(loc.getDisplayLanguage(loc));
      }
      try {
        locLangs.put(l, lang);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return locLangs;
  }

  /**
   * Returns null when the locales column is missing or is not a JSON array, and callers test for
   * null.
   */
  private JSONArray getLocales() {
    JSONArray localesArray = null;
    try {
      String locales = getString(Locales);
      localesArray = new JSONArray(locales);
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    return localesArray;
  }

    /** this method filter out enabled locales for an event.
     * remove the enable-locale tag if the app has locale turned off
     */

    public String getSnapEventAvailableLocale(final String locCountryCode) {

        // Returns null when the app has locales turned off, when the event has no locales array,
        // or when nothing matches.
        String availableLocale = null;

        /*if snapapp has locale turned off, then the locale is not available*/
        if (!QMSnapApp.isLocaleEnabled()) {
            return availableLocale;
        }

        JSONArray localeArray = getLocales();

        /*locale is enable only if the event has locale array.*/
        if (localeArray != null) {

            /* first, look for exact match */
            for (int i = 0; i < localeArray.length(); i++) {
                // An exact match wins even if another entry earlier in the array would have
                // matched by prefix.
                if (localeArray.optString(i).equals(locCountryCode)) {
                    return localeArray.optString(i);
                }
            }

            /* if no exact match found - set the locale to sensible one by matching language only */
            String lang = java.util.Locale.getDefault().getLanguage();
            for (int i = 0; i < localeArray.length(); i++) {
                if (localeArray.optString(i).startsWith(lang)) {
                    return localeArray.optString(i);
                }
            }
        }

        return availableLocale;
    }

    public boolean isAvailable() {
        // Needs both the ready marker and application.xml in the event folder.
        return this.isReady() && this.hasApplicationXml();
    }

    public boolean isReady() {
        String folderPath = this.getEventFolder();
        File ready = new File(folderPath+"/ready");
        return ready.exists();
    }

    public boolean failedToDownload(){
        String folderPath = this.getEventFolder();
        File failed = new File(folderPath+"/failed");
        return failed.exists();
    }

    private boolean hasApplicationXml() {
        String folderPath = this.getEventFolder();
        File applicationXml = new File(folderPath+"/application.xml");
        return applicationXml.exists();
    }

    /**
     * The folder is derived from appID through Database.getDbFolder, so records with the same
     * appID share one folder.
     */
    public String getEventFolder() {
        String currentSnapEventDir = Database.getDbFolder(this.getString(SnapEvent.AppId));
        return currentSnapEventDir;
    }

    @Override
    public boolean exists(){
        // Without an appID it falls back to ActiveRecord's own check. With one, it counts rows
        // sharing that appID, and any exception from the query counts as not existing.
        boolean exists = true;
        String quickEventId = getString(SnapEvent.AppId);
        if(TextUtils.isEmpty(quickEventId)){
            exists = super.exists();
        }else{
            Cursor c = null;
            try{
                c = new QueryBuilder(Globals.context,"SnapAppDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(AppId, quickEventId)
                .execute();
                if(c.getCount() > 0){
                    c.close();
                }else{
                    exists = false;
                }
            }catch(Exception e){
                QL.with(this).d(e.getMessage());
                exists = false;
            }finally{
                if(c != null){
                    c.close();
                }
            }
        }
        return exists;
    }

  public static String getSnapPath(String snapEventId){
    // Joins the configured event path with the id and a trailing slash.
    return QMSnapEvent.getEventPath()+snapEventId+"/";
  }

  @Deprecated
    public static String getCurrentContextName(String defaultContext){
        // Reads the stored "contextName" preference. When it is empty it returns defaultContext,
        // which may itself be empty or null and is returned unchanged.
        String contextName = QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, "contextName");

        if(TextUtils.isEmpty(contextName))
        {
            contextName = defaultContext;
            if(TextUtils.isEmpty(contextName))
            {

            }
        }
        return contextName;
    }
  
  
  public boolean isLocked() {
    // Expects a non-null status, since equals is called on it.
    return (getString(SnapEvent.Status).equals(STATUS_LOCKED));
  }

  @Override
  public boolean isActive() {
    // Both Locked and Active count as active, while Inactive and any other status do not.
    return (getString(SnapEvent.Status).equals(STATUS_ACTIVE) || getString(SnapEvent.Status).equals(STATUS_LOCKED)) && !getString(Status).equals(STATUS_INACTIVE);
  }

  public boolean isEnabledOnThisPlatform() {
    String pfs = getString(SnapEvent.Platforms);
    // Case-insensitive substring test, so "iOS,Android" gives true.
    return pfs.toLowerCase().contains("android");
  }

  @Override
  public void delete() {

    // Removes every row with this appID, not only this instance's _id.
    String stmt = String.format("DELETE FROM %s WHERE appId ='%s'",this.getTableName(),escapeSql(this.getAppId())) ;

    try {
      Database db = Database.getInstance(Globals.context,"SnapAppDB.db");
      // runQuery returns a cursor, which is closed at once because only the side effect is needed.
      // Failures are only logged.
      db.runQuery(stmt).close();
    }
    catch (Exception e){
      QL.with(this).d("Failed to delte " + this.toString());
    }

  }

  public String getMergedDate() {
    if(TextUtils.isEmpty(mMergedDate)) {
      // Computed once from startDate and endDate, then reused on later calls.
      mMergedDate = DateTimeExtensions.mergeDateString(getString(StartDate), getString(EndDate));
    }
    return mMergedDate;
  }

  public static Cursor getSnapEventWithTitle(String termString){
    String orderBy=lowerFunction(Name);
    // Orders only by the lowerFunction expression of name, with no startDate key as in
    // getSnapEvents.
    Cursor cursor = new QueryBuilder(Globals.context,"SnapAppDB.db")
            .setSelect("*")
            .setFrom(SnapEvent.TABLE_NAME)
            .setWhere(String.format("(name like '%%%s%%')", escapeSql(termString)))
            .setWhereClause(SnapEvent.Access, SnapEvent.ACCESS_PUBLIC)
            .setOrderBy(orderBy)
            .execute();
    return cursor;
  }

  /**
   * Each element is cast to SnapEvent, so the list may hold only SnapEvents, and rows are deleted
   * only if a matching row is still stored.
   */
  public static void removeEvents(ArrayList<? extends ActiveRecord> tempReferenceList) {

    for(int i=0;i<tempReferenceList.size();i++){
      SnapEvent event = (SnapEvent)tempReferenceList.get(i);
      if(event.exists()){
        event.delete();
      }
    }
  }

  /**
   * Returns a list of tabHeader and SnapEvents
   */
  public static ArrayList<Object> getSnapEventAndHeaders(Cursor cursor, String headerName,int numOfCharactersForHeader) throws NoSuchFieldException {

    // Each bucket starts with its header, so a size above 1 later means it holds at least one
    // event. Buckets holding only their header are dropped from the result.
    ArrayList<Object> pastList = new ArrayList<Object>();
    pastList.add(new Header().setTitle(L.getString(L.LABEL_PAST, "Past")));
    ArrayList<Object> futureList = new ArrayList<Object>();
    futureList.add(new Header().setTitle(L.getString(L.LABEL_FUTURE,"Future")));
    ArrayList<Object> currentList = new ArrayList<Object>();
    currentList.add(new Header().setTitle(L.getString(L.LABEL_CURRENT,"Current")));


    Calendar deviceCalendar = Calendar.getInstance();
    Time deviceTime = new Time();
    // Today's date at midnight. Calendar.MONTH is zero-based, which matches the month argument of
    // Time.set.
    deviceTime.set(0,0,0,deviceCalendar.get(Calendar.DAY_OF_MONTH),deviceCalendar.get(Calendar.MONTH), deviceCalendar.get(Calendar.YEAR));


    if(cursor.getCount() > 0){

      cursor.moveToFirst();
      for (int i = 0; i < cursor.getCount(); i++){

        // Wraps the cursor's current row. exists() then queries again by appID and skips rows that
        // have been removed.
        SnapEvent snapEvent = new SnapEvent(cursor);
        if (snapEvent.exists()){
          try {
            String startDate = snapEvent.getString(StartDate);
            String[] tabStartDate = startDate.split("[-]");
            Time startNumericDate = new Time();
            // Dates are read as year-month-day split on '-', and the month is lowered by one for
            // Time, so "03" becomes 2. Non-numeric parts raise NumberFormatException, which the
            // IllegalArgumentException catch below swallows, skipping the event.
            startNumericDate.set(0,0,0,Integer.parseInt(tabStartDate[2]),Integer.parseInt(tabStartDate[1])-1, Integer.parseInt(tabStartDate[0]));
            String endDate = snapEvent.getString(EndDate);
            String[] tabEndDate = endDate.split("[-]");
            Time endNumericDate = new Time();
            endNumericDate.set(0,0,0,Integer.parseInt(tabEndDate[2]),Integer.parseInt(tabEndDate[1])-1, Integer.parseInt(tabEndDate[0]));


            // An event that ends before today is past, one that starts after today is future, and
            // anything else is current, including events that start or end today.
            if(endNumericDate.before(deviceTime)){
              pastList.add(snapEvent);
            }else if(startNumericDate.after(deviceTime)){
              futureList.add(snapEvent);
            }else{
              currentList.add(snapEvent);
            }

          } catch (IllegalArgumentException e) {
            e.printStackTrace();
          }
        }
        // Runs even for skipped events, so the loop always advances once per row.
        cursor.moveToNext();

      }

    }
    // The result order is past, then current, then future, each group preceded by its header.
    ArrayList<Object> snapEventList = new ArrayList<Object>();
    if (pastList.size() > 1)
      snapEventList.addAll(pastList);
    if (currentList.size() > 1)
      snapEventList.addAll(currentList);
    if (futureList.size() > 1)
      snapEventList.addAll(futureList);
    return snapEventList;


  }
}
