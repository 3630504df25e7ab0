/*
 * Binds mixed search results, such as events, speakers, attendees, exhibitors, documents, tracks
 * and sponsors, into list rows grouped under section headers. The overridden bindViews looks up a
 * row's child views and stores them in fields. It then hides and restyles them, and fills them
 * according to the record's runtime type. getHeaderId and getHeaderViewText both derive a section
 * label from the record through getHeaderLabel, so records with equal labels share one header. The
 * view fields are rewritten on every bind, so they refer only to the row most recently bound.
 */
package com.dralatix.conference.search.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Header;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.quickstart.model.Sponsor;
import com.dralatix.quickstart.model.Track;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.ViewUtility;

import java.util.ArrayList;

public class UniversalSearchHeaderRowAdapter extends QMHeaderRowArrayAdapter {
	
	/**
	 * Built once from the constructor's context and reused for every row, to load remote speaker,
	 * attendee and sponsor images into the row image views.
	 */
	private AQuery aq;
	
	public UniversalSearchHeaderRowAdapter(Context context,
			int rowResourceId, int rowHeaderResourceId,
			ArrayList<?> list, boolean displayHeader, Class className,
			ListView lv) {
		super(context, rowResourceId, rowHeaderResourceId, list, displayHeader,
				className, lv);
		aq = new AQuery(context);
		
	}
	
	/**
	 * Views of the row being bound in bindViews; each call overwrites them, so they must not be
	 * relied on outside that call.
	 */
	private View mHeaderRowLayout;
	private TextView mHeaderText;
	
	private View mGenericRowLayout;
	private ImageView mLeftImage;
	private ImageView mCenterImage;
	private TextView mCenterTextTop;
	private TextView mCenterTextCenter;
	private TextView mCenterTextBottom;
	
