/*
 * Supplies To-field suggestions from attendee cursors filtered by messaging setting and typed
 * name, showing each attendee's full name. When the widget converts a chosen row to text, the
 * adapter reports that attendee's name and id to the listener.
 */
package com.dralatix.conference.message;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.TextUtility;

public class MessageComposeSendeeAutoCompleterAdapter extends QMCursorAdapter{
	
	private MessageSendeeAutoCompleterListener mListener;
	public interface MessageSendeeAutoCompleterListener{
		public void onAttendeeSelected(String attendeeName, String attendeeId);
	}
	
	public MessageComposeSendeeAutoCompleterAdapter(Context context, Cursor c, int layout, boolean allowListItemClick, MessageSendeeAutoCompleterListener listener) {
		super(context, c, layout, allowListItemClick);
		mListener = listener;
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		
		Attendee attendee = new Attendee(cursor);
		final TextView autoTextSuggestion = (TextView)view.findViewById(R.id.autoCompleteTextView);
		TextUtility.setText(autoTextSuggestion, attendee.getFullName());
	}

	@Override
	protected void styleContents() {
		
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		
		// A filter query provider set on the adapter takes precedence; otherwise the typed
		// constraint filters attendees by name.
		return (getFilterQueryProvider() != null ? getFilterQueryProvider().runQuery(constraint) : Attendee.getAttendeesListFilterByMessageSettingAndName(constraint.toString()));
	}
	
	@Override
	public CharSequence convertToString(Cursor cursor) {
		
		// Converting a row is where selection gets recorded: the listener receives the full name
		// and "attendeeId" before the name is placed in the field.
		Attendee attendee = new Attendee(cursor);
		final String attendeeFullName = attendee.getFullName();
		
		if(mListener!=null){
			mListener.onAttendeeSelected(attendeeFullName, attendee.getString("attendeeId"));
		}
		
		return attendeeFullName;
	}

}
