/*
 * Turns one Announcement into a card in the activity feed. The constructor keeps the announcement
 * and sets the item's priority from its display time; getTimeDisplayValue and getDateDisplayValue
 * return the announcement's scheduled time and date strings. bindContents fills the card,
 * styleContents colours it according to the transparency mode, showCurrentView reveals the
 * announcement section of the shared card layout, and cleanupFeedItem invalidates the
 * announcement. Tapping the card does nothing.
 */
package com.dralatix.conference.announcement.dataSource;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Announcement;
import com.dralatix.utility.TextUtility;

public class AnnouncementFeedItem extends FeedItem {
    
    private Announcement mAnnouncement;
    
    private TextView mAnnouncementsTitle;
    private TextView mAnnouncementsDescription;
    private ImageView mAnnouncementsImage;

    public AnnouncementFeedItem(Announcement announcement, boolean isTransparencyOn) {
        super(isTransparencyOn);
        mAnnouncement = announcement;
        // mAnnouncement is assigned before the priority is computed, so any of this class's
        // overrides that the calculation reads already see the announcement.
        setPriority(calculatePriorityBasedOnDisplayTime());
    }

    @Override
    protected void bindContents(View view) {
        mAnnouncementsImage = (ImageView)view.findViewById(R.id.announcementRowImage);
        mAnnouncementsTitle = (TextView)view.findViewById(R.id.announcementRowTitle);
        mAnnouncementsDescription = (TextView)view.findViewById(R.id.announcementRowDescription);
        
        TextUtility.setText(mAnnouncementsTitle, mAnnouncement.getString("title"));
        TextUtility.setHtmlTextInTextView(mAnnouncementsDescription, mAnnouncement.getString("description"));
        
        String announcementImage = mAnnouncement.getString("announcementImageUrl");
        // With no image URL the image view is set to GONE, so no empty gap takes up space.
        // Otherwise AQuery loads the URL with memory and file caching.
        if(!TextUtility.isEmpty(announcementImage)){
            AQuery aq = new AQuery(view.getContext());
            aq.id(mAnnouncementsImage).image(announcementImage, true, true);
        } else {
            TextUtility.setViewVisibility(mAnnouncementsImage, View.GONE);
        }
    }

    @Override
    protected void styleContents() {
        // Colours depend on mIsTransparencyOn, so the same card reads correctly with and without
        // the transparent feed background.
        TextUtility.setTextColor(mAnnouncementsTitle, QMDefaultStyleSheet.getActivityFeedPrimaryColor(mIsTransparencyOn));
        TextUtility.setTextSize(mAnnouncementsTitle, QMDefaultStyleSheet.getCardTitleTextSize());
        mAnnouncementsTitle.setTypeface(QMDefaultStyleSheet.getSansSerifLightTypeface());
        
        TextUtility.setTextColor(mAnnouncementsDescription, QMDefaultStyleSheet.getActivityFeedSecondaryColor(mIsTransparencyOn));
        TextUtility.setTextSize(mAnnouncementsDescription, QMDefaultStyleSheet.getCardSecondaryTextSize());
        mAnnouncementsDescription.setTypeface(QMDefaultStyleSheet.getSansSerifLightTypeface());
    }
    
    @Override
    protected void showCurrentView(View v) {
        // The feed card layout holds a section for each item type; this shows the announcement
        // section for this item.
        TextUtility.setViewVisibility((LinearLayout)v.findViewById(R.id.cardItemAnnouncement), View.VISIBLE);
    }

    @Override
    public DataSourceFeedItemLink.ComponentType getComponentType() {
        return DataSourceFeedItemLink.ComponentType.Announcements;
    }

    @Override
    protected String getTimeDisplayValue() {
    	return mAnnouncement.getString("scheduledTime");
    }
    
    @Override
    protected String getDateDisplayValue() {
    	return mAnnouncement.getString("scheduledDate");
    }

    @Override
    public void onItemClick(Context context) {}

    @Override
    public void cleanupFeedItem() {
    	// The check avoids a NullPointerException, since the constructor accepts whatever
    	// announcement it is given, including null.
    	if (mAnnouncement!=null){
    		mAnnouncement.invalidate();
    	}
    }

}
