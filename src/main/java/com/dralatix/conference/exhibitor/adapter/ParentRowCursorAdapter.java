/*
 * Binds exhibitor cursor rows to a title, an optional booth label, a check-in star and a logo, and
 * runs the filter queries for exhibitor searches. bindContents wraps the current row in an
 * Exhibitor and passes it to the static bindViews, which the header adapter in this package also
 * calls with list items. The show type set at construction decides whether the booth number
 * appears. runQueryOnBackgroundThread picks a query by getSearchType unless a filter query
 * provider is set. getHeaderId and getHeaderViewText group rows by the company's first letter.
 */
package com.dralatix.conference.exhibitor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.search.ExhibitorLandmarkSearchActivity;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Map;
import com.dralatix.quickstart.model.MyExhibitorCheckIn;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class ParentRowCursorAdapter extends QMCursorAdapter{

    /**
     * Any show type other than SHOW_NAME_WITH_BOOTH_NUMBER hides the booth text view.
     */
    public static final int SHOW_NAME = 0;
    public static final int SHOW_NAME_WITH_BOOTH_NUMBER = 1;
    
    /**
     * Shared by the static bindViews. It is built on the application context, so it keeps no
     * screen alive.
     */
    private static AQuery aq;
    
	public ParentRowCursorAdapter(Context context, Cursor c, int rowViewContent, int showType, boolean allowItemClick) {
		super(context, c, rowViewContent, allowItemClick);
		setShowType(showType);
		// Each construction replaces the shared static aq, so all instances and the static
		// bindViews use the loader of the most recently built adapter.
		aq = new AQuery(context.getApplicationContext());
	}

    @Override
    protected void bindContents(View v, final Context context, Cursor c) {

    	Exhibitor exhibitor = new Exhibitor(c);
    	
    	// The row is bound with the show type that was fixed in the constructor.
    	bindViews(context, getShowType(), v, exhibitor);
    }

    @Override
    protected void styleContents() {
    }
    
    /**
     * Any of the looked-up views can be null when the row layout lacks it. The star and logo are
     * checked for that; the title and booth views rely on the catch below.
     */
    static void bindViews(Context context, int type, View v, Exhibitor exhibitor) {
        TextView titleTV = (TextView)v.findViewById(R.id.exhibitorTitleTextView);
        TextView boothTV = (TextView)v.findViewById(R.id.boothNumberTextView);

        MyExhibitorCheckIn checkIn = new MyExhibitorCheckIn(exhibitor.getObjectId());
        ImageView star = (ImageView)v.findViewById(R.id.exhibitorCheckIn);
        // The star shows only when a check-in exists for this exhibitor's object id and the layout
        // has the star. Otherwise it is set to GONE, so it takes no space.
        if (checkIn.exists() && star != null) {
            star.setVisibility(View.VISIBLE);
        } else if (star != null) {
        	star.setVisibility(View.GONE);
        }
        checkIn.invalidate();
        
        
        ImageView logoImageView = (ImageView)v.findViewById(R.id.exhibitorLogo);

        try {
            if (logoImageView != null) {
                // Setting the default before any download keeps a recycled row from showing the
                // previous exhibitor's logo while loading. The default also stays when imageUrl is
                // null or only whitespace.
                logoImageView.setImageResource(R.drawable.image_exhibitor_default);
                String imagePath = exhibitor.getString("imageUrl");

                if (imagePath != null && !TextUtils.isEmpty(imagePath.trim())) {
                    // Created lazily because bindViews can run before any ParentRowCursorAdapter
                    // was constructed, as when the header adapter calls it.
                    if (aq == null) {
                        aq = new AQuery(context.getApplicationContext());
                    }
                    aq.id(logoImageView).clear();
                    // Loads with memory and file caching, at a target width of a third of the
                    // screen (integer division: 1080 gives 360), with the default drawable as
                    // fallback.
                    aq.id(logoImageView).image(imagePath, true, true, Globals.CUSTOM.SCREEN_WIDTH / 3,
                            R.drawable.image_exhibitor_default);
                } 
            } 
            
            switch (type) {

            case SHOW_NAME:
                TextUtility.setText(titleTV, exhibitor.getString("company"));
                
                // Don't display booth information
                boothTV.setVisibility(View.GONE);
                
                break;

            case SHOW_NAME_WITH_BOOTH_NUMBER:
                String boothNumber = exhibitor.getString("boothNumber");

                // A null or empty booth number hides the view. Otherwise the localized booth label
                // is joined to the number; if the label reads "Booth" and the number is "A12", the
                // text is "Booth: A12".
                if (TextUtils.isEmpty(boothNumber)) {
                    TextUtility.setTextVisibility(boothTV, View.GONE);
                } else {
                    TextUtility.setText(boothTV, L.getString(context, L.LABEL_BOOTH_NUMBER,
                            R.string.boothNumber) + ": " + boothNumber);
                }

                TextUtility.setText(titleTV, exhibitor.getString("company"));

                break;
                
            // Unknown show types behave like SHOW_NAME.
            default:
                TextUtility.setText(titleTV, exhibitor.getString("company"));
                
                // Don't display booth information
                boothTV.setVisibility(View.GONE);                
                break;
            }

            
            // Styling comes after the text is set and is skipped if an exception was thrown above.
            TextUtility.setTextStylePrimary(titleTV);
            TextUtility.setTextStyleSecondary(boothTV);
            
        } catch (NullPointerException e) {
            // A NullPointerException anywhere above, such as a layout without the booth view under
            // SHOW_NAME, stops the rest of this row's binding. It is reported through
            // showDebugMessage rather than propagated.
            ActivityUtility.showDebugMessage(context, e.getMessage());
        }
    }
    
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

        // A configured FilterQueryProvider takes priority, and its cursor is returned without
        // calling sendMessageHandle.
        Cursor cursor = null;
        
        if(getFilterQueryProvider() != null){
            cursor = getFilterQueryProvider().runQuery(constraint);
        }else{
        	
            // Search type: company searches by name; the two landmark types search landmark
            // exhibitors by name or by booth number
            switch (getSearchType()) {
            
            // Each branch calls constraint.toString(), so constraint must be non-null when no
            // filter provider is set.
            case ExhibitorLandmarkSearchActivity.SEARCH_COUNTRY:
                cursor = Exhibitor.getExhibitorsFilterByCountry(constraint.toString());
                break;
    
            case ExhibitorLandmarkSearchActivity.SEARCH_COMPANY:
            	cursor = Exhibitor.getExhibitorsFilterByName(constraint.toString());
                break;
    
            case ExhibitorLandmarkSearchActivity.SEARCH_LOCATION:
                cursor = Exhibitor.getExhibitorsFilterByLocation(constraint.toString());
                break;
                
            case ExhibitorLandmarkSearchActivity.SEARCH_BOOTH_NUMBER:
                cursor = Exhibitor.getExhibitorsFilterByNumberBooth(constraint.toString());
                break;
            
            case ExhibitorLandmarkSearchActivity.SEARCH_LANDMARK_BY_COMPANY:
            	// The landmark search by company is limited to the currently active map.
            	cursor = Exhibitor.getExhibitorsWithLandmarkFilterByName(constraint.toString(), Map.getActiveMap());
                break;
                
            case ExhibitorLandmarkSearchActivity.SEARCH_LANDMARK_BY_BOOTH_NUMBER:
            	cursor = Exhibitor.getExhibitorsWithLandmarkFilterByBoothNumber(constraint.toString());
                break;
            
            default:
            	//Default to name
                cursor = Exhibitor.getExhibitorsFilterByName(constraint.toString());
                break;
            }
            
            // The match count of the chosen query is passed on; with a filter provider this step
            // does not run.
            sendMessageHandle(cursor.getCount());
        }
        
        return cursor;
    }

    /**
     * Rows are grouped by the upper-cased first letter of the company. "acme" and "Apex" both give
     * "A", whose hashCode is 65, so they share one header; a null or empty name gives id 0.
     */
    @Override
    public long getHeaderId(int position) {
        String name = new Exhibitor(getCursor(), position).getString("company");
        return TextUtils.isEmpty(name) ? 0 : name.substring(0, 1).toUpperCase().hashCode();
    }

    /**
     * Must stay in step with getHeaderId: it shows the same upper-cased first letter, and an empty
     * string for a null or empty name.
     */
    @Override
    protected String getHeaderViewText(int position) {
        String name = new Exhibitor(getCursor(), position).getString("company");
        return TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase();
    }

}
