/*
 * Shows a fixed list of three game entries, Leaderboard, QR zone and Quiz, as tappable rows
 * separated by dividers. bindContents rebuilds gameComponents, inflates a row and a divider for
 * each entry, and wires each row to open that component's details by its name.
 */
package com.dralatix.conference.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class GameListFragment extends QMFragment {
	
	private ViewGroup mComponentsListLayout;
	private ArrayList<QMComponent> gameComponents = new ArrayList<QMComponent>();
	public static final String TAG = GameListFragment.class.toString();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The superclass call is expected to inflate mView, which setup and the return both use.
		super.onCreateView(inflater, container, savedInstanceState);
		setupFragment(mView);
		refresh();
		return mView;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mComponentsListLayout = (ViewGroup) view.findViewById(R.id.gameComponentsListLayout);
	}

	@Override
	protected void bindContents() {
		super.bindContents();

		// Cleared first so a repeat bind does not append a second copy of the three components.
		gameComponents.clear();
		generateGameListItems();
		for(int i = 0; i < gameComponents.size(); i++) {
			View rowView = View.inflate(mContext, R.layout.list_generic_row, null);
			TextView titleText = (TextView) rowView.findViewById(R.id.rowTextCenter);
			TextUtility.setText(titleText, gameComponents.get(i).getTitle());
			TextUtility.setTextStylePrimary(titleText);
			mComponentsListLayout.addView(rowView);

			// A divider follows every row, including the last.
			View divider = View.inflate(mContext, R.layout.line_divider, null);
			mComponentsListLayout.addView(divider);

			// Each row launches details for its component name, such as QRZone, with an empty
			// bundle.
			rowView.setOnClickListener(getRowOnClickListener(gameComponents.get(i).getName()));
		}
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.game_component_list;
	}

	@Override
	protected void styleViews() {
	}

	private View.OnClickListener getRowOnClickListener(final String componentName) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchDetailsActivity(new Bundle(), componentName);
			}
		};
	}

	private void generateGameListItems() {
		gameComponents.add(createComponent("Leaderboard", L.getString(mContext, L.LABEL_LEADERBOARD, R.string.LABEL_LEADERBOARD), "componentLeaderboardTitle"));
		gameComponents.add(createComponent("QRZone", L.getString(mContext, L.LABEL_GAME_QR_ZONE, R.string.LABEL_GAME_QR_ZONE), "componentQRZoneTitle"));
		gameComponents.add(createComponent("Quiz", L.getString(mContext, L.LABEL_GAME_QUIZ, R.string.LABEL_GAME_QUIZ), "componentQuizTitle"));
	}

	/**
	 * Builds a component from the internal name used for navigation, the shown title and the
	 * title's string key.
	 */
	private QMComponent createComponent(String compName, String title, String titleStrKey) {
		QMComponent comp = new QMComponent();
		comp.setComponentName(compName);
	    comp.setTitle(title);
	    comp.setTitleStringKey(titleStrKey);
	    return comp;
	}
}
