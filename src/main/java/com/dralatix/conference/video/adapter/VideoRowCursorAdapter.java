/*
 * Binds each video cursor row to its views: the title, a duration line and a thumbnail loaded
 * through AQuery. The three view fields are overwritten on every bindContents call, so
 * styleContents styles whichever row views were bound last. A zero duration shows a single space,
 * and any other value is formatted by DateTimeExtensions.getTimeString.
 */
package com.dralatix.conference.video.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.quickstart.model.Video;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class VideoRowCursorAdapter extends QMCursorAdapter implements StickyListHeadersAdapter {

    protected TextView qVideoNameTextView;
    protected TextView qDurationTextView;
    protected ImageView qVideoIV;
    
    private AQuery aq;

    public VideoRowCursorAdapter(Context context, Cursor c, int layout, ListView listView) {
        super(context, c, layout, true);
        // One AQuery instance, built from the construction context, serves every row's image load.
        aq = new AQuery(context);
    }
    
    protected void bindContents(View view, Context context, Cursor cursor) {
        Video video = new Video(cursor);
        qVideoNameTextView = (TextView) view.findViewById(R.id.videoTitle);
        qDurationTextView = (TextView) view.findViewById(R.id.videoSubtitle);
        qVideoIV = (ImageView) view.findViewById(R.id.videoImage);
        
        TextUtility.setText(qVideoNameTextView, video.getString("title"));
        
        int duration = video.getInt("duration");
        
        // A zero duration gives a blank " " rather than a formatted time.
        if(duration == 0) {
			TextUtility.setText(qDurationTextView, " ");
		} else {
			TextUtility.setText(qDurationTextView, DateTimeExtensions.getTimeString(duration));
		}
        
        String imageUrl = video.getString("imageUrl");
        // AQuery caches the image in memory and on file, with target width 0 (no downscaling), and
        // falls back to the default video drawable.
        aq.id(qVideoIV).image(imageUrl, true, true, 0, R.drawable.image_video_default);
    }
    
    @Override
    protected void styleContents() {
        TextUtility.setTextStylePrimary(qVideoNameTextView);
        TextUtility.setTextStyleSecondary(qDurationTextView);
    }
    
}
