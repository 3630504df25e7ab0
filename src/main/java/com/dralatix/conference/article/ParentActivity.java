/*
 * List activity that queries articles by date directly, with no loader. A tapped article is
 * reported to analytics, and its link then opens in the device browser. bindListViewContents opens
 * the cursor and the adapter reading it; onDestroy closes that cursor, so it relies on
 * bindListViewContents having run first.
 */
package com.dralatix.conference.article;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Article;
import com.dralatix.utility.ActivityUtility;

public class ParentActivity extends QMListActivity {

    private Cursor mCursor;
    private ArticleRowCursorAdapter mArticleAdapter;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Loads the tapped article by its row id, to get its object id for analytics and
                // its link for the browser.
                Article qArtcile = new Article(id);
                reportAnalyticsWithName("Articles", "details:primary", qArtcile.getObjectId());
                ActivityUtility.openInDeviceBrowser(ParentActivity.this, qArtcile.getString("link"));
            }
        };
    }

    @Override
    protected void bindListViewContents(int layout) {
        mCursor = Article.getArticlesListOrderByDate();
        mArticleAdapter = new ArticleRowCursorAdapter(this, mCursor, layout);
        // The empty-list text is built the same way as in ArticlesListFragment: the localized key,
        // the string resource and the component title.
        setListAdapter(mArticleAdapter, 
                L.formatWithLocalizedKey(L.LABEL_EMPTY_ARTICLES,
                getResources().getString(R.string.LABEL_EMPTY_ARTICLES), qComponent.getTitle()));
        mListView.setOnItemClickListener(getItemClickListener());
    }

    @Override
    protected void bindContents() {

    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the cursor opened in bindListViewContents, which the adapter was reading.
        mCursor.close();
    }
}
