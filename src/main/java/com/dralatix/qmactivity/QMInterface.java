package com.dralatix.qmactivity;

/**
 * What every screen base (activities and fragments) offers: rebinding its contents and driving
 * its loading indicators.
 */
public interface QMInterface {

    void refresh();

    /**
     * @param progress 0 to 100
     */
    void setProgressBarStatus(int progress);

    void setLoadingProgressBarVisible(boolean isVisible);

    boolean isLoadingProgressBarVisible();
}
