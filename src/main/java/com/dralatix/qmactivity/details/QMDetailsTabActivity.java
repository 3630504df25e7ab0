package com.dralatix.qmactivity.details;

import com.dralatix.qmactivity.QMTabActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;

/**
 * Details screen with tabs, one per QMTab of the component. The subclass loads mDetailObject in
 * onCreate and builds the tabs in setTabs.
 */
public abstract class QMDetailsTabActivity extends QMTabActivity {

    protected ActiveRecord mDetailObject;
}
