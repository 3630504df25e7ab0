package com.dralatix.qmactivity.details;

import com.dralatix.qmactivity.QMMapActivity;

/**
 * Details screen showing its record on a map.
 */
public abstract class QMDetailsMapActivity extends QMMapActivity {
}
