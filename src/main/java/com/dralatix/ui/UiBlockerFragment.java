package com.dralatix.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Covers a container with a message and a progress bar and swallows every touch, so the screen
 * cannot be used while a long job (a language or event download) runs. It is added to the back
 * stack under TAG, so unblock (or popping TAG) takes it away.
 */
public class UiBlockerFragment extends Fragment {

    public static final String TAG = UiBlockerFragment.class.getName();

    private static final String ARG_INDETERMINATE = "indeterminate";
    private static final String ARG_MESSAGE = "message";

    private ProgressBar mProgressBar;
    private int mProgress = 0;

    /**
     * Puts a new blocker over the view with the id containerId.
     *
     * @param indeterminate true for a spinner, false for a bar driven by updateProgress
     */
    public static UiBlockerFragment block(FragmentManager fm, int containerId, boolean indeterminate, String message) {
        UiBlockerFragment frag = new UiBlockerFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_INDETERMINATE, indeterminate);
        args.putString(ARG_MESSAGE, message);
        frag.setArguments(args);
        fm.beginTransaction().add(containerId, frag, TAG).addToBackStack(TAG).commit();
        return frag;
    }

    public static void unblock(FragmentManager fm) {
        fm.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * @param percent 0 to 100
     */
    public void updateProgress(int percent) {
        mProgress = percent;
        if (mProgressBar != null) {
            mProgressBar.setProgress(percent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout blocker = new FrameLayout(getActivity());
        blocker.setBackgroundColor(Color.argb(200, 0, 0, 0));
        // A clickable view consumes the touches meant for the views below it.
        blocker.setClickable(true);

        LinearLayout box = new LinearLayout(getActivity());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        box.setPadding(padding, padding, padding, padding);

        TextView messageView = new TextView(getActivity());
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(getArguments().getString(ARG_MESSAGE));
        box.addView(messageView);

        mProgressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setIndeterminate(getArguments().getBoolean(ARG_INDETERMINATE));
        mProgressBar.setMax(100);
        mProgressBar.setProgress(mProgress);
        box.addView(mProgressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        blocker.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return blocker;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mProgressBar = null;
    }
}
