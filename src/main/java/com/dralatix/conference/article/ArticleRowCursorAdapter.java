/*
 * Fills article cursor rows with two lines: the title, and the publication date reformatted to
 * "MMM d, yyyy". Both views are then coloured with the style sheet's primary and secondary
 * colours. ArticlesListFragment and ParentActivity both use this adapter for their lists.
 */
package com.dralatix.conference.article;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Article;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class ArticleRowCursorAdapter extends QMCursorAdapter {
    
    /**
     * These fields hold the views of the row bound last; styleContents colours exactly those
     * views.
     */
    protected TextView qTitleTextView;
    protected TextView qSubtitleTextView;
    
    public ArticleRowCursorAdapter(Context context, Cursor c,
            int layout) {
        super(context, c, layout, true);
    }
    
    @Override
    protected void bindContents(View view, Context context, Cursor c) {
        Article article = new Article(c);
        
        qTitleTextView = (TextView) view.findViewById(R.id.listSubtitleRowTitle);
        qSubtitleTextView = (TextView) view.findViewById(R.id.listSubtitleRowSubtitle);
        
        String title = article.getString("title");
        String pubdate = article.getString("pubDate");
        
        TextUtility.setText(qTitleTextView, title);
        // pubDate is reformatted for display, so a publication date of 5 March 2014 reads "Mar 5,
        // 2014".
        TextUtility.setText(qSubtitleTextView, DateTimeExtensions.formatDateString(pubdate, "MMM d, yyyy"));
    }

    @Override
    protected void styleContents() {
        TextUtility.setTextColor(qTitleTextView, QMDefaultStyleSheet.getPrimaryColor());
        TextUtility.setTextColor(qSubtitleTextView, QMDefaultStyleSheet.getSecondaryColor());
    }
}
