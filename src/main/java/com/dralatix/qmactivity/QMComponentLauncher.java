package com.dralatix.qmactivity;

import android.content.Context;
import android.os.Bundle;

/**
 * Opens the details screen configured in Components.xml under a component key.
 */
public interface QMComponentLauncher {

    void launchDetailsActivity(Bundle extras, String componentFilter);

    void launchDetailsActivity(Bundle extras, String componentFilter, int... flags);

    void launchDetailsActivityForResult(Context context, Bundle extras, String componentFilter, int requestCode);
}
