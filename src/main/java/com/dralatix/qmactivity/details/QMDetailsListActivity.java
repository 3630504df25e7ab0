package com.dralatix.qmactivity.details;

import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;

/**
 * Details screen built on a list: the record is shown above or beside rows that belong to it
 * (its documents, its questions). The subclass loads mDetailObject in onCreate.
 */
public abstract class QMDetailsListActivity extends QMListActivity {

    protected ActiveRecord mDetailObject;
}
