package com.dralatix.conference.search.adapter;

import com.dralatix.adapter.QMCursorAdapter;

/**
 * One entry of the search scope spinner: its title, the hint put in the search box, the search
 * type handed to the adapter and, for the universal search, the scope id and its own adapter.
 */
public class QMSearchFilterItem {

    private String mTitle;
    private String mSearchHint;
    private int mSearchType;
    private int mUniversalSearchType;
    private QMCursorAdapter mAdapter;

    public static QMSearchFilterItem buildSearchFilterItem(String title, String searchHint, int searchType) {
        return buildSearchFilterItem(title, searchHint, searchType, 0, null);
    }

    public static QMSearchFilterItem buildSearchFilterItem(String title, String searchHint, int searchType,
            int universalSearchType, QMCursorAdapter adapter) {
        QMSearchFilterItem item = new QMSearchFilterItem();
        item.mTitle = title;
        item.mSearchHint = searchHint;
        item.mSearchType = searchType;
        item.mUniversalSearchType = universalSearchType;
        item.mAdapter = adapter;
        return item;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSearchHint() {
        return mSearchHint;
    }

    public int getSearchType() {
        return mSearchType;
    }

    public int getUniversalSearchType() {
        return mUniversalSearchType;
    }

    /**
     * Null when the item only changes the search type of the current adapter.
     */
    public QMCursorAdapter getAdapter() {
        return mAdapter;
    }
}
