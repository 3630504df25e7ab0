/*
 * Cursor adapter for one message folder's list. newView inflates the layout given to the
 * constructor. bindView wraps the current cursor row in a Message, styles the date, name and
 * subject views, picks whose name to show from the folder, formats the sent time and sets the
 * unread indicator. Filtering goes through runQueryOnBackgroundThread, which uses a filter query
 * provider when one is set. Otherwise it queries Message within the adapter's folder by the field
 * that getSearchType selects, then reports the row count through sendMessageHandle.
 */
package com.dralatix.conference.message.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Message;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class MessageRowCursorAdapter extends QMCursorAdapter implements Filterable {
	
	/**
	 * Search type codes compared against getSearchType() in runQueryOnBackgroundThread; any value
	 * outside 1 to 4 falls back to filtering by sender name.
	 */
	public static final int SEARCH_BY_SENDER = 1;
	public static final int SEARCH_BY_RECIPIENT = 2;
	public static final int SEARCH_BY_SUBJECT = 3;
	public static final int SEARCH_BY_CONTENTS = 4;
	
	private final LayoutInflater mInflater;
	/**
	 * Kept because newView inflates rows itself rather than relying on the base class.
	 */
	private int layout;
	/**
	 * Folder name, compared case-sensitively with "Inbox" in bindView and passed to every filter
	 * query. It must be non-null, because folder.equals would throw otherwise.
	 */
	private String folder;

	public MessageRowCursorAdapter(Context context, Cursor c, int layout, String folder) {
		
		super(context, c, layout, true, true);
		mInflater = LayoutInflater.from(context);
		this.layout=layout;
		this.folder=folder;
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {	

		// attachToRoot is false, so parent only supplies layout parameters and the list adds the
		// row itself.
		final View v = mInflater.inflate(layout, parent, false);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		TextView dateTextView = (TextView) view.findViewById(R.id.messageRowDate);
		TextView senderTextView = (TextView) view.findViewById(R.id.messageRowSender);
		TextView subjectTextView = (TextView) view.findViewById(R.id.messageRowSubject);
		ImageView messageUndreadIndImageView = (ImageView) view.findViewById(R.id.messageUnreadIndImageView);
		
		dateTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextSize(dateTextView, QMDefaultStyleSheet.getDefaultTextSize());
		dateTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		
		senderTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextSize(senderTextView, QMDefaultStyleSheet.getDefaultTextSize() +2);
		senderTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		subjectTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextSize(subjectTextView, QMDefaultStyleSheet.getDefaultTextSize());
		subjectTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		
		Message message = new Message(cursor);
				
		String senderName;
		
		// In "Inbox" the sender is shown, and an empty senderName becomes the localized Admin
		// label. Any other folder shows the recipient. For example, an Inbox row with senderName
		// "" shows the Admin label, while a row in folder "Sent" shows recipientName.
		if (folder.equals("Inbox")) 
		{
			if (message.getString("senderName").equals("")) 
			{
				senderName = L.getString(getContext(), L.LABEL_ADMIN, R.string.Admin);
			} else 
			{
				senderName = message.getString("senderName");
			}
		} 
		else 
		{
			senderName = message.getString("recipientName");
		}
		
		senderTextView.setText(senderName);
		subjectTextView.setText(message.getString("subject"));
		
		// If sentTime cannot be parsed, a debug message is shown and the date view is cleared.
		try {
			
			// A NumberFormatException from reading or formatting sentTime is caught below: the
			// date view is blanked and the exception text is shown as a debug message instead of
			// failing the bind.
			String dateTime = DateTimeExtensions.formatTime(message.getLong("sentTime"), "EEE, MMM d, yyyy, h:mm a");
			dateTextView.setText(dateTime);
			
		} catch (NumberFormatException e) {
			
			dateTextView.setText("");
			ActivityUtility.showDebugMessage(getContext(), e.getMessage());
		}
		
		
		// The indicator check uses the row's own folderType, case-insensitively, not the adapter's
		// folder. Only an Inbox message with isRead false shows the dot. Every branch sets
		// visibility explicitly because recycled rows keep their previous state.
		if (message.getString("folderType").equalsIgnoreCase("Inbox")) {
			
			if (!message.getBoolean("isRead")) {
				
				messageUndreadIndImageView.setVisibility(View.VISIBLE);
				
			} else {
				
				messageUndreadIndImageView.setVisibility(View.INVISIBLE);
			}
			
		} else {
			
			messageUndreadIndImageView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void styleContents() {
	}
	
	@Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor cursor;
		
		// A registered filter query provider takes precedence, and in that path sendMessageHandle
		// is not called.
		if (getFilterQueryProvider() != null) {
			
            return getFilterQueryProvider().runQuery(constraint);
        }
		
		switch (getSearchType()) {

			case (SEARCH_BY_SENDER):
				
				cursor =  Message.getMessagesListFilterBySenderName(folder, constraint.toString());
				
				break;
			case (SEARCH_BY_RECIPIENT):
				
				cursor =  Message.getMessagesListFilterByRecipientName(folder, constraint.toString());
				
				break;
			case (SEARCH_BY_SUBJECT):
				
				cursor =  Message.getMessagesListFilterBySubject(folder, constraint.toString());
				
				break;
			case (SEARCH_BY_CONTENTS):
				
				cursor =  Message.getMessagesListFilterByBody(folder, constraint.toString());
				
				break;
			default:
				
				cursor =  Message.getMessagesListFilterBySenderName(folder, constraint.toString());
				
				break;
		}	
		
		// Passes the number of matching rows to the base class's handler once the folder-scoped
		// query has run.
		sendMessageHandle(cursor.getCount());
		
        return cursor;
    }
}
