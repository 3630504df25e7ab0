/*
 * Maps rows of the Messages table in UserInfoDB.db to ActiveRecord objects and offers static
 * queries that return cursors over those rows. A message is keyed by its messageId together with
 * its folderType (Inbox or Sent), so exists() and the two-argument lookups match on both columns.
 * save() always writes through replace(). Most static finders keep only rows with qmActive = 1 and
 * the logged-in attendee from User.getUserAttendeeId(), build their WHERE text by string
 * concatenation through QueryBuilder, and hand the open Cursor to the caller, who must close it.
 * Conversation helpers pair sender and recipient, and
 * markAllConversationMessagesAsReadByAttendeeId walks one conversation to set isRead.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.tools.log.QL;

import org.json.JSONObject;

public class Message extends ActiveRecord {

	/**
	 * Column names of the Messages table; they serve both as ActiveRecord value keys and as raw
	 * column text inside the WHERE strings below, so renaming one changes the SQL as well.
	 */
	public static final String RecipientId = "recipientId";
	public static final String RecipientName = "recipientName";
	public static final String SenderId = "senderId";
	public static final String SenderName = "senderName";
	public static final String Subject = "subject";
	public static final String MessageId = "messageId";
	public static final String SentTime = "sentTime";
	public static final String Body = "body";
	public static final String IsRead = "isRead";
	public static final String SortOrder = "sortOrder";
	public static final String FolderType = "folderType";
	public static final String IsMassMessage = "isMassMessage";

	public enum MESSAGING_TYPE {
		None, Device, In_app, Email;
		/**
		 * Turns hyphens into underscores and then calls valueOf, which is case-sensitive: "In-app"
		 * becomes "In_app" and matches, while "in-app" fails, is logged and falls back to None. A
		 * null argument throws from replaceAll before the try block, so it is not caught.
		 */
		public static MESSAGING_TYPE parse(String messagingType) {
			messagingType = messagingType.replaceAll("-", "_");
			MESSAGING_TYPE messageType;
			try {
				messageType = valueOf(messagingType);
			} catch (Exception e) {
				QL.tag(TAG).d(messagingType + " could not be parsed as a messaging type", e);
				messageType = None;
			}
			return messageType;
		}
	}

	/**
	 * Exact values stored in the folderType column; the outbox is stored as "Sent", and every
	 * folder comparison below uses these strings.
	 */
	public static final String FOLDER_TYPE_INBOX = "Inbox";
	public static final String FOLDER_TYPE_OUTBOX = "Sent";

	/**
	 * Evaluated on every call by asking QMComponent whether "Messaging" is among the configured
	 * components.
	 */
	public static final boolean isComponentEnabled(){
		return QMComponent.componentsContain("Messaging");
	}

	/**
	 * Sender id of administrator messages; the conversation helpers treat it as a conversation
	 * partner of its own.
	 */
	public static final String SENDER_ID_ADMIN = "Admin";

	private static String TAG = Message.class.getName();

	private static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Messages.toString();

	/**
	 * Empty record, filled with setValue before save().
	 */
	public Message() {
		super(TABLE_NAME, "UserInfoDB.db");
	}

	/**
	 * Create a Message instance from a cursor object containing information about this entity. 
	 * 
	 * @param cursor Database cursor pointing to the record containing the entity information.
	 */
	public Message(Cursor cursor) {
		super(TABLE_NAME, cursor, "UserInfoDB.db");
	}

	public Message(Cursor cursor, int index) {
		super(TABLE_NAME, cursor, index, "UserInfoDB.db");
	}

	/**
	 * Matches on messageId alone, so if the same message is stored in both Inbox and Sent, the
	 * cursor holds both rows.
	 */
	public Message(String messageId) {
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere(MessageId + "='" + messageId + "'")
		.execute();
	}

	public Message(long _id) {
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("_id" + "=" + _id)
		.execute();
	}

	/**
	 * Loads by the full composite key, the same filter that exists() uses.
	 */
	public Message(String messageId, String folderType) {
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(MessageId, messageId)
		.setWhereClause(FolderType, folderType)
		.execute();
	}

	/**
	 * Creates an entity using a JSONObject and entity TABLE_NAME
	 */
	public Message(JSONObject jsonObject, String folderType) throws Exception {
		// The folder comes from the caller, not from the JSON, and completes the composite key
		// with messageId.
		super(jsonObject, TABLE_NAME, "UserInfoDB.db");
		setValue(FolderType, folderType);
	}

	/**
	 * Same filter as the two-argument constructor, but without the qmActive check, and it returns
	 * the raw cursor.
	 */
	public static Cursor getMessageBy(String messageId, String folderType) {
		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(MessageId, messageId)
		.setWhereClause(FolderType, folderType);
		Cursor cursor = qb.execute();
		return cursor;
	}

	//filtered by message type and attendee
	public static Cursor getMessagesFrom(String folderType, String attendeeId) {
		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*");


		qb.setFrom(TABLE_NAME);
		qb.setWhereClause(FolderType, folderType);
		if(folderType.equalsIgnoreCase(FOLDER_TYPE_INBOX)) {
			qb.setWhere(String.format("(%s='%s' or %s='1') and qmActive = 1", RecipientId, attendeeId, IsMassMessage));
		} else {
			qb.setWhereClause(Message.SenderId, attendeeId);
			qb.setWhereClause("qmActive", "1");
		}
		qb.setOrderBy(SentTime+" DESC");//send/receive order
		Cursor cursor = qb.execute();
		return cursor;
	}

	public static Cursor getAllConversations() {
		// The CASE expression puts the larger of the two ids first, so both directions share one
		// groupId: sender "A" to recipient "B" gives "B_A", and "B" to "A" also gives "B_A". GROUP
		// BY then collapses each pair to one row.
		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*, CASE WHEN recipientId > senderId THEN (recipientId || '_' || senderId) ELSE (senderId || '_' || recipientId) END AS groupId");
		qb.setFrom(Message.TABLE_NAME);
		qb.setWhereClause("qmActive", "1");
		// Besides the user's own sent and received messages, every message from Admin is included,
		// whoever it is addressed to.
		qb.setWhere("(senderId= '" + User.getUserAttendeeId() + "' OR recipientId='" + User.getUserAttendeeId() + "'" + " OR senderId = 'Admin')");
		qb.setGroupBy("groupId");
		qb.setOrderBy("sentTime DESC");
		Cursor cursor = qb.execute();
		return cursor;
	}

	/**
	 * @param attendeeId Attendee Id of conversation participant
	 * 
	 */
	public static Cursor getAllConversationMessages( String attendeeId ) {
		// Unlike the folder lists, the thread is sorted oldest first by sentTime.
		QueryBuilder qb = new QueryBuilder( Globals.context, "UserInfoDB.db" )
		.setSelect( "*" )
		.setFrom( TABLE_NAME )
		.setWhereClause( "qmActive", "1" )
		.setOrderBy( Message.SentTime );

		// "Admin" or "ALL" in any case returns every active message sent by Admin. Otherwise both
		// directions between attendeeId and the logged-in user are matched.
		if( attendeeId.equalsIgnoreCase( SENDER_ID_ADMIN ) || attendeeId.equalsIgnoreCase("ALL") ){
			qb.setWhereClause( SenderId, SENDER_ID_ADMIN );
		} else {
			String userAttendeeId = User.getUserAttendeeId();
			String whereClause = "((" + 
					SenderId  + " = '" + attendeeId +  "'" +
					" AND " + RecipientId + " = '" + userAttendeeId +"') OR (" + 
					SenderId  + " = '" + userAttendeeId  +  "'" + 
					" AND " + RecipientId + " = '" + attendeeId + "'))";

			qb.setWhere( whereClause );
		}

		Cursor cursor = qb.execute();

		return cursor;
	}

	/**
	 * Builds one Message per cursor row by index. Rows already read are only released, while
	 * unread rows get setRead(), which sets isRead to "1" and saves. The following save() sits in
	 * try/finally, so invalidate() releases the record even when that write throws. The cursor is
	 * closed once after the loop.
	 */
	public static void markAllConversationMessagesAsReadByAttendeeId( String attendeeId ){

		Cursor messagesCursor = Message.getAllConversationMessages( attendeeId );
		int count = messagesCursor.getCount();

		for( int i = 0; i < count; i++ ){

			Message message = new Message( messagesCursor, i );

			if( message.getBoolean( Message.IsRead ) ){
				message.invalidate();
			} else {

				message.setRead();

				try {
					message.save();
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					message.invalidate();
				}

			}
		}

		messagesCursor.close();  

	}


	/**
	 * Counts unread, active Inbox rows that are addressed to recipientId or marked as mass
	 * messages.
	 */
	public static int getNumberOfUnreadMessages(String recipientId) {
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("count(_id)")
		.setFrom(TABLE_NAME)
		.setWhereClause(IsRead, "0")
		.setWhereClause(FolderType, FOLDER_TYPE_INBOX)
		.setWhere("(" + IsMassMessage +"='1' or " + RecipientId + "='" + recipientId + "')")
		.setWhereClause("qmActive", "1")
		.execute();

		// Returns 0 for a null cursor or an empty result; the cursor is closed on both inner
		// branches.
		if (cursor != null) {
			int count = 0;

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				count = cursor.getInt(0);
				cursor.close();
			} else {
				cursor.close();
			}
			return count;
		}
		return 0;			
	}

	public static Cursor getMessagesListFilterBySenderNameToAttendee(String keyword) {
		// Attaches the conference database so that the ConferenceDB attendee table can be joined,
		// matching its attendeeId to the message senderId.
		Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");
		String attendeeTable = Attendee.TABLE_NAME;
		String attachedAttendeeTable = "ConferenceDB."+attendeeTable;
		// quotes in the keyword are doubled so it stays inside the SQL string literal
		String escapedKeyword = String.valueOf(keyword).replace("'", "''");
		// The keyword may sit anywhere in the first or last name; neither folder nor user is
		// filtered. Results are sorted by last name, then first name.
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, attachedAttendeeTable, "attendeeId", Message.SenderId)
		.setWhere(TABLE_NAME+".qmActive = 1",String.format("("+attendeeTable+".firstName like '%%%s%%' or "+attendeeTable+".lastName like '%%%s%%')",escapedKeyword,escapedKeyword))
		.setOrderBy(attendeeTable+".lastName, "+attendeeTable+".firstName")
		.execute();
		return cursor;
	}

	/**
	 * Searches senderName for the keyword within one folder. In Sent the user must be the sender;
	 * in any other folder the user must be the recipient, so mass messages addressed to someone
	 * else are left out here, unlike in getMessagesFrom.
	 */
	public static Cursor getMessagesListFilterBySenderName(String folderType, String keyword) {
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("qmActive=1",
				"folderType='" + folderType + "'", 
				String.format("%s like '%%%s%%'",SenderName, String.valueOf(keyword).replace("'", "''")))
				.setWhere((FOLDER_TYPE_OUTBOX.equals(folderType) ? SenderId : RecipientId) + "='" + User.getUserAttendeeId() + "'")
				.setOrderBy(Message.SentTime+" DESC")//send/receive order
				.execute();
		return cursor;
	}

	/**
	 * Same folder and user rules as getMessagesListFilterBySenderName, matched against
	 * recipientName.
	 */
	public static Cursor getMessagesListFilterByRecipientName(String folderType, String keyword) {
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("qmActive=1",
				"folderType='" + folderType + "'", 
				String.format("%s like '%%%s%%'",RecipientName, String.valueOf(keyword).replace("'", "''")))
				.setWhere((FOLDER_TYPE_OUTBOX.equals(folderType) ? SenderId : RecipientId) + "='" + User.getUserAttendeeId() + "'")
				.setOrderBy(Message.SentTime+" DESC")//send/receive order
				.execute();
		return cursor;
	}

	/**
	 * Same folder and user rules as getMessagesListFilterBySenderName, matched against subject.
	 */
	public static Cursor getMessagesListFilterBySubject(String folderType, String keyword) {
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("qmActive=1",
				"folderType='" + folderType + "'",
				String.format("%s like '%%%s%%'",Subject, String.valueOf(keyword).replace("'", "''")))
				.setWhere((FOLDER_TYPE_OUTBOX.equals(folderType) ? SenderId : RecipientId) + "='" + User.getUserAttendeeId() + "'")
				.setOrderBy(Message.SentTime+" DESC")//send/receive order
				.execute();
		return cursor;
	}

	/**
	 * Same folder and user rules as getMessagesListFilterBySenderName, matched against body.
	 */
	public static Cursor getMessagesListFilterByBody(String folderType, String keyword) {
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("qmActive=1",
				"folderType='" + folderType + "'",
				String.format("%s like '%%%s%%'",Body, String.valueOf(keyword).replace("'", "''")))
				.setWhere((FOLDER_TYPE_OUTBOX.equals(folderType) ? SenderId : RecipientId) + "='" + User.getUserAttendeeId() + "'")
				.setOrderBy(Message.SentTime+" DESC")//send/receive order
				.execute();
		return cursor;
	}

	/**
	 * Returns false when save() throws; the value held in memory stays "1" either way.
	 */
	public boolean setRead() {
		boolean isSuccess = false;
		setValue(IsRead, "1");
		try {
			save();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isSuccess;
	}

	//Override exists due to composite key being used
	@Override
	public boolean exists() {
		// Both key values are read from this record; LIMIT 1 is enough because only presence
		// matters. A null cursor counts as not existing.
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect(MessageId)
		.setFrom(TABLE_NAME)
		.setWhereClause(MessageId, getString(MessageId))
		.setWhereClause(FolderType, getString(FolderType))
		.setLimit("1")
		.execute();

		if (cursor != null && cursor.getCount() >= 1) {//if exists
			cursor.close();
			return true;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return false;
		}
	}

	/**
	 * Every save goes through replace(), whatever exists() reports.
	 */
	@Override
	public void save() throws Exception{
		replace();
	}

	/**
	 * @return true if the message is in the inbox otherwise, false. 
	 */
	public boolean isMessageInboxType(){
		String folderType = getString(Message.FolderType); 
		return Message.FOLDER_TYPE_INBOX.equals(folderType);
	}

	public String getMessageConversationAttendeeId(){
		String attendeeId;
		// In the Inbox the other party is the sender; in any other folder it is the recipient.
		attendeeId = Message.FOLDER_TYPE_INBOX.equals(getString(Message.FolderType)) ? getString(SenderId) : getString(RecipientId);
		return attendeeId; 
	}

	public String getMessageConversationName(){
		String name;
		// An Inbox message from Admin (any case) is shown as "Admin", other Inbox messages use
		// senderName, and messages in other folders use recipientName.
		name = Message.FOLDER_TYPE_INBOX.equals(getString(Message.FolderType)) ? getString(SenderId).equalsIgnoreCase(SENDER_ID_ADMIN) ? SENDER_ID_ADMIN : getString(SenderName) : getString(RecipientName);
		return name;
	}
}
