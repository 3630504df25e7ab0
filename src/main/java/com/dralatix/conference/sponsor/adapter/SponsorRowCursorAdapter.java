/*
 * Binds sponsor cursor rows to a list row showing the company name and, optionally, a logo loaded
 * through AQuery. It also supports filtering and sticky section headers.
 * runQueryOnBackgroundThread uses a FilterQueryProvider when one is set; otherwise it filters by
 * name and reports the match count through sendMessageHandle. Header text comes from
 * Sponsor.getHeaderText for a position, and the header id hashes its uppercase form.
 */
package com.dralatix.conference.sponsor.adapter;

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
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Sponsor;
import com.dralatix.utility.TextUtility;

public class SponsorRowCursorAdapter extends QMCursorAdapter {

    protected String TAG = SponsorRowCursorAdapter.class.getName();

    /**
     * Holds the name view of the most recently bound row so that styleContents can style it.
     */
    protected TextView mCompanyTextView;

    private boolean mShowLogo = true;
    
    private AQuery aq;

    public SponsorRowCursorAdapter(Context context, Cursor c, int rowResourceId, boolean allowListItemClick, boolean showLogo) {
        super(context, c, rowResourceId, allowListItemClick);
        aq = new AQuery(context);
        this.mShowLogo = showLogo;
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
    	Sponsor aSponsor = new Sponsor(cursor);
    	mCompanyTextView = (TextView) view.findViewById(R.id.sponsorRowCompanyName);
    	String companyName = aSponsor.getString("company");
    	mCompanyTextView.setText(companyName);
    	
        // setup sponsor logo
        ImageView logoImageView = (ImageView) view.findViewById(R.id.sponsorRowLogo);
        if (mShowLogo) {                
            String imagePath = aSponsor.getString("imageUrl");
            // AQuery caches in memory and on file, downsamples to a third of the screen width
            // (1080 gives 360), and falls back to the default sponsor image.
            aq.id(logoImageView).image(imagePath, true, true, Globals.CUSTOM.SCREEN_WIDTH/3,
                    R.drawable.image_sponsor_default);
        } else {
            // Hidden entirely, so the row takes no space for a logo.
            logoImageView.setVisibility(View.GONE);
        }
    }
    
    @Override
	protected void styleContents() {
    	TextUtility.setTextStyle(mCompanyTextView,
				QMDefaultStyleSheet.getDefaultTextSize() + 2, QMDefaultStyleSheet.getPrimaryColor(),
				Typeface.BOLD);
	}

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        if (getFilterQueryProvider() != null) {
            return (getFilterQueryProvider().runQuery(constraint));
        }

        Cursor cursor;
        // Both branches run the same name filter, so every search type currently filters by name.
        switch (getSearchType()) {
            case 0:
                cursor = Sponsor.getSponsorsListFilterByName(constraint.toString());
                break;
            default:
                cursor = Sponsor.getSponsorsListFilterByName(constraint.toString());
                break;
        }
        // The match count is reported before the cursor is returned to the filter.
        sendMessageHandle(cursor.getCount());
        return cursor;
    }

    //------------------------------------------------------------------
    // Header View Methods
    //------------------------------------------------------------------

    @Override
    public long getHeaderId(int position) {
        Sponsor aSponsor = new Sponsor(getCursor(), position);
        String headerText = Sponsor.getHeaderText(aSponsor);
        // Uppercasing before hashing gives headers such as "a" and "A" the same id, so those rows
        // fall under one header.
        return headerText.toUpperCase().hashCode();
    }

    @Override
    protected String getHeaderViewText(int position) {
        Sponsor aSponsor = new Sponsor(getCursor(), position);
        String headerText = Sponsor.getHeaderText(aSponsor);
        return headerText;
    }
}
