/*
 * Maps rows of SQLite tables to objects whose column values are kept as strings under lowercase
 * keys, and builds SELECT statements as text. A record built on a cursor reads its row at a fixed
 * position until the first setValue call. That call copies every column of the table definition
 * into mRowValues, and later reads check those values before the cursor. Records built from JSON
 * keep only keys that are table columns, then look up the stored _id by the object key column.
 * save deletes or replaces the row depending on qmActive, while the static save chooses between
 * save and update by whether an _id is present. QueryBuilder collects select, from, join, where,
 * group, order and limit parts through chained setters, and buildQueryString assembles them for
 * execute to run.
 */
package com.dralatix.quickstart.activerecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.model.Header;
import com.dralatix.tools.log.QL;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ActiveRecord stores the data from a database row as column name and value key-value pairs in mRowValues.
 * Those pairs are accessed with the get___(String key) methods in ActiveRecord.
 * 
 * The data from mRowValues is saved to the database with save().
 * 
 * Records built from a cursor read their values from "mCursor" until a value is set.
 * 
 */

public class ActiveRecord {
	/**
	 * Tag for the log lines written by the static save.
	 */
	private static final String TAG = ActiveRecord.class.getName();
	/**
	 * Row source shared with whoever built the record; every read moves it to mCursorIndex first,
	 * and invalidate closes it.
	 */
	protected Cursor mCursor = null;
	private Context mContext;
	/**
	 * Row this record stands for; getters call moveToPosition with it before reading, so several
	 * records can share one cursor and each still reads its own row.
	 */
	private int mCursorIndex = 0;
	/**
	 * Column name to type map from Database.getTable, used by translate, hasColumn and
	 * getColumnType; the no-argument and the two shorter cursor constructors leave it null.
	 */
	private Hashtable<String, String> mTableDef;
	/**
	 * Values set by setValue, JSON or translate, stored under lowercased keys; every getter checks
	 * here before falling back to the cursor.
	 */
	private ContentValues mRowValues;
	private String mTableName;
	/**
	 * Column matched in the WHERE of delete, update and the existing-row lookup; constructors
	 * given a table name set it to the lowercased object name plus "Id", e.g. "Speaker" gives
	 * "speakerid".
	 */
	private String mKeyName = "objectid";
	/**
	 * Column read by save: a value of 0 makes save delete the row instead of replacing it.
	 */
	public static final String QMActive = "qmActive";
	/**
	 * Row id column; a non-empty value here is what makes exists() true.
	 */
	public static final String _id = "_id";
	/**
	 * Database file used by constructors that take no database name.
	 */
	private String mDatabaseName = "ConferenceDB.db";
	
	/**
	 * mTableName stays null here, so exists() returns false and getKeyName returns "".
	 */
	public ActiveRecord() {
		mContext = Globals.context;
		mRowValues = new ContentValues();

		// not being set, this is a blank activerecord
	}

	/**
	 * Loads the table definition from the default database, so a later setValue can copy the full
	 * cursor row.
	 */
	public ActiveRecord(String tableName) {
        mTableName = tableName;
        mKeyName = (Database.getObjectNameFrom(mTableName) + "Id").toLowerCase();
		mContext = Globals.context;
		mRowValues = new ContentValues();
		mTableDef = Database.getInstance(Globals.context, mDatabaseName).getTable(tableName);
	}

	/**
	 * Takes the cursor's current position as the row; mKeyName keeps "objectid" and no table
	 * definition is loaded, so translate copies nothing on the first setValue.
	 */
	public ActiveRecord(String tableName, Cursor cursor) {
		mContext = Globals.context;
		mTableName = tableName;
		mRowValues = new ContentValues();
		mCursor = cursor;
		mCursorIndex = mCursor.getPosition();
	}

	/**
	 * Row index is given explicitly and the cursor is not moved; no table definition is loaded.
	 */
	public ActiveRecord(String tableName, Cursor cursor, int index) {
		mContext = Globals.context;
		mRowValues = new ContentValues();
		mTableName = tableName;
        mKeyName = (Database.getObjectNameFrom(mTableName) + "Id").toLowerCase();
		mCursor = cursor;
		mCursorIndex = index;
	}

	/**
	 * Fully set up: key column, row index and table definition from the named database.
	 */
	public ActiveRecord(String tableName, Cursor cursor, int index, String databaseName) {
		mDatabaseName = databaseName;
		mContext = Globals.context;
		mRowValues = new ContentValues();
		mTableName = tableName;
        mKeyName = (Database.getObjectNameFrom(mTableName) + "Id").toLowerCase();
		mCursor = cursor;
		mCursorIndex = index;
		mTableDef = Database.getInstance(Globals.context, databaseName).getTable(tableName);
	}

	/**
	 * Uses the cursor's current position and loads the table definition from dbName.
	 */
	public ActiveRecord(String tableName, Cursor cursor, String dbName) {
		mContext = Globals.context;
		mRowValues = new ContentValues();
		mTableName = tableName;
        mKeyName = (Database.getObjectNameFrom(mTableName) + "Id").toLowerCase();
		mCursor = cursor;
		mDatabaseName = dbName;
		mCursorIndex = mCursor.getPosition();
		mTableDef = Database.getInstance(Globals.context, dbName).getTable(tableName);
	}

	/**
	 * Blank record for a table in dbName; nothing is read until values are set.
	 */
	public ActiveRecord(String tableName, String dbName) {
        mTableName = tableName;
        mKeyName = (Database.getObjectNameFrom(mTableName) + "Id").toLowerCase();
		mDatabaseName = dbName;
		mContext = Globals.context;
		mRowValues = new ContentValues();
		mTableDef = Database.getInstance(Globals.context, dbName).getTable(tableName);
	}
	
	/**
	 * Same as the two-string form, but the database instance is looked up for the given appId.
	 */
	public ActiveRecord(String tableName, String dbName, String appId) {
        mTableName = tableName;
        mKeyName = (Database.getObjectNameFrom(mTableName) + "Id").toLowerCase();
		mDatabaseName = dbName;
		mContext = Globals.context;
		mRowValues = new ContentValues();
		mTableDef = Database.getInstance(Globals.context, dbName, appId).getTable(tableName);
    }

