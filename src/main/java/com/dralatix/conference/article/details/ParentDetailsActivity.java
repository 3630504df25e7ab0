/*
 * Shows one Article's title and publication date. onCreate reads the "ID" long from the launching
 * intent's extras and builds the Article that every later step reads. setupActivity looks up the
 * two text views, bindContents fills them and styleViews colours them, so a subclass must call
 * setupActivity before bindContents. Title clicks come back through the TextUtilsCallback methods,
 * and only urlClicked acts on them, by reporting analytics.
 */
package com.dralatix.conference.article.details;

import android.os.Bundle;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Article;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

/**
 * Parent Class for viewing the summary of an
 * Article. Handles loading the Article object
 * and binding its title and publication date.
 * 
 */
public class ParentDetailsActivity extends QMDetailsActivity implements TextUtility.TextUtilsCallback {

	protected TextView mArticleTitleTextView, mArticlesPubDateTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		long _id = extras.getLong("ID");
		
		// mDetailObject is set inside onCreate, so a subclass that calls super.onCreate first can
		// use it in the rest of its own onCreate.
		mDetailObject = new Article(_id);
	}
	
	@Override
	protected void setupActivity(){
		super.setupActivity();
		
		mArticleTitleTextView = (TextView) findViewById(R.id.summaryTitle);
		mArticlesPubDateTextView = (TextView) findViewById(R.id.summaryBody);
	}
	
	@Override
	protected void bindContents(){
		
		// The "MMM d, yyyy" pattern gives a short month name, the day without padding and a
		// four-digit year.
		String date = DateTimeExtensions.formatDateString(mDetailObject.getString("pubDate"), "MMM d, yyyy");
		
		TextUtility.setText(mArticlesPubDateTextView, "Posted on " + date);

		// The title becomes a clickable link to the article's "link" value in the primary colour.
		// Passing this as the callback routes the click to urlClicked.
		TextUtility.setClickableTextViewToURL(mArticleTitleTextView, mDetailObject.getString("title"), mDetailObject.getString("link"), QMDefaultStyleSheet.getPrimaryColor(), this, true, this);
	}
	
	@Override
	protected void styleViews(){
		//TextView - Title
		TextUtility.setTextColor(mArticleTitleTextView, QMDefaultStyleSheet.getPrimaryColor());
		//TextView - Pub Date
		TextUtility.setTextColor(mArticlesPubDateTextView, QMDefaultStyleSheet.getSecondaryColor());
	}
	
	@Override
	public String[] getAnalyticsParams() {
		// The parameter comes from the article's "articleId" field, not from getObjectId.
		return new String[] { mDetailObject.getString("articleId") };
	}
	
	@Override
	public void refresh(){}
	
	//************* TextUtils Callback
	@Override
	public void emailClicked(String emailURL){
	}
	
	@Override
	public void phoneClicked(String phoneURL){
	}
	
	@Override
	public void urlClicked(String url){
		// Reported under "ArticleWebSite" with the article's object id, whatever url was clicked.
		reportAnalytics("ArticleWebSite", mDetailObject.getObjectId());
	}
	//************* End of TextUtils Callback

}
