package com.dralatix.adapter;

import android.widget.Filter;

/**
 * Base of the filters that narrow the rows of a QM list adapter.
 */
public abstract class QMFilter extends Filter {
}
