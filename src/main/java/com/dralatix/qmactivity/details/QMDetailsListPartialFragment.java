package com.dralatix.qmactivity.details;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.dralatix.quickstart.activerecord.ActiveRecord;

/**
 * Details fragment listing the records linked to mDetailObject (its speakers, documents,
 * surveys) as rows added straight into a layout. The subclass reads the rows from mCursor.
 */
public abstract class QMDetailsListPartialFragment extends QMDetailsFragment {

	protected Cursor mCursor;

	/**
	 * Opens the details screen under qmDetailKey for the record of a row, passing the record's
	 * _id as "ID".
	 */
	protected View.OnClickListener getItemClickListener(final ActiveRecord record, final String qmDetailKey) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putLong("ID", record.getId());
				launchDetailsActivity(bundle, qmDetailKey);
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCursor != null) {
			mCursor.close();
		}
	}
}
