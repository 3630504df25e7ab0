/*
 * Abstract subclass that adds only a TAG; all behaviour comes from QMActionBarFragmentActivity.
 */
package com.dralatix.qmactivity;

public abstract class QMActivity extends QMActionBarFragmentActivity implements QMInterface {

    private static final String TAG = QMActivity.class.getName();
}
