/*
 * Reads live poll rows for events from the conference database rather than the default one, either
 * as single records or as a raw cursor. It decides whether the poll feature is available for an
 * event from the component configuration plus the presence of that event's rows.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;

public class LivePoll extends ActiveRecord {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.LivePolls.toString();

    public static final String EventId = "eventId";
    public static final String SessionId = "sessionId";
    
    public LivePoll(String eventId){
    	super(TABLE_NAME, "ConferenceDB.db");

        mCursor = new QueryBuilder(Globals.context, "ConferenceDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(EventId, eventId)
                .execute();
    }
    
    public LivePoll(long _id){
        super(TABLE_NAME, "ConferenceDB.db");
        mCursor = new QueryBuilder(Globals.context, "ConferenceDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("_id" + "=" + _id)
                .execute();
    }
    
    public LivePoll(Cursor cursor) {
        super(TABLE_NAME, cursor, "ConferenceDB.db");
    }

    public LivePoll(Cursor cursor, int position) {
        super(TABLE_NAME, cursor, position, "ConferenceDB.db");
    }
    
    /**
     * Returns an open cursor over every row for the event, and the caller must close it.
     */
    public static Cursor getLivePollForEvent(String qmEventId){
    	Cursor cursor = new QueryBuilder(Globals.context, "ConferenceDB.db")
    		.setSelect("*")
            .setFrom(TABLE_NAME)
            .setWhereClause(EventId, qmEventId)
            .execute();
    	
    	return cursor;
    }
    
    public static final boolean isComponentEnabledForEvent(String eventId) {
    	// Configuration is checked first, so no query runs when "Join In" is not configured.
    	boolean isXmlConfigured = QMComponent.componentsContain("Join In");  
    	if (!isXmlConfigured) {
    		return false;
    	}
    	Cursor cursor = getLivePollForEvent(eventId);
    	// True when at least one row exists. The finally block closes the cursor even if getCount
    	// throws.
    	try {
    		return cursor.getCount() != 0;
    	} finally {
    		cursor.close();
    	}
    }
}
