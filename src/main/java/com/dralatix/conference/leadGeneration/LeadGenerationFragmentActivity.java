/*
 * Lets the signed-in attendee add another attendee to their favourites by typing that attendee's
 * PIN or scanning a QR code, and hosts a LeadGenerationFragment under the entry form. onCreate
 * runs setupActivity, styleViews and bindContents in that order: the first finds the views and
 * creates the observable, the second styles the PIN texts, and the third fills in text, attaches
 * the submit listener and commits the fragment. Typed PINs, and scanned codes when a result parses
 * and the device is online, both go through saveLocalPIN, which checks the attendee and saves a
 * MyFavourite record. Each submit also sends a refresh message to observers registered through the
 * ObservableSubject methods.
 */
package com.dralatix.conference.leadGeneration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.generic.pattern.observer.ObserverableSubjectImpl;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.qrcode.IntentResult;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class LeadGenerationFragmentActivity extends QMActionBarFragmentActivity implements ObservableSubject {
    private static final String TAG = LeadGenerationFragmentActivity.class.getSimpleName();

    /**
     * The four ObservableSubject methods at the end of the class forward to this object, so it is
     * null, and they would fail, until setupActivity has run.
     */
    protected ObserverableSubjectImpl mObservable;

    private TextView mExchangeHeader;
    private EditText mExchangeEditText;
    private Button mSubmitButton;

    private TextView mPinLabel;
    private TextView mPinText;
    private TextView mExchangeDisclaimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lead_generation);

        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_gamification, menu);
        // Each inflated item's visibility comes from getMenuItemIsVisible with no header; the
        // qr_scan item is handled in onOptionsItemSelected.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            menuItem.setVisible(getMenuItemIsVisible(menuItem.getItemId(), null));
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean showActionBar = super.onPrepareOptionsMenu(menu);
        return showActionBar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.qr_scan:
                // Starts the scanner; the scanned code comes back later through onActivityResult.
                IntentIntegrator.initiateScan(LeadGenerationFragmentActivity.this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Creates all of the necessary objects that need to be utilized on this
     * Activity.
     */
    @Override
    protected void setupActivity() {
        super.setupActivity();

        mExchangeHeader = (TextView) findViewById(R.id.sectionHeaderTextView);

        // Created here, in setupActivity, before bindContents commits the fragment that may
        // register with it.
        mObservable = new ObserverableSubjectImpl();
        mExchangeEditText = (EditText) findViewById(R.id.exchangeEditText);
        mSubmitButton = (Button) findViewById(R.id.exchangeSubmitButton);

        mPinLabel = (TextView) findViewById(R.id.exchangePINLabel);
        mPinText = (TextView) findViewById(R.id.exchangePINText);
        mExchangeDisclaimer = (TextView) findViewById(R.id.exchangePINInstruction);
    }

    /**
     * This method should include the implementation of anything that will
     * designed the layout of the views on the Activity.
     */
    @Override
    protected void styleViews() {
        // The PIN label and PIN text use normal weight; the disclaimer below uses bold.
        TextUtility.setTextStyle(mPinLabel,
                QMDefaultStyleSheet.getDefaultTextSize(),
                QMDefaultStyleSheet.getPrimaryColor(),
                Typeface.NORMAL);
        TextUtility.setTextStyle(mPinText,
                QMDefaultStyleSheet.getDefaultTextSize(),
                QMDefaultStyleSheet.getPrimaryColor(),
                Typeface.NORMAL);
        TextUtility.setTextStyle(mExchangeDisclaimer,
                QMDefaultStyleSheet.getDefaultTextSize(),
                QMDefaultStyleSheet.getPrimaryColor(),
                Typeface.BOLD);

    }

    /**
     * This method should include the implementation of anything that will
     * assign content to the layout of the views on the Activity.
     */
    @Override
    protected void bindContents() {
        mExchangeEditText.setHint(L.getString(this,
                L.LABEL_ENTER_PIN,
                R.string.LABEL_ENTER_PIN));
        TextUtility.setText(mSubmitButton, L.getString(this,
                    L.BUTTON_SUBMIT,
                    R.string.BUTTON_SUBMIT));
        mSubmitButton.setOnClickListener(getSubmitButtonListener());

        // Attendee record of the signed-in user; its exchangeNumber is the PIN that other
        // attendees enter to add this user.
        final Attendee user = new Attendee(User.getUserAttendeeId());

        // The PIN text and disclaimer start hidden, so only the label, holding the user's own
        // number, is shown.
        TextUtility.setTextVisibility(mPinText, View.GONE);
        TextUtility.setTextVisibility(mExchangeDisclaimer, View.GONE);

        // The user's exchangeNumber is passed as the only format argument to the localized PIN
        // label.
        TextUtility.setText(mPinLabel, L.formatWithLocalizedKey(this,
                L.LABEL_PIN,
                R.string.LABEL_PASSWORD,
                new String[]{user.getString("exchangeNumber")}
        ));
        TextUtility.setText(mExchangeHeader,
                L.getString(L.LABEL_ATTENDEES,
                        this.getString(R.string.LABEL_ATTENDEES))
        );


        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        LeadGenerationFragment leadGenFrag = LeadGenerationFragment.newInstance();
        // replace leaves a single fragment in the container even when bindContents runs again
        // after the activity is recreated.
        fTransaction.replace(R.id.leadGenFragment, leadGenFrag);
        fTransaction.commit();

        // Focus moves to the header so the PIN field does not hold focus when the screen opens.
        mExchangeHeader.setFocusable(true);
        mExchangeHeader.setFocusableInTouchMode(true);
        mExchangeHeader.requestFocus();
    }

    private View.OnClickListener getSubmitButtonListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field gets the no-match toast straight away, and no lookup is made.
                if (TextUtils.isEmpty(mExchangeEditText.getText().toString())){
                    ActivityUtility.showShortToastMessage(LeadGenerationFragmentActivity.this, "Code does not match any registered attendee. Please try a different code.");
                } else {
                    saveLocalPIN(mExchangeEditText.getText().toString());
                }
                // Observers are notified with flag MSG_OBSERVER_REFRESH and data 6 after every
                // submit, whether or not a PIN was entered or saved. The field is cleared either way.
                mObservable.notifyObservers(LeadGenerationFragment.MSG_OBSERVER_REFRESH,6);
                mExchangeEditText.setText("");
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed activity results are ignored.
        if (resultCode == Activity.RESULT_OK) {

            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            // A null parse result and an offline device both lead to the missing-internet toast in
            // the else branch.
            if (scanResult != null && Globals.isOnline(LeadGenerationFragmentActivity.this)) {
                String pinCode = scanResult.getContents();
                // saveLocalPIN shows its own toast for each outcome; unlike the submit button,
                // this path sends no refresh to observers.
                if (saveLocalPIN(pinCode)){
                }

            } else {
                ActivityUtility.showMissingInternetToast(LeadGenerationFragmentActivity.this);
            }
        }
    }

    /**
     * Looks up the attendee with this PIN and adds them to the current user's favourites. It
     * returns false when no attendee matches, when the attendee is already a favourite, or when
     * the attendee is the user. It returns true once the favourite has been saved.
     */
    private boolean saveLocalPIN(String pinCode) {

        boolean success = false;
        // The attendee is built from the PIN, and exists() decides which branch runs; in the
        // no-match branch the toast is formatted with that attendee's full name.
        Attendee attendee = new Attendee(pinCode, "");
        if (!attendee.exists()){
                ActivityUtility.showShortToastMessage(this, L.getString(
                        this,
                        L.format(L.getString(L.ALERT_ATTENDEE_DOES_NOT_MATCH), attendee.getFullName()),
                        R.string.ALERT_ATTENDEE_DOES_NOT_MATCH
                ));
        } else {
            // The favourite is keyed by the found attendee's attendeeId, the user's attendee id
            // and the type name "Attendee"; exists() reports whether that pair is already stored.
            MyFavourite mMyFavourite = new MyFavourite(attendee.getString("attendeeId"), User.getUserAttendeeId(), Attendee.class.getSimpleName());
            if (mMyFavourite.exists()) {
                ActivityUtility.showShortToastMessage(this, L.getString(
                        this,
                        L.format(L.getString(L.ALERT_ATTENDEE_ALREADY_ADDED), attendee.getFullName()),
                        R.string.ALERT_ATTENDEE_ALREADY_ADDED
                ));
            }else if(TextUtils.equals(attendee.getObjectId(), User.getUserAttendeeId())){
                ActivityUtility.showShortToastMessage(this, L.getString(
                        this,
                        L.format(L.getString(L.ALERT_CANNOT_ADD_SELF), attendee.getFullName()),
                        R.string.ALERT_CANNOT_ADD_SELF
                ));
            } else {

                // create builds the record and save stores it; any exception from save is logged,
                // shown as a toast, and the method returns false.
                MyFavourite favourite = MyFavourite.create(attendee, User.getUserAttendeeId());
                try {
                    favourite.save();

                    ActivityUtility.showShortToastMessage(this,
                            L.format(
                                    L.getString(this,
                                            L.ALERT_ATTENDEE_SUCCESSFULLY_ADDED_MESSAGE),
                                    attendee.getFullName()
                            ));

                    success = true;
                } catch (Exception e) {
                    Log.e(TAG, "Unable to save favourite", e);
                    ActivityUtility.showShortToastMessage(this, "Contact could not be saved. Please try again.");
                    success = false;
                }
            }
        }
        return success;
    }

    @Override
    public void registerObserver(Object key, Handler observer) {
        mObservable.registerObserver(key, observer);
    }

    @Override
    public void unRegisterObserver(Object key) {
        mObservable.unRegisterObserver(key);
    }

    @Override
    public void notifyObservers() {
        mObservable.notifyObservers();
    }

    @Override
    public void notifyObservers(int observerFlag, Object data) {
        mObservable.notifyObservers(observerFlag, data);
    }
}
