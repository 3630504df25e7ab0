/*
 * Builds one activity-feed card for a gallery, showing its title and a row of its most recent
 * photo thumbnails. The constructor loads the time of the gallery's newest photo and up to
 * NUMBER_OF_PHOTOS_PER_ROW recent photos; that time feeds the card's date and time labels.
 * bindContents fills the row, pads it with blank square cells and keeps the bound view. The title,
 * photo and item click handlers take their Context from that view to open the gallery details
 * screen.
 */
package com.dralatix.conference.gallery.photo.dataSource;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Gallery;
import com.dralatix.quickstart.model.Photo;
import com.dralatix.ui.widget.SquareImageView;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.List;

public class GalleryFeedItem extends FeedItem{
	
	protected LinearLayout mPhotosLayout;
	protected TextView mTitleTextView;
	
	protected Gallery mGallery;
	protected List<Photo> mPhotos;
	protected View mView;
	/**
	 * Modified time of the gallery's newest photo; the date and time overrides split it on a
	 * space, so it is filled in the constructor before either can run.
	 */
	private String mModifiedTimeOfMostRecentPhoto;
	
	/**
	 * Used both as the limit for the recent-photo query and as the number of cells drawn per card.
	 */
	public static int NUMBER_OF_PHOTOS_PER_ROW = 3;
	
	public GalleryFeedItem(Gallery gallery, boolean isTransparencyOn){
		super(isTransparencyOn);
		mGallery = gallery;
		mModifiedTimeOfMostRecentPhoto = Photo.modifiedTimeOfGalleryBasedOnMostRecentPhoto(mGallery.getString("galleryId"));
		this.setPriority(calculatePriorityBasedOnDisplayTime());
		Cursor cursor = Photo.getRecentPhotos(mGallery.getString("galleryId"), NUMBER_OF_PHOTOS_PER_ROW);
		mPhotos = Photo.getPhotos(cursor);
	}

	/**
	 * Returns the size of the recent-photo list loaded in the constructor, which was queried with
	 * a limit of NUMBER_OF_PHOTOS_PER_ROW.
	 */
	public int getNumberOfNewPhotos(){
		return mPhotos.size();
	}
	
	@Override
	protected void showCurrentView(View view) {
		LinearLayout cardItemGallery = (LinearLayout) view.findViewById(R.id.cardItemGallery);
		TextUtility.setViewVisibility(cardItemGallery, View.VISIBLE);
	}

	@Override
	protected String getTimeDisplayValue() {
		// The second space-separated token is the time, so "D T" gives "T"; a value with no space
		// splits into one element and the time shown is empty.
		String[] splitDate = mModifiedTimeOfMostRecentPhoto.split(" ");
		String toReturn = "";
		if(splitDate.length > 1){
			toReturn = splitDate[1];
		}
		return toReturn;
	}

	@Override
	protected String getDateDisplayValue() {
		// split always returns at least one element, so the first token is the date, and an empty
		// stored value gives an empty date.
		String[] splitDate = mModifiedTimeOfMostRecentPhoto.split(" ");
		String toReturn = "";
		if(splitDate.length > 0){
			toReturn = splitDate[0];
		}
		return toReturn;
	}

	@Override
	protected void bindContents(View view) {
		mTitleTextView = (TextView) view.findViewById(R.id.galleryTitle);
		mPhotosLayout = (LinearLayout) view.findViewById(R.id.photos);
		TextUtility.setText(mTitleTextView, mGallery.getString("title"));
		mTitleTextView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onClickTitle();
			}
		});
		
		mPhotosLayout.removeAllViews();
		for(final Photo photo : mPhotos){
			mPhotosLayout.addView(getPhotoView(view, photo));
		}		
		// Blank cells keep the row at NUMBER_OF_PHOTOS_PER_ROW equal-weight slots: with one photo
		// and a row size of 3, two blanks are added, so the thumbnail keeps a third of the width.
		int numEmptyPhotos = NUMBER_OF_PHOTOS_PER_ROW - mPhotos.size();
		if(numEmptyPhotos > 0){
			for(int i = 0 ; i < numEmptyPhotos; i++){
				mPhotosLayout.addView(getEmptyPhotoView(view));
			}
		}		
		// onClickTitle and onClickPhoto get their Context from this view, so bindContents must run
		// before any click.
		mView = view;
	}
	
	private ImageView getPhotoView(View view, final Photo photo){
		ImageView photoView = getEmptyPhotoView(view);		
		AQuery aquery = new AQuery(view.getContext());
		// AQuery loads the medium image URL with memory and file caching on and a target width of
		// 0, and shows the default attendee image as the fallback.
		aquery.id(photoView).image(photo.getString("mediumImageUrl"), true, true, 0, R.drawable.image_attendee_default);
		photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photoView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onClickPhoto(photo.getId());
			}
		});
		return photoView;
	}
	
	private ImageView getEmptyPhotoView(View view){
		ImageView photoView = new SquareImageView(view.getContext());
		// Fill-parent size with weight 1 splits the row evenly; the 12dp right margin separates
		// neighbouring cells.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.FILL_PARENT,
		        LinearLayout.LayoutParams.FILL_PARENT
		);
		params.setMargins(0, 0, ActivityUtility.convertDipToPxInt(view.getContext(), 12), 0);
		params.weight = 1;
		photoView.setLayoutParams(params);
		return photoView;
	}
	@Override
	protected void styleContents() {
		TextUtility.setTextColor(mTitleTextView, QMDefaultStyleSheet.getActivityFeedPrimaryColor(this.mIsTransparencyOn));
		TextUtility.setTextSize(mTitleTextView, QMDefaultStyleSheet.getCardTitleTextSize());
		mTitleTextView.setTypeface(QMDefaultStyleSheet.getSansSerifLightTypeface());
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.Gallery;
	}
	

	@Override
	public void onItemClick(Context context) {
		onClickTitle();
	}
	
	private void onClickTitle() {
		Bundle bundle = new Bundle();
		bundle.putLong("ID", mGallery.getId());
		QMCommon.launchDetailsActivity(mView.getContext(), bundle, "GalleryDetails");
	}
	
	private void onClickPhoto(long photoRecordId){
		Bundle bundle = new Bundle();
		bundle.putLong("ID", mGallery.getId());
		bundle.putLong(QMBundleKeys.PHOTO_RECORD_ID, photoRecordId);
		QMCommon.launchDetailsActivity(mView.getContext(), bundle, "GalleryDetails");
	}

	@Override
	public void cleanupFeedItem() {
		if(mGallery != null){
			mGallery.invalidate();
		}
		if(mPhotos != null){
			for(Photo photo : mPhotos){
				photo.invalidate();
			}
		}
	}

}
