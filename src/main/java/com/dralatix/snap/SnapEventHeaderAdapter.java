/*
 * Adapts a mixed list of Header and SnapEvent items for a list screen. bindViews shows either the
 * header strip or the event body, then fills in name, date, location and thumbnail. It also turns
 * the status listener's progress code into a bar and a label and sets the add button's image, tag
 * and enabled state. Positions with an expanded description are kept in a set, so a rebound row
 * restores its WebView; toggleDescription flips one position. The add button's shared listener
 * reads the app id from the view tag and calls the click callback only for events that are not
 * available yet. When animation is on, rows slide in from below with a delay that grows with their
 * position.
 */
package com.dralatix.snap;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dralatix.adapter.QMHeaderRowArrayAdapterNew;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Header;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.wrapper.ViewWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

public class SnapEventHeaderAdapter extends QMHeaderRowArrayAdapterNew<Object> {
    /**
     * Receives the event record's getId() value, not its app id, when the add button is tapped on
     * an event that is not yet available.
     */
    public interface SnapActionClickCallback {
        void onActionButtonClick(long snapevent_id);
    }

    /**
     * Returns a code for an app id that bindViews reads as follows: -1 is pending, 0 is
     * connecting, 1 to 100 is a percentage, and any other value hides the progress views.
     */
    public interface SnapEventStatusListener {
        int onCheckProgressStatus(String appId);
    }

    /**
     * These view fields are reassigned on every bind, so they point only at the row bound last.
     * toggleDescription repoints the description icon at the row it is given.
     */
    protected View mLayoutHeader;
    protected TextView mHeaderView;

    protected RelativeLayout mLayoutBody;
    protected WebView mDescriptionWebView;

    protected TextView mNameTextView;
    protected ImageView mShowDescriptionImageView;
    protected TextView mDetailTV;
    protected TextView mDateTextView;
    protected TextView mLocationTextView;
    protected ImageView mSnapImageView;
    protected ImageView mActionImageView;
    protected ProgressBar mProgressBar;
    protected TextView mProgressText;

    private SnapActionClickCallback mCallback;
    private SnapEventStatusListener mStatusListener;
    /**
     * Expanded rows, keyed by list position. The set survives rebinding, so a row scrolled back
     * into view shows the same expanded or collapsed state.
     */
    private HashSet<Integer> mSelectedSet;
    /**
     * Taken from the constructor's animate argument; turns the slide-in animation in bindViews on
     * or off.
     */
    private boolean mShouldAnimate = true;
    /**
     * When false, every row hides both its description and the expand icon.
     */
    private boolean mShowDetails = true;
    private boolean mShowArrow = false;
    /**
     * When true, the add button always shows and is enabled only for active events. When false, it
     * shows only for events that failed to download and are not available.
     */
    private boolean mShowDownloadibility = true;
    private Context mContext;

    protected AQuery aq;
    private ImageOptions mSnapEventImageOption;

    /**
     * Midnight of the day the adapter was built; nothing in the adapter updates it afterwards.
     */
    protected Time mCurrentTime;

    public SnapEventHeaderAdapter(Context context, int row_layout_id, ArrayList<Object> list,
            boolean isWatchList, Class<? extends ActiveRecord> watchListClass, SnapActionClickCallback callback, Handler updateHandler, boolean animate, 
            SnapEventStatusListener statusListener) {
        super(context, row_layout_id, list, isWatchList, watchListClass, updateHandler);
        aq = new AQuery(context);
        mCallback = callback;
        mSelectedSet = new HashSet<Integer>();
        mContext = context;
        mShouldAnimate = animate;
        mStatusListener = statusListener;
        Calendar currentDate = Calendar.getInstance();
        mCurrentTime = new Time();
        // Time.set takes second, minute, hour, monthDay, month and year in that order, so zero
        // time gives that day's 00:00:00. The month stays zero-based, the same as Calendar's.
        mCurrentTime.set(0, 0, 0, currentDate.get(Calendar.DAY_OF_MONTH), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.YEAR));
        
