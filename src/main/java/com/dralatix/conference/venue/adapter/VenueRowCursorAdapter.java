package com.dralatix.conference.venue.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Venue;
import com.dralatix.utility.TextUtility;

/**
 * Venue Row Cursor Adapter
 * <p>
 * <i> A simple row adapter for a Venue table row. </i>
 * <br><br>
 */
public class VenueRowCursorAdapter extends QMCursorAdapter {

	//ELEMENTS
	// int
	private int layout;
	// TextView
	protected TextView qVenueNameTextView;
	protected TextView qVenueShortNameTextView;
	protected TextView qAdderssNameTextView;
	protected TextView qCityNameTextView;
	
	/**
	 * The list view argument is not stored. The row layout id is kept in layout and also passed to
	 * the superclass.
	 */
	public VenueRowCursorAdapter(Context context, Cursor c, int rowResourceId,
			 ListView listView) {
		super(context, c, rowResourceId, true);
		layout = rowResourceId;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The row views are looked up again on every bind and kept in fields. styleViews reads
		// those fields, so it has to run after these lookups in the same call.
		Venue venue = new Venue(cursor);
		//Bind (the name of the venue)
		qVenueNameTextView = (TextView) view.findViewById(R.id.listTwoSubtitleRowTitle);
		String name = venue.getString("name");
		qVenueNameTextView.setText(name);
		//Bind (the address of the venue)
		qAdderssNameTextView = (TextView) view.findViewById(R.id.listTwoSubtitleRowSubtitle);
		String address = venue.getString("address");
		qAdderssNameTextView.setText(address);
		//Bind (the location of the venue)
		qCityNameTextView = (TextView) view.findViewById(R.id.listTwoSubtitleRowSecondSubtitle);
		// This joins city and state with one space, e.g. "Boston" and "MA" give "Boston MA". A
		// null value is left out.
		String cityPart = venue.getString("city");
		String statePart = venue.getString("state");
		String cityAndState = cityPart == null ? (statePart == null ? "" : statePart)
				: (statePart == null ? cityPart : cityPart + " " + statePart);
		qCityNameTextView.setText(cityAndState);
		//Call styling method
		styleViews();
	}
	
	/**
	 * This styles the views found by the latest bindView, so it must not be called before the
	 * first bind. The name is two sizes larger than the default and bold; the other lines use the
	 * default size.
	 */
	protected void styleViews() {
		qVenueNameTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
		qAdderssNameTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		qCityNameTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextSize(qVenueNameTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2);
		qVenueNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		TextUtility.setTextSize(qAdderssNameTextView, QMDefaultStyleSheet.getDefaultTextSize());
		qAdderssNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		TextUtility.setTextSize(qCityNameTextView, QMDefaultStyleSheet.getDefaultTextSize());
		qCityNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	}

	/**
	 * Left empty because binding is done in bindView.
	 */
	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
	}

	/**
	 * Left empty because styling is done in styleViews, called from bindView.
	 */
	@Override
	protected void styleContents() {
	}
	
	/**
	 * A filter query provider, when set, takes precedence over the title filter. Without one,
	 * constraint must not be null.
	 */
	@Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        if (getFilterQueryProvider() != null) {
            return getFilterQueryProvider().runQuery(constraint);
        }
        return Venue.getVenuesFilterByTitle(constraint.toString());
    }
}
