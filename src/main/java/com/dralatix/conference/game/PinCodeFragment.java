/*
 * The submit button is enabled only while the field holds text, the cancel button clears the
 * field, and a submit disables all three controls. onAttach looks up the host's observer subject
 * and listeners, onCreate registers a handler under the fragment's tag, and that handler unlocks
 * the field and cancel button when a result message arrives, clearing the text on success. Message
 * codes 3 and 4 must match what the host sends.
 */
package com.dralatix.conference.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.common.QMButtonListener;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

/**
 * PIN entry form. It hands the code to the host's PinCodeActionListener or QMButtonListener and
 * stays locked until the host sends a result message through its observer.
 */
public class PinCodeFragment extends QMFragment {

    /**
     * Observer key, taken from the FRAGMENT_NAME_TAG argument, or "else" when that argument is
     * missing or empty.
     */
    private String tag;

    private Button submitButton;
    private Button cancelButton;
    private WebView noteWebView;
    private TextView headerTextView;
    private EditText inputEditText;

    private QMButtonListener mSubmitListener;
    private ObservableSubject mObserverable;

    private PinCodeActionListener mPinCodeActionListener;
    /**
     * Result codes the host broadcasts; the observer handler clears the field only for the success
     * code and treats any other code alike.
     */
    public static final int MSG_OBSERVER_GAME_SUBMIT_SUCCESS = 3;
    public static final int MSG_OBSERVER_GAME_SUBMIT_FAIL = 4;

    public interface PinCodeActionListener {
        void onSubmitPinCode(String pinCode);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The QR zone hands the code on as a QMButtonListener, the game hub as a
        // PinCodeActionListener. The two casts below only log on failure and leave their fields null.
        if (activity instanceof QMButtonListener) {
            this.mSubmitListener = (QMButtonListener) activity;
        }
        try {
            mObserverable = ((ObservableSubject)activity);
            // The observer subject is cast first, so a host that is not an ObservableSubject
            // leaves both fields null.
            mPinCodeActionListener = ((PinCodeActionListener)activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets mContext directly because bindContents and submitClick read it for strings and system
     * services.
     */
    public static PinCodeFragment newInstance(Context context, Bundle bundle) {
        PinCodeFragment f = new PinCodeFragment();
        f.mContext = context;
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs onAttach to have run, which Android does before onCreate, since mObserverable is
        // used just below; the arguments must be set, as newInstance does.
        tag = getArguments().getString(QMBundleKeys.FRAGMENT_NAME_TAG);
        if(TextUtils.isEmpty(tag)){
            tag = "else";
        }
        // The Handler is built on the thread running onCreate, the main thread, so result messages
        // are handled there and may touch the views.
        mObserverable.registerObserver(tag, getFragmentObserverHandler());
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.game_check_in;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        submitButton = (Button) mView.findViewById(R.id.checkInButton);
        cancelButton = (Button) mView.findViewById(R.id.checkInCancelButton);
        noteWebView = (WebView) mView.findViewById(R.id.checkInNoteText);
        headerTextView = (TextView) mView.findViewById(R.id.checkInHeadingText);
        inputEditText = (EditText) mView.findViewById(R.id.checkInEditText);
        styleViews();
        bindContents();
        return mView;
    }

    @Override
    protected void styleViews() {
        // Header text is one step larger than the default size, in the primary color.
        TextUtility.setTextStyle(headerTextView, QMDefaultStyleSheet.getDefaultTextSize() +1, QMDefaultStyleSheet.getPrimaryColor(), Typeface.NORMAL);
        // Transparent, so the note shows the page background.
        noteWebView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void bindContents() {
        submitButton.setText(L.getString(mContext, L.BUTTON_SUBMIT, R.string.BUTTON_SUBMIT));
        cancelButton.setText(L.getString(mContext, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL));
        headerTextView.setText(L.getString(mContext, L.LABEL_GAME_CHECKIN_PIN_INSTRUCTION, R.string.LABEL_GAME_CHECKIN_PIN_INSTRUCTION));
        // The hint reuses the check-in tab title.
        inputEditText.setHint(L.getString(mContext, L.LABEL_GAME_CHECKIN_TITLE, R.string.LABEL_GAME_CHECKIN_TITLE));

        inputEditText.addTextChangedListener(getEditTextWatcher());
        submitButton.setOnClickListener(getSubmitButtonListener());
        // Starts disabled; the text watcher turns it on once the field is non-empty.
        submitButton.setEnabled(false);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the watcher, which disables submit again.
                inputEditText.setText("");
            }
        });
    }

    private View.OnClickListener getSubmitButtonListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                submitClick();
            }
        };
    }

    private void submitClick() {
        // Only an empty field is refused here; a field of spaces passes and is left to the host's
        // own check.
        if(TextUtils.isEmpty(inputEditText.getText().toString())) {
            ActivityUtility.showShortToastMessage(mContext, L.getString(mContext, L.ALERT_FIELD_MISSING_TITLE, R.string.ALERT_FIELD_MISSING_TITLE));
        } else {
            submitCheckIn(inputEditText.getText().toString());
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard after the code has been handed on.
            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
    }

    /**
     * Prefers the PIN listener and falls back to the button listener; afterwards all controls stay
     * locked until the observer handler runs.
     */
    private void submitCheckIn(final String pin) {
        if (mPinCodeActionListener != null) {
            mPinCodeActionListener.onSubmitPinCode(pin);
        } else {
            mSubmitListener.onSubmitted(pin);
        }
        inputEditText.setEnabled(false);
        submitButton.setEnabled(false);
        cancelButton.setEnabled(false);
    }

    private Handler getFragmentObserverHandler() {
        return new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case MSG_OBSERVER_GAME_SUBMIT_SUCCESS:
                        // On success the field is cleared, which through the watcher also keeps
                        // submit disabled.
                        inputEditText.setText("");
                        break;
                    default:
                        // Any other code, the fail code included, keeps the entered text.
                        super.handleMessage(msg);
                        break;
                }
                // Submit is not re-enabled here; with the text kept, it comes back only when the
                // text changes again.
                inputEditText.setEnabled(true);
                cancelButton.setEnabled(true);
            }
        };
    }

    private TextWatcher getEditTextWatcher() {
        TextWatcher pinLengthTextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any non-empty text enables submit, whitespace included, so a single space is
                // enough.
                if(inputEditText.getText().toString().length() > 0){
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        };
        return pinLengthTextWatcher;
    }
}
