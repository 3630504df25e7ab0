/*
 * Stands in for Android-PullToRefresh's com.handmark.pulltorefresh.library.ILoadingLayout: the
 * labels shown above a pulled list, with a callback that supplies the "last updated" line.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    interface LastUpdatedLabelCallback {
        CharSequence getLastUpdatedLabel();
    }

    void setLastUpdatedLabelCallback(LastUpdatedLabelCallback callback);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
