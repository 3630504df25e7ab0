/*
 * Deprecated name that only forwards onCreate, so launching it shows the same fragment-based
 * attendee list as AttendeesFragmentActivity.
 */
package com.dralatix.conference.attendee;

import android.os.Bundle;

/**
 * @deprecated use AttendeesFragmentActivity and AttendeesListFragment 
 */
@Deprecated 
public class AttendeesActivity extends AttendeesFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
