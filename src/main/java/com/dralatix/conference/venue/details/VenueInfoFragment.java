/*
 * Shows a venue's HTML description in the inherited web view, or a styled "empty" message in its
 * place when the description is empty. onCreate builds the Venue from the intent's row id before
 * calling super.onCreate, so the record is already there for anything the superclass runs during
 * creation. setupActivity adds the empty-message view to the base lookups. bindContents then picks
 * the web view background and chooses between loading the HTML and showing the message.
 */
package com.dralatix.conference.venue.details;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Venue;
import com.dralatix.utility.TextUtility;

public class VenueInfoFragment extends QMWebActivity {
    
    private Venue venue;
    private TextView mEmptyTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) { 
    	Bundle extras = getIntent().getExtras();
        // Bundle.getLong gives 0 when the "ID" key is absent, so a missing id still builds a
        // Venue, just for row 0.
        long rowID = extras.getLong("ID");
        
        venue = new Venue(rowID);
        
        // Kept after the Venue is built: the superclass creation may reach bindContents, which
        // reads venue.
        super.onCreate(savedInstanceState);
	}
    
    @Override
    protected void setupActivity() {
        super.setupActivity();
        // Runs after super.setupActivity so the base views, including webView, are already looked
        // up.
        mEmptyTextView = (TextView) findViewById(R.id.emptyTextView);
    }
    
	@Override
	protected void bindContents() {
		String content = venue.getString("description");
		// A transparent background lets a background colour from the HTML or the component
		// show through; otherwise the page sits on white.
		if((!TextUtils.isEmpty(content) && content.contains("background-color")) || (qComponent != null && !TextUtils.isEmpty(qComponent.getBackground()))) {
			webView.setBackgroundColor(Color.TRANSPARENT);
		} else {
			webView.setBackgroundColor(Color.WHITE);
		}
		// An empty or null description hides the web view entirely, so the message is the only
		// content.
		if (TextUtils.isEmpty(content)) {
            TextUtility.setText(mEmptyTextView, getResources().getString(R.string.venueInfoEmpty));
            TextUtility.setTextColor(mEmptyTextView, QMDefaultStyleSheet.getSecondaryColor());
            mEmptyTextView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            webView.loadDataWithBaseURL("www.fake.com", content, "text/html", "utf-8", "www.fake.com");
        }
	}

}
