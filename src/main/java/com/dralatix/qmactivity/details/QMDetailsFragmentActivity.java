package com.dralatix.qmactivity.details;

/**
 * Details screen whose contents are shown by fragments the subclass adds.
 */
public abstract class QMDetailsFragmentActivity extends QMDetailsActivity {
}
