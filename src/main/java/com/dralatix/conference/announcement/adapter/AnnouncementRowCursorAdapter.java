/*
 * Fills one card per announcement cursor row. bindContents wraps the current row in an
 * Announcement and sets the title, the HTML description, a short posting-time label and an image
 * loaded by AQuery. styleContents then applies the default style sheet's colours, sizes and
 * typefaces. The view fields hold the views of the row bound most recently, so styleContents
 * styles those views and must come after a bindContents call; before that the fields are null and
 * setTypeface would throw.
 */
package com.dralatix.conference.announcement.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Announcement;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class AnnouncementRowCursorAdapter extends QMCursorAdapter {

    private TextView mAnnouncementsTitle;
    private TextView mAnnouncementsDescription;
    private TextView mAnnouncementsDate;
    private ImageView mAnnouncementsImage;
    
    /**
     * A single AQuery built from the adapter's context serves the image loads of every row.
     */
    protected AQuery aq;

    public AnnouncementRowCursorAdapter(Context context, Cursor c, int layout, boolean autoRequery, boolean allowItemClick) {
        super(context, c, layout, autoRequery, allowItemClick);
        aq = new AQuery(context);
    }

    @Override
    protected void bindContents(View view, Context context, Cursor c) {
        // Reads the cursor at its current position; this method never moves the cursor.
        Announcement announcement = new Announcement(c);
        
        mAnnouncementsImage =(ImageView)view.findViewById(R.id.announcementRowImage);
        mAnnouncementsTitle = (TextView)view.findViewById(R.id.announcementRowTitle);
        mAnnouncementsDescription = (TextView)view.findViewById(R.id.announcementRowDescription);
        mAnnouncementsDate = (TextView)view.findViewById(R.id.cardDisplayTime);
        
        TextUtility.setText(mAnnouncementsTitle, announcement.getString("title"));
        TextUtility.setHtmlTextInTextView(mAnnouncementsDescription, announcement.getString("description"));
        
        // scheduledTime (parsed with the H:mm:ss pattern) and scheduledDate are merged into one
        // Unix timestamp, and the helper turns it into a feed-style label, with "MMM d" as the
        // date pattern.
        String displayTime = DateTimeExtensions.showDelayedTimeFromDateTimeForActivityFeed(
                DateTimeExtensions.convertToUnixTimestamp(announcement.getString("scheduledTime"), announcement.getString("scheduledDate"), "H:mm:ss"), "MMM d");
        TextUtility.setText(mAnnouncementsDate, displayTime);
        
        // In AQuery's image call the arguments are: memory and file caching on, target width 0 so
        // the image is not downsampled, the default attendee drawable as fallback when loading
        // fails, no preset bitmap, and a fade-in animation.
        aq.id(mAnnouncementsImage).image(announcement.getString("announcementImageUrl"), true, true, 0, R.drawable.image_attendee_default, null, AQuery.FADE_IN);
    }

    @Override
    protected void styleContents() {
        TextUtility.setTextColor(mAnnouncementsTitle, QMDefaultStyleSheet.getPrimaryColor());
        // Titles use the default text size plus 2, so a default of 16 gives 18.
        TextUtility.setTextSize(mAnnouncementsTitle, QMDefaultStyleSheet.getDefaultTextSize()+2.0F);
        mAnnouncementsTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        
        TextUtility.setTextColor(mAnnouncementsDescription, QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextSize(mAnnouncementsDescription, QMDefaultStyleSheet.getDefaultTextSize());
        mAnnouncementsDescription.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        
        TextUtility.setTextColor(mAnnouncementsDate, QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextSize(mAnnouncementsDate, QMDefaultStyleSheet.getDefaultTextSize());
        mAnnouncementsDate.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

}
