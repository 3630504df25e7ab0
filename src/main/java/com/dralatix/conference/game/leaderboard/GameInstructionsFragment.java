/*
 * Shows the game instructions, rendered as HTML from the game text stored under the
 * gameInstruction key, with a button that hands control back to the hosting activity. onAttach
 * takes the activity as both the observer subject and the button listener, so the host must
 * implement ObservableSubject and QMButtonListener. onCreate then registers a handler with that
 * subject, which needs onAttach to have run first. onCreateView looks up the views before styling
 * and binding them.
 */
package com.dralatix.conference.game.leaderboard;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMButtonListener;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.GameText;
import com.dralatix.utility.TextUtility;

public class GameInstructionsFragment extends QMFragment {
	public static final String TAG = "GameInstructionsFragment";

	private String tag;
	private TextView mInstructionsTextView;
	private ObservableSubject mObserverable;
	private QMButtonListener mButtonListener;
	private Button mLeaderboardButton;
	private ViewGroup mInstructionsListLayout;
	private Cursor mCursor;

	public static GameInstructionsFragment newInstance() {
		GameInstructionsFragment f = new GameInstructionsFragment();
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mObserverable = (ObservableSubject) activity;
		mButtonListener = (QMButtonListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// tag is assigned nowhere else, so the handler is always registered under the key "else".
		if (TextUtils.isEmpty(tag)) {
			tag = "else";
		}
		mObserverable.registerObserver(tag, getFragmentObserverHandler());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// setupFragment, styleViews and bindContents run in this order because binding writes into
		// the views that setupFragment finds.
		mView = super.onCreateView(inflater, container, savedInstanceState);
		
		setupFragment(mView);
		styleViews();
		bindContents();
		
		return mView;
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.game_info_details;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mInstructionsListLayout = (ViewGroup) view.findViewById(R.id.gameInstructionsListLayout);
		mLeaderboardButton = (Button) view.findViewById(R.id.gameLeaderboardButton);
		mInstructionsTextView = (TextView) view.findViewById(R.id.gameInstructionsTV);

	}

	@Override
	protected void bindContents() {

		super.bindContents();

		String instructionsHtml = GameText.getGameTextStringByKey("gameInstruction");
		TextUtility.setHtmlTextInTextView(mInstructionsTextView, instructionsHtml);
		
		// The button label comes from the localized LABEL_GAME_VIEW_LEADERBOARD string, with the
		// bundled resource string as fallback.
		mLeaderboardButton.setText(L.getString(mContext, L.LABEL_GAME_VIEW_LEADERBOARD, R.string.LABEL_GAME_VIEW_LEADERBOARD));
		mLeaderboardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The host activity decides what pressing the button shows; this fragment keeps no
				// reference to the leaderboard.
				mButtonListener.onButtonPressed();
			}
		});
	}

	@Override
	protected void styleViews() {
	}

	private Handler getFragmentObserverHandler() {
		return new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// The handler acts on no message code and only passes the message to the default
				// Handler behavior.
				int what = msg.what;
				super.handleMessage(msg);
			}

		};
	}
}
