/*
 * Shows the details of one snap event, loaded by the id passed in the arguments, and offers to
 * download it. onCreate builds the SnapEvent and the thumbnail options. onCreateView fills in the
 * name, dates, location, thumbnail and an HTML description, then sets up the button from the
 * event's state, and onDestroy invalidates the event. Download asks the host
 * SnapMainFragmentActivity to fetch the event by its appID unless the event is already available;
 * in that case the button reads "Launch" and clicking it only dismisses.
 */
package com.dralatix.snap.dialogfragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.snap.SnapMainFragmentActivity;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;

public class SnapEventInfoDialogFragment extends QMDialogFragment {

    private TextView mDateTextView;
    private Button mDownloadButton;
    private Button mCancelButton;
    /**
     * Loaded once in onCreate and shared by onCreateView and the download click; onDestroy
     * invalidates it.
     */
    private SnapEvent mEvent;
    /**
     * Set in onCreateView when the event is already available; the download click then skips
     * downloadSnapEvent.
     */
    private boolean mShouldLaunch = false;
    private ImageView mIconImageView;
    private TextView mLocationTextView;
    private TextView mNameTextView;
    private TextView mErrorTextView;
    protected AQuery aq;
    private WebView mDescriptionWebView;
    private ImageOptions mSnapEventImageOption;

