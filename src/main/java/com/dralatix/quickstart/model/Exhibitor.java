/*
 * Reads exhibitor rows from the default database as ActiveRecord objects and provides the cursor
 * queries behind exhibitor lists, text filters and the interactive map. Constructors either wrap a
 * caller's cursor row or load one row by exhibitorId or by _id into mCursor. Every list query uses
 * the same ordering: categoryOrder, then category, then sortOrder, then company, so rows group by
 * category before company. Returned cursors stay open and belong to the caller; the getExhibitors
 * helpers turn them into lists.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class Exhibitor extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Exhibitors.toString();

	public static final String ExhibitorId = "exhibitorId";
	public static final String BoothNumber = "boothNumber";
	public static final String Category = "category";
	public static final String Company = "company";
	public static final String Country = "country";
	public static final String Location = "location";
	public static final String State = "state";
	public static final String City = "city";
	public static final String SortOrder = "sortOrder";
	public static final String CategoryOrder = "categoryOrder";
	public static final String Description = "description";
	public static final String Url = "url";
	public static final String MainContactFirstName = "mainContactFirstName";
	public static final String MainContactLastName = "mainContactLastName";
	public static final String MainContactTitle = "mainContactTitle";
	public static final String MainContactEmail = "mainContactEmail";
	public static final String MainContactPhone = "mainContactPhone";
	public static final String Address = "address";
	public static final String ZipCode = "zipCode";
	public static final String Phone = "phone";
	public static final String Email = "email";
	public static final String ImageUrl = "imageUrl";

	public Exhibitor(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	public Exhibitor(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}

	public Exhibitor() {
		super(TABLE_NAME );
	}

	/**
	 * Quotes in the id are doubled so the value cannot end the SQL string literal early.
	 */
	public Exhibitor(String exhibitorId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhere(ExhibitorId+ "='" + String.valueOf(exhibitorId).replace("'", "''") + "'")
				.execute();
	}

	public Exhibitor(long id) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhere("_id=" + id)
				.execute();
	}

	/**
	 * Returns the _id of the first row matched through setWhereLowerClause, or 0 when nothing
	 * matches; unlike the list queries, it closes its own cursor before returning.
	 */
	public static long getIdForExhibitorWithExhibitorId(String exhibitorId) {
		long id = 0;
		Cursor cursor = new QueryBuilder().setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereLowerClause(Exhibitor.ExhibitorId, exhibitorId)
				.execute();
	    if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			Exhibitor exhibitor = new Exhibitor(cursor,0);
			id = exhibitor.getId();
		}
		cursor.close();
		return id;
	}
	
	public static Cursor getExhibitorsListSortedByCompany() {
		Cursor c = new QueryBuilder().setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhere("qmActive = 1")
				.setOrderBy(CategoryOrder, lowerFunction(Category), SortOrder, lowerFunction(Company))
				.execute();
		
		return c;
	}
	
	/**
	 * The inner join with ExhibitorTrackLinks on exhibitorId keeps only active exhibitors that are
	 * linked to the given track.
	 */
	public static Cursor getExhibitorsListSortedByCompany(String trackId) {
		Cursor c = new QueryBuilder().setSelect("*")
				.setFrom(TABLE_NAME)
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, "ExhibitorTrackLinks",
						ExhibitorId)
				.setWhereClause(TABLE_NAME + ".qmActive", "1")
				.setWhereClause("ExhibitorTrackLinks.trackId", trackId)
				.setOrderBy(CategoryOrder, lowerFunction(Category), SortOrder, lowerFunction(Company))
				.execute();
		
		return c;
	}
	
	public static Cursor getExhibitorsListSortedByCategoryCompany() {
		Cursor c = new QueryBuilder().setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1")
				.setOrderBy(CategoryOrder, lowerFunction(Category), SortOrder, lowerFunction(Company))
				.execute();

		return c;
	}
	
	/**
	 * In the format string %% gives a literal %, so for Acme the condition reads company like
	 * '%Acme%' and matches Acme anywhere in the name; for O'Neil it reads '%O''Neil%'.
	 */
	public static Cursor getExhibitorsFilterByName(String constraint) {
		Cursor c = new QueryBuilder().setSelect("*")
				.addDistinct()
				.setFrom(TABLE_NAME)
				.setWhereOr(String.format(TABLE_NAME + "."+Company+ " like '%%%s%%' ", String.valueOf(constraint).replace("'", "''")))
				.setOrderBy(CategoryOrder, lowerFunction(Category), SortOrder, lowerFunction(Company))
				.execute();
		return c;

	}

	/**
	 * Matches the constraint anywhere in the country, e.g. an matches both Japan and Canada.
	 */
	public static Cursor getExhibitorsFilterByCountry(String constraint) {
		Cursor c = new QueryBuilder().setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereOr(String.format(TABLE_NAME + "."+Country+ " like '%%%s%%' ", String.valueOf(constraint).replace("'", "''")))
				.setOrderBy(CategoryOrder, lowerFunction(Category), SortOrder, lowerFunction(Company))
				.execute();
		return c;

	}

	/**
	 * Same wildcard match as the name filter, applied to the location column.
	 */
	public static Cursor getExhibitorsFilterByLocation(String constraint) {
		Cursor c = new QueryBuilder().setSelect("*")
				.addDistinct()
				.setFrom(TABLE_NAME)
				.setWhereOr(String.format(TABLE_NAME + "." + Location + " like '%%%s%%' ", String.valueOf(constraint).replace("'", "''")))
				.setOrderBy(CategoryOrder, lowerFunction(Category), SortOrder, lowerFunction(Company))
				.execute();
		return c;
	}

	/**
	 * The booth number is matched as text anywhere in the value, so 12 matches booths 12, 112 and
	 * 120.
	 */
	public static Cursor getExhibitorsFilterByNumberBooth(String constraint) {
		Cursor c = new QueryBuilder().setSelect("*")
				.addDistinct()
				.setFrom(TABLE_NAME)
				.setWhereOr(String.format(TABLE_NAME + "." + BoothNumber + " like '%%%s%%' ", String.valueOf(constraint).replace("'", "''")))
				.setOrderBy(CategoryOrder, lowerFunction(Category), SortOrder, lowerFunction(Company))
				.execute();
		return c;
	}


	/**
	 * Passing a null map makes the overload look the map up from the interactiveMapId literal.
	 */
	public static Cursor getExhibitorsWithLandmarkFilterByName(String constraint) {
		return getExhibitorsWithLandmarkFilterByName(constraint,null);
	}

	/**
	 * With no map given, a map is resolved from the interactiveMapId literal; if the literal is
	 * empty or names a map that does not exist, the method falls back to the plain company filter
	 * with no landmark join.
	 */
	public static Cursor getExhibitorsWithLandmarkFilterByName(String constraint, Map qMap) {
		if (qMap == null) {
			String mapId = Literal.getLiteralStringByKey("interactiveMapId");
			if (!TextUtils.isEmpty(mapId)) {
				qMap = new Map(mapId);
				if (!qMap.exists()) {
					qMap = null;
				}
			}
			if (qMap == null) {
				return Exhibitor.getExhibitorsFilterByName(constraint);
			}
		}

		// The inner join of Landmarks.tableId to exhibitorId keeps only active exhibitors that
		// have a landmark on this map whose tableReference is the exhibitor object name, and the
		// company must contain the constraint.
		Cursor c = new QueryBuilder().setSelect( "*")
				.addDistinct()
				.setFrom(TABLE_NAME)
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Landmark.TABLE_NAME, Landmark.TableId, Exhibitor.ExhibitorId)
				.setWhereClause(TABLE_NAME + ".qmActive", "1")
				.setWhereClause(Landmark.TABLE_NAME + "." + Landmark.MapId, qMap.getString(Landmark.MapId))
				.setWhereClause(Landmark.TABLE_NAME + "." + Landmark.TableReference, Landmark.TABLE_EXHIBITOR)
				.setWhereOr(String.format("company like '%%%s%%'", String.valueOf(constraint).replace("'", "''")))
				.setOrderBy(CategoryOrder, lowerFunction(Category),
						SortOrder, lowerFunction(Company))
				.execute();

		return c;
	}

	/**
	 * Uses the same landmark join as the name search but with no map condition, so a landmark on
	 * any map qualifies; the booth number is matched anywhere, e.g. 4 matches 4, 14 and 40.
	 */
	public static Cursor getExhibitorsWithLandmarkFilterByBoothNumber(String constraint) {
		Cursor c = new QueryBuilder().setSelect("*")
				.addDistinct()
				.setFrom(TABLE_NAME)
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Landmark.TABLE_NAME, Landmark.TableId, Exhibitor.ExhibitorId)
				.setWhereClause(TABLE_NAME + ".qmActive", "1")
				.setWhereClause(Landmark.TABLE_NAME + "." + Landmark.TableReference, Landmark.TABLE_EXHIBITOR)
				.setWhere(String.format("boothNumber like '%%%s%%'", String.valueOf(constraint).replace("'", "''")))
				.setOrderBy(CategoryOrder, lowerFunction(Category),
						SortOrder, lowerFunction(Company))
				.execute();

		return c;
	}
	
	/**
	 * Starts at the first row and builds one item per position; an empty cursor yields an empty
	 * list, and the cursor stays open.
	 */
	public static ArrayList<Exhibitor> getExhibitors(Cursor c) {
		ArrayList<Exhibitor> exhibitorsArrayList = new ArrayList<Exhibitor>();
		if (c.getCount() > 0) {
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				Exhibitor item = new Exhibitor(c, i);
				exhibitorsArrayList.add(item);
				c.moveToNext();
			}
		}
		return exhibitorsArrayList;
	}
	
	/**
	 * Exhibitors are displayed by their company name.
	 */
	@Override
	public String getDisplayName() {
		return getString(Company);
	}

    /**
     * Rather than reading each row from the cursor, this reads the row's objectId column and
     * reloads the exhibitor with a fresh query by exhibitorId. The cursor therefore needs an
     * objectId column, and n rows cost n extra queries.
     */
    public static ArrayList<Exhibitor> getExhibitors(Cursor c,
			    String coming_home_header) {

		ArrayList<Exhibitor> exhibitorsArrayList = new ArrayList<Exhibitor>();
		if (c.getCount() > 0) {
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				Exhibitor item = new Exhibitor(c.getString(c
						.getColumnIndex("objectId")));
				exhibitorsArrayList.add(item);
				c.moveToNext();
			}
		}
		return exhibitorsArrayList;
	}

}
