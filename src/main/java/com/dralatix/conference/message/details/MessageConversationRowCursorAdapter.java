/*
 * Binds each cursor row of a message conversation into a chat-style row showing body text, a short
 * date and one avatar. The avatar is picked by the row's folder type, so the conversation partner
 * appears on the left and the current user on the right. The two Attendee objects are built once
 * in the constructor and reused for every row. The view fields are looked up again on every bind
 * and shared with styleContents, so styling only works after that lookup.
 */
package com.dralatix.conference.message.details;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class MessageConversationRowCursorAdapter extends QMCursorAdapter {

	private TextView mMessageContentTextView;
	private TextView mMessageDateTextView;

	private ImageView mSenderImageView;
	/**
	 * Built from User.getUserAttendeeId(); its small image is used for every outgoing (non-Inbox)
	 * row.
	 */
	private Attendee mCurrentUserAttendee;
	/**
	 * Built from the uuid passed in; its small image is used for every Inbox row.
	 */
	private Attendee mConversationAttendee;
	private ImageView mRecipientImageView;
	private AQuery aq;

	public MessageConversationRowCursorAdapter(Context context, Cursor c, int layoutID, boolean clickable, String conversationAttendeeUuid) {
		super(context, c, layoutID, clickable);
		aq = new AQuery(context);
		mCurrentUserAttendee = new Attendee(User.getUserAttendeeId());
		mConversationAttendee = new Attendee(conversationAttendeeUuid);
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		Message qMessage = new Message(cursor);
		// These fields point at the row currently being bound, so they are only valid during one
		// bindContents call.
		mSenderImageView = (ImageView) view.findViewById(R.id.messageSenderImageView);
		mRecipientImageView = (ImageView) view.findViewById(R.id.messageRecipientImageView);
		mMessageContentTextView = (TextView) view.findViewById(R.id.messageContentTextView);
		mMessageDateTextView = (TextView) view.findViewById(R.id.messageRowDate);

		// Must run after the findViewById calls above, because styleContents colours whichever
		// views the fields currently hold.
		styleContents();
		TextUtility.setText(mMessageContentTextView, qMessage.getString("body"));
		TextUtility.setText(mMessageDateTextView, DateTimeExtensions.showDelayedTimeFromDateTime(qMessage.getLong("sentTime"),"MMM d"));
		
		// Only a folderType of exactly "Inbox" counts as incoming; any other value, including
		// null, is drawn as an outgoing message.
		if("Inbox".equals(qMessage.getString("folderType"))) {
			mSenderImageView.setVisibility(View.VISIBLE);
			mRecipientImageView.setVisibility(View.GONE);

			// AQuery loads the image with memory and file caching and shows image_attendee_default
			// as the fallback.
			aq.id(mSenderImageView).image(mConversationAttendee.getString("smallImageUrl"), true, true, 0, R.drawable.image_attendee_default);
			mMessageContentTextView.setGravity(Gravity.LEFT);
			mMessageDateTextView.setGravity(Gravity.LEFT);
		} else {
			mSenderImageView.setVisibility(View.GONE);
			mRecipientImageView.setVisibility(View.VISIBLE);
			
			aq.id(mRecipientImageView).image(mCurrentUserAttendee.getString("smallImageUrl"), true, true, 0, R.drawable.image_attendee_default);
			mMessageContentTextView.setGravity(Gravity.RIGHT);
			mMessageDateTextView.setGravity(Gravity.RIGHT);
		}
	}

	/**
	 * Relies on the view fields set by bindContents; before the first bind they are null.
	 */
	@Override
	protected void styleContents() {
		TextUtility.setTextColor(mMessageContentTextView, QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextColor(mMessageDateTextView, QMDefaultStyleSheet.getSecondaryColor());
	}

}