	public static SnapEventInfoDialogFragment newInstance(String snapAppId) {
        SnapEventInfoDialogFragment f = new SnapEventInfoDialogFragment();
        Bundle b = new Bundle();
        b.putString("ID", snapAppId);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String objId = getArguments().getString("ID");
        mEvent = new SnapEvent(objId);
        // Thumbnail loading caches in memory and on disk, fades in, rounds the corners with radius
        // 25, and shows the default event image when the image can't be loaded.
        mSnapEventImageOption = new ImageOptions();
        mSnapEventImageOption.memCache = true;
        mSnapEventImageOption.fileCache = true;
        mSnapEventImageOption.animation = AQuery.FADE_IN;
        mSnapEventImageOption.fallback = R.drawable.image_default_event;
        mSnapEventImageOption.round = 25;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bound to the activity and created anew for each view; used below to load the thumbnail
        // into the icon view.
        aq = new AQuery(getActivity()); 

        View v = inflater.inflate(R.layout.snap_info_dialog_fragment, container, false);
        setDefaultBackground(v);
        setTitle(v, L.getString(getActivity(), L.LABEL_INFO, R.string.Info));
        mCancelButton = (Button) v.findViewById(R.id.cancelButton);
        mDownloadButton = (Button) v.findViewById(R.id.downloadButton);
        mDownloadButton.setText(L.getString(mContext, L.BUTTON_DOWNLOAD, R.string.BUTTON_DOWNLOAD));
        mCancelButton.setText(L.getString(mContext, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL));

        mDescriptionWebView = (WebView) v.findViewById(R.id.descriptionWebView);
        mNameTextView = (TextView) v.findViewById(R.id.nameTextView);
        mDateTextView = (TextView) v.findViewById(R.id.dateTextView);
        mIconImageView = (ImageView) v.findViewById(R.id.iconImageView);
        mLocationTextView = (TextView) v.findViewById(R.id.locationTextView);
        mErrorTextView = (TextView) v.findViewById(R.id.errorTextView);
        styleContents();

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dismiss();
            }
        });
        mDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first. Then, for an event that is not yet available, it passes the
                // event's appID and an empty second argument to the host activity, whose cast
                // requires a SnapMainFragmentActivity.
                dismiss();
                if(!mShouldLaunch)
                    ((SnapMainFragmentActivity)getActivity()).downloadSnapEvent(mEvent.getString("appID"),"");
            }
        });
        
        // Descriptions longer than 400 characters cap the web view at half the window height (a
        // height of 1920 gives 960); shorter ones keep the layout's height. The cast relies on the
        // web view sitting in a LinearLayout.
        if(mEvent.getString("description") != null && mEvent.getString("description").length() > 400) {
        	
        	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mDescriptionWebView.getLayoutParams();
            lp.height = (ActivityUtility.getWindowHeight(getActivity()) * 1) / 2;
            mDescriptionWebView.setLayoutParams(lp);
        }
        mDescriptionWebView.setBackgroundColor(Color.TRANSPARENT);
        // The layer type is only set on HONEYCOMB and later, the first API level where
        // setLayerType exists.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mDescriptionWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        String desc = mEvent.getString("description");
        // A null or empty description falls back to a localized no-details label, so the web view
        // always has text to show.
        if (TextUtils.isEmpty(desc))
            desc = L.getString(mContext, L.LABEL_NO_DETAILS_AVAILABLE,
                    R.string.eventNoDescription);
        // The text is loaded as HTML in UTF-8, so markup in the description is rendered rather
        // than shown raw.
        mDescriptionWebView
                .loadDataWithBaseURL("www.fake.com", desc, "text/html",
                        "utf-8", "www.fake.com");
        mLocationTextView.setText(mEvent.getString("location"));
        aq.id(mIconImageView).image(mEvent.getString("thumbnailUrl"),mSnapEventImageOption);
        TextUtility.setText(mNameTextView, mEvent.getString("name"));
        // mergeDateString may throw NumberFormatException on bad input; the date line is then
        // hidden instead of the whole view failing.
        try
        {
        	String dates = DateTimeExtensions.mergeDateString(mEvent.getString("startDate"), mEvent.getString("endDate"));
        	TextUtility.setText(mDateTextView, dates);
        }
        catch(NumberFormatException e)
        {
        	mDateTextView.setVisibility(View.GONE);
        }
        
        // The available case changes both the label and what the click does; a locked event keeps
        // Download but gets a lock icon on the button's left side.
        if (mEvent.isAvailable()) {
            mDownloadButton.setText("Launch");
            mShouldLaunch = true;
        } else if (mEvent.isLocked()) {
            Drawable img = DrawableUtility.getDrawable(getActivity(), "", R.drawable.icon_lock);
            mDownloadButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        }
        // These checks run after the availability ones and take priority. An inactive event, or
        // one not enabled on this platform, hides the button entirely and shows the error text
        // instead, whatever label was set above.
        if(!mEvent.isActive()) {
            mDownloadButton.setVisibility(View.GONE);
            mErrorTextView.setVisibility(View.VISIBLE);
            mErrorTextView.setText(L.getString(mContext,L.ALERT_SNAPAPP_NOT_AVAILABLE_MESSAGE,R.string.ALERT_SNAPAPP_NOT_AVAILABLE_MESSAGE));
        }
        else if (!mEvent.isEnabledOnThisPlatform())
        {
            mDownloadButton.setVisibility(View.GONE);
            mErrorTextView.setVisibility(View.VISIBLE);
            mErrorTextView.setText(L.getString(mContext,L.ALERT_SNAPAPP_NOT_AVAILABLE_MESSAGE,R.string.ALERT_SNAPAPP_PLATFORM_NOT_AVAILABLE_MESSAGE));
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Name in black at size 17, date and location in dark gray at size 13; onCreateView calls this
     * right after finding the views and before their text is set.
     */
    protected void styleContents() {
        TextUtility.setTextColor(mNameTextView, Color.BLACK);
        TextUtility.setTextSize(mNameTextView, 17);
        TextUtility.setTextColor(mDateTextView, Color.DKGRAY);
        TextUtility.setTextSize(mDateTextView, 13);
        TextUtility.setTextColor(mLocationTextView, Color.DKGRAY);
        TextUtility.setTextSize(mLocationTextView, 13);
    }

    @Override
    public void onDestroy() {
        // The null check covers destruction before onCreate created the event; invalidate runs
        // before the parent's teardown.
        if (mEvent != null) {
            mEvent.invalidate();
        }
        super.onDestroy();
    }
}
