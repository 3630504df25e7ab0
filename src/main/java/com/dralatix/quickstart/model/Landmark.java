/*
 * Models map landmarks: points with x, y and a radius on a map, each tied to a row of another
 * table through tableReference and tableId. Queries find the landmarks of a given record,
 * optionally limited to one map. They also find landmarks for events at a location, or landmarks
 * inside the bounding square of another landmark's radius, optionally merged with landmarks of
 * events at the same location. A reference id joins landmarkId, tableReference and tableId with
 * hyphens, and the static helpers split it back apart. Methods that return a cursor leave it open
 * for the caller.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class Landmark extends ActiveRecord {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Landmarks
			.toString();
	/**
	 * Exhibitor, sponsor and info-booth references use the table's getObjectName(), while events
	 * use its toString(); tableReference comparisons must use these same strings.
	 */
	public static final String TABLE_EXHIBITOR = Database.TABLES_INFO.TABLES.Exhibitors.getObjectName();
	public static final String TABLE_SPONSOR = Database.TABLES_INFO.TABLES.Sponsors.getObjectName();
	public static final String TABLE_INFOBOOTH = Database.TABLES_INFO.TABLES.InfoBooths.getObjectName();
	public static final String TABLE_EVENT = Database.TABLES_INFO.TABLES.Events.toString();

	public static final String LandmarkId = "landmarkId";
	public static final String MapId = "mapId";
	public static final String TableId = "tableId";
	public static final String TableReference = "tableReference";
	public static final String Name = "name";
	public static final String X = "x";
	public static final String Y = "y";
	public static final String Type = "type";
	public static final String Radius = "radius";
	public static final String Description = "description";

	public Landmark(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	public Landmark(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}

	public Landmark() {
		super(TABLE_NAME);
	}

	public Landmark(String landmarkId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause(LandmarkId, landmarkId)
				.execute();
	}

	public Landmark(long id) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhere("_id=" + id)
				.execute();
	}

    /**
     * Searches across all maps.
     */
    public static Cursor getLandmarkByTableAndId(String tableType, String tableId) {
        return getLandmarkByTableAndId(tableType,tableId,null);
    }

	/**
	 * Checks each active landmark of the record in cursor order and stops at the first one whose
	 * map exists. If none has a map, it returns the last landmark checked, and it returns null
	 * only when the cursor is empty. Each Map is invalidated after its check.
	 */
	public static Landmark getFirstLandmarkWithValidMapByTableTypeAndId(String tableType, String objectId) {
		Landmark qLandmark = null;

		Cursor cursor = Landmark.getLandmarkByTableAndId(tableType,objectId);
		boolean hasFoundLandmark = false;
		for(int i = 0; i < cursor.getCount() && !hasFoundLandmark; i++){
			qLandmark = new Landmark(cursor,i);
			Map qMap = new Map(qLandmark.getString(Landmark.MapId));
			if(qMap.exists()){
				hasFoundLandmark = true;
			}
			qMap.invalidate();
		}
		return qLandmark;
	}

    /**
     * A null map drops the mapId condition, so landmarks on any map match; otherwise only
     * landmarks on that map's mapId are returned.
     */
    public static Cursor getLandmarkByTableAndId(String tableType, String tableId, Map qMap) {
        Cursor cursor = null;
        if(qMap == null){
            cursor = new QueryBuilder().setSelect("*")
                    .setFrom(TABLE_NAME)
                    .setWhereClause("qmActive", "1")
                    .setWhereClause(TableReference, tableType)
                    .setWhereClause(TableId, tableId)
                    .execute();
        } else {
            cursor = new QueryBuilder().setSelect("*")
                    .setFrom(TABLE_NAME)
                    .setWhereClause("qmActive", "1")
                    .setWhereClause(MapId,qMap.getString(MapId))
                    .setWhereClause(TableReference, tableType)
                    .setWhereClause(TableId, tableId)
                    .execute();
        }

		return cursor;
	}


    /**
     * The inner join with Events on eventId = tableId returns only landmarks that point at events
     * with this location value, and both the landmark and the event must be active.
     */
    public static Cursor getLandmarksOfEventsWithSimilarLocations(String location) {
        Cursor cursor = new QueryBuilder().setSelect("*")
                .setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Event.TABLE_NAME, "eventId", TableId)
                .setWhereClause("location", location)
                .setWhereClause(TABLE_NAME, "qmActive", "1")
                .setWhereClause(Event.TABLE_NAME, "qmActive", "1")
                .execute();
        return cursor;
    }

	// get list of landmarks close by to the provided landmark. Close by is defined by the landmark's radius
	public static Cursor getLandmarksCloseBy(Landmark landmark) {
        // The radius defines a square, not a circle: for x 100, y 50 and radius 10, the bounds are
        // x 90 to 110 and y 40 to 60, inclusive. Corners about 14 units away still count, and the
        // landmark itself matches if it is active.
        long low_x = landmark.getLong(Landmark.X) - landmark.getLong(Landmark.Radius);
        long low_y = landmark.getLong(Landmark.Y) - landmark.getLong(Landmark.Radius);
        long high_x = landmark.getLong(Landmark.X) + landmark.getLong(Landmark.Radius);
        long high_y = landmark.getLong(Landmark.Y) + landmark.getLong(Landmark.Radius);

        Cursor c = new QueryBuilder().setSelect("*")
                .addDistinct()
                .setFrom(TABLE_NAME)
                .setWhereClause(TABLE_NAME, "qmActive", "1")
                .setWhere(X + " >= " + low_x,
                        Y + " >= " + low_y,
                        X + " <= " + high_x,
                        Y + " <= " + high_y
                        )
                .setOrderBy(TableReference, TableId)
                .execute();

        return c;
	}

    public static Cursor getLandmarkdCloseByAndSimilarLocations(Landmark landmark, String location) {
        Cursor landmarksCloseByCursor = null;
        // Without a location, the plain proximity query is used.
        if(TextUtils.isEmpty(location)){
            landmarksCloseByCursor = Landmark.getLandmarksCloseBy(landmark);
        } else {
            long low_x = landmark.getLong(Landmark.X) - landmark.getLong(Landmark.Radius);
            long low_y = landmark.getLong(Landmark.Y) - landmark.getLong(Landmark.Radius);
            long high_x = landmark.getLong(Landmark.X) + landmark.getLong(Landmark.Radius);
            long high_y = landmark.getLong(Landmark.Y) + landmark.getLong(Landmark.Radius);

            // Both subqueries are built as SQL strings without being executed, so they can be
            // combined as a union below.
            String byProximityStatement = new QueryBuilder().setSelect("*")
                    .addDistinct()
                    .setFrom(TABLE_NAME)
                    .setWhereClause(TABLE_NAME, "qmActive", "1")
                    .setWhere(X + " >= " + low_x,
                            Y + " >= " + low_y,
                            X + " <= " + high_x,
                            Y + " <= " + high_y
                    )
                    .buildQueryString();

            // The second subquery selects active landmarks whose tableId names an active event at
            // this location.
            String byLocationStatement = new QueryBuilder().setSelect("*")
                    .setFrom(TABLE_NAME)
                    .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Event.TABLE_NAME, "eventId", TableId)
                    .setWhereClause("location", location)
                    .setWhereClause(TABLE_NAME, "qmActive", "1")
                    .setWhereClause(Event.TABLE_NAME, "qmActive", "1")
                    .buildQueryString();

            // union of the landmarks by proximity and the landmarks of events at the same location
            landmarksCloseByCursor = new QueryBuilder()
                    .setSelect("unionTable.*")
                    .setFromUnion(byProximityStatement, byLocationStatement, "unionTable")
                    .setOrderBy("unionTable."+Landmark.TableReference, "unionTable." +Landmark.TableId)
                    .execute();
       	}
		return landmarksCloseByCursor;
    }

	/**
	 * Returns the active landmarks of one map, with no ordering applied.
	 */
	public static Cursor getLandmarkByMapId(String mapId) {
		Cursor c = new QueryBuilder().setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1")
				.setWhereClause(MapId,mapId)
				.execute();

		return c;

	}

    public static Cursor getAllLandmark() {
        Cursor c = new QueryBuilder().setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .execute();

        return c;
    }

	/**
	 * Starts at the first row and builds one landmark per position; an empty cursor gives an empty
	 * list.
	 */
	public static ArrayList<Landmark> getLandmarks(Cursor c) {
		ArrayList<Landmark> qitemsarraylist = new ArrayList<Landmark>();
		if (c.getCount() > 0) {
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				Landmark q = new Landmark(c, i);
				qitemsarraylist.add(q);
				c.moveToNext();
			}
		}
		return qitemsarraylist;
	}
	
	//returns the landmark-map reference id for the given landmark.
	//It is built from the landmarkId, the tableReference, and the tableId
	public String getLandmarkMapReferenceId(){
		// For example, objectId L1, tableReference Exhibitor and tableId E7 give L1-Exhibitor-E7.
		return this.getObjectId() + "-" + this.getString(TableReference) + "-" + this.getString(TableId);
		
	}
	
	//get the landmark id from the landmark-map reference id
	public static String getLandmarkIdFromLandmarkMapReferenceId(String landmarkMapRefenceId){
		return getLandmarkReferenceIdParts(landmarkMapRefenceId, 0);
	}
	
	public static String getLandmarkTableReferenceFromLandmarkMapReferenceId(String landmarkMapRefenceId){
		return getLandmarkReferenceIdParts(landmarkMapRefenceId, 1);
	}

	public static String getLandmarkTableIdFromLandmarkMapReferenceId(String landmarkMapRefenceId){
		return getLandmarkReferenceIdParts(landmarkMapRefenceId, 2);
	}
	
	/**
	 * Splits on every hyphen and returns the piece at the given index, so part 1 of
	 * L1-Exhibitor-E7 is Exhibitor. If any of the three values itself contains a hyphen, the
	 * pieces shift. An index past the last piece throws ArrayIndexOutOfBoundsException, and a null
	 * id throws NullPointerException.
	 */
	public static String getLandmarkReferenceIdParts(String landmarkMapRefenceId, int part){
		String[] landmarkMapReferenceIdSplit = landmarkMapRefenceId.split("-");
		return landmarkMapReferenceIdSplit[part];
	}

}
