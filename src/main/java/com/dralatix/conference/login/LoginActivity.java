/*
 * Shows a username and password form, sends the login through a JSON-RPC web service, and closes
 * with RESULT_OK once a user record comes back, or with RESULT_CANCELED when the user cancels.
 * setupActivity wires up the three click listeners, the localized labels and the logo. The login
 * listener checks the form, shows a progress dialog and calls LoginModule.login with the callback
 * from getLoginWebserviceCallback. That callback stores the user and finishes on success, or swaps
 * the progress dialog for a failure dialog. Back, the Cancel text and, when QMSnapApp is enabled,
 * the home item all end in cancelLogin. Dialogs are built through showDialog and onCreateDialog,
 * keyed by the three DIALOG_ ids.
 */
package com.dralatix.conference.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.LoginModule;

import java.util.ArrayList;

public class LoginActivity extends QMActivity {

	public static final String SHARED_PREFS_INITIAL_APPLICATION_LAUNCH_INDICATOR_KEY = "initialAppStart";
    public static final int INTENT_INITIAL_LOGIN_REQUEST_CODE = 10914;

	/**
	 * Ids passed to showDialog; onCreateDialog maps each one to its dialog.
	 */
	private final static int DIALOG_LOGIN_FAIL = 6;
	private final static int DIALOG_INVALID_LOGIN_FORM = 4;
	private final static int DIALOG_LOGIN_PROGRESS = 5;

	private EditText mUserNameEditText;
	private EditText mPasswordEditText;

	private Button mLoginButton;
	private TextView mCancelButton;
	private Button mForgetPasswordButton;
    private ImageView mLogoImageView;
	
	/**
	 * The caller's intent, handed back through setResult on both cancel and success so the caller
	 * gets its own extras back.
	 */
	private Intent originalIntent;
	
