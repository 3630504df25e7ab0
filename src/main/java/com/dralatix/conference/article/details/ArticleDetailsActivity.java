package com.dralatix.conference.article.details;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

import java.util.Hashtable;

/**
 * Simple View for diplaying the full archived
 * version of an Article in a WebView, with an
 * optional button linking to the online version.
 * 
 */
public class ArticleDetailsActivity extends ParentDetailsActivity implements TextUtility.TextUtilsCallback{

	private Button mViewOnlineButton;
	private WebView mWebView;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary_details);
		
		setupActivity();
		
		// Views are looked up only after setContentView and setupActivity, and before
		// bindContents, which uses both fields.
		mWebView = (WebView) findViewById(R.id.summaryWebView);
		
		mViewOnlineButton = (Button) findViewById(R.id.summaryDetailsButton);
		
		Hashtable<String, String> hash = new Hashtable<String, String>();
		hash.put("articleId", mDetailObject.getObjectId());
		
		bindContents();
		styleViews();
	}
	
	@Override
	protected void bindContents(){
		super.bindContents();
		// check to see if the link is available
		if (TextUtils.isEmpty(mDetailObject.getString("link"))) {
			// if the link is not available, do not display the "view online" button
			mViewOnlineButton.setVisibility(View.GONE);
		} else {
			// if link is available display and set the "view online" button to that link
			mViewOnlineButton.setVisibility(View.VISIBLE);
			// The activity is the click callback, so tapping the button reaches urlClicked and
			// reports analytics.
			TextUtility.setClickableTextViewToURL(mViewOnlineButton, L.getString(this, L.BUTTON_VIEW_DOCUMENT, R.string.Article_viewOnline), mDetailObject.getString("link"), QMDefaultStyleSheet.getButtonTextColor(), this, false, this);
		}
		
		String contents = mDetailObject.getString("description");
		// Each U+FFFD replacement character becomes the HTML apostrophe entity before the text is
		// wrapped for the WebView.
		contents = contents.replace("\ufffd", "&#39;");
		contents = TextUtility.getHTMLStringContentForWebView(contents, QMSnapEvent.STYLE.PRIMARY_RGB_COLOR);
		// The wrapped HTML is loaded as UTF-8 text/html, with no base URL.
		mWebView.loadDataWithBaseURL(null, contents, "text/html", "utf-8", null);
		//Keeps the background from displaying white for a few seconds, gives the illusion of flashing
		mWebView.setBackgroundColor(Color.TRANSPARENT);
	}
	
	
	//************* TextUtils Callback

	@Override
	public void emailClicked(String emailURL){
	}
	@Override
	public void phoneClicked(String phoneURL){
	}
	@Override
	public void urlClicked(String url){
		// Same report as the parent: event "ArticleWebSite" keyed by the article's object id.
		reportAnalytics("ArticleWebSite", mDetailObject.getObjectId());
		
	}
	//************* End of TextUtils Callback
	
	
}
