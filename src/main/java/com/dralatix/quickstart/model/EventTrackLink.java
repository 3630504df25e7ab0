/*
 * Names the ActiveRecord table for event-track links; it declares no columns, constructors or
 * queries.
 */
package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

public class EventTrackLink extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.EventTrackLinks.toString();
}
