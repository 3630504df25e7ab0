/*
 * Wraps rows of the game instructions table as ActiveRecord objects, loaded from a caller's cursor
 * row, by gameInstructionId or by _id. It also lists the active instructions in sortOrder as an
 * open cursor that the caller must close.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

public class GameInstruction extends ActiveRecord {
	
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.GameInstructions.toString();

	public static final String GameInstructionId = "gameInstructionId";
	public static final String GameInstructionKey = "gameInstruction";
	public static final String Title = "title";
	public static final String Content = "content";
	public static final String Icon = "icon";
	public static final String SortOrder = "sortOrder";
		
	public GameInstruction(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}
	
	public GameInstruction(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}
	
	public GameInstruction(String gameInstructionId){
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause(GameInstructionId, gameInstructionId)
				.execute();
	}
		
	/**
	 * The numeric _id is concatenated straight into the condition, so no quoting is needed.
	 */
	public GameInstruction(long id){
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhere("_id=" + id)
				.execute();
	}	
	
	/**
	 * Only rows with qmActive 1 are returned, ordered by sortOrder.
	 */
	public static Cursor getGameInstructions() {
		Cursor cursor =  new QueryBuilder().setSelect("*")
        		.setFrom(TABLE_NAME)
        		.setWhereClause("qmActive", "1")
        		.setOrderBy(SortOrder)
        		.execute();
		return cursor;
	}
}
