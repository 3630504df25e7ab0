/*
 * Shows articles ordered by date in a loader-driven list, and a tapped row opens article details.
 * getLoaderHelper, getLoaderContents, createListAdapter and onLoaderFinish give the loader base
 * class the cursor helper, the query, the row adapter and the wiring done after loading.
 * getRowLayout is the one place that names the row layout.
 */
package com.dralatix.conference.article;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Article;

public class ArticlesListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {

    public static ArticlesListFragment newInstance() {
        ArticlesListFragment articlesListFragment = new ArticlesListFragment();
        return articlesListFragment;
    }
    
    @Override
    protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl();
    }

    @Override
    protected void bindListViewContents(int layout) {
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The adapter's id for the tapped row is passed under "ID" to the ArticleDetails
                // component.
                bundle.putLong("ID", id);
                launchDetailsActivity(bundle, "ArticleDetails");
            }
        };
    }

    @Override
    protected void styleViews() {
    }
    
    @Override
    protected int getRowLayout() {
        return R.layout.list_subtitle_row;
    }

   @Override
   protected void onLoaderFinish(Cursor data) {
       // The empty-list text is built by L.formatWithLocalizedKey from the LABEL_EMPTY_ARTICLES
       // key, the matching string resource and the component title.
       setListAdapter(mLoaderHelper.getAdapter(), 
                L.formatWithLocalizedKey(L.LABEL_EMPTY_ARTICLES,
                    mContext.getResources().getString(R.string.LABEL_EMPTY_ARTICLES), qComponent.getTitle()));
        mListView.setOnItemClickListener(getOnItemClickListener());
   }
   
   @Override
   public Cursor getLoaderContents() {
        return Article.getArticlesListOrderByDate();
   }

    @Override
    protected QMCursorAdapter createListAdapter(Cursor data) {
        // Using getRowLayout keeps the adapter on list_subtitle_row, whose title and subtitle
        // views the adapter looks up.
        return new ArticleRowCursorAdapter(mContext, data, getRowLayout());
    }
}
