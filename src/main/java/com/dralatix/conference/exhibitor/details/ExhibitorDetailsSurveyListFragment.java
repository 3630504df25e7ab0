/*
 * Lists the surveys linked to one exhibitor, under a section heading that sits in the parent
 * container rather than in this fragment's own layout. newInstance passes the exhibitor id under
 * "ID", and onCreate builds the Exhibitor from it. bindContents queries the survey-session links
 * for that exhibitor and adds a title row and a divider for each one. Tapping a row launches the
 * "SurveyDetails" screen with that link's row id. The query cursor is kept in a field and closed
 * when a new one replaces it or when the fragment is destroyed.
 */
package com.dralatix.conference.exhibitor.details;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Survey;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.utility.TextUtility;

    public class ExhibitorDetailsSurveyListFragment extends QMFragment {


    private ViewGroup mParentContainer;
	private ViewGroup mListLayout;
	private Cursor mCursor;
	private Exhibitor mExhibitor;


	//Survey
	public static final int INTENT_UNLOCK_QUIZ = 123;


	public static ExhibitorDetailsSurveyListFragment newInstance(String id) {
		ExhibitorDetailsSurveyListFragment f = new ExhibitorDetailsSurveyListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("ID", id);
		f.setArguments(bundle);
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mExhibitor = new Exhibitor(getArguments().getString("ID"));
	}
	@Override
	protected int getFragmentLayout() {
		return R.layout.list_fragment_partial;
	}


    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        // The container is stored because bindContents finds the surveys heading there, not in
        // this fragment's view.
        mParentContainer = container;
        setupFragment(mView);
		bindContents();

        return mView;
    }

	@Override
	protected void styleViews() {

	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mListLayout = (ViewGroup) view.findViewById(R.id.genericListLayout);
	}

	@Override
	protected void bindContents() {
		// group may be null; only the empty-result branch checks for that.
		ViewGroup group = (LinearLayout) mParentContainer.findViewById(R.id.exhibitorSurveysHeading);
	    TextUtility.setLocalizedSectionHeaderView(group,
	    		L.LABEL_SURVEYS,
	    		getString(R.string.LABEL_SURVEYS),
	    		Color.BLACK,
	    		QMDefaultStyleSheet.getDefaultTextSize());
		// Any cursor from an earlier binding is closed before it is replaced.
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = SurveySession.getSurveyEventLinksByExhibitorId(mExhibitor.getObjectId());

		// With no linked surveys, the heading is hidden and no rows are added.
		if (mCursor.getCount() == 0 && group != null) {
			group.setVisibility(View.GONE);
		}
		else {

			for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
				SurveySession link = new SurveySession(mCursor);
				View rowView = View.inflate(mContext, R.layout.generic_row, null);
				TextView titleTextView = (TextView) rowView.findViewById(R.id.generic_text);
				// Each row title comes from loading the Survey named by the link's "surveyId".
				TextUtility.setText(titleTextView, new Survey(link.getString("surveyId")).getString("title"));
				TextUtility.setTextColor(titleTextView, QMDefaultStyleSheet.getPrimaryColor());
				rowView.setOnClickListener(getOnClickListener(link, "SurveyDetails"));
				mListLayout.addView(rowView);

				View lineView = View.inflate(mContext, R.layout.line_divider, null);
				mListLayout.addView(lineView);
			}
		}
	}
		private View.OnClickListener getOnClickListener(final ActiveRecord ar, final String qmDetailKey) {
			return new View.OnClickListener() {
				public void onClick(View v) {
					SurveySession s = (SurveySession)ar;
					Bundle bundle = new Bundle();
					// The bundle carries the link's numeric row id as a long, not the exhibitor's
					// object id string.
					bundle.putLong("ID", ar.getId());
					launchDetailsActivity(bundle, "SurveyDetails");
				}
			};
		}

	@Override
	public boolean hasContentToShow(Bundle data) {
		// Returns false whatever data is passed.
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The latest cursor stays open until the view is rebound or the fragment ends. It is null if the
		// view was never created.
		if(mCursor != null) {
			mCursor.close();
		}
	}
}
