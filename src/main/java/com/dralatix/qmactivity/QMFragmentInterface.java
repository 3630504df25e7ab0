package com.dralatix.qmactivity;

import android.support.v4.app.DialogFragment;

/**
 * What a host activity does on behalf of its fragments.
 */
public interface QMFragmentInterface {

    void launchDialog(DialogFragment dialogFrag, String tag);

    void popBackStack(String tag, int flags);

    void setActivityTitle(String title);

    void setActivitySubTitle(String subtitle);

    void runOnActivityUiThread(Runnable runnable);

    void invalidateActivityOptionsMenu();

    /** Leaves the current screen, as back would. */
    void requestReturnToPreviousState();
}
