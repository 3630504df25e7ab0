/*
 * Attendee rows are read and queried here, each record backed by the attendees table through
 * ActiveRecord. The constructors either wrap data the caller already has (a cursor row or JSON) or
 * run a single lookup query and keep the result in the inherited mCursor. Static finders build SQL
 * through QueryBuilder, quote-escaping text before putting it in literals, and return a Cursor.
 * Most of them keep only rows with qmActive and publish set and order by name. Instance helpers
 * derive display values, image URLs and a contact-insert intent, and a nested enum plus a static
 * map link profile option keys to view holder classes and column names.
 */
package com.dralatix.quickstart.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.attendee.details.viewHolder.AttendeeDetailBioViewHolder;
import com.dralatix.conference.attendee.details.viewHolder.AttendeeDetailCompanyViewHolder;
import com.dralatix.conference.attendee.details.viewHolder.AttendeeDetailEmailViewHolder;
import com.dralatix.conference.attendee.details.viewHolder.AttendeeDetailFirstNameViewHolder;
import com.dralatix.conference.attendee.details.viewHolder.AttendeeDetailLastNameViewHolder;
import com.dralatix.conference.attendee.details.viewHolder.AttendeeDetailPhoneViewHolder;
import com.dralatix.conference.attendee.details.viewHolder.AttendeeDetailPhotoViewHolder;
import com.dralatix.conference.attendee.details.viewHolder.AttendeeDetailTitleViewHolder;
import com.dralatix.conference.attendee.details.viewHolder.AttendeeDetailWebsiteViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileAllowEmailViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileAllowMessagesViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileAllowPhoneViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileBioViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileCompanyViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileEmailViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileFirstNameViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileLastNameViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfilePhoneViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfilePhotoViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileTitleViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileWebsiteViewHolder;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Attendee extends ActiveRecord {

    /**
     * Passed to the superclass by every constructor and used as the FROM table and join qualifier
     * by the finders below.
     */
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Attendees.toString();
    /**
     * Cache file name for the circular placeholder bitmap; the cache lookup and the export in
     * getAttendeePlaceholderImage both use it.
     */
    public static final String ATTENDEE_PLACE_HOLDER_FILENAME = "image_attendee_default.png";

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeQuotes(String value) {
        // Example: O'Brien becomes O''Brien. A null comes back as null, and string concatenation
        // then writes it into the SQL as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Creates a record for this table with no query run.
     */
    public Attendee() {
        super(TABLE_NAME);
    }

    /**
     * Wraps a row the caller already holds in a cursor; reading the row is left to the superclass.
     */
    public Attendee(Cursor mCursor) {
        super(TABLE_NAME, mCursor);
    }

    /**
     * position names the row within the cursor; getAttendees passes its loop index here.
     */
    public Attendee(Cursor mCursor, int position) {
        super(TABLE_NAME, mCursor, position);
    }

    public Attendee(String attendeeId) {
        super(TABLE_NAME);
        // The attendeeId is matched by exact text inside a quoted literal, so it is escaped first.
        // The resulting cursor goes into the inherited mCursor rather than through a superclass
        // constructor.
        mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere(AttendeeId + "='"+escapeQuotes(attendeeId)+"'").execute();
    }

    public Attendee(long localId) {
        super(TABLE_NAME);
        // localId is a long, so it is written unquoted and needs no escaping, e.g. 42 gives
        // _id=42.
        mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere("_id" + "="+localId).execute();
    }

    public Attendee(String pinId, boolean isPin) {
        super(TABLE_NAME);
        // Matches the pinId column by exact text; the boolean only gives this constructor a
        // signature distinct from the String constructors.
        mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere("pinId" + "='"+escapeQuotes(pinId)+"'").execute();
    }

    //Constructor to use pin number to find attendee
    public Attendee(String exchangeNumber, String blah) {
        super(TABLE_NAME);
        // The lookup is on the exchangeNumber column, with the value escaped and quoted like the
        // other text lookups.
        mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere(ExchangeNumber + "='"+escapeQuotes(exchangeNumber)+"'").execute();
    }

    public Attendee(JSONObject jsonObject) {
        // Builds the record from a JSON object through the superclass.
        super(jsonObject, TABLE_NAME);
    }

    /**
     * Column names, used both as SQL identifiers in the finders and as keys for getString and
     * getBoolean.
     */
    public static final String AttendeeId = "attendeeId";
    public static final String SortOrder = "sortOrder";
    public static final String FirstName = "firstName";
    public static final String LastName = "lastName";
    public static final String Title = "title";
    public static final String Email = "email";
    public static final String Website = "website";
    public static final String Address = "address";
    public static final String City = "city";
    public static final String State = "state";
    public static final String Phone = "phone";
    public static final String Country = "country";
    public static final String ZipCode = "zipCode";
    public static final String AllowEmail = "allowEmail";
    public static final String AllowPhone = "allowPhone";
    public static final String AllowMessage = "allowMessage";
    public static final String Company = "company";
    public static final String Bio = "bio";
    public static final String Description = "description";
    public static final String Salutation = "salutation";
    public static final String Category = "category";
    public static final String Publish = "publish";
    public static final String SmallImageUrl = "smallImageUrl";
    public static final String MediumImageUrl = "mediumImageUrl"; //used to get larger image
    public static final String ExchangeNumber = "exchangeNumber";  // pin number used for contact exchange
    public static final String LargeImageUrl = "largeImageUrl";

    public String getFullName(){
        // Joins the two parts with one space, e.g. Ana and Lee give Ana Lee.
        String fullName = getString(FirstName) + " " + getString(LastName);
        return fullName;
    }

    @Override
    public String getDisplayName() {
        return getFullName();
    }

    public String getFullAddress(){
        String address = getString(Address);
        String city = getString(City);
        String state = getString(State);
        String country = getString(Country);
        String zipCode = getString(ZipCode);

        // State and zip are handed over already prefixed with a comma and space, e.g. state OH
        // arrives as ", OH", while address, city and country pass through unchanged.
        String fullAddress = TextUtility.formatAddress(address, city, ", " + state, ", " + zipCode, country);
        return fullAddress;
    }

    public static Cursor getAttendeesBy(String eventId){
        // Starts from the event link table and inner joins attendees on attendeeId and events on
        // eventId. An attendee appears only if a link row for the event exists and the joined rows
        // exist. The event id is escaped because it sits in a quoted literal. Rows sort by
        // sortOrder first, then by last and first name through lowerFunction.
        Cursor cursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(Database.TABLES_INFO.TABLES.AttendeeEventLinks.toString())
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Attendee.TABLE_NAME, Attendee.AttendeeId)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Database.TABLES_INFO.TABLES.Events.toString(), "eventId")
                .setWhere(
                String.format(
                        "attendeeeventlinks.eventId = '%s'",
                        escapeQuotes(eventId)
                )
        )
                .setOrderBy(SortOrder, lowerFunction(LastName), lowerFunction(FirstName))
                .execute();
        return cursor;
    }



    public static Cursor getAttendeesList(){
        // Each setWhereClause pairs a column with a value, so only rows with qmActive 1 and
        // publish 1 remain. The sort puts sortOrder ahead of the names.
        QueryBuilder queryBuilder = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setWhereClause(Publish, "1")
                .setOrderBy(SortOrder, lowerFunction(LastName), lowerFunction(FirstName));

        Cursor cursor = queryBuilder.execute();
        return cursor;
    }

    public static Cursor getAttendeesListByMessageSetting(){
        // Adds allowMessage=1 to the active and published conditions. Unlike getAttendeesList, no
        // sortOrder is used, so the order comes from last and first name alone.
        Cursor cursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("qmActive = 1","publish = 1","allowMessage=1")
                .setOrderBy(lowerFunction(LastName), lowerFunction(FirstName))
                .execute();
        return cursor;
    }

    /**
     * Keeps active, published attendees who allow messages and whose first name, last name or
     * "first last" text contains the search text. The combined test lets "Ana Le" match Ana Lee,
     * which neither name alone contains.
     */
    public static Cursor getAttendeesListFilterByMessageSettingAndName(String attendeeName) {
        // Single quotes are doubled so the name can sit inside the quoted like patterns. A null
        // name throws a NullPointerException at this line, before any query
        // runs.
        String formattedAttendeeName = attendeeName.replace("'", "''");

        // In the format, %% becomes a literal %, so each test reads like '%text%', a substring
        // match. Results sort by last name, first name, then company.
        Cursor cursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("qmActive = 1","publish = '1'",
                        "allowMessage = 1",
                        String.format(
                        "(%s like '%%%s%%' or %s like '%%%s%%' or (%s||' '||%s like '%%%s%%'))",
                        FirstName,
                        formattedAttendeeName,
                        LastName,
                        formattedAttendeeName,
                        FirstName,
                        LastName,
                        formattedAttendeeName)
                )
                .setOrderBy(lowerFunction(LastName), lowerFunction(FirstName), lowerFunction(Company))
                .execute();
        return cursor;
    }

    public static Cursor getAttendeesListFilterByName(String attendeeName) {
        // escapeQuotes lets null through, and String.format writes a null argument as the text
        // null, so a null name searches for that word instead of throwing as the message-setting
        // variant does.
        attendeeName = escapeQuotes(attendeeName);

        // Uses the same three name tests as the message-setting search, without the allowMessage
        // condition.
        Cursor cursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("qmActive = 1","publish = '1'",
                        String.format(
                    "(%s like '%%%s%%' or %s like '%%%s%%' or (%s||' '||%s like '%%%s%%'))",
                                FirstName,
                                attendeeName,
                                LastName,
                                attendeeName,
                                FirstName,
                                LastName,
                                attendeeName)
                )
                .setOrderBy(lowerFunction(LastName), lowerFunction(FirstName), lowerFunction(Company))
                .execute();
        return cursor;
    }

    public static Cursor getAttendeesListFilterByState(String attendeeState) {
        // A substring match on the state column, e.g. N matches both NY and NJ.
        attendeeState = escapeQuotes(attendeeState);

        Cursor cursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("qmActive = 1","publish = 1",
                    String.format(
                            "%s like '%%%s%%'",
                            State,
                            attendeeState))
                .setOrderBy(lowerFunction(LastName), lowerFunction(FirstName), lowerFunction(Company))
                .execute();
        return cursor;
    }

    public static Cursor getAttendeesListFilterByCompany(String attendeeCompany) {
        // Applies the same substring rule to company, e.g. Corp matches Acme Corp and Corp Ltd.
        attendeeCompany = escapeQuotes(attendeeCompany);

        Cursor cursor = new QueryBuilder()
                .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhere("qmActive = 1","publish = 1",
        String.format(
        "%s like '%%%s%%'",
        Company,
        attendeeCompany))
        .setOrderBy(lowerFunction(LastName), lowerFunction(FirstName), lowerFunction(Company))
        .execute();
        return cursor;
    }

    public static Cursor getAttendeesListFilterByNameCompanyState(String attendeeNameCompanyState) {
        // One search term is tried against first name, last name, company and state, and a row
        // matches if any of the four contains it.
        attendeeNameCompanyState = escapeQuotes(attendeeNameCompanyState);

        Cursor cursor = new QueryBuilder()
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhere("qmActive = 1","publish = 1",
        String.format(
        "(%s like '%%%s%%' or %s like '%%%s%%' or %s like '%%%s%%' or %s like '%%%s%%')",
        FirstName,
                attendeeNameCompanyState,
        LastName,
                attendeeNameCompanyState,
        Company,
                attendeeNameCompanyState,
        State,
                attendeeNameCompanyState))
        .setOrderBy(lowerFunction(LastName), lowerFunction(FirstName), lowerFunction(Company))
        .execute();
        return cursor;
    }

    public static Cursor getAttendeesListFilterByNameCompany(String attendeeNameCompany) {
        // Same as the combined search above but without the state column.
        attendeeNameCompany = escapeQuotes(attendeeNameCompany);

        Cursor cursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("qmActive = 1","publish = 1",
                        String.format(
                                "(%s like '%%%s%%' or %s like '%%%s%%' or %s like '%%%s%%')",
                                FirstName,
                                attendeeNameCompany,
                                LastName,
                                attendeeNameCompany,
                                Company,
                                attendeeNameCompany))
                .setOrderBy(lowerFunction(LastName), lowerFunction(FirstName), lowerFunction(Company))
                .execute();
        return cursor;
    }






    public static Cursor getAttendeesListFilterByNameWithoutCurrentUser(String attendeeName) {
        attendeeName = escapeQuotes(attendeeName);
        // The current user's attendee id also lands in a quoted literal, so it is escaped like the
        // search text.
        String attendeeId = escapeQuotes(User.getUserAttendeeId());
        // Active, published rows are kept, the row whose attendeeId equals the current user's is
        // left out, and the same three name substring tests apply as in
        // getAttendeesListFilterByName.
        Cursor cursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setWhereClause(Publish, "1")
                .setWhere(String.format("%s != '%s'", AttendeeId, attendeeId))
                .setWhere(String.format("(%s like '%%%s%%' or %s like '%%%s%%' or (%s||' '||%s like '%%%s%%'))", FirstName, attendeeName, LastName,attendeeName,FirstName,LastName,  attendeeName))
                .setOrderBy(lowerFunction(LastName), lowerFunction(FirstName), lowerFunction(Company))
                .execute();
        return cursor;
    }





    public static Cursor getMyContacts() {
        // Runs before the query for its side effect; its return value is dropped. The query below
        // names a table in the UserInfoDB schema, which this call is made to provide.
        Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");

        // Attendees are left outer joined to the UserInfoDB contact table on objectId =
        // attendeeId. Rows are then limited to the current user's scanned records of type contact.
        // Ordering uses the raw qualified last and first name columns, not lowerFunction.
        QueryBuilder queryBuilder = new QueryBuilder(Globals.context, "ConferenceDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN,
                        "UserInfoDB." + MyContact.TABLE_NAME,
                        "objectId",
                        Attendee.AttendeeId)
                .setWhere("myscannedobjects.attendeeId" + "=" + "'" + escapeQuotes(User.getUserAttendeeId()) + "'")
                .setWhereClause("objectType", "contact")
                .setOrderBy("attendees.lastName", "attendees.firstName");

        Cursor cursor = queryBuilder.execute();

        return cursor;
    }


    public static Cursor getMyLeads() {
        // As in getMyContacts, this is called first so the UserInfoDB table is available to the
        // query.
        Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");

        // Follows the getMyContacts query but joins the lead table and keeps objectType lead.
        QueryBuilder queryBuilder = new QueryBuilder(Globals.context, "ConferenceDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN,
                        "UserInfoDB." + MyLead.TABLE_NAME,
                        "objectId",
                        Attendee.AttendeeId)
                .setWhere("myscannedobjects.attendeeId" + "=" + "'" + escapeQuotes(User.getUserAttendeeId()) + "'")
                .setWhereClause("objectType", "lead")
                .setOrderBy("attendees.lastName", "attendees.firstName");

        Cursor cursor = queryBuilder.execute();

        return cursor;
    }

    public static Cursor getContactExchangeAttendees() {
        // Makes the UserInfoDB favourites table available before the join below names it.
        Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");

        // Inner joins favourites to attendees on objectId = attendeeId, keeping active favourites
        // owned by the current user whose objectType is the attendees object name. Grouping by
        // attendeeId gives one row per attendee even if several favourite rows point at it.
        QueryBuilder queryBuilder = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN,
                        "UserInfoDB." + MyFavourite.TABLE_NAME,
                        "objectId",
                        TABLE_NAME,
                        Attendee.AttendeeId)
                .setWhereClause(MyFavourite.TABLE_NAME + ".qmActive", "1")
                .setWhereClause(MyFavourite.TABLE_NAME + ".attendeeId", User.getUserAttendeeId())
                .setWhereClause("objectType", Database.TABLES_INFO.TABLES.Attendees.getObjectName())
                .setOrderBy(lowerFunction(LastName), lowerFunction(FirstName), lowerFunction(Company))
                .setGroupBy(TABLE_NAME + "." + AttendeeId);

        Cursor cursor = queryBuilder.execute();
        return cursor;
    }

    public static ArrayList<Attendee> getAttendees(Cursor cursor) {
        // An empty cursor yields an empty list. Otherwise the cursor is walked from the first row,
        // and each Attendee receives the shared cursor plus its row index. The cursor is neither
        // closed nor reset here.
        ArrayList<Attendee> attendeeList = new ArrayList<Attendee>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                Attendee attendee = new Attendee(cursor, i);
                attendeeList.add(attendee);
                cursor.moveToNext();
            }
        }
        return attendeeList;
    }

    public static Cursor getSearchFragment(String searchFilter){
        // The result is the same cursor getAttendeesList returns.
        Cursor cursor = Attendee.getAttendeesList();
        return cursor;
    }

    public static ArrayList<Attendee> getAttendees(Cursor cursor, String myGuids) {
        // The cursor must carry an objectId column. Each row's objectId is looked up through the
        // String constructor, so a cursor of n rows runs n further queries, one per attendee.
        ArrayList<Attendee> attendeeList = new ArrayList<Attendee>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                Attendee attendee = new Attendee(cursor.getString(cursor.getColumnIndex("objectId")));
                attendeeList.add(attendee);
                cursor.moveToNext();
            }
        }
        return attendeeList;
    }

    public String getAttendeePhotoUrl(){
        // The medium image is preferred. TextUtils.isEmpty treats both null and "" as missing, in
        // which case the small image URL is used, whatever it holds.
        String imageUrl = getString(MediumImageUrl);
        if(TextUtils.isEmpty(imageUrl)){
            imageUrl = getString(SmallImageUrl);
        }
        return imageUrl;
    }


    public String getAttendeeThumbnailUrl(){
        // The reverse preference of getAttendeePhotoUrl: small first, medium as fallback.
        String imageUrl = getString(SmallImageUrl);
        if(TextUtils.isEmpty(imageUrl)){
            imageUrl = getString(MediumImageUrl);
        }
        return imageUrl;
    }

    public static BitmapDrawable getAttendeePlaceholderImage(Context context, int attendeeImageSizeInDip) {
        int currentAttendeeImageSizeDip = attendeeImageSizeInDip;
        // The dip size is converted to pixels for the device, and that pixel size is used for the
        // circle bitmap.
        int currentAttendeeImageSize = (int) ActivityUtility.convertDipToPx(context, currentAttendeeImageSizeDip);

        // The cache is looked up by ATTENDEE_PLACE_HOLDER_FILENAME alone. The requested size
        // matters only on a cache miss, when the circle is built.
        BitmapDrawable attendeePlaceholderDrawable =
                BitmapDrawableUtility.getDrawableFromCacheDirector(context, ATTENDEE_PLACE_HOLDER_FILENAME);
        if(attendeePlaceholderDrawable == null){
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_attendee_default);

            Bitmap circleBitmap = BitmapDrawableUtility.getCircleBitmap(bitmap, currentAttendeeImageSize);
            // The decoded resource is recycled once getCircleBitmap has produced circleBitmap.
            // circleBitmap is what gets exported to the cache and wrapped in the returned
            // drawable.
            bitmap.recycle();
            BitmapDrawableUtility.exportBitmapToCacheDirectory(context, circleBitmap, ATTENDEE_PLACE_HOLDER_FILENAME);
            attendeePlaceholderDrawable = new BitmapDrawable(context.getResources(), circleBitmap);
        }
        return attendeePlaceholderDrawable;
    }

    public static BitmapDrawable getAttendeePlaceholderImage(Context context) {
        // Uses a default size of 157 dip.
        return getAttendeePlaceholderImage(context, 157);
    }

    // Builds an intent that inserts this attendee as a new contact
    public Intent getAddAttendeeToContact() {
        String phoneNumber = getString(Attendee.Phone);
        String email = getString(Attendee.Email);
        String title = getString(Attendee.Title);
        String company = getString(Attendee.Company);

        // The intent always carries the full name. Phone and email are added only when non-empty
        // and the attendee's matching allow flag is set; title and company only need to be
        // non-empty. Example: phone 555 with allowPhone false leaves the phone out.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, getFullName());


        if (!TextUtils.isEmpty(phoneNumber) && getBoolean(Attendee.AllowPhone)) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
        }

        if (!TextUtils.isEmpty(email) && getBoolean(Attendee.AllowEmail)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        }

        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE,title);
        }

        if (!TextUtils.isEmpty(company)) {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
        }

        return intent;

    }

    //This enum maps the profile options to their view holders when populating list items
    public enum MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP {
        /**
         * Each constant pairs the view holder used on the user's own profile with the one used on
         * another attendee's detail screen.
         */
        firstName(MyProfileFirstNameViewHolder.class, AttendeeDetailFirstNameViewHolder.class),
        lastName(MyProfileLastNameViewHolder.class, AttendeeDetailLastNameViewHolder.class),
        title(MyProfileTitleViewHolder.class, AttendeeDetailTitleViewHolder.class),
        company(MyProfileCompanyViewHolder.class, AttendeeDetailCompanyViewHolder.class),
        phone(MyProfilePhoneViewHolder.class, AttendeeDetailPhoneViewHolder.class),
        email(MyProfileEmailViewHolder.class, AttendeeDetailEmailViewHolder.class),
        website(MyProfileWebsiteViewHolder.class, AttendeeDetailWebsiteViewHolder.class),
        bio(MyProfileBioViewHolder.class, AttendeeDetailBioViewHolder.class),
        photo(MyProfilePhotoViewHolder.class, AttendeeDetailPhotoViewHolder.class),
        /**
         * The three allow constants have no attendee detail holder, so getAttendeeViewHolderClass
         * returns null for them and callers must handle that.
         */
        allowMessage(MyProfileAllowMessagesViewHolder.class, null),
        allowEmail(MyProfileAllowEmailViewHolder.class, null),
        allowPhone(MyProfileAllowPhoneViewHolder.class, null),;

        /**
         * Attribute key strings exposed alongside the option keys.
         */
        public static final String IS_VISIBLE_ATTR_KEY = "isVisible";
        public static final String IS_EDITABLE_ATTR_KEY = "isEditable";

        /**
         * Set once in the constructor and final, so each constant's pairing is fixed.
         */
        private final Class myProfileViewHolderClass;
        private final Class attendeeViewHolderClass;


        private MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP(Class viewHolderClass, Class attendeeHolderClass) {
            myProfileViewHolderClass = viewHolderClass;
            attendeeViewHolderClass = attendeeHolderClass;
        }

        public Class getMyProfileViewHolderClass() {
            return myProfileViewHolderClass;
        }

        public Class getAttendeeViewHolderClass() {
            return attendeeViewHolderClass;
        }

    }


    /**
     * Maps each option constant's name to the column that holds its value. The static block below
     * fills it once, when the class loads. All twelve enum constants get an entry, and the map
     * stays a public, mutable HashMap.
     */
    public static Map<String, String> ATTENDEE_PROFILE_COMPONENT_KEY_MAP = new HashMap<String, String>();
    static {
        ATTENDEE_PROFILE_COMPONENT_KEY_MAP.put(
                MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.firstName.name(),
                Attendee.FirstName);
        ATTENDEE_PROFILE_COMPONENT_KEY_MAP.put(
                MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.lastName.name(),
                Attendee.LastName);
        ATTENDEE_PROFILE_COMPONENT_KEY_MAP.put(
                MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.title.name(),
                Attendee.Title);
        ATTENDEE_PROFILE_COMPONENT_KEY_MAP.put(
                MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.company.name(),
                Attendee.Company);
        ATTENDEE_PROFILE_COMPONENT_KEY_MAP.put(
                MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.email.name(),
                Attendee.Email);
        ATTENDEE_PROFILE_COMPONENT_KEY_MAP.put(
                MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.phone.name(),
                Attendee.Phone);
        ATTENDEE_PROFILE_COMPONENT_KEY_MAP.put(
                MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.allowMessage.name(),
                Attendee.AllowMessage);
        ATTENDEE_PROFILE_COMPONENT_KEY_MAP.put(
                MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.allowEmail.name(),
                Attendee.AllowEmail);
        ATTENDEE_PROFILE_COMPONENT_KEY_MAP.put(
                MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.allowPhone.name(),
                Attendee.AllowPhone);
        ATTENDEE_PROFILE_COMPONENT_KEY_MAP.put(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.website.name(), Attendee.Website);
        ATTENDEE_PROFILE_COMPONENT_KEY_MAP.put(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.bio.name(), Attendee.Bio);
        // The photo option is stored under the smallImageUrl column, not a column of its own.
        ATTENDEE_PROFILE_COMPONENT_KEY_MAP.put(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.photo.name(), Attendee.SmallImageUrl);
    }



    public enum TYPE_LISTING {
        NONE,
        EMAIL,
        IMAGE
    }



}