    /**
     * Builds a record from JSON for the default database; mTableDef is not set, so hasColumn
     * returns false for this record.
     */
    public ActiveRecord(JSONObject obj, String tableName) {
        mTableName = tableName;
        mKeyName = (Database.getObjectNameFrom(mTableName) + "Id").toLowerCase();
		mContext = Globals.context;
		String key;
		Iterator<?> keys = obj.keys();
		mDatabaseName = "ConferenceDB.db";
		mRowValues = new ContentValues();
		Database qDatabase = Database.getInstance(mContext, mDatabaseName);
		Hashtable<String, String> tableColumns = null;
		// When no database instance is returned, tableColumns stays null and the check inside the
		// loop skips every key.
		if(null != qDatabase){
			tableColumns = qDatabase.getTable(tableName);
		}
		while (keys.hasNext()) {
			key = (String) keys.next();
			try {
				// The JSON key must match the table definition's key exactly (Hashtable lookup is
				// case-sensitive), but it is stored lowercased.
				if (null != qDatabase && tableColumns.containsKey(key)) {
					mRowValues.put(key.toLowerCase(), obj.get(key).toString());
				}
			} catch (JSONException e) {
				QL.with(this).e( e.getMessage());
			}
		}

		// Fills _id from a stored row with the same object key, so exists() reflects whether the
		// object is already in the table.
		setExistingRowIdForRowValues("ConferenceDB.db");
	}

