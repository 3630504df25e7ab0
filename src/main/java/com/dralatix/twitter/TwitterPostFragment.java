/*
 * newInstance puts the starting text in the arguments bundle, and onCreateView reads it back into
 * an EditText. The dialog's view is built in code, and the button passes the edited text to the
 * host activity. Nothing here dismisses the dialog after the button is pressed.
 */
package com.dralatix.twitter;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A box to write a tweet in, started with the given text. Tweet hands the text to the host
 * activity, which must implement TwitterPostListener and takes the box away once it is sent.
 */
public class TwitterPostFragment extends DialogFragment {

    public interface TwitterPostListener {
        void postTweet(String text);
    }

    /**
     * Key for the starting text in the arguments bundle.
     */
    private static final String ARG_TEXT = "text";

    /**
     * Use this instead of the constructor: arguments survive the fragment being recreated, so the
     * text does too.
     */
    public static TwitterPostFragment newInstance(String text) {
        TwitterPostFragment frag = new TwitterPostFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText textBox = new EditText(getActivity());
        // Three lines is a minimum; longer text makes the box grow.
        textBox.setMinLines(3);
        textBox.setText(getArguments().getString(ARG_TEXT));
        // Puts the cursor after the given text, so typing adds to it instead of starting at the
        // front.
        textBox.setSelection(textBox.getText().length());
        layout.addView(textBox);

        Button tweetButton = new Button(getActivity());
        tweetButton.setText("Tweet");
        // The host is cast when tapped, so a host that does not implement TwitterPostListener
        // fails with ClassCastException only at that point.
        tweetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TwitterPostListener) getActivity()).postTweet(textBox.getText().toString());
            }
        });
        layout.addView(tweetButton);
        return layout;
    }
}
