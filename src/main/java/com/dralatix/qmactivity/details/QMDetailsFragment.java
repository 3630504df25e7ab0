package com.dralatix.qmactivity.details;

import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord;

/**
 * Fragment showing one record, or one part of it, inside a details screen. The subclass loads
 * mDetailObject in onCreate from its arguments.
 */
public abstract class QMDetailsFragment extends QMFragment {

	protected ActiveRecord mDetailObject;

	@Override
	protected void styleViews() {
	}
}
