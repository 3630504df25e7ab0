/*
 * Binds each speak-out cursor row into a list row: the sender's name on the left, a relative sent
 * time on the right and the message text below. Attendee objects are cached by attendee id in a
 * map that lives as long as the adapter, so a sender who appears on many rows is built once, and
 * tearDown calls invalidate on each cached attendee. bindContents stores the row's views in fields
 * that styleContents reads, so styling only reaches views after a bind has assigned them.
 */
package com.dralatix.conference.speakout.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.SpeakOut;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SpeakOutCursorRowAdapter extends QMCursorAdapter {

	private TextView left;
	private TextView right;
	private TextView content;
	private ImageView profileImageView;

	/**
	 * Keyed by the attendeeId string read from each row; entries are added on first sight and
	 * never removed.
	 */
	private Map<String, Attendee> mapOfAttendees = new HashMap<String, Attendee>();

	public SpeakOutCursorRowAdapter(Context context, Cursor c,
			int rowResourceId, boolean allowListItemClick) {
		super(context, c, rowResourceId, allowListItemClick);
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		left = (TextView) view.findViewById(R.id.lefttext);
		right = (TextView) view.findViewById(R.id.righttext);
		content = (TextView) view.findViewById(R.id.bottomtext);
		profileImageView = (ImageView) view.findViewById(R.id.userImageView);

		// Not using the profile image.
		profileImageView.setVisibility(View.GONE);

		// Bind Data
		SpeakOut qSpeakout = new SpeakOut(cursor);

		String attendeeId = qSpeakout.getString("attendeeId");

		// Looking up before constructing means each distinct id creates one Attendee, however many
		// rows share it.
		Attendee qAttendee = mapOfAttendees.get(attendeeId);
		if (qAttendee == null) {
			qAttendee = new Attendee(attendeeId);
			mapOfAttendees.put(attendeeId, qAttendee);
		}

		// Show or hide the attendee name if public or anonymous
		if (TextUtils.equals(qAttendee.getString("publish"), "1")) {
			TextUtility.setText(left, qAttendee.getFullName());
		} else {
			// Any publish value other than exactly "1", including null, lands here and blanks the
			// name.
			TextUtility.setText(left, "");
		}

		// Format the Date & time
		String delayTime = DateTimeExtensions.showDelayedTimeFromDateTime(
				qSpeakout.getLong("sentTime"), "MMM d");
		TextUtility.setText(right, delayTime);

		// Render the Content
		TextUtility.setText(content, qSpeakout.getString("content"));
	}

	@Override
	protected void styleContents() {
		// Name and time use the default size minus 2 in the secondary color, so with a default of
		// 16 they get 14 while the content stays at 16.
		TextUtility.setTextStyle(left,
				QMDefaultStyleSheet.getDefaultTextSize() - 2,
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(right,
				QMDefaultStyleSheet.getDefaultTextSize() - 2,
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(content,
				QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getPrimaryColor(), Typeface.NORMAL);
	}

	/**
	 * Only calls invalidate on each cached attendee; the map keeps its entries afterwards.
	 */
	public void tearDown() {
		if (mapOfAttendees != null) {
			Collection<Attendee> attendees = mapOfAttendees.values();
			for (Attendee attendee : attendees) {
				attendee.invalidate();
			}
		}
	}
}
