/*
 * Shows one sponsor's details. onCreate reads the sponsor id from the launching intent into
 * mDetailObject. setupActivity looks up the views and builds the localized Contact header.
 * styleViews sets text colours, and bindContents fills the views from the model's string fields,
 * hiding the website link and the contact header when they have no data. A subclass must set the
 * content view before calling setupActivity, because every view field comes from findViewById and
 * bindContents uses them without null checks. Taps on the email, phone and website links come back
 * through the TextUtilsCallback methods, which only report analytics.
 */
package com.dralatix.conference.sponsor.details;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Sponsor;
import com.dralatix.utility.TextUtility;

public class ParentDetailsActivity extends
		QMDetailsActivity  implements TextUtility.TextUtilsCallback{

    protected AQuery aq;
	protected ImageView sponsorLogoImageView;
	
	protected TextView companyNameTextView;
	protected TextView companyURLTextView;
	
	protected TextView contactNameTextView;
	protected TextView contactTitleTextView;
	
	protected TextView contactEmailTextView;
	protected TextView contactPhoneTextView;
	
	protected TextView descriptionTextView;
	protected TextView addressTextView;
	
	protected ViewGroup contactHeaderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The launching intent must carry extras: getExtras() is dereferenced directly. If "ID" is
		// missing, Bundle.getLong returns 0, and the Sponsor is built for id 0.
		long _id = getIntent().getExtras().getLong("ID");
		mDetailObject = new Sponsor(_id);
        // Created here because bindContents uses it to load the sponsor logo, so it must exist
        // before bindContents runs.
        aq = new AQuery(this);
    }

    @Override
    public void onStart() {
    	super.onStart();
    }

	@Override
	protected void setupActivity() {
        super.setupActivity();
		// These lookups only work after the layout is set; an id missing from the layout leaves
		// its field null and fails later in styleViews or bindContents.
		sponsorLogoImageView = (ImageView)findViewById(R.id.sponsorDetailsCompanyLogo);

		companyNameTextView = (TextView)findViewById(R.id.sponsorDetailsCompanyName);
		companyURLTextView = (TextView)findViewById(R.id.sponsorDetailsCompanyURL);
		
		
		contactNameTextView = (TextView)findViewById(R.id.sponsorDetailsContactName);
		contactTitleTextView = (TextView)findViewById(R.id.sponsorDetailsContactTitle);
		contactEmailTextView = (TextView)findViewById(R.id.sponsorDetailsEmail);
		contactPhoneTextView = (TextView)findViewById(R.id.sponsorDetailsPhone);
		
		descriptionTextView = (TextView)findViewById(R.id.sponsorDetailsDescription);
		addressTextView = (TextView)findViewById(R.id.sponsorDetailsAddress);
		
		contactHeaderView = (ViewGroup) findViewById( R.id.sponsorContactHeading );
		// The header text is looked up under L.LABEL_CONTACT, with "Contact" passed as the
		// default, and is drawn black at 16.0f.
		TextUtility.setLocalizedSectionHeaderView( contactHeaderView, 
		        L.LABEL_CONTACT, 
		        "Contact",
		        Color.BLACK, 
		        16.0f );
	}

	@Override
	protected void styleViews() {
		// Only the company name follows the stylesheet's primary colour. The link-style fields
		// (URL, email, phone) are white and the plain text fields are black.
		TextUtility.setTextColor( companyNameTextView, QMDefaultStyleSheet.getPrimaryColor() );
		TextUtility.setTextColor(companyURLTextView, Color.WHITE);
		TextUtility.setTextColor(contactNameTextView, Color.BLACK);
		TextUtility.setTextColor(contactTitleTextView, Color.BLACK);
		TextUtility.setTextColor(contactEmailTextView, Color.WHITE);
		TextUtility.setTextColor(contactPhoneTextView, Color.WHITE);
		TextUtility.setTextColor(descriptionTextView, Color.BLACK);
		TextUtility.setTextColor(addressTextView, Color.BLACK);
		
	}

	@Override
	protected void bindContents() {
		TextUtility.setText( companyNameTextView, 
		        mDetailObject.getString( "company" ) );

		// TextUtils.isEmpty is true for both null and "", so a sponsor without a URL gets no link.
		// Visibility is set explicitly in both branches, so the view's state never depends on the
		// layout default.
		if (!TextUtils.isEmpty( mDetailObject.getString( "url" ) ) ) {
            companyURLTextView.setVisibility( View.VISIBLE );
            // The label is the localized "Website" string, not the URL itself. This activity is
            // passed as the callback, so a tap reaches urlClicked.
            TextUtility.setClickableTextViewToURL( 
                    companyURLTextView, 
                    L.getString( L.LABEL_WEBSITE, "Website" ), 
                    mDetailObject.getString( "url" ), 
                    QMDefaultStyleSheet.getButtonTextColor(), 
                    this, 
                    false, 
                    this );
            
		} else {
		    companyURLTextView.setVisibility( View.GONE );
		}
		
		// getContactFullName must not return null here, since trim is called on it. A name of only
		// spaces, such as " ", counts as empty and hides the Contact header, but the name and
		// title views are still bound below.
		String contactName = ( (Sponsor) mDetailObject ).getContactFullName();
		if( TextUtils.isEmpty( contactName.trim() ) ) {
			contactHeaderView.setVisibility( View.GONE );
		}
		
		TextUtility.setText( contactNameTextView, 
		        ((Sponsor) mDetailObject).getContactFullName() );
		TextUtility.setText( contactTitleTextView, 
		        mDetailObject.getString( "contactTitle" ) );
		
		// The button label comes from L under L.BUTTON_EMAIL, with R.string.BUTTON_EMAIL as the
		// fallback resource. This activity is the callback, so a tap lands in emailClicked.
		TextUtility.setClickableEmailTextView( contactEmailTextView, 
		        L.getString( this, L.BUTTON_EMAIL, R.string.BUTTON_EMAIL ), 
		        mDetailObject.getString( "contactEmail" ), 
		        Color.WHITE, 
		        this, 
		        false, 
		        this );
		
		// Built like the email button, but with the call label; a tap lands in phoneClicked.
		TextUtility.setClickablePhoneNumberTextView( contactPhoneTextView, 
		        L.getString( this, L.BUTTON_CALL, R.string.BUTTON_CALL ), 
		        mDetailObject.getString( "contactPhone" ), 
		        Color.WHITE, 
		        this, 
		        false , 
		        true,
		        this);
		
		TextUtility.setText( descriptionTextView, 
		        mDetailObject.getString( "description" ) );
		
		// Builds the state and postal part of the address with its own leading comma. For example,
		// state "OH" and postal code "43017" give ", OH 43017", which formatAddress receives as
		// its third part after street and city.
		String locationSecondLine = ", " + 
		        mDetailObject.getString( "contactState" ) 	+ 
		        " " + mDetailObject.getString( "contactPostalCode" );
		TextUtility.setText( addressTextView,
		        TextUtility.formatAddress( 
		                mDetailObject.getString( "contactStreet" ), 
		                mDetailObject.getString( "contactCity" ), 
		                locationSecondLine, 
		                mDetailObject.getString( "contactCountry" ) ) );

		// Both branches make the logo visible. With no image URL the bundled default drawable is
		// shown directly.
		if ( TextUtils.isEmpty( mDetailObject.getString( "imageUrl" ) ) ) {
			sponsorLogoImageView.setVisibility( View.VISIBLE );
            sponsorLogoImageView.setImageResource( R.drawable.image_sponsor_default );
		} else {
            sponsorLogoImageView.setVisibility( View.VISIBLE );
            // AQuery loads the URL with memory and file caching on, a target width of 0 (no
            // downsampling), and the default drawable as the fallback image.
            aq.id(sponsorLogoImageView).image( 
                    mDetailObject.getString( "imageUrl" ), 
                    true, 
                    true, 
                    0, 
                    R.drawable.image_sponsor_default );
		}
	}

    @Override
    public String[] getAnalyticsParams() {
        // The only analytics parameter is the sponsor's object id.
        String[] params = {
               mDetailObject.getObjectId()
        };
        return params;
    }

    /**
     * Does nothing, so a refresh request leaves the bound views as they are.
     */
    @Override
    public void refresh() {
    }

	/**
	 * The three click callbacks report under category "Sponsors" with the sponsor's object id and
	 * differ only in the action name. The tapped address, number or URL argument is not used.
	 */
	@Override
	public void emailClicked( String targetEmailAddress ) {
		reportAnalyticsWithName( "Sponsors", "compose:primary", mDetailObject.getObjectId() );
	}

	@Override
	public void phoneClicked( String targetPhoneNumber ) {
		reportAnalyticsWithName( "Sponsors", "phone:primary", mDetailObject.getObjectId() );
	}

	@Override
	public void urlClicked( String targetURL ) {
		reportAnalyticsWithName( "Sponsors", "website:primary", mDetailObject.getObjectId() );
	}
}
