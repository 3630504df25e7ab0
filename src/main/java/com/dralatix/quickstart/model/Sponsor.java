/*
 * Reads sponsor rows from the conference database for a list split into sponsor-type sections.
 * Both list queries keep active rows and sort them by the type's order number, then by type name,
 * sort order and company. The text keys are compared case-insensitively through lowerFunction, and
 * getHeaderText gives each row's section title. getSponsors turns a cursor into one Sponsor per
 * row, and getContactFullName joins whichever name parts are present.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;

public class Sponsor extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Sponsors.toString();

    //Column Names
    public static final String Company = "company";
    public static final String ContactFirstName = "contactFirstName";
    public static final String ContactLastName = "contactLastName";
    public static final String SponsorType = "sponsorType";
    public static final String SponsorTypeOrder = "sponsorTypeOrder";
    public static final String SortOrder = "sortOrder";

    public Sponsor(Cursor c) {
        super(TABLE_NAME, c);
    }

    public Sponsor(Cursor c, int position) {
        super(TABLE_NAME, c, position);
    }

    public Sponsor(long _id) {
        super(TABLE_NAME);
        // Looks a sponsor up by its local _id. When no row matches, the cursor is empty.
        mCursor = query(new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere("_id=?"), String.valueOf(_id));
    }

    /**
     * Runs the built query on the conference database with the values bound to its ? marks.
     */
    private static Cursor query(QueryBuilder builder, String... args) {
        // Bound values are passed as given. The callers here never pass null, since they use
        // String.valueOf or a string concatenation.
        return Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).runQuery(builder.buildQueryString(), args);
    }

    /**
     * Active sponsors grouped by sponsor type (in type order), then by sort order and company.
     */
    public static Cursor getSponsorsBySponsorType() {
        return query(new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                .setWhere(TABLE_NAME + ".qmActive = 1")
                .setOrderBy(SponsorTypeOrder, lowerFunction(SponsorType), SortOrder, lowerFunction(Company)));
    }

    public static Cursor getSponsorsListFilterByName(String filter) {
        // The filter is wrapped in %, so the company only has to contain it: 'tech' matches
        // 'Fintech Ltd'. A null filter is searched as the text 'null', because the concatenation
        // runs first.
        return query(new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                .setWhere(TABLE_NAME + ".qmActive = 1", TABLE_NAME + "." + Company + " LIKE ?")
                .setOrderBy(SponsorTypeOrder, lowerFunction(SponsorType), SortOrder, lowerFunction(Company)),
                "%" + filter + "%");
    }

    public static ArrayList<Sponsor> getSponsors(Cursor cursor) {
        ArrayList<Sponsor> sponsors = new ArrayList<Sponsor>();
        // The same cursor is handed to each Sponsor with its row index, from 0 to count-1.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                sponsors.add(new Sponsor(cursor, i));
                cursor.moveToNext();
            }
        }
        return sponsors;
    }

    /**
     * The sponsor type the sponsor is listed under.
     */
    public static String getHeaderText(Sponsor sponsor) {
        String sponsorType = sponsor.getString(SponsorType);
        // A null type becomes "", so the header text is never null.
        return sponsorType == null ? "" : sponsorType;
    }

    public String getContactFullName() {
        String firstName = getString(ContactFirstName);
        String lastName = getString(ContactLastName);
        // Only the parts that are present are joined: ("Ann", null) gives "Ann", (null, "Lee")
        // gives "Lee", ("Ann", "Lee") gives "Ann Lee", and both missing gives "".
        if (TextUtils.isEmpty(firstName)) {
            return lastName == null ? "" : lastName;
        }
        return TextUtils.isEmpty(lastName) ? firstName : firstName + " " + lastName;
    }
}
