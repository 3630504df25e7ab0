/*
 * Active-record model for the announcements table, made of column-name constants, constructors
 * that wrap a cursor or load a row, and static queries. Listing the current announcements runs in
 * two stages. First, currentValidAnnouncementIds gathers the ids of active, already-started
 * announcements that join to an active activity-feed row; untargeted ones are added outright and
 * targeted ones only when the signed-in attendee passes that announcement's targeting rules.
 * Second, getAnnouncementsForIds or the title filter re-queries those ids, newest first.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;

public class Announcement extends ActiveRecord {


    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Announcements.toString();

    /**
     * Column names, used both as keys for getString and as text inside the query strings built
     * below.
     */
    public static final String AnnouncementId = "announcementId";
    public static final String Title = "title";
    public static final String Description = "description";
    public static final String AnnouncementImageUrl = "announcementImageUrl";
    public static final String ThemeType = "themeType";
    public static final String ScheduledDate = "scheduledDate";
    public static final String ScheduledTime = "scheduledTime";
    public static final String ScheduledEndDate = "scheduledEndDate";
    public static final String SortOrder = "sortOrder";
    public static final String UserTargeting = "userTargeting";
    public static final String PostLater = "postLater";


    public Announcement() {
        super(TABLE_NAME);
    }

    public Announcement(Cursor c) {
        super(TABLE_NAME, c);
    }

    public Announcement(Cursor c, int position) {
        super(TABLE_NAME, c, position);
    }

    /**
     * Overloads pick the lookup column: Announcement("5") matches the announcementId column, while
     * Announcement(5L) matches the _id row id. The resulting cursor is kept in mCursor.
     */
    public Announcement(String annoucementId) {
        super(TABLE_NAME);

        mCursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(AnnouncementId, annoucementId)
                .execute();
    }

    public Announcement(long _id) {
        super(TABLE_NAME);

        mCursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("_id=" + _id)
                .execute();
    }

    /**
     * Every active row, with no start-time filter, no targeting filter and no ordering.
     */
    public static Cursor getAnnouncementsList() {
        Cursor c = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .execute();

        return c;
    }

    /**
     * Returns all announcements for a set of ids
     */
    private static Cursor getAnnouncementsForIds(ArrayList<String> announcementIds, boolean hasLimit, int offset, int limit) {

        // For ids ["a", "b"] this builds "announcementId = 'a' OR announcementId = 'b' OR ", with
        // each id quoted by sqlEscapeString. The trailing " OR " is cut below.
        String announcementIdsQuery = "";
        for (String announcementId : announcementIds) {
            announcementIdsQuery += AnnouncementId + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(announcementId)) + " OR ";
        }
        // An empty id list leaves the string empty, so lastIndexOf gives -1 and nothing is cut.
        int lastIndexOfOR = announcementIdsQuery.lastIndexOf(" OR ");
        if (lastIndexOfOR > 0) {
            announcementIdsQuery = announcementIdsQuery.substring(0, lastIndexOfOR);
        }
        // Rows are ordered by scheduled date, then time, both descending, so the newest come
        // first; the id filter is added to this same builder below.
        QueryBuilder qb = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setOrderBy(ScheduledDate + " DESC", ScheduledTime + " DESC");

        // With no ids a filter that matches no row is added, so the result is empty.
        if (!TextUtils.isEmpty(announcementIdsQuery)) {
            qb.setWhere(announcementIdsQuery);
        } else {
            qb.setWhere("0 = 1");
        }

        // Offset and limit apply only for the paged caller; getCurrentAnnouncements passes 0, 0
        // with hasLimit false, so they are ignored.
        if (hasLimit) {
            qb.setLimit(offset, limit);
        }

        return qb.execute();


    }

    public static Cursor getCurrentNonTargetedAnnouncments() {

        // formatTime receives seconds, not milliseconds.
        long timestamp = System.currentTimeMillis() / 1000;
        // Zero-padded "yyyy-MM-dd" and "HH:mm" strings compare as text in the same order as time,
        // e.g. "09:05" < "10:00", which the string comparisons in the query rely on.
        String currentDate = DateTimeExtensions.formatTime(timestamp, "yyyy-MM-dd");
        String currentTime = DateTimeExtensions.formatTime(timestamp, "HH:mm");

        String startTimeColumn = TABLE_NAME + "." + ScheduledTime;
        String startDateColumn = TABLE_NAME + "." + ScheduledDate;

        // Joins activity-feed rows that refer to an announcement through entityTableName and
        // entityId, and keeps rows active on both sides with userTargeting 0. The format string
        // opens two parentheses that the appended postLater clause closes, so a row passes if it
        // has started (earlier date, or today with time at or before now) or if postLater is '0'.
        // For example, at 14:30 a row scheduled for today at 14:45 is kept only if postLater is
        // '0'.
        QueryBuilder qb = new QueryBuilder().setSelect("*")
                .setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, ActivityFeed.TABLE_NAME, QueryBuilder.createParameter(ActivityFeed.TABLE_NAME,
                        "entityTableName", TABLE_NAME) + " and " + QueryBuilder.createParameter(ActivityFeed.TABLE_NAME, "entityId", TABLE_NAME, AnnouncementId)
                , true)
                .setWhereClause(TABLE_NAME, "qmActive", "1")
                .setWhereClause(ActivityFeed.TABLE_NAME, "qmActive", "1")
                .setWhere(String.format("((%s < '%s' or ( %s = '%s' and %s <= '%s'))",
                        startDateColumn, currentDate,
                        startDateColumn, currentDate,
                        startTimeColumn, currentTime)
                        + " OR (" + TABLE_NAME + "." + PostLater + " = '0'))")
                .setWhereClause(UserTargeting, "0")
                .setOrderBy(ScheduledDate,ScheduledTime);

        return qb.execute();
    }

    /**
     * Same query as the untargeted one except for userTargeting 1; these rows are filtered per
     * attendee in currentValidAnnouncementIds.
     */
    public static Cursor getCurrentTargetedAnnouncements() {

        long timestamp = System.currentTimeMillis() / 1000;
        String currentDate = DateTimeExtensions.formatTime(timestamp, "yyyy-MM-dd");
        String currentTime = DateTimeExtensions.formatTime(timestamp, "HH:mm");

        String startTimeColumn = TABLE_NAME + "." + ScheduledTime;
        String startDateColumn = TABLE_NAME + "." + ScheduledDate;

        QueryBuilder qb = new QueryBuilder().setSelect("*")
                .setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, ActivityFeed.TABLE_NAME, QueryBuilder.createParameter(ActivityFeed.TABLE_NAME, "entityTableName", TABLE_NAME) + " and " + QueryBuilder.createParameter(ActivityFeed.TABLE_NAME, "entityId", TABLE_NAME, AnnouncementId)
                , true)
                .setWhereClause(TABLE_NAME, "qmActive", "1")
                .setWhereClause(ActivityFeed.TABLE_NAME, "qmActive", "1")
                .setWhere(String.format("((%s < '%s' or ( %s = '%s' and %s <= '%s'))",
                        startDateColumn, currentDate,
                        startDateColumn, currentDate,
                        startTimeColumn, currentTime)
                        + " OR (" + TABLE_NAME + "." + PostLater + " = '0'))")
                .setWhereClause(UserTargeting, "1")
                .setOrderBy(ScheduledDate,ScheduledTime);

        return qb.execute();
    }

    /**
     * Builds one Announcement per cursor position and gives an empty list for an empty cursor. The
     * cursor is not closed here, so the caller still owns it.
     */
    public static ArrayList<Announcement> getAnnouncements(Cursor cursor) {
        ArrayList<Announcement> announcements = new ArrayList<>();
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            for(int i = 0; i < cursor.getCount(); i++){
                announcements.add(new Announcement(cursor, i));
                cursor.moveToNext();
            }
        }
        return announcements;
    }

    public static Cursor getCurrentAnnouncements() {
        ArrayList<String> currentAnnouncementIds = currentValidAnnouncementIds();
        return getAnnouncementsForIds(currentAnnouncementIds, false, 0, 0);
    }

    /**
     * @param offset specifies the offset for the next batch of announcements
     * @param limit specifies the limit of how many announcements to get
     */
    public static Cursor getCurrentLimitedAnnouncements(int offset, int limit) {
        // Paging is applied after the newest-first ordering, so offset 20 with limit 10 gives the
        // 21st to 30th newest valid announcements.
        ArrayList<String> currentAnnouncementIds = currentValidAnnouncementIds();
        return getAnnouncementsForIds(currentAnnouncementIds, true, offset, limit);
    }

    /**
     * The current announcements (those getCurrentAnnouncements gives) whose title contains the
     * filter text, newest first.
     */
    public static Cursor getCurrentAnnouncementsFilterByTitle(String filter) {
        // Binds values instead of splicing them into the query: one "?" per id, then the LIKE
        // pattern last. With two ids the clause is "IN (?, ?)" and the args are [id1, id2,
        // "%filter%"], so the order of args must match the marks.
        ArrayList<String> args = currentValidAnnouncementIds();
        ArrayList<String> marks = new ArrayList<>();
        for (int i = 0; i < args.size(); i++) {
            marks.add("?");
        }
        args.add("%" + filter + "%");
        // The query is built as text rather than executed so that runQuery can bind args to the
        // marks.
        String query = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setWhere(AnnouncementId + " IN (" + TextUtils.join(", ", marks) + ")", Title + " LIKE ?")
                .setOrderBy(ScheduledDate + " DESC", ScheduledTime + " DESC")
                .buildQueryString();
        return Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).runQuery(query, args.toArray(new String[0]));
    }

    /**
     * Get list of current valid announcement ids taking into account all the targeting rules
     */
    private static ArrayList<String> currentValidAnnouncementIds() {

        ArrayList<String> announcementIdsForValidAnnouncements = new ArrayList<>();

        // retrieve current Target Announcements
        String currentUserAttendeeId = User.getUserAttendeeId();
        if (!TextUtils.isEmpty(currentUserAttendeeId)) {
            // One Attendee is loaded and reused for every rule of every targeted announcement,
            // then released after the loop.
            Attendee currentAttendee = new Attendee(currentUserAttendeeId);

            Cursor cursorTargeted = getCurrentTargetedAnnouncements();
            if (cursorTargeted.getCount() > 0) {
                cursorTargeted.moveToFirst();
                for (int i = 0; i < cursorTargeted.getCount(); i++) {
                    Announcement announcement = new Announcement(cursorTargeted, i);
                    String currentAnnouncementId = announcement.getString(AnnouncementId);
                    boolean isApplicable = isTargetedAnnouncementApplicableToCurrentUser(currentAnnouncementId,currentAttendee);
                    if (isApplicable){
                        announcementIdsForValidAnnouncements.add(currentAnnouncementId);
                    }

                    cursorTargeted.moveToNext();
                }
            }
            // Both the attendee and the targeted cursor are released whether or not any rows were
            // found.
            currentAttendee.invalidate();
            cursorTargeted.close();
        }

        // retrieve current nonTargeted Announcements
        Cursor cursorNonTargeted = getCurrentNonTargetedAnnouncments();
        if (cursorNonTargeted.getCount() > 0) {
            cursorNonTargeted.moveToFirst();
            for (int i = 0; i < cursorNonTargeted.getCount(); i++) {
                Announcement announcement = new Announcement(cursorNonTargeted, i);
                String currentAnnouncementId = announcement.getString(AnnouncementId);
                // Untargeted announcements need no rule check; their ids follow the targeted ones,
                // and the order is irrelevant because callers re-sort.
                announcementIdsForValidAnnouncements.add(currentAnnouncementId);
                cursorNonTargeted.moveToNext();
            }
        }
        cursorNonTargeted.close();
        return announcementIdsForValidAnnouncements;

    }

    /**
     * Folds the announcement's rules left to right. The first rule's result seeds the value, and
     * each later rule combines its result using its own operation, with no AND-before-OR
     * precedence. For rules A true, B false with OR, C false with AND, the result is (true OR
     * false) AND false, which is false. An unrecognised operation leaves the value unchanged.
     */
    private static boolean isTargetedAnnouncementApplicableToCurrentUser(String announcementId, Attendee currentAttendee){

        boolean result = false;
        Cursor targetingItemsCursor = AnnouncementTargeting.getItemsForAnnouncement(announcementId);
        if (targetingItemsCursor.getCount() > 0){
            targetingItemsCursor.moveToFirst();
            for (int i = 0; i < targetingItemsCursor.getCount(); i++){

                AnnouncementTargeting announcementTargeting = new AnnouncementTargeting(targetingItemsCursor,i);
                boolean currentResult = isSingleAnnouncementTargetingValidForCurrentUser(announcementTargeting, currentAttendee);

                if (i == 0){
                    result = currentResult;
                } else {
                    // The first rule's operation is never read, because it only seeds the result.
                    String operation  = announcementTargeting.getString("operation");
                    if (operation.equalsIgnoreCase("AND")){
                        if (result && currentResult){
                            result = true;
                        } else {
                            result = false;
                        }
                    } else if(operation.equalsIgnoreCase("OR")){
                        if (!result && !currentResult){
                            result = false;
                        } else {
                            result = true;
                        }
                    }
                }
            }

        } else {
            // An announcement with no targeting rules is shown to every signed-in attendee.
            result = true; //validate by default, if no rules
        }
        targetingItemsCursor.close();
        return result;
    }

    /**
     * Reads the attendee column named by the rule's "field". An empty condition or "equal" means
     * case-insensitive equality, and "contain" means a case-insensitive substring test. Any other
     * condition returns false. For example, value "eng" against an attendee value "Engineering"
     * passes "contain" but fails "equal".
     */
    private static boolean isSingleAnnouncementTargetingValidForCurrentUser (AnnouncementTargeting announcementTargeting,Attendee currentAttendee ){

        boolean toReturn = false;

        String condition = announcementTargeting.getString("condition");
        String attendeeFieldValue = currentAttendee.getString(announcementTargeting.getString("field"));
        String fieldValue = announcementTargeting.getString("value");

        if (TextUtils.isEmpty(condition) || condition.equalsIgnoreCase("equal")) {
            toReturn = attendeeFieldValue.equalsIgnoreCase(fieldValue);

        } else if (condition.equalsIgnoreCase("contain")) {
            toReturn = attendeeFieldValue.toLowerCase().
                    contains(fieldValue.toLowerCase());

        }
        return toReturn;
    }

}