        // Thumbnails are cached in memory and on file and fall back to the default event image
        // when loading fails. They use a target width of 0 and corners rounded at 25.
        mSnapEventImageOption = new ImageOptions();
        mSnapEventImageOption.memCache = true;
        mSnapEventImageOption.fileCache = true;
        mSnapEventImageOption.fallback = R.drawable.image_default_event;
        mSnapEventImageOption.targetWidth = 0;
        mSnapEventImageOption.round = 25;
    }

    @Override
    protected void bindViews(View view, int position) {
        mLayoutHeader = view.findViewById(R.id.header);
        mLayoutBody = (RelativeLayout) view.findViewById(R.id.snap_event_desc);
        mDescriptionWebView = (WebView) view.findViewById(R.id.snap_event_description);

        // Header rows and event rows share recycled views, so each branch sets the visibility of
        // both the header and the body layouts.
        if (qList.get(position) instanceof Header) {
            Header header = (Header) qList.get(position);
            mLayoutHeader.setVisibility(View.VISIBLE);
            mLayoutBody.setVisibility(View.GONE);
            mDescriptionWebView.setVisibility(View.GONE);

            mHeaderView = (TextView) view.findViewById(R.id.headerTextView);
            mHeaderView.setText(header.getTitle());
            mHeaderView.setTextColor(QMDefaultStyleSheet.getRowHeaderTextColor());
            TextUtility.setTextBackgroundColor(mHeaderView, QMDefaultStyleSheet.getSnapAppBarTintColor());
        } else {
            SnapEvent sEvent = (SnapEvent) qList.get(position);
            mLayoutHeader.setVisibility(View.GONE);
            mLayoutBody.setVisibility(View.VISIBLE);

            mNameTextView = (TextView) view.findViewById(R.id.snap_event_name);
            mShowDescriptionImageView = (ImageView) view.findViewById(R.id.snap_event_show_description);
            mDetailTV = (TextView) view.findViewById(R.id.snap_event_detail_btn);
            mDetailTV.setText(L.getString(mContext, L.LABEL_DETAILS, R.string.LABEL_DETAILS));
            mDateTextView = (TextView) view.findViewById(R.id.snap_event_date);
            mLocationTextView = (TextView) view.findViewById(R.id.snap_event_location);
            mSnapImageView = (ImageView) view.findViewById(R.id.snap_event_image);
            mActionImageView = (ImageView) view.findViewById(R.id.snap_event_action);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mProgressText = (TextView) view.findViewById(R.id.snap_event_progress);

            TextUtility.setTextColor(mNameTextView, QMDefaultStyleSheet.getSnapAppPrimaryColor());
            TextUtility.setTextColor(mDateTextView, QMDefaultStyleSheet.getSnapAppSecondaryColor());
            TextUtility.setTextColor(mLocationTextView, QMDefaultStyleSheet.getSnapAppSecondaryColor());
            TextUtility.setTextColor(mDetailTV, QMDefaultStyleSheet.getSnapAppSecondaryColor());
            TextUtility.setTextColor(mProgressText, QMDefaultStyleSheet.getSnapAppSecondaryColor());

            TextUtility.setText(mNameTextView, sEvent.getString("name"));
            TextUtility.setText(mDateTextView, sEvent.getMergedDate());
            TextUtility.setText(mLocationTextView, sEvent.getString("location"));

            aq.id(mSnapImageView).image(sEvent.getString("thumbnailUrl"), mSnapEventImageOption);

            if (mStatusListener != null) {
                // For example, 45 shows the bar at 45 with the Downloading label, and 0 shows an
                // empty bar with Connecting. A value of 101 or -2 hides both views. Zero is caught
                // before the range test, so it never gets the Downloading label.
                int prg = mStatusListener.onCheckProgressStatus(sEvent.getAppId());
                if (prg == -1) {
                    mProgressBar.setVisibility(View.GONE);
                    TextUtility.setText(mProgressText, L.getString(mContext, L.LABEL_PENDING, R.string.LABEL_PENDING));
                } else if (prg == 0) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(prg);
                    TextUtility.setText(mProgressText, L.getString(mContext, L.ALERT_CONNECTING, R.string.LABEL_CONNECTING));
                } else if (prg > -1 && prg < 101) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(prg);
                    TextUtility.setText(mProgressText, L.getString(mContext, L.ALERT_DOWNLOADING, R.string.LABEL_DOWNLOADING));
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    mProgressText.setVisibility(View.GONE);
                }
            } else {
                mProgressBar.setVisibility(View.GONE);
                mProgressText.setVisibility(View.GONE);
            }

            // An event that is available or failed to download hides the progress views, whatever
            // code the listener returned.
            if(sEvent.isAvailable()||sEvent.failedToDownload()){
                mProgressBar.setVisibility(View.GONE);
                mProgressText.setVisibility(View.GONE);
            }
            
            if (sEvent.isAvailable()) {
                mActionImageView.setImageResource(R.drawable.button_added_snap_event);
            } else {
                mActionImageView.setImageResource(R.drawable.button_add_snap_event_selector);
            }

            // The tag carries the app id to onActionClickListener, which all rows share.
            mActionImageView.setTag(sEvent.getAppId());
            mActionImageView.setOnClickListener(onActionClickListener);
            if (mShowDetails) {
                // Restores this row's expanded state from mSelectedSet and sets its icon to match.
                setDescriptionVisible(mSelectedSet.contains(position), position, mDescriptionWebView);
            } else {
                mDescriptionWebView.setVisibility(View.GONE);
                mShowDescriptionImageView.setVisibility(View.GONE);
            }

            if (mShowDownloadibility) {
                // Enable the add button only for active events
                if (sEvent.isActive())
                    mActionImageView.setEnabled(true);
                else
                    mActionImageView.setEnabled(false);

                TextUtility.setViewVisibility(mActionImageView, View.VISIBLE);
            } else {
            	// With downloads hidden, the button still appears for an event that failed and is
            	// not available, so a tap can reach the callback again.
            	if(!sEvent.isAvailable() && sEvent.failedToDownload()){
            		TextUtility.setViewVisibility(mActionImageView, View.VISIBLE);
            	} else {
            		TextUtility.setViewVisibility(mActionImageView, View.GONE);
            	}
            }
        }
        
        if(mShouldAnimate){
            // Starts one full window height below the row's place and slides up to it. The cast
            // requires the context to be a FragmentActivity whenever animation is on.
            Animation animation = new TranslateAnimation(0, 0, ActivityUtility.getWindowHeight((FragmentActivity) mContext), 0);
            // Integer arithmetic gives 0 ms for position 0, 75 ms for position 1 and 300 ms for
            // position 4, so lower rows arrive later.
            animation.setDuration(750*(position)/10);
            view.startAnimation(animation);
        }
    }

    View.OnClickListener onActionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mCallback != null) {
                // Builds a fresh record from the tagged app id, and both branches invalidate it
                // once it has been used.
                SnapEvent sEvent = new SnapEvent(v.getTag().toString());
                
                if(sEvent.isAvailable()){
                    sEvent.invalidate();
                }else {
                    mCallback.onActionButtonClick(sEvent.getId());
                    sEvent.invalidate();
                }
            }
        }
    };

    /**
     * Flips the description of the row at this position inside the given row view. The icon field
     * is repointed at that row first, so the correct row's icon changes.
     */
    public void toggleDescription(int position, ViewGroup view) {
        WebView wv = (WebView) view.findViewById(R.id.snap_event_description);
        mShowDescriptionImageView = (ImageView) view.findViewById(R.id.snap_event_show_description);

        if (mSelectedSet.contains(position)) {
            setDescriptionVisible(false, position, wv);
        } else {
            setDescriptionVisible(true, position, wv);
        }

    }

    private void setDescriptionVisible(boolean b, int position, WebView webview) {
        if (b) {
            SnapEvent sEvent = (SnapEvent) qList.get(position);
            // setLayerType exists only from API 11, so older devices skip the software layer.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }
            // Transparent, so the row background shows through.
            webview.setBackgroundColor(Color.TRANSPARENT);
            // A null or empty description is replaced by the localized "no details" text. The same string
            // is passed as base URL and history URL.
            webview.loadDataWithBaseURL(
					"www.fake.com",
						TextUtils.isEmpty(sEvent.getString("description"))
								? L.getString(mContext,
								L.LABEL_NO_DETAILS_AVAILABLE,
								R.string.NoDetailsAvailable) : sEvent
								.getString("description"),
					"text/html", "utf-8", "www.fake.com");
            webview.setVisibility(View.VISIBLE);
            ViewWrapper.setBackground(mShowDescriptionImageView, DrawableUtility.getDrawable(getContext(), "", R.drawable.button_event_detail_hide));
            mSelectedSet.add(position);
        } else {
            webview.setVisibility(View.GONE);
            ViewWrapper.setBackground(mShowDescriptionImageView, DrawableUtility.getDrawable(getContext(), "", R.drawable.button_event_detail));
            // The position is boxed, so HashSet.remove(Object) drops the matching Integer.
            mSelectedSet.remove(position);
        }

        // Both paths leave the WebView unable to take focus, so it cannot take focus away from the
        // list row.
        webview.setFocusable(false);
        webview.setFocusableInTouchMode(false);
    }

    public void setShowDetails(boolean show) {
        mShowDetails = show;
    }

    public void setShowArrow(boolean show) {
        mShowArrow = show;
    }

    public void setShouldAnimate(boolean b) {
        mShouldAnimate = b;
    }

    public void setShowDownloadibility(boolean b) {
        this.mShowDownloadibility = b;
    }

    /**
     * Both overrides only delegate to QMHeaderRowArrayAdapterNew.
     */
    @Override
    public long getHeaderId(int position) {
        return super.getHeaderId(position);
    }
    
    @Override
    protected String getHeaderViewText(int position) {
    	return super.getHeaderViewText(position);
    }

}
