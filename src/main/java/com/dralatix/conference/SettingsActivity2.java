/*
 * Builds the settings screen from the settings XML and binds it to the signed-in user's Attendee
 * record. The phone, email and message checkboxes start from the record's allow flags, and the
 * welcome entry shows the attendee's name and the app's short name. When online, a click on a
 * checkbox copies all three checkbox states into the Attendee and sends them through
 * SettingsModule.saveSettings. The callback saves the Attendee, updates User's settings and
 * re-enables the clicked entry. An options menu item opens a logout dialog that logs the user out
 * and returns to ApplicationStart.
 */
package com.dralatix.conference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMPreferenceActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.SettingsModule;

import java.util.ArrayList;

public class SettingsActivity2 extends QMPreferenceActivity{

	
	
	private ListPreference listPref;
	
	private Attendee mAttendee;
	
	/**
	 * The placeholders are, in order, attendee id, email, phone and message; for example, id 42
	 * with email on and the rest off gives attendeeId=42&allowEmail=1&allowPhone=0&allowMessage=0.
	 */
	private static final String SETTINGS_URL_PARAMS = "attendeeId=%s&allowEmail=%s&allowPhone=%s&allowMessage=%s";
	
	/**
	 * Shows the new value as summary and stores it in the list preference.
	 */
	private Preference.OnPreferenceChangeListener prefChangeListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange (Preference preference, Object newValue){
			
			preference.setSummary(newValue.toString());
			listPref.setValue(newValue.toString());
			
			// Returning false stops the framework from storing newValue itself, so the value
			// reaches the list only through setValue above.
			return false;
		}
	};
	
	private TextView mAttendeeNameTextView;
	private TextView mAppNameTextView;
	private TextView mWelcomeTextLine1TextView;
	private TextView mWelcomeTextLine2TextView;
	private Preference settingsPrefEditProfile;
	private CheckBoxPreference mShowPhonePref;
	private CheckBoxPreference mShowEmailPref;
	private CheckBoxPreference mReceiveMessagePref;
	private CheckBoxPreference mPublishProfilePref;
	private PreferenceCategory mSettingsCategoryPref;
	private PreferenceCategory myInfoPrefCategory;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences must be inflated before setupActivity, whose findPreference calls return
		// entries from this XML.
		addPreferencesFromResource(R.xml.settings);
		setContentView(R.layout.settings_android_style);
		String attendeeId = User.getUserAttendeeId();
		// The Attendee is built from the current user's id here, before bindContents reads its
		// allow flags.
		mAttendee = new Attendee(attendeeId);
		setupActivity();
		// bindContents runs before styleViews because styleViews colours the title and summary
		// text that bindContents writes.
		bindContents();
		styleViews();
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
		settingsPrefEditProfile = findPreference("pref_editProfile");
		mShowPhonePref = (CheckBoxPreference) findPreference("checkbox_showPhone");
		mShowEmailPref = (CheckBoxPreference) findPreference("checkbox_showEmail");
		mReceiveMessagePref = (CheckBoxPreference) findPreference("checkbox_receiveMessages");
		mPublishProfilePref = (CheckBoxPreference) findPreference("checkbox_publishProfile");
		mSettingsCategoryPref = (PreferenceCategory) findPreference("pref_category");
		myInfoPrefCategory = (PreferenceCategory) findPreference("pref_category_info");
		
		// Each checkbox gets its own listener object, and all of them run the same save logic.
		mShowPhonePref.setOnPreferenceClickListener(getCheckBoxListener());
		mShowEmailPref.setOnPreferenceClickListener(getCheckBoxListener());
		mReceiveMessagePref.setOnPreferenceClickListener(getCheckBoxListener());
		mPublishProfilePref.setOnPreferenceClickListener(getCheckBoxListener());
	}
	
	@Override
	protected void styleViews() {
		TextUtility.setTextStyle(mAttendeeNameTextView, QMDefaultStyleSheet.getDefaultTextSize()+2, QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mWelcomeTextLine1TextView, QMDefaultStyleSheet.getDefaultTextSize()+2, QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mWelcomeTextLine2TextView, QMDefaultStyleSheet.getDefaultTextSize()+2, QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
		setPreferenceTitleTextColor(mSettingsCategoryPref, QMDefaultStyleSheet.getRowHeaderTextColor());
		setPreferenceTitleTextColor(myInfoPrefCategory, QMDefaultStyleSheet.getRowHeaderTextColor());
		
		setPreferenceTitleTextColor(mShowPhonePref, QMDefaultStyleSheet.getSecondaryColor());
		setPreferenceTitleTextColor(mShowEmailPref, QMDefaultStyleSheet.getSecondaryColor());
		setPreferenceTitleTextColor(mReceiveMessagePref, QMDefaultStyleSheet.getSecondaryColor());
		setPreferenceTitleTextColor(mPublishProfilePref, QMDefaultStyleSheet.getSecondaryColor());	
	
		// The title is LABEL_WELCOME, a space and the name, so the first welcomePrefix.length()
		// chars get the secondary colour and the rest, space included, the primary colour; for
		// example, a 7-letter label in a 15-char title gives spans over 0-7 and 7-15.
		Spannable editProfileTitle = new SpannableString(settingsPrefEditProfile.getTitle());
		String welcomePrefix = getString(R.string.LABEL_WELCOME);
		editProfileTitle.setSpan(new ForegroundColorSpan(QMDefaultStyleSheet.getSecondaryColor()), 0, welcomePrefix.length(), 0);
		editProfileTitle.setSpan(new ForegroundColorSpan(QMDefaultStyleSheet.getPrimaryColor()), welcomePrefix.length(), settingsPrefEditProfile.getTitle().length(), 0);
		settingsPrefEditProfile.setTitle(editProfileTitle);
	
		// The summary gets the same split, since bindContents builds it as LABEL_TO, a space and
		// the app's short name.
		Spannable editProfileSummary = new SpannableString(settingsPrefEditProfile.getSummary());
		String welcomePostfix = getString(R.string.LABEL_TO);
		editProfileSummary.setSpan(new ForegroundColorSpan(QMDefaultStyleSheet.getSecondaryColor()), 0, welcomePostfix.length(), 0);
		editProfileSummary.setSpan(new ForegroundColorSpan(QMDefaultStyleSheet.getPrimaryColor()), welcomePostfix.length(), settingsPrefEditProfile.getSummary().length(), 0);
		settingsPrefEditProfile.setSummary(editProfileSummary);
	
	}
	
	@Override
	protected void bindContents() {
		TextUtility.setText(mAttendeeNameTextView, User.getUserName());
		TextUtility.setText(mAppNameTextView, QMSnapEvent.APPLICATION.APP_SHORT_NAME);
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
		}
		// Title and summary are plain strings here; styleViews later replaces them with coloured
		// spans.
		settingsPrefEditProfile.setSummary(getString(R.string.LABEL_TO) + " " + QMSnapEvent.APPLICATION.APP_SHORT_NAME);
		settingsPrefEditProfile.setTitle(getString(R.string.LABEL_WELCOME) + " " + mAttendee.getFullName());
		// A box is checked only when the stored value is exactly 1; 0 or any other value leaves it
		// unchecked.
		mShowPhonePref.setChecked(mAttendee.getInt("allowPhone") == 1);
		mShowEmailPref.setChecked(mAttendee.getInt("allowEmail") == 1);
		mReceiveMessagePref.setChecked(mAttendee.getInt("allowMessage") == 1);
		// Entries turned off in Globals are removed from the category but stay in their fields, so
		// the click listener still reads their checked state.
		if(!Globals.SETTINGS.SETTINGS_RECEIVE_MESSAGES)
			mSettingsCategoryPref.removePreference(mReceiveMessagePref);
		if(!Globals.SETTINGS.SETTINGS_SHOW_EMAIL)
			mSettingsCategoryPref.removePreference(mShowEmailPref);
		if(!Globals.SETTINGS.SETTINGS_SHOW_PHONE)
			mSettingsCategoryPref.removePreference(mShowPhonePref);
		
		// The publish-profile entry is removed whatever the Globals settings are.
		mSettingsCategoryPref.removePreference(mPublishProfilePref);
		
	}
	
	private Preference.OnPreferenceClickListener getCheckBoxListener(){
		return  new  Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference pref) 
			{
				// A CheckBoxPreference has already toggled when this listener runs, so isChecked
				// gives the new state.
				if(Globals.isOnline(SettingsActivity2.this)) {
					SettingsActivity2.this.loadingProgressBar.setVisibility(View.VISIBLE);
					// The clicked entry stays disabled until the web service callback re-enables
					// it, which blocks a second click while a save is pending.
					pref.setEnabled(false);
					
					// On every click all three flags are read from the checkboxes, not just the
					// one tapped, and stored as 1 or 0.
					mAttendee.setValue("allowMessage", mReceiveMessagePref.isChecked() ? 1 : 0);
					mAttendee.setValue("allowEmail", mShowEmailPref.isChecked() ? 1 : 0);
					mAttendee.setValue("allowPhone", mShowPhonePref.isChecked() ? 1 : 0);
					
					String attendeeId = User.getUserAttendeeId();
					String settingsParam = String.format(SETTINGS_URL_PARAMS,
							attendeeId,
							mAttendee.getInt("allowEmail"),
							mAttendee.getInt("allowPhone"),
							mAttendee.getInt("allowMessage")
							);
					saveSettings(settingsParam, pref);
				} else {
					ActivityUtility.showShortToastMessage(SettingsActivity2.this, getResources().getString(R.string.ALERT_NO_CONNECTION_MESSAGE));
				}
				// Returns true in both branches, which marks the click as handled.
				return true;
			}
		};
	}
	
	private void saveSettings(String param, final Preference pref) {
		
		// Both callbacks hide the progress bar and re-enable the entry; only success saves the
		// Attendee locally and pushes the flags to User.
		WebServiceCallback cb = new WebServiceCallbackAdapter() {
			@Override
			public void webServiceCallback(
					ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
				
				try{
					mAttendee.save();
					// The argument order here is email, message, phone, which differs from the
					// saveSettings call below; a failure is only logged, and the entry is still
					// re-enabled.
					User.setUserSettings(mAttendee.getInt("allowEmail"), mAttendee.getInt("allowMessage"), mAttendee.getInt("allowPhone"));
				}catch(Exception e){
					e.printStackTrace();
				}
				setLoadingProgressBarVisible(false);
				// Posted with runOnUiThread so the enable runs on the main thread whichever thread
				// delivers the callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pref.setEnabled(true);
					}
				});
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle bundle) {
				
				setLoadingProgressBarVisible(false);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pref.setEnabled(true);
						
					}
				});
			}
			
		};
		WebService ws = new JSONRPCWebService(cb);
		// The arguments go in email, phone, message order, and the callback cb above handles the
		// reply.
		SettingsModule.saveSettings(ws, 
				mAttendee.getInt("allowEmail"),
				mAttendee.getInt("allowPhone"),
				mAttendee.getInt("allowMessage"));
	}
	
	/**
	 * Menu and dialog logic below.
	 */
	
	private final static int DIALOG_LOGOUT = 352;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DIALOG_LOGOUT:
			dialog = new AlertDialog.Builder(this)
            .setTitle("Logout")
            .setMessage(R.string.settingsLogoutMessage)
            .setPositiveButton("Logout",  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	// Logs out first, then starts ApplicationStart with FLAG_ACTIVITY_CLEAR_TOP so
                	// the activities above it in the stack are cleared.
                	User.logout(SettingsActivity2.this);
                	Bundle bundle = new Bundle();
        			launchDetailsActivity(bundle, "ApplicationStart", Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            })
            .setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            })
            .create();
			break;
		default:
			// Any other id is handed to the parent class.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.logout:
				showDialog(DIALOG_LOGOUT);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	private void setPreferenceTitleTextColor(Preference qPreference, int color) {

		// Wraps the title in one span over its full length; for example, a 10-char title is
		// coloured over 0-10.
		Spannable prefTitle = new SpannableString(qPreference.getTitle());
		prefTitle.setSpan(new ForegroundColorSpan(color), 0, prefTitle.length(), 0);
		qPreference.setTitle(prefTitle);

	}
	private void setPreferenceSummaryTextColor(Preference qPreference, int color) {

		Spannable prefSummary = new SpannableString(qPreference.getSummary());
		prefSummary.setSpan(new ForegroundColorSpan(color), 0, prefSummary.length(), 0);
		qPreference.setSummary(prefSummary);

	}
}