	@Override
	protected void bindViews(View view, int position) {
		
		mHeaderRowLayout = view.findViewById(R.id.headerRelativeLayout);
		mHeaderText = (TextView) view.findViewById(R.id.rowTextHeader);
		
		mGenericRowLayout = view.findViewById(R.id.rowRelativeLayout);
		mLeftImage = (ImageView) view.findViewById(R.id.rowImageLeft);
		mCenterImage = (ImageView) view.findViewById(R.id.rowImageCenter);
		mCenterTextTop = (TextView) view.findViewById(R.id.rowTextTop);
		mCenterTextCenter = (TextView) view.findViewById(R.id.rowTextCenter);
		mCenterTextBottom = (TextView) view.findViewById(R.id.rowTextBottom);
		
		// All optional views are hidden first, so that settings from an earlier bind do not carry
		// into this row, and each type branch below fills only what it needs. The left image, for
		// example, is made visible again only in the attendee messaging case.
		TextUtility.setTextVisibility(mLeftImage, View.GONE);
		TextUtility.setTextVisibility(mCenterImage, View.GONE);
		TextUtility.setTextVisibility(mCenterTextTop, View.GONE);
		TextUtility.setTextVisibility(mCenterTextCenter, View.GONE);
		TextUtility.setTextVisibility(mCenterTextBottom, View.GONE);
		
		// The Sponsor branch centres this text, so the gravity is put back to left here for every
		// other row.
		TextUtility.setTextGravity(mCenterTextTop, Gravity.LEFT);
		// Must run before the type branches, because the Event branch overrides the default styles
		// set here.
		styleViews();
		
		Object qObj = qList.get(position);

		// For a Header object nothing beyond the reset above happens, and the header and generic
		// layouts are left as they were.
		if (!(qObj instanceof Header)) {
			//Show generic layout
			mHeaderRowLayout.setVisibility(View.GONE);			
			mGenericRowLayout.setVisibility(View.VISIBLE);
									
			if (qObj instanceof Event) {
				// Set style of the event section
				TextUtility.setTextStyle(mCenterTextTop,
						QMDefaultStyleSheet.getDefaultTextSize(),
						QMDefaultStyleSheet.getSecondaryColor(),
						0);

				// Style the event title
				TextUtility.setTextStyle(mCenterTextCenter,
						QMDefaultStyleSheet.getDefaultTextSize() + 2,
						QMDefaultStyleSheet.getPrimaryColor(),
						1);

				// Get the event obj
				Event qEvent = (Event) qObj;

				// Populate the event title
				TextUtility.setText(mCenterTextCenter,
						qEvent.getString("title"));

				// Get the event start and end times
				String startTime = DateTimeExtensions.formatTime(qEvent
						.getString("startTime"));
				// Event rows reverse the default styling: the top line, holding the date with the
				// start and end times, is small and secondary, and the centre title is larger and
				// primary.
				String endTime = DateTimeExtensions.formatTime(qEvent
						.getString("endTime"));

				// Grab the event date
				String date = DateTimeExtensions.formatDateString(
						qEvent.getString("eventDate"), "EEE, MMM d, yyyy");

				// Format the start and end time with a dash
				TextUtility.setText(mCenterTextTop, date + "\n" + startTime
						+ " - " + endTime);

				// Set the location of the event
				TextUtility.setText(mCenterTextBottom, Event
						.getEventLocationWithVenue(qEvent));

			} else if (qObj instanceof Speaker) {
				Speaker qSpeaker = (Speaker)qObj;
				String firstName = qSpeaker.getString("firstName");
				String lastName = qSpeaker.getString("lastName");
				String title = qSpeaker.getString("title");
				String company = qSpeaker.getString("company");

				TextUtility.setText(mCenterTextTop, firstName+" "+lastName);
				TextUtility.setText(mCenterTextCenter, title);
				TextUtility.setText(mCenterTextBottom, company);
				
				// The left image is set to a 60 dp square, converted to pixels so that it has the
				// same physical size on any screen density, before the speaker photo is loaded.
				// The default speaker drawable is the fallback.
				String imageUrl = qSpeaker.getString("mediumImageUrl");
				ViewGroup.LayoutParams layoutParam = mLeftImage.getLayoutParams();
				layoutParam.width = (int) ViewUtility.convertDipToPx(getContext(), 60);
				layoutParam.height = (int) ViewUtility.convertDipToPx(getContext(), 60);

				//Load speaker image
				aq.id(mLeftImage).image(imageUrl, true, true, 0, R.drawable.image_speaker_default);
			} else if (qObj instanceof Attendee) {
				Attendee qAttendee = (Attendee) qObj;
				
				TextUtility.setText(mCenterTextTop, qAttendee.getFullName());
				TextUtility.setText(mCenterTextCenter, qAttendee.getString("title"));
				TextUtility.setText(mCenterTextBottom, qAttendee.getString("company"));
				
				// When messaging is available, the left image becomes a wrap-content email button
				// whose click is bound to this attendee. Otherwise it shows the attendee's small
				// photo at 60 dp, fading in, with a default drawable as the fallback.
				if (QMSnapEvent.isMessagingAvailable()) {
					mLeftImage.setImageResource(R.drawable.button_row_email_selector);
					TextUtility.setTextVisibility(mLeftImage, View.VISIBLE);
					ViewGroup.LayoutParams layoutParams = mLeftImage.getLayoutParams();
					layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					
					ActivityUtility.setMessageButtonOnClickListener(getContext(), mLeftImage, qAttendee);
				} else {
					ViewGroup.LayoutParams layoutParam = mLeftImage.getLayoutParams();
					layoutParam.width = (int) ViewUtility.convertDipToPx(getContext(), 60);
					layoutParam.height = (int) ViewUtility.convertDipToPx(getContext(), 60);
					
					aq.id(mLeftImage).image(qAttendee.getString("smallImageUrl"), true, true, 0, R.drawable.image_attendee_default, null, AQuery.FADE_IN);
				}
				
			} else if (qObj instanceof Exhibitor) {
				
				Exhibitor qExhibitor = (Exhibitor) qObj;
				
				TextUtility.setText(mCenterTextTop, qExhibitor.getString("company"));
				// The booth number is prefixed with a fixed label and sits under the company name.
				TextUtility.setText(mCenterTextCenter, "Booth number: " + qExhibitor.getString("boothNumber"));
			} else if (qObj instanceof Document) {
				Document qDocument = (Document) qObj;
				
				TextUtility.setText(mCenterTextTop, qDocument.getString("title"));
			} else if (qObj instanceof Track){
				Track qTrack = (Track) qObj;
				TextUtility.setText(mCenterTextTop, qTrack.getString("title"));
			}  else if (qObj instanceof Sponsor) {
				Sponsor qSponsor = (Sponsor) qObj;

				TextUtility.setText(mCenterTextTop, qSponsor.getString("company"));
				
				// Sponsor logos use the centre image at 100 dp height. The load passes a third of
				// the screen width as the target width, so the downloaded image is scaled to that
				// size.
				ViewGroup.LayoutParams layoutParam = mCenterImage.getLayoutParams();
				layoutParam.height = (int) ViewUtility.convertDipToPx(getContext(), 100);
				
				String imagePath = qSponsor.getString("imageUrl");
				aq.id(mCenterImage).image(imagePath, true, true, Globals.CUSTOM.SCREEN_WIDTH / 3, R.drawable.image_sponsor_default);
				
				TextUtility.setTextVisibility(mCenterTextCenter, View.GONE);
				TextUtility.setTextVisibility(mCenterTextBottom, View.GONE);
				
				TextUtility.setTextGravity(mCenterTextTop, Gravity.CENTER);
			} 
		}
	}
	
