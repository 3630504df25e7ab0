/*
 * Developer settings screen: two switches saved in shared preferences, an export of the event's
 * contents, and two log exports. onCreate sets the layout, then setupActivity looks up the views,
 * bindContents loads saved values and wires listeners, and styleViews applies text styles;
 * bindContents and styleViews use the views setupActivity found. The export button starts
 * DeveloperExportSnapContentsAsynTask behind a progress dialog tagged
 * QMProgressDialogFragment.TAG. Its listener removes that dialog by tag and shows a toast for
 * success or failure. The Logback export passes the label chosen in the date spinner to
 * QMDeveloperTools, and the system log export needs no input.
 */
package com.dralatix.developer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.developer.DeveloperExportSnapContentsAsynTask.DevExportEventListener;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.List;

public class QMDeveloperSettingsFragmentActivity extends QMActionBarFragmentActivity {

	private TextView mShowLocaleLabelTextView, mShowDrawerLabelTextView;
	private CheckBox mShowLocaleCheckbox, mShowDrawerCheckbox;
	
	private View mExportLogsLogbackView, mExportLogsSystemView;
	private TextView mExportLogsLogbackTV, mExportLogsSystemTV;
	
	private Spinner mDatesSpinner;
	
	private static String DATABASE_NAME = "SnapAppDB.db";
	
