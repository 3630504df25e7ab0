/*
 * Sponsor details screen that shows the description as styled HTML in a WebView instead of the
 * parent's plain TextView. onCreate sets the layout and then runs setupActivity, bindContents and
 * styleViews in that order. That order matters: the parent's view lookups need the layout, and
 * binding needs the views. Links tapped inside the description open in the device browser.
 */
package com.dralatix.conference.sponsor.details;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class SponsorDetailsActivity extends ParentDetailsActivity {

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Must come before setupActivity, because every findViewById call in the parent and in
        // this class needs the inflated layout.
        setContentView( R.layout.sponsor_details );
        setupActivity();
        bindContents();
        styleViews();
    }

    private WebView mDescriptionWebView;
    @Override
    protected void setupActivity() {
        super.setupActivity();
        mDescriptionWebView = (WebView)findViewById(R.id.sponsorDetailsDescriptionWebView);
        // Transparent, so the page background behind the WebView shows through.
        mDescriptionWebView.setBackgroundColor(Color.TRANSPARENT);
        mDescriptionWebView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        // Wraps the raw description field as HTML for a mobile WebView, styled with the event's
        // secondary colour.
        String description = TextUtility.getHTMLStringContentForMobileWebView( mDetailObject.getString( "description" ), QMSnapEvent.STYLE.SECONDARY_RGB_COLOR);
        // The same value is passed as both base URL and history URL, and the HTML is given as
        // UTF-8 text/html.
        mDescriptionWebView.loadDataWithBaseURL("www.fake.com", description, "text/html", "utf-8", "www.fake.com");
        mDescriptionWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating itself; the URL goes to the
                // device browser, so the description page stays in place.
                ActivityUtility.openInDeviceBrowser(SponsorDetailsActivity.this, url);
                return true;
            }
        });

        // The parent has already bound the same description into the TextView, so hiding it makes
        // the text appear only once.
        descriptionTextView.setVisibility( View.GONE );
    }

}