	/**
	 * Sets the base text styles shared by all rows: the header text and top line get the larger or
	 * emphasised style, and the centre and bottom lines get the default size in the secondary
	 * colour.
	 */
	protected void styleViews() {
		// Apply text style to the row text
		TextUtility.setTextStyle(mHeaderText,
				QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getRowHeaderTextColor(),
				1);

		TextUtility.setTextStyle(mCenterTextTop,
				QMDefaultStyleSheet.getDefaultTextSize() + 2,
				QMDefaultStyleSheet.getPrimaryColor(),
				1);

		TextUtility.setTextStyle(mCenterTextCenter,
				QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(),
				0);

		TextUtility.setTextStyle(mCenterTextBottom,
				QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(),
				0);
	}
	
	/**
	 * Looks up the configured component registered under the record's table name and uses its
	 * title. If none is registered, the table name itself becomes the label.
	 */
	private static String getComponentTitle(String oldComponent, String defaultComponent) {

		QMComponent cmp = QMComponent.getComponentByName(defaultComponent);
		return (cmp != null) ? cmp.getTitle() : defaultComponent;
	}

	private String getHeaderLabel(ActiveRecord type) {
		
		if (type instanceof Event) {
			return getComponentTitle("Events",type.getTableName());
			
		} else if (type instanceof Speaker) {
			return getComponentTitle("Speakers", type.getTableName());
			
		} else if (type instanceof Attendee) {
			return getComponentTitle("Attendees", type.getTableName());
			
		} else if (type instanceof Exhibitor) {
			return getComponentTitle("Exhibitors", type.getTableName());
			
		} else if (type instanceof Sponsor) {
			return getComponentTitle("Sponsors", type.getTableName());
			
		}
		
		return type.getTableName();
	}
	
	/**
	 * The header id is the hash code of the section label, so every record whose label matches
	 * gets the same id and sits under one header. Positions that do not hold an ActiveRecord get
	 * id 0.
	 */
	@Override
	public long getHeaderId(int position) {
		Object qObj = qList.get(position);
		long l = 0;
		if (qObj instanceof ActiveRecord) {
			ActiveRecord qAR = (ActiveRecord) qObj;
			String label = getHeaderLabel(qAR);
			l = label.hashCode();
		}
		
		
		return l;
	}
	
	@Override
	protected String getHeaderViewText(int position) {
		// Gives the same label that getHeaderId hashes, so a header's text always matches its
		// grouping. Positions that do not hold an ActiveRecord return null.
		Object qObj = qList.get(position);
		String headerLabel = null;
		if (qObj instanceof ActiveRecord) {
			ActiveRecord qAR = (ActiveRecord) qObj;
			headerLabel = getHeaderLabel(qAR);
			
		}
		
		return headerLabel;
	}
	
}
