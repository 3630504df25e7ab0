/*
 * Spinner that shows the search filter choices, built on IcsSpinner; the two-argument constructor,
 * which Android uses when inflating from XML, applies the theme's actionDropDownStyle as the
 * default style.
 */
package com.dralatix.conference.search;

import android.content.Context;
import android.util.AttributeSet;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.view.abs.IcsSpinner;

public class QMSearchFilterSpinnerView extends IcsSpinner{

	public QMSearchFilterSpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.actionDropDownStyle);
	}
	
	public QMSearchFilterSpinnerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
}
