package com.dralatix.quickstart.activerecord;

/**
 * A failed ActiveRecord operation, e.g. a delete the database refused, or a table that is not in
 * the schema.
 */
public class ActiveRecordException extends Exception {
	public ActiveRecordException(String message) {
		super(message);
	}
}
