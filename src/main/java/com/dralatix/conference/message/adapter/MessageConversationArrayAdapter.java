/*
 * Binds each row of a header-row list of message conversations. bindViews takes the Message at the
 * row's position from the base class's qList and looks up four row views into fields. It then
 * styles them, switches the background and unread indicator on the isRead flag, and fills in the
 * conversation name, the message body and a short sent date. The view fields are reassigned on
 * every bind, so styleView only works after the lookups in bindViews have run.
 */
package com.dralatix.conference.message.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Message;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class MessageConversationArrayAdapter extends QMHeaderRowArrayAdapter<Message> {
	
	
	/**
	 * These four fields refer only to the views of the row currently being bound; each bindViews
	 * call overwrites them, so they must not be read outside a bind.
	 */
	private TextView mConversationNameTextView;
	private TextView mMostRecentMessageTextView;
	private ImageView mIsReadIndicatorImageView;
	private TextView mLastUpdateTextView;

	public MessageConversationArrayAdapter(Context context, int rowResourceId, int rowHeaderResourceId,
			ArrayList<?> list, boolean displayHeader, Class className, ListView lv) {
		super(context, rowResourceId, rowHeaderResourceId, list, displayHeader,
				className, lv);
	}

	@Override
	protected void bindViews(View view, int position) {


		Message qMessage = (Message) qList.get(position);

		mConversationNameTextView = (TextView) view.findViewById(R.id.messageRowSender);
		mMostRecentMessageTextView = (TextView) view.findViewById(R.id.messageRowSubject);
		mLastUpdateTextView = (TextView) view.findViewById(R.id.messageRowDate);
		mIsReadIndicatorImageView = (ImageView) view.findViewById(R.id.messageUnreadIndImageView);

		styleView();
		
		// Read rows get the normal selector and a hidden indicator, and unread rows get the
		// secondary selector and a visible one. Both branches set visibility because row views may
		// be reused with the previous row's state.
		if (qMessage.getBoolean("isRead")) {
			view.setBackgroundResource(R.drawable.list_row_selector);
			mIsReadIndicatorImageView.setVisibility(View.INVISIBLE);
		} else {
			view.setBackgroundResource(R.drawable.list_secondary_row_selector);
			mIsReadIndicatorImageView.setVisibility(View.VISIBLE);
		}

		String conversationAttendeeName = qMessage.getMessageConversationName();
		
		TextUtility.setText(mConversationNameTextView, conversationAttendeeName);
		TextUtility.setText(mMostRecentMessageTextView, qMessage.getString("body"));
		TextUtility.setText(mLastUpdateTextView, DateTimeExtensions.showDelayedTimeFromDateTime(qMessage.getLong("sentTime"),"MMM d"));

	}

	/**
	 * Reads the view fields set in bindViews, so it must be called after those findViewById
	 * lookups. The name and body use the primary colour and the date uses the secondary colour.
	 */
	private void styleView() {
		
		TextUtility.setTextColor(mConversationNameTextView, QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextColor(mMostRecentMessageTextView, QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextColor(mLastUpdateTextView, QMDefaultStyleSheet.getSecondaryColor());
	}
}