	private Button saveDB;
    private TextView mSaveDBText;
    private TextView mSaveDBSubtitleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings_developer);
		// Has to come before bindContents and styleViews, which use the views found here.
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		saveDB = (Button) findViewById(R.id.save_db);
		mSaveDBText = (TextView) findViewById(R.id.save_db_txt);
		mSaveDBSubtitleText = (TextView) findViewById(R.id.save_db_txt_subtitle);
		
		mShowLocaleLabelTextView = (TextView) findViewById(R.id.settingsShowLocaleLabel);
		mShowLocaleCheckbox = (CheckBox) findViewById(R.id.settingsShowLocaleCheckbox);
		
		mShowDrawerLabelTextView = (TextView) findViewById(R.id.settingsShowDrawerLabel);
		mShowDrawerCheckbox = (CheckBox) findViewById(R.id.settingsShowDrawerCheckbox);
		
		mExportLogsLogbackView = findViewById(R.id.settingsExportLogsLogback);
		mExportLogsLogbackTV = (TextView) findViewById(R.id.settingsExportLogsLogbackTV);
		
		mExportLogsSystemView = findViewById(R.id.settingsExportLogsSystem);
		mExportLogsSystemTV = (TextView) findViewById(R.id.settingsExportLogsSystemTV);
		
		mDatesSpinner = (Spinner) findViewById(R.id.datesSpinner);
	}
	
	protected void styleViews() {
		
		TextUtility.setTextStylePrimary(mShowDrawerLabelTextView);
		TextUtility.setTextStylePrimary(mShowLocaleLabelTextView);
		TextUtility.setTextStylePrimary(mExportLogsLogbackTV);
		TextUtility.setTextStylePrimary(mExportLogsSystemTV);
		TextUtility.setTextStylePrimary(mSaveDBText);
		TextUtility.setTextStyleSecondary(mSaveDBSubtitleText);
	}
	
	protected void bindContents() {
	    /*
         *  Show locale keys
         */
		boolean showLocaleKey = QMSharedPreferenceUtility.getBooleanSharedPreferences(QMDeveloperSettingsFragmentActivity.this, "settingDev_showLocaleKey", false);
		// The box is checked before its listener is attached, so restoring the saved value does
		// not write it back or call L.
		mShowLocaleCheckbox.setChecked(showLocaleKey);
		mShowLocaleCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				QMSharedPreferenceUtility.putBooleanSharedPreferences(QMDeveloperSettingsFragmentActivity.this, "settingDev_showLocaleKey", isChecked);
				// Also applied to L at once, so the locale key indicator changes without a
				// restart.
				L.setLocaleKeyIndicator(isChecked);
			}
		});

		
		/*
		 * Show Drawer
		 */
		boolean showDrawer = QMSharedPreferenceUtility.getBooleanSharedPreferences(QMDeveloperSettingsFragmentActivity.this, "settingDev_showDrawerMainEvent", false);
		
		mShowDrawerCheckbox.setChecked(showDrawer);
		mShowDrawerCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only saved here; nothing on this screen acts on the new value.
				QMSharedPreferenceUtility.putBooleanSharedPreferences(QMDeveloperSettingsFragmentActivity.this, "settingDev_showDrawerMainEvent", isChecked);
			}
		});

		/*
		 * Save Database
		 */
		saveDB.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				copyEventDirectoryToExternalStorage();
			}
		});
		
		MySnapEvent snapEvent = MySnapEvent.getCurrentMySnapEvent();
		// The export needs the app id for the target path, so the button stays disabled when there
		// is no event, it does not exist, or the app id is empty.
		if(snapEvent == null || !snapEvent.exists() || TextUtils.isEmpty(snapEvent.getAppId())) {
			saveDB.setEnabled(false);
		} else {
			saveDB.setEnabled(true);
			// The subtitle shows the name and app id joined by a dash, e.g. "Expo-123".
			TextUtility.setText(mSaveDBSubtitleText, snapEvent.getString("name")+"-"+snapEvent.getAppId());
			snapEvent.invalidate();
		}
		/*
		 * Export Logback logs
		 */
	    mExportLogsLogbackView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The spinner holds the labels from getLogfileNames, so the value passed is one of
				// those labels.
				String seletectedOption = (String)mDatesSpinner.getSelectedItem();	
				QMDeveloperTools.exportLogbackAppLogs(QMDeveloperSettingsFragmentActivity.this,seletectedOption);
			}
		});
	    
	    /*
		 * LogCat
		 */
	    mExportLogsSystemView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				QMDeveloperTools.exportSystemLogs(QMDeveloperSettingsFragmentActivity.this);
			}
		});
	    
	    // The spinner is filled last; the Logback click listener reads its selection only at click
	    // time.
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getLogfileNames());
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    mDatesSpinner.setAdapter(adapter);
	    
	}
	
	
	/**
	 * The dialog is launched under QMProgressDialogFragment.TAG before the task starts, so the
	 * listener can later find it by that tag. Cancelling the dialog does not stop the task, since
	 * nothing here links them.
	 */
	public void copyEventDirectoryToExternalStorage(){
		DeveloperExportSnapContentsAsynTask exportTask = new DeveloperExportSnapContentsAsynTask(this, getDevExportEventListener());
		QMProgressDialogFragment progressDialog = QMProgressDialogFragment.newInstance("Copying Project Contents...");
        progressDialog.setCancelable(true);
        launchDialog(progressDialog, QMProgressDialogFragment.TAG);
		exportTask.execute(); 
	}
	
	private DevExportEventListener getDevExportEventListener(){
		return new DevExportEventListener(){
			
			@Override
			public void onExportContentsSuccess() {
				// onPostExecute already calls this on the UI thread, where runOnUiThread runs the
				// Runnable immediately.
				runOnUiThread(new Runnable(){
	                @Override
	                public void run(){
	                    Fragment fr = getSupportFragmentManager().findFragmentByTag(QMProgressDialogFragment.TAG);
	                    // Null when the dialog has already been dismissed, for example after it
	                    // was cancelled.
	                    if (fr != null) {
	                    	getSupportFragmentManager().beginTransaction().remove(fr).commit();
	                    }
	            		ActivityUtility.showShortToastMessage(QMDeveloperSettingsFragmentActivity.this, "Snap content export success!");
	                }
	            });
			}

			@Override
			public void onExportContentsFail() {
				runOnUiThread(new Runnable(){
	                @Override
	                public void run(){
	                    Fragment fr = getSupportFragmentManager().findFragmentByTag(QMProgressDialogFragment.TAG);
	                    if (fr != null) {
	                    	getSupportFragmentManager().beginTransaction().remove(fr).commit();
	                    }
	            		ActivityUtility.showShortToastMessage(QMDeveloperSettingsFragmentActivity.this, "Snap content export Fail!");
	                }
	            });
			}
		};
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
        // Home closes this screen and then opens the home screen for the component; every other
        // item is left to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                QMCommon.goToHomeScreen(this, qComponent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
	}

	/**
	 * Two labels in a fixed order, so today's logs is the spinner's first, preselected entry.
	 */
	private List<String> getLogfileNames() {
		List<String> result = new ArrayList<String>();
	   
		result.add(QMDeveloperTools.DEV_LOG_OPTIONS.Todays_Logs.getLabel());
		result.add(QMDeveloperTools.DEV_LOG_OPTIONS.All_Logs.getLabel());
		
		return result;
	}
}