	/**
	 * Set when the progress dialog is first created in onCreateDialog; the success callback
	 * dismisses the dialog through this field.
	 */
	ProgressDialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      setContentView(R.layout.login);
      originalIntent = getIntent();
      setupActivity();
		// The one boolean extra drives both the home icon and the up affordance; without it the
		// action bar keeps its defaults.
		if (originalIntent != null) {
			if (originalIntent.getExtras() != null) {
				if(originalIntent.getExtras().containsKey("setDisplayShowHomeEnabled")){
					getSupportActionBar().setDisplayShowHomeEnabled(originalIntent.getExtras().getBoolean("setDisplayShowHomeEnabled"));
					getSupportActionBar().setDisplayHomeAsUpEnabled(originalIntent.getExtras().getBoolean("setDisplayShowHomeEnabled"));
				}
			}
		}
      // Uses the localized login label, with the component's title as the fallback.
      setTitle(L.getString(L.LABEL_LOGIN, qComponent.getTitle()));
    }

    /**
     * Called when the login is canceled
     *
     * - Set the user to not logged in
     * - Set the result to canceled
     * - Finish this activity
     */
	private void cancelLogin() {
						// Marks the user as logged out and returns RESULT_CANCELED. With QMSnapApp
						// enabled and global login on, the snap app is reset. With QMSnapApp off
						// but global login on, the whole task moves to the background instead of
						// returning to the screen below.
						User.setUserLoggedIn(false);
			            setResult(RESULT_CANCELED, originalIntent);
						finish();
						if(QMSnapApp.isEnabled()){
							if (QMSnapEvent.isGlobalLogin()){
								QMSnapApp.reset();
							}
						} else if (QMSnapEvent.isGlobalLogin()) {
							moveTaskToBack(true);
						}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the Cancel view's listener, so it behaves exactly like tapping Cancel.
		mCancelButton.performClick();
	}
	@Override
    protected void setupActivity() {
		super.setupActivity();

        mLoginButton = (Button) findViewById(R.id.loginLoginButton);
        mLoginButton.setOnClickListener(new OnLoginListener());
        mLoginButton.setText(L.getString(L.BUTTON_LOGIN, "Login"));

        mForgetPasswordButton = (Button) findViewById(R.id.loginForgetPasswordButton);
        mForgetPasswordButton.setOnClickListener(new OnForgetPasswordListener());
        // Hidden here; when shown, its listener opens ForgetPasswordDetails with an empty bundle.
        mForgetPasswordButton.setVisibility(View.GONE);

        mCancelButton  = (TextView) findViewById(R.id.cancelLoginButton);
        mCancelButton.setOnClickListener(new OnCancelLoginListener());

		SpannableString cancelSpannable = new SpannableString(
				L.getString(L.BUTTON_CANCEL,
						getString(R.string.BUTTON_CANCEL)));
		// The underline covers the whole localized cancel label, from index 0 to its length.
		int startSpan = 0;
		int endSpan = cancelSpannable.length();
		int flag = 0;
		cancelSpannable.setSpan(new UnderlineSpan(), startSpan, endSpan, flag);
		TextUtility.setText(mCancelButton, cancelSpannable);

        mUserNameEditText = (EditText) findViewById(R.id.loginUsername);
        mUserNameEditText.setHint(L.getString(L.LABEL_USERNAME, "Username"));

        mPasswordEditText = (EditText) findViewById(R.id.loginPassword);
        mPasswordEditText.setHint(L.getString(L.LABEL_PASSWORD, "Password"));

		mLogoImageView = (ImageView)findViewById(R.id.logoImage);
		// The logo is looked up by resource name; when it is not found, the layout's own image and
		// background stay.
		Drawable main_logo = DrawableUtility.getDrawable(this, "image_main_logo");
		if (main_logo != null) {
			mLogoImageView.setBackgroundColor(Color.TRANSPARENT);
			mLogoImageView.setImageDrawable(main_logo);
		}

    }

    @Override
    protected void bindContents() {
        // nothing to do here!
    }

	@Override
	protected void styleViews() {

    }
	
    @Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Shown when either field is empty; its OK button only closes it.
		case DIALOG_INVALID_LOGIN_FORM:
			return new AlertDialog.Builder(this)
					.setMessage(
							L.getString(this,
									L.ALERT_LOGIN_MISSING_FIELDS_MESSAGE,
									R.string.ALERT_LOGIN_MISSING_FIELDS_MESSAGE))
					.setPositiveButton(
							L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Do nothing.
								}

							}).create();

		case DIALOG_LOGIN_PROGRESS:
			// Indeterminate spinner kept in the dialog field, so the success callback can dismiss
			// it later.
			dialog = new ProgressDialog(this);
			dialog.setMessage(L
					.getString(
							this,
							L.ALERT_LOGGING_IN_MESSAGE,
							R.string.LABEL_ACTIVITY_INDICATOR_AUTHORIZE));

			dialog.setIndeterminate(true);

			return dialog;

		case DIALOG_LOGIN_FAIL:
			return new AlertDialog.Builder(this)
					.setTitle(
							L.getString(this, L.ALERT_LOGIN_FAILED_TITLE,
									R.string.ALERT_LOGIN_FAILED_TITLE))
					.setMessage(
							L.getString(this,
									L.ALERT_LOGIN_INCORRECT_MESSAGE,
									R.string.ALERT_LOGIN_INCORRECT_MESSAGE))
					.setPositiveButton(
							L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Do nothing.
								}
							}).create();
		}
		// Any other id is left to the superclass.
		return super.onCreateDialog(id);
	}

	@Override
	protected boolean getMenuItemIsVisible(int menuId, QMHeader header) {
		boolean visible = false;

		switch (menuId) {
		// The home item is visible only when QMSnapApp is enabled; every other item is decided by
		// the superclass.
		case R.id.home:
			if (QMSnapApp.isEnabled()) {
				visible = true;
			}
			break;
		default:
			visible = super.getMenuItemIsVisible(menuId, header);
			break;
		}

		return visible;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				// With QMSnapApp enabled, home acts as cancel; otherwise the superclass handles
				// it.
				if (QMSnapApp.isEnabled()) {
					cancelLogin();
					result = true;
				} else {
					result =  super.onOptionsItemSelected(item);
				}
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}


    @Override
    protected void launchSearchView() {

    }

	private final class OnLoginListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // An empty username or password shows the missing-fields dialog, and no request is
            // sent.
            if (mPasswordEditText.length() == 0
                    || mUserNameEditText.length() == 0) {
                showDialog(DIALOG_INVALID_LOGIN_FORM);

            } else {
                // The progress dialog and request happen only when isOnlineForAction reports the
                // device online; otherwise the click does nothing more here.
                if(ActivityUtility.isOnlineForAction(LoginActivity.this)){
                    showDialog(DIALOG_LOGIN_PROGRESS);

                    WebService ws = new JSONRPCWebService(getLoginWebserviceCallback());
                    LoginModule.login(ws, mUserNameEditText.getText().toString(), mPasswordEditText.getText().toString(), true);
                }
            }
        }
    }


    private final class OnCancelLoginListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            cancelLogin();
        }
    }

	private final class OnForgetPasswordListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
            Bundle bundle = new Bundle();
            launchDetailsActivity(bundle, "ForgetPasswordDetails");
		}
	}
	
	private WebServiceCallbackAdapter getLoginWebserviceCallback() {
		return new WebServiceCallbackAdapter() {

			@Override
			public void webServiceCallback(
					ArrayList<? extends ActiveRecord> result, Bundle requestData) {
                // Only a non-empty result logs in, and its first record is taken as the user; with
                // an empty list the callback does nothing.
                if (result.size() > 0) {
                    Attendee user = (Attendee) result.get(0);
                    User.setUser(user);
                    User.setUserLoggedIn(true);
					reportAnalytics("success:primary", User.getUserAttendeeId());
                    // Dismissing the dialog and finishing are posted with runOnUiThread so they
                    // run on the UI thread whatever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            setResult(RESULT_OK, originalIntent);
                            finish();
                        }
                    });
                }
            }
			
			@Override
			public void webServiceFail(String errorMessage, Bundle requestData){
				reportAnalytics("failure:primary");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog is closed by its id before the failure dialog
                        // appears.
                        dismissDialog(DIALOG_LOGIN_PROGRESS);
                        showDialog(DIALOG_LOGIN_FAIL);
                    }
                });
			}
		};
	}
}