	/**
	 * Same as above but for dbName; keys that are not table columns are logged as ignored.
	 */
	public ActiveRecord(JSONObject obj, String tableName, String dbName) {
        mTableName = tableName;
        mKeyName = (Database.getObjectNameFrom(mTableName) + "Id").toLowerCase();
		mContext = Globals.context;
		mDatabaseName = dbName;
		String key;
		Iterator<?> keys = obj.keys();
		mRowValues = new ContentValues();
		Database qDatabase = Database.getInstance(mContext, mDatabaseName);
		Hashtable<String, String> tableColumns = qDatabase.getTable(tableName);
		while (keys.hasNext()) {
			key = (String) keys.next();
			try {
				if (tableColumns.containsKey(key)) {
					mRowValues.put(key.toLowerCase(), obj.get(key).toString());
				} else {
					QL.with(this).w( tableName + ": Column ignored = " + key);
				}
			} catch (JSONException e) {
				QL.with(this).e( e.getMessage());
			}
		}
		
		setExistingRowIdForRowValues(dbName);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public String toString() {
		String contents = "";
		if (mCursor != null && mCursor.moveToPosition(mCursorIndex)) {
			String[] keys = mCursor.getColumnNames();
			for (int i = 0; i < keys.length; i++) {
				contents += String.format("(%s, %s) ", keys[i], mCursor.getString(mCursor.getColumnIndex(keys[i])));
			}
		} else {
			Map.Entry<String, Object> pair;
			Iterator<Map.Entry<String, Object>> iterate = mRowValues.valueSet().iterator();
			while (iterate.hasNext()) {
				pair = iterate.next();
				contents += String.format("(%s, %s) ", pair.getKey(), pair.getValue().toString());
			}
		}
		return contents;
	}

	/**
	 * With a cursor, checks only the cursor's column names, ignoring case and any set values;
	 * without one, does an exact key check on mRowValues, whose keys are lowercase.
	 */
	public boolean containsField(String field) {
		boolean exists = false;
		if (mCursor != null) {
			String[] keys = mCursor.getColumnNames();
			for (int i = 0; i < keys.length; i++) {
				if (keys[i].equalsIgnoreCase(field)) {
					return true;
				}
			}
		} else {
			exists = mRowValues.containsKey(field);
		}
		return exists;
	}

	/**
	 * True only when a table name is set and an _id can be read; without a cursor only mRowValues
	 * is checked, with one getString checks both.
	 */
	public boolean exists() {
		boolean exists = false;
		if (!TextUtils.isEmpty(mTableName) ) {
			String id = "";
			if (mCursor != null) {
				id = this.getString(_id);
			} else
			if (mRowValues.containsKey(_id)) {
				id = mRowValues.getAsString(_id);
			}

			if (id != null && TextUtils.isEmpty(id) == false) {
				return true;
			}
		}
		return exists;
	}

	/**
	 * Records without an _id go through save(), which deletes or replaces per qmActive; records
	 * with one go through update(), which writes only set values where the key column matches.
	 */
	public static void save(ArrayList<? extends ActiveRecord> data) {
		for (ActiveRecord act : data) {
			// Exceptions are caught per record, so one failing record does not stop the others.
			try {
				if (act.exists() == false) {
					act.save();
					QL.tag(TAG).d("Saved "+act.toString());
				} else {
					act.update();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A null element throws on exists() and lands in this branch.
				if(act == null){
                    QL.tag(TAG).d("Cannot save null record");
				}else{
                    QL.tag(TAG).d("Failed to save record "+act.toString());
				}
			}
		}
	}

	/**
	 * Empty or missing gives false; one character is true only for "1"; longer text goes to
	 * Boolean.parseBoolean, so "TRUE" is true and "yes" is false.
	 */
	public boolean isActive() {
		String val = getString(QMActive);
		if (TextUtils.isEmpty(val)) {
			return false;
		} else if (val.length() == 1) {
			return "1".equals(val);
		}

		return Boolean.parseBoolean(val);
	}

	public void delete() throws ActiveRecordException {
		delete(QMSnapBase.getAppId());
	}

	/**
	 * Builds e.g. DELETE FROM sessions WHERE sessionid='42', with the value read through
	 * getKeyName and quoted by sqlEscapeString; any failure, including closing the returned
	 * cursor, becomes an ActiveRecordException.
	 */
	public void delete(String appId) throws ActiveRecordException {
		String stmt = "DELETE FROM " + mTableName + " WHERE " + mKeyName + "="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(this.getString(getKeyName())));
		try {
			Database db = Database.getInstance(mContext, mDatabaseName, appId);
			db.runQuery(stmt).close();
		} catch (Exception e) {
			throw new ActiveRecordException("Failed to delete: " + e.getMessage());
		}
	}
	
	private void insert() throws Exception{
		insert(QMSnapBase.getAppId());
	}
	
	/**
	 * Does nothing when no values are set.
	 */
	private void insert(String appId) throws Exception{
		if (mRowValues.size() > 0) {
			Database.getInstance(mContext, mDatabaseName, appId).insert(mTableName, null, mRowValues);
		}
	}
	
	private void update() throws Exception{
		update(QMSnapBase.getAppId());
	}
	
	/**
	 * Writes only mRowValues, so a cursor record that never had setValue called writes nothing.
	 */
	private void update(String appId) throws Exception{
		if (mRowValues.size() > 0) {
			String where = mKeyName + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.getString(getKeyName())));
			Database.getInstance(mContext, mDatabaseName, appId).update(mTableName, mRowValues, where, null);
		}
	}
	
	protected void replace() throws Exception{
		replace(QMSnapBase.getAppId());
	}
	
	/**
	 * Removes the "qmtest" key before writing; does nothing when no values are set.
	 */
	protected void replace(String appId) throws Exception{
		if (mRowValues.size() > 0) {
			mRowValues.remove("qmtest");
			Database.getInstance(mContext, mDatabaseName, appId).replace(mTableName, null, mRowValues);
		}
	}
	
	/**
	 * Copies every column named in the table definition from the cursor row into mRowValues under
	 * lowercase names; stops without copying if the definition is missing or the cursor is null or
	 * closed.
	 */
	private void translate() {
		if (mTableDef == null || mTableDef.size() == 0) {
			QL.with(this).e("Table definition not found");
			return;
		}

		if (mCursor == null) {
			QL.with(this).e( "Cursor not initialized");
			return;
		}

		if (mCursor.isClosed()) {
			QL.with(this).e("");
			return;
		}

		Enumeration<String> keys = mTableDef.keys();
		String key;
		String value;
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			value = "";
			// value is reset to "" for each column, so a column that fails to read, or a row that
			// cannot be reached, is stored as "".
			try {
				if (mCursor.moveToPosition(mCursorIndex)) {
					value = mCursor.getString(mCursor.getColumnIndex(key.trim()));
				}
			} catch (Exception e) {
				QL.with(this).e("Error parsing " + key + " from cursor");
			}
			// Stored even when empty, so later getters return "" for that column instead of
			// reading the cursor again.
			mRowValues.put(key.toLowerCase(), value);
		}
	}

	/**
	 * value must not be null, since toString is called on it.
	 */
	public void setValue(String field, Object value) {
		// Runs only while mRowValues is empty, so the full row is copied once, before the first
		// change, and replace later writes the whole row rather than just the changed field.
		if (mRowValues.size() == 0 && mCursor != null) {
			// convert cursor to rowdata
			this.translate();
		}
		mRowValues.put(field.toLowerCase(), value.toString());
	}

	public void save() throws Exception {
		save(QMSnapBase.getAppId());
	}
	
	/**
	 * getInt returns -1 for a missing or unparseable qmActive, so only an explicit 0 deletes; e.g.
	 * "0" deletes, an absent column replaces.
	 */
	public void save(String appId) throws Exception {
		if (getInt(QMActive) == 0) {
			delete(appId);
		} else {
			replace(appId);
		}
	}
	
	/**
	 * Because save deletes rows whose qmActive is 0, this removes the row instead of storing the
	 * flag; it uses the default app id.
	 */
	public final void inactivate() throws Exception {
		this.setValue(QMActive, 0);
		this.save();
	}

	/**
	 * Returns -1 when no _id can be read.
	 */
	public long getId() {
		return getLong(_id);
	}

	/**
	 * Returns "" when there is no table name to derive the key column from.
	 */
	public String getObjectId() {
		String keyName = getKeyName();
		return TextUtils.isEmpty(keyName) ? "" : getString(keyName);
	}

	/**
	 * Unlike mKeyName, only the first character is lowercased, e.g. "Speaker" gives "speakerId";
	 * get() lowercases it again for the stored-value lookup.
	 */
	private String getKeyName(){
		if(TextUtils.isEmpty(mTableName)){
			return "";
		}
		String baseStr = Database.getObjectNameFrom(mTableName) + "Id";
		baseStr = baseStr.substring(0, 1).toLowerCase() + baseStr.substring(1);
		return baseStr;
	}
	
	public String getDisplayName() {
		return "";
	}

	public String getTableName() {
		return mTableName;
	}

	/**
	 * Lowercases the key to match how values are stored; returns null when values were cleared by
	 * invalidate.
	 */
	private Object get(String key) {
		if (mRowValues != null && key != null) {
			return (mRowValues.get(key.toLowerCase()));
		}
		return null;
	}

	/**
	 * False when no table definition is loaded; the key is lowercased, so it only matches
	 * definitions with lowercase column names.
	 */
	public boolean hasColumn(String key) {
		if (mTableDef != null && key != null) {
			return mTableDef.containsKey(key.toLowerCase());
		}
		return false;
	}

	/**
	 * Needs a loaded table definition, and the lookup uses the name exactly as given.
	 */
	public String getColumnType(String columnName) {
		return mTableDef.get(columnName);
	}

	/**
	 * Set values win; otherwise reads the cursor row, giving "" when there is no cursor or the
	 * read throws, such as for an unknown column; the cursor may give null for an SQL NULL.
	 */
	public String getString(String key) {
		String str;
		Object objValue = get(key);
		if (objValue == null) {
			str = "";
			try {
				if (mCursor != null && mCursor.moveToPosition(mCursorIndex)) {
					str = mCursor.getString(mCursor.getColumnIndex(key));

				}
			} catch (Exception e) {
				QL.with(this).e( mTableName + ": No string found with key " + key);
			}
		} else {
			str = objValue.toString();
		}

		return str;
	}

	/**
	 * Returns -1 when nothing can be read; a set value is parsed, so "abc" is logged and gives -1.
	 */
	public int getInt(String key) {
		int num = -1;
		Object objectNum = get(key);
		if (objectNum == null) {
			try {
				if (mCursor != null && mCursor.moveToPosition(mCursorIndex)) {
					num = mCursor.getInt(mCursor.getColumnIndex(key));
				}
			} catch (Exception e) {
				QL.with(this).e( mTableName + ": No int found with key " + key);
			}

		} else {
			try{
				num = Integer.parseInt(objectNum.toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				QL.with(this).e("NumberFormatException: "+e.getMessage());
			}
		}
		return num;
	}
	
	//for in query strings
	protected static final String castFunction(String column, String type){
		return "CAST("+column+" as  "+type+")";
	}
	
	// SQL function for case insensitive string comparison
	protected static final String lowerFunction(String column) {
		// E.g. lowerFunction("title") gives "LOWER(title)".
		return	"LOWER("+column+")";
	}

	/**
	 * Same lookup order as getInt, with -1 for a missing or unparseable value.
	 */
	public float getFloat(String key) {
		float num = -1;
		Object objectNum = get(key);
		if (objectNum == null) {
			try {
				if (mCursor != null && mCursor.moveToPosition(mCursorIndex)) {
					num = mCursor.getFloat(mCursor.getColumnIndex(key));
				}
			} catch (Exception e) {
				QL.with(this).e( mTableName + ": No float found with key " + key);
			}

		} else {
			try{
				num = Float.parseFloat(objectNum.toString());
			} catch (NumberFormatException e) {
				QL.with(this).e( "NumberFormatException: "+e.getMessage());
			}
		}
		return num;
	}

	/**
	 * Same lookup order as getInt, with -1 for a missing or unparseable value.
	 */
	public long getLong(String key) {
		long num = -1;
		Object objectNum = get(key);
		if (objectNum == null) {
			try {
				if (mCursor != null && mCursor.moveToPosition(mCursorIndex)) {
					num = mCursor.getLong(mCursor.getColumnIndex(key));

				}
			} catch (Exception e) {
				QL.with(this).e( mTableName + ": No long found with key " + key);
			}

		} else {
			try{
				num = Long.parseLong(objectNum.toString());
			} catch (NumberFormatException e) {
				QL.with(this).e( "NumberFormatException: "+e.getMessage());
			}
		}
		return num;
	}

	/**
	 * Same lookup order as getInt, with -1 for a missing or unparseable value.
	 */
	public double getDouble(String key) {
		double num = -1;
		Object objectNum = get(key);
		if (objectNum == null) {
			try {
				if (mCursor != null && mCursor.moveToPosition(mCursorIndex)) {
					num = mCursor.getDouble(mCursor.getColumnIndex(key));

				}
			} catch (Exception e) {
				QL.with(this).e( mTableName + ": No double found with key " + key);
			}

		} else {
			try{
				num = Double.parseDouble(objectNum.toString());
			} catch (NumberFormatException e) {
				QL.with(this).e( "NumberFormatException: "+e.getMessage());
			}
		}
		return num;
	}

	public boolean getBoolean(String key) {
		// Starts at true, but the cursor path returns true only for "1" (any case); no cursor
		// gives "" and therefore false.
		boolean flag = true;
		Object objValue = get(key);
		if (objValue == null) {
			try {
				String _flag = "";
				if (mCursor != null && mCursor.moveToPosition(mCursorIndex)) {
					_flag = mCursor.getString(mCursor.getColumnIndex(key));
				}
				// An SQL NULL from the cursor throws here and ends in the catch, which returns
				// false.
				if (!_flag.equalsIgnoreCase("1")) {
					flag = false;
				}
			} catch (Exception e) {
				QL.with(this).e( mTableName + ": No bool found with key " + key);
				flag = false;
			}
		} else {
			if (objValue == null) {
				flag = false;
			} else {
				// single-character values are true only when "1", longer ones are parsed as booleans
				try {
					String value = objValue.toString();
					if(!TextUtils.isEmpty(value) && value.length() == 1){
						flag = value.equals("1");
					} else {
						flag = Boolean.parseBoolean(value);
					}
				} catch (Exception e) {
					flag = objValue.toString().equals("1");
				}
			}
		}
		return flag;
	}

    /**
     * Reads the object key through getKeyName, which without a cursor comes from the JSON values;
     * when it is non-empty, stores the _id of the first row with that key.
     */
    private void setExistingRowIdForRowValues(String databaseName) {
        String keyValue = getString(getKeyName());
        if(!TextUtils.isEmpty(keyValue)){
        	
            // Changes the key column to "addtypeid" before the query, and the change stays in
            // mKeyName for later delete and update calls.
            if(mKeyName.equalsIgnoreCase("adtypeid")){
            	mKeyName ="addtypeid";
            }
        	
            try {
                Database database = Database.getInstance(Globals.context, databaseName);
                if(null != database) {
                    // Passes the key value as a bound argument rather than putting it into the SQL
                    // text.
                    Cursor existingARCursor = database.runQuery("SELECT " + _id + " FROM " + mTableName + " WHERE " + mKeyName + "=? LIMIT 1", new String[]{keyValue});
                    if (existingARCursor.getCount() > 0) {
                        existingARCursor.moveToFirst();
                        mRowValues.put(_id, existingARCursor.getInt(existingARCursor.getColumnIndex(_id)));
                    }
                    existingARCursor.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The base implementation returns null.
     */
    public Cursor getFragmentContent(String id) {
        return null;
    }

    /**
     * The base implementation returns an empty header text.
     */
    public String getHeaderText() {
        return "";
    }

    /**
     * Needs the class to declare a public (Cursor, int) constructor, which ActiveRecord itself
     * lacks; otherwise the returned list is empty. Builds one flat list for sectioned display: a
     * Header goes before each run of equal header values. E.g. titles "Apple", "Avocado", "Banana"
     * with 1 character give Header A, Apple, Avocado, Header B, Banana.
     */
    public static ArrayList<Object> getActiveRecordsAndHeaders(Class<? extends ActiveRecord> qActiveRecordClass, Cursor cursor, String headerName, int numOfCharactersForHeader) throws NoSuchFieldException{
        ArrayList<Object> listOfActiveRecords = new ArrayList<Object>();
        Constructor<? extends ActiveRecord> constructor;
        try {
            constructor = qActiveRecordClass.getConstructor(Cursor.class, int.class);
        }catch (Exception e){
            e.printStackTrace();
            return listOfActiveRecords;
        }

        String currentHeaderName = "";
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                ActiveRecord qActiveRecord;
                try {
                    qActiveRecord = constructor.newInstance(cursor, i);
                }catch (Exception e){
                    e.printStackTrace();
                    // this record has failed to load, just continue to the next record
                    continue;
                }
                try {
                    String headerValue = qActiveRecord.getString(headerName);

                    // Trims to the first numOfCharactersForHeader characters when that is
                    // positive; 0 or less compares whole values.
                    if (numOfCharactersForHeader > 0 && headerValue.length() >= numOfCharactersForHeader) {
                        headerValue = headerValue.substring(0, numOfCharactersForHeader);
                    }

                        // currentHeaderName starts as "", so a first record whose header value is
                        // empty still gets a Header because the list is empty and the value has no
                        // length.
                        if(headerValue.equals(currentHeaderName) && (!listOfActiveRecords.isEmpty() || headerValue.length() > 0) ) {
                            listOfActiveRecords.add(qActiveRecord);
                        }else{
                            currentHeaderName = headerValue;
                            Header header = new Header();
                            header.setTitle(currentHeaderName);
                            header.setNumberOfCharactersForHeader(numOfCharactersForHeader);
                            listOfActiveRecords.add(header);
                            ActiveRecord nextObject;
                            try{
                                // A new instance for row i is built and added after the header;
                                // the one built above is not added.
                                nextObject = constructor.newInstance(cursor, i);
                            }catch (Exception e){
                                e.printStackTrace();
                                // this record has failed to load, just continue to the next record
                                continue;
                            }

                            listOfActiveRecords.add(nextObject);
                        }
                        // Records read by index and reposition the cursor themselves, so this only
                        // advances the shared position.
                        cursor.moveToNext();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }
        return listOfActiveRecords;
    }

    /**
     * Closes the cursor, which is shared with any other records built on it; afterwards getters
     * return their defaults and setValue cannot be used because mRowValues is null.
     */
    public void invalidate() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }

        if (mRowValues != null) {
            mRowValues.clear();
            mRowValues = null;
        }

        mTableName = "";
        mContext = null;
        mTableDef = null;
    }

	/**
	 * Each setter returns the builder for chaining. Parts are inserted as text; only the
	 * setWhereClause variants, setNotWhereClause, setWhereLowerClause and the three-argument
	 * createParameter quote a value.
	 */
	public static class QueryBuilder {
		/**
		 * Comma-joined select list, built up across calls.
		 */
		private String							mSelect			= "";
		private String							mDistinct		= "";
		/**
		 * Conditions joined with AND in buildQueryString.
		 */
		private ArrayList<String>				mWhereClauses	= new ArrayList<String>();
		
		private ArrayList<JoinClause>			mJoinClauses	= new ArrayList<JoinClause>();
		private ArrayList<OrderByClause>		mOrderByClauses	= new ArrayList<OrderByClause>();

		/**
		 * Raw join text; when non-blank it replaces all mJoinClauses.
		 */
		private String							mJoin			= "";
		private String							mFrom			= "";
		/**
		 * Order text built by setOrderBy; when non-blank, mOrderByClauses are ignored.
		 */
		private String							mOrderBy		= "";
		private String							mLimit			= "";
		private String 							mGroupBy		= "";
		private String							mSubquery		= "";
		
		/**
		 * Database that execute runs against, chosen at construction.
		 */
		private Database						mDatabase;

		public QueryBuilder() {
			// Uses the default file "ConferenceDB.db" with Globals.context.
			mDatabase = Database.getInstance(Globals.context, "ConferenceDB.db");
		}
		
		public QueryBuilder(Context context, String dbName ) {
			mDatabase = Database.getInstance(context, dbName);
		}
		
		public QueryBuilder(String dbName, String appId) {
			mDatabase = Database.getInstance(Globals.context, dbName, appId);
		}
		
		/** To select a single column, use setSelect("columnname"); To select multiple coumns: setSelect("columna", "columnb", "x"); 
		 * @param select
		 * @return
		 */
		public QueryBuilder setSelect(String... select) {
			// Appends across calls, e.g. setSelect("a") then setSelect("b", "c") gives "a, b, c".
			for (String string : select) {
				if(!TextUtils.isEmpty(mSelect)){
					mSelect += ", ";
				}
				mSelect += string;
			}
			return this;
		}

		/** Use to add single where clause e.g "columna = 1" OR multiple where clauses: setWhere("id=1", "isActive=1") gives WHERE id=1 AND isActive=1
		 * 
		 * @param where
		 * @return
		 */
		public QueryBuilder setWhere(String... where) {
			// Each condition is stored as given, without escaping.
			for (int i = 0, size = where.length; i < size; i++) {
				mWhereClauses.add(where[i]);
			}
			return this;
		}
		
		/**
		 * Adds the given conditions joined by OR as a single where clause
		 * 
		 * @param where
		 * @return
		 */
		public QueryBuilder setWhereOr(String... where) {
			int size = where.length;
			String whereOrStmt = "";
			// E.g. ("a=1", "b=2") adds "(a=1 OR b=2)", which is then ANDed with the other
			// conditions; no arguments adds nothing.
			for (int i = 0; i < size; i++) {
				if(!TextUtils.isEmpty(whereOrStmt)){
					whereOrStmt += " OR ";
				}
				whereOrStmt += where[i];
			}
			
			if(!TextUtils.isEmpty(whereOrStmt.trim())){
				mWhereClauses.add("("+whereOrStmt+")");
			}
			return this;
		}
		
		/**
		 * The name of the tables for the FROM part of the SQL statement
		 * 
		 * @param from
		 * @return
		 */
		public QueryBuilder setFrom(String from) {
			// mFrom also becomes the table alias and the default table for setOrderBy, which reads
			// it at call time, so set it before calling setOrderBy.
			mFrom = from;
			return this;
		}
		
		public QueryBuilder setFromUnion(String table1, String table2, String as) {
			// E.g. ("a", "b", "u") gives "(a UNION b) as u".
			mFrom = "("+table1+" UNION "+table2+") as "+as;
			return this;
		}

		public QueryBuilder setWhereClause(String key, String value) {
            // Only the value is quoted, e.g. O'Neil becomes 'O''Neil'; key is used as given.
            value = DatabaseUtils.sqlEscapeString(value);
			mWhereClauses.add(key + "=" +value);
			return this;
		}

		public QueryBuilder setNotWhereClause(String key, String value) {
            value = DatabaseUtils.sqlEscapeString(value);
			mWhereClauses.add(key + "!=" +value);
			return this;
		}
		
		public QueryBuilder setWhereClause(String tableName, String key, String value) {
            value = DatabaseUtils.sqlEscapeString(value);
			mWhereClauses.add(tableName + "."+ key + "=" +value);
			return this;
		}
		
		public QueryBuilder setWhereLowerClause(String key, String value) {
            value = DatabaseUtils.sqlEscapeString(value);
			// E.g. ("title", "Abc") adds LOWER(title)=LOWER('Abc'), a comparison that ignores
			// case.
			mWhereClauses.add(lowerFunction(key) + "=" + lowerFunction(value));
			return this;
		}
		
		public QueryBuilder addDistinct(){
			mDistinct = " DISTINCT ";
			return this;
		}
		public QueryBuilder setJoin(String join) {
			// Raw text placed after FROM; when non-blank, clauses added with setJoinClause are
			// ignored.
			mJoin = join;
			return this;
		}
		/** To join single table: setJoinClause(JOIN_TYPE, "speakers", "id");
		 * To join multiple tables multipe join clauses can be added
		 * 
		 * @param type
		 * @param joinTable
		 * @param onParameter
		 * @return
		 */
		public QueryBuilder setJoinClause(JOIN_TYPE type, String joinTable, String onParameter) {
			// Joins on the same column name on both sides: joined.onParameter = from.onParameter.
			JoinClause jc = new JoinClause(type, joinTable, onParameter);
			mJoinClauses.add(jc);
			return this;
		}
		
		public QueryBuilder setJoinClause(JOIN_TYPE type, String joinTable, String onParameter, String onParameterOverwrite) {
			// Uses a different column on the from side; if it contains a dot it is used as a full
			// table.column.
			JoinClause jc = new JoinClause(type, joinTable, onParameter, onParameterOverwrite);
			mJoinClauses.add(jc);
			return this;
		}
		
		public QueryBuilder setJoinClause(JOIN_TYPE type, String joinTable, String onParameter, String onParameterTable, String onParameterOverwrite) {
			// Passes "table.column" as the from side, so buildQueryString uses it as written
			// instead of prefixing the from table.
			JoinClause jc = new JoinClause(type, joinTable, onParameter, onParameterTable+"."+onParameterOverwrite);
			mJoinClauses.add(jc);
			return this;
		}
		
		public QueryBuilder setJoinClause(JOIN_TYPE type, String joinTable, String joinStatement, boolean makeThisTheJoinStatement) {
			// joinStatement is used as written after "on"; the boolean only selects this form.
			JoinClause jc = new JoinClause(type, joinTable, joinStatement, makeThisTheJoinStatement);
			mJoinClauses.add(jc);
			return this;
		}
		
		/** To order on a single column, use: setOrderBy("columna DESC") OR setOrderBy("columna"); 
		 * To order on multiple columns, use: 	setOrderBy("columna DESC, "columnb, "orderby")
		 * 
		 * @param orderBy
		 * @return
		 */
		public QueryBuilder setOrderBy(String... orderBy) {
			// Splits each entry into optional function, table, column and direction, then rebuilds
			// it; with mFrom "Sessions", "title DESC" gives "Sessions.title DESC" and "COUNT(s.id)
			// DESC" gives "COUNT(s.id) DESC". Writes the rebuilt text back into the passed array.
			// A later call is appended after ", ".
			String orderByString = "";
			//go through all the orderings that are supplied
			for (int i = 0; i < orderBy.length; i++) {
				//if you have already parsed a previous clause somewhere along the lines start with ","
				if(!TextUtils.isEmpty(orderByString)){
					orderByString += ",";
				}
				//set up some default (empty strings) for the tablename, the function surrounding it 
				//and the orderdirection. The table name and function are only included in the orderstatement
				//when needed
				String fromTable = "";
				String function = "";
				String orderDirection ="";
				
				//check if the part that is being order has something like COUNT(object_table.someCountColumn)
				//in order to sort on a function result (ie to not sort on the joined column but on something else)
				if(!orderBy[i].contains(")")){
					//Check if an order direction (ASC, DESC) is given as well
					int indexOfExtraSpace = orderBy[i].indexOf(" ");
					// if the order direction is given, split up the orderby clause in order direction and orderColumn
					if(indexOfExtraSpace>-1){
						orderDirection = orderBy[i].substring(indexOfExtraSpace);
						orderBy[i] = orderBy[i].substring(0, indexOfExtraSpace);
					}
				}else{
					int indexOfClosingFunctionBracket = orderBy[i].lastIndexOf(")");
					String orderByAfterBracket = orderBy[i].substring(indexOfClosingFunctionBracket);
					int indexOfExtraSpace = orderByAfterBracket.indexOf(" ");
					if(indexOfExtraSpace>-1){
						orderDirection = orderByAfterBracket.substring(indexOfExtraSpace);
						orderBy[i] = orderBy[i].substring(0, indexOfClosingFunctionBracket+1);
					}
				}
				
				//check if the orderBy clause is a function such as SELECT count(column) on ... order by ...
				//if so, it should result in COUNT(column) COUNT[[functionname], open_bracket, orderColumn,close_bracket]
				int indexOfStartBracket =  orderBy[i].indexOf("(");
				int indexOfEndBracket = orderBy[i].indexOf(")");
				if(indexOfStartBracket>-1 && indexOfEndBracket>-1){
					function = orderBy[i].substring(0,indexOfStartBracket);
					orderBy[i] = orderBy[i].substring(indexOfStartBracket+1,indexOfEndBracket);
				}
				
				//check if the orderby isn't something like a.title
				//if so, it should result in a table --> [table].order_column (a.title, so a is the tableidentifier for the table to which the order condition should be applied)
				int indexOfDot = orderBy[i].indexOf(".");
				if(indexOfDot>-1){
					fromTable = orderBy[i].substring(0,indexOfDot);
					orderBy[i] = orderBy[i].substring(indexOfDot+1);
				}
				
				//if the current orderby sorting doesn't contain a fromtable, use the from table which was supplied before select
                if(TextUtils.isEmpty(fromTable)){
                	fromTable = mFrom;
                }
                if(!orderBy[i].contains(" as ")) {
                	orderBy[i] = fromTable + "." + orderBy[i];
                }
				
				//if there was a function previously found for the current order by clause, surround the clause with the function name
				//add it to the existing orderClause
				//reconstruct the order by clause  
				if(!TextUtils.isEmpty(function)){
					orderBy[i] = function +"("+orderBy[i]+")";
				}
				orderBy[i] = orderBy[i] + orderDirection; 
				orderByString +=orderBy[i];
			}
			
			if (!TextUtils.isEmpty(orderByString)) {
				if (TextUtils.isEmpty(mOrderBy)) {
					mOrderBy = orderByString;
				} else {
					mOrderBy += ", " + orderByString;
				}
			}
			return this;
		}
		
		/**
		 * The SQL format: [table].[column] orderDirection
		 * 
		 * Example 1: setOrderByWithOverride("order ASC", "products");
		 * Example 2: setOrderByWithOverride("utilityText", "utility_text");
		 * 
		 * @param orderBy
		 * @param tableOverWrite
		 * @return
		 */
		public QueryBuilder setOrderByWithOverride(String orderBy, String tableOverWrite) {
			// Used only when setOrderBy has produced nothing.
			OrderByClause obc = new OrderByClause(orderBy, tableOverWrite);
			mOrderByClauses.add(obc);
			return this;
		}

		public QueryBuilder setLimit(String limit) {
			mLimit = limit;
			return this;
		}

		/**
		 * SQLite "offset, count" form, e.g. (20, 10) skips 20 rows and returns the next 10.
		 */
		public QueryBuilder setLimit(int offset, int limit) {
			mLimit = offset + ", " + limit;
			return this;
		}
		
		public QueryBuilder setGroupBy(String groupBy){
			this.mGroupBy = groupBy;
			return this;
		}

		public Cursor execute(String query) {
			// Runs the given SQL as written on this builder's database.
			return mDatabase.runQuery(query);
		}

		public Cursor execute() {
			String query = buildQueryString();
			return execute(query);
		}

		/**
		 * Returns null unless both from and select are set. Clauses go in the order SELECT, FROM,
		 * joins, WHERE, GROUP BY, ORDER BY, LIMIT. E.g. select "title", from "Sessions",
		 * setWhereClause("day", "1") and limit "5" give SELECT sessions.title FROM Sessions as
		 * sessions WHERE day='1' LIMIT 5.
		 */
		public String buildQueryString() {
			//start building a query from the mSelect
			String stmt = null;
			if (!TextUtils.isEmpty(mFrom) && !TextUtils.isEmpty(mSelect)) {
				//if the select statement contains a dot (e.g. a.id) just start selecting from "SELECT [selectstatement]
				if (mSelect.contains(".")) {
					stmt = "SELECT "+mDistinct+mSelect;
				}
				//if the select statement doesn't contain a bracket (so no function in the select e.g. COUNT(id))
				else if (!mSelect.contains("(")) {
					// Only the start of mSelect is prefixed, so "a, b" becomes "sessions.a, b".
					stmt = "SELECT "+mDistinct + mFrom.toLowerCase()+ "." + mSelect;
				}
				//if there is a function in the select statement
				else {
					stmt = "SELECT "+mDistinct+mSelect;
				}
				//if the from statement doesn't contain the select cause (aka not a subquery) 
				//then continue adding the from statement followed by the table alias --> FROM products as products
				if(mFrom.toLowerCase().contains("select") == false){
					stmt += " FROM " + mFrom+" as "+mFrom.toLowerCase();	
				}else{
					stmt += " FROM " + mFrom;
				}
				
				
				if (!TextUtils.isEmpty(mJoin.trim())) {
					stmt += " " + mJoin;
				} else if (mJoinClauses.size() > 0) {
					for (int i = 0; i < mJoinClauses.size(); i++) {
						JoinClause _jc = mJoinClauses.get(i);
						String jc;
						
						//the alias of the joined table is the part after its last "."
						int indexOfDotInJoinName = _jc.tableToJoin.lastIndexOf(".");
						String joinTableAlias = _jc.tableToJoin;
						if(indexOfDotInJoinName>-1){
							joinTableAlias = joinTableAlias.substring(indexOfDotInJoinName+1);
						}
						if(TextUtils.isEmpty(_jc.joinStatement)){
					
							//join against the from table unless onParameterOverwrite already names a table ([tablealias].[column])
							String joinFromTableAliasAndColumn = mFrom.toLowerCase()+"."+_jc.onParameterOverwrite;
							if(_jc.onParameterOverwrite.contains(".")){
								joinFromTableAliasAndColumn = _jc.onParameterOverwrite;
							}
							
							  // E.g. (LEFT_OUTER_JOIN, "speakers", "id", "speakerId") with from
							  // "Sessions" gives left outer join speakers as speakers on
							  // speakers.id = sessions.speakerId.
							  jc = _jc.getJoinType() + " " + _jc.tableToJoin +" as " + joinTableAlias.toLowerCase() + " on " + joinTableAlias.toLowerCase()+ "."+_jc.onParameter + " = " + joinFromTableAliasAndColumn + " ";
						}
						//so if the on statement is supplied, use it as is
						else{
							jc = _jc.getJoinType() + " " + _jc.tableToJoin +" as " + joinTableAlias.toLowerCase() + " on " + _jc.joinStatement;
						}
						stmt += " "+jc;
					}
				}

				// WHERE CLAUSE FOR EACH COLUMN KEY/VALUE FIELD
				if (mWhereClauses.size() > 0) {
					// Conditions are joined with AND in the order they were added.
					String where = " WHERE ";
					for (int i = 0; i < mWhereClauses.size(); i++) {
						if (i > 0) {
							where += " AND ";
						}

						where += mWhereClauses.get(i);

					}
					stmt += where;
				}
				
				if(!TextUtils.isEmpty(mGroupBy.trim())){
					stmt += " GROUP BY " + mGroupBy;
				}
				
				// ORDER BY CLAUSE
				if (!TextUtils.isEmpty(mOrderBy.trim())) {
					stmt += " ORDER BY " + mOrderBy;
				} else if (mOrderByClauses.size() > 0) {
					String orderByClausePreFix = " ORDER BY ";
					String orderByClause = "";
					for (int i = 0; i < mOrderByClauses.size(); i++) {
						if(!TextUtils.isEmpty(orderByClause)){
							orderByClause += ",";
						}
						OrderByClause _obc = mOrderByClauses.get(i);
						// Each clause adds its own leading space and uses mFrom unless it has a
						// table override.
						String order_by = _obc.getOrderBy(mFrom);
						orderByClause += order_by;
					}
					orderByClause = orderByClausePreFix + orderByClause;
					stmt += orderByClause;
				}
				
				// LIMIT CLAUSE
				if (!TextUtils.isEmpty(mLimit.trim())) {
					stmt += " LIMIT " + mLimit;
				}
				
				// Logs the finished SQL under the SQL log key.
				QL.with(this).key(QL.LOG_KEY.SQL).i("query: "+stmt);
			}

			return stmt;
		}
		
		/**
		 * One join; an empty joinStatement means the ON part is built from the column names.
		 */
		private class JoinClause{
			public JOIN_TYPE	type				= JOIN_TYPE.LEFT_OUTER_JOIN;
			public String		tableToJoin			= "";
			public String		onParameter			= "";
			public String		onParameterOverwrite= "";
			public String		joinStatement		= "";
			
			public JoinClause(JOIN_TYPE type, String joinTable, String onParameter){
				this.type = type;
				this.tableToJoin = joinTable;
				this.onParameter = onParameter;
				// The same column is used on both sides of the ON.
				this.onParameterOverwrite = onParameter;
			}
			
			public JoinClause(JOIN_TYPE type, String joinTable, String onParameter, String onParameterOverwrite){
				this.type = type;
				this.tableToJoin = joinTable;
				this.onParameter = onParameter;
				this.onParameterOverwrite = onParameterOverwrite;
			}
			
			public JoinClause(JOIN_TYPE type, String joinTable, String joinStatement, boolean doNothing){
				this.type = type;
				this.tableToJoin = joinTable;
				this.joinStatement = joinStatement;
			}
			
			/**
			 * Returns lowercase SQL keywords for the join type.
			 */
			public String getJoinType() {
				String joinType = "";
				switch (type) {
					case LEFT_OUTER_JOIN: {
						joinType = "left outer join";
						break;
					}
					case INNER_JOIN: {
						joinType = "inner join";
						break;
					}
				}
				return joinType;
			}
		}
		
		/**
		 * The SQL format: [table].[column] orderDirection
		 */
		private class OrderByClause {
			public String	orderBy			= "";
			public String	tableOverWrite	= "";
			public String   function 		= "";
			public String   orderDirection  = "";
			
			/**
			 * Splits at the first space into column and direction, then checks the original text
			 * for a function, e.g. "COUNT(id) DESC" gives function "COUNT", column "id", direction
			 * " DESC".
			 */
			public OrderByClause(String orderBy, String tableOverWrite) {
				this.orderBy = orderBy;
				this.tableOverWrite = tableOverWrite;
				int indexOfExtraSpace = orderBy.indexOf(" ");
				if(indexOfExtraSpace>-1){
					orderDirection = orderBy.substring(indexOfExtraSpace);
					this.orderBy = orderBy.substring(0, indexOfExtraSpace);
				}
				
				//means that a function is provided as well.
				int indexOfStartBracket = orderBy.indexOf("(");
				int indexOfEndBracket = orderBy.indexOf(")");
				
				// A bracket at position 0 is not treated as a function, so "(id)" is left as it
				// is.
				if(indexOfStartBracket>0&&indexOfEndBracket>0){	
					function = orderBy.substring(0,indexOfStartBracket);
					this.orderBy = orderBy.substring(indexOfStartBracket+1,indexOfEndBracket);
				}
			}
			
			/**
			 * The override, lowercased, replaces the from table; e.g. "COUNT(id) DESC" with from
			 * "Sessions" gives " COUNT(sessions.id) DESC".
			 */
			public String getOrderBy(String fromTable) {
				String orderString;
				if (TextUtils.isEmpty(tableOverWrite)) {
					orderString = " " + fromTable.toLowerCase() +"."+orderBy;
				} else {
					orderString = " " + tableOverWrite.toLowerCase()+"."+orderBy;
				}
				
				if(!TextUtils.isEmpty(function)){
					orderString = " " + function + "(" + orderString.trim() + ")";
				}
				return orderString+orderDirection;
			}
			
		}
		
		public enum JOIN_TYPE {
			/**
			 * Types mapped to SQL keywords by JoinClause.getJoinType.
			 */
			LEFT_OUTER_JOIN, INNER_JOIN
		}

		/**
		 * E.g. ("Sessions", "day", "1") gives sessions.day='1', ready for setWhere.
		 */
		public static String createParameter(String tableName, String key, String value){
            value = DatabaseUtils.sqlEscapeString(value);
			return tableName.toLowerCase() + "." + key + "=" +value;
		}
		
		/**
		 * Column equality between two tables, not escaped, e.g. "sessions.speakerid=speakers.id".
		 */
		public static String createParameter(String fromTableName, String fromKey, String toTableName, String toKey){
			return fromTableName.toLowerCase() + "." + fromKey + "=" +toTableName.toLowerCase() + "." + toKey;
		}
	}
}
