package com.dralatix.qmactivity.details;

import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;

/**
 * Base of the screens that show one record. The subclass loads mDetailObject in onCreate,
 * usually from the "ID" extra, then sets its layout and calls setupActivity, bindContents and
 * styleViews.
 */
public abstract class QMDetailsActivity extends QMActivity {

    protected ActiveRecord mDetailObject;
}
