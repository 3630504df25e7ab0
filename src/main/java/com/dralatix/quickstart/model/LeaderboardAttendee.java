package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import org.json.JSONObject;

/**
 * An entry of the game leaderboard as the server sends it: the attendee, rank and total score.
 */
public class LeaderboardAttendee extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.LeaderboardAttendees.toString();

    //Column Names
    public static final String FirstName = "firstName";
    public static final String LastName = "lastName";

    private LeaderboardAttendee(JSONObject json) {
        super(json, TABLE_NAME);
    }

    public static LeaderboardAttendee createLeaderboardAttendee(JSONObject json) {
        return new LeaderboardAttendee(json);
    }

    public String getFullName() {
        return getString(FirstName) + " " + getString(LastName);
    }
}
