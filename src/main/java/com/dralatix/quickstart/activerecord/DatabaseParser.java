package com.dralatix.quickstart.activerecord;

import android.database.Cursor;

import java.util.Hashtable;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Builds an in-memory schema from the table definitions stored in sqlite_master.
 */
public class DatabaseParser {

	/**
	 * create a list of tables from the sql schema
	 * 
	 * @param db
	 * @return Hashtable<String, Hashtable<String, String>> databaseSchema<TableName, Table>
	 */
	final static Hashtable<String, Hashtable<String, String>> parseTables(SQLiteDatabase db){
		Hashtable<String, Hashtable<String, String>> tables = new Hashtable<String, Hashtable<String, String>>();
		String query = "SELECT name FROM sqlite_master WHERE type='table'";
		Cursor cursor = null;
		try{
			cursor = db.rawQuery(query, null);
			if(cursor.getCount() == 0){
				// This throw is caught below, so a database with no tables yields an empty map
				// instead of an error.
				throw new ActiveRecordException("No tables found in database");
			}
			cursor.moveToFirst();
			int count = cursor.getCount();
			for(int i = 0; i < count; i++){
				String tableName = cursor.getString(0);
				Hashtable<String, String> table = parseTable(db, tableName);
				tables.put(tableName,table);
				cursor.moveToNext();
			}
		} catch(Exception e){
			// Any failure ends the loop; tables parsed before it stay in the returned map.
			e.printStackTrace();
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return tables;
	}
	
	/**
	 * get columns for a given table from the sql schema
	 * 
	 * @param db
	 * @param tableName
	 * @return Hashtable<String, String> table<ColumnName, DataType>
	 */
	final static Hashtable<String, String> parseTable(SQLiteDatabase db, String tableName){
		Hashtable<String, String> cols = new Hashtable<String, String>();
		String query = "SELECT sql FROM sqlite_master WHERE tbl_name=? AND type='table'";
		String stmt = "";
		Cursor cursor = null;
		try{
			cursor = db.rawQuery(query, new String[] { tableName });
			if(cursor.getCount() == 0){
				throw new ActiveRecordException("Unknown Object:'"+tableName+"'");
			}
			cursor.moveToFirst();
			stmt = cursor.getString(0);
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		
		// Keeps the text after the first "(" and drops the last character. For example, "CREATE
		// TABLE t (id INTEGER, name TEXT)" becomes "id INTEGER, name TEXT".
		stmt = stmt.substring(stmt.indexOf("(")+1);
		stmt = stmt.substring(0, stmt.length()-1);
		String []colsTmp = stmt.split(",");
		for(String s:colsTmp){
			// The first two space-separated words are the column name and type, so "name text"
			// maps name to TEXT. Fragments with fewer than two words are skipped, and a repeated
			// name keeps the last type.
			String [] info = s.trim().split("\\s+");
			if(info[0].matches("(?i)(CONSTRAINT|PRIMARY|FOREIGN|UNIQUE|CHECK)\\b.*")){
				break; // table constraints follow all column definitions
			}
			if(info.length >=2){
				String colName = info[0].replace("\"",""); // strip quotes around the column name
				String colType = info[1];
				cols.put(colName.trim(), colType.toUpperCase());
			}
		}
		return cols;
	}
}
