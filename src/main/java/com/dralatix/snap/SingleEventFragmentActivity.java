/*
 * Drives a start screen that fetches one configured event, downloads it and then returns to the
 * caller. A single confirm button, a title, a body and a progress bar move through these states:
 * download updates, network error, downloading, cancelling, download error and update complete.
 * Each state apart from cancelling sets the button's click listener; for the complete state,
 * onDownloadFinished sets it. Tapping OK fetches events for QMSnapApp's single-event app id, and
 * the first result is saved, made current and passed through locale selection to
 * SnapEventDownloadService. The service's broadcasts come back through the OnDownloadReceiver
 * methods, and after a finished download the button closes the activity with RESULT_OK.
 */
package com.dralatix.snap;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.settings.LanguageSelectFragment;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.model.Locale;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.quickstart.service.OnDownloadReceiver;
import com.dralatix.quickstart.service.SnapDownloadReceiverHelper;
import com.dralatix.quickstart.service.SnapEventDownloadService;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.module.SnapModule;

import java.util.ArrayList;

public class SingleEventFragmentActivity extends QMActionBarFragmentActivity
		implements LanguageSelectFragment.OnLanguageSelectedListener,
		SnapFactory.SnapFactoryGetSnapEventsCallback, OnDownloadReceiver {

	/**
	 * The event saved and made current after a successful fetch. It stays null until then, the
	 * retry button in the error state reuses it, and onDestroy invalidates it.
	 */
	private MySnapEvent mSingleSnapEvent;
	private SnapFactory mFactory;

	private TextView mMsgTitle;
	private TextView mMsgBody;
	private Button mConfirmBtn;
	private ProgressBar mProgressBar;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so download broadcasts reach this
	 * activity's OnDownloadReceiver methods for as long as it lives.
	 */
	private SnapDownloadReceiverHelper mSnapDownloadReceiverHelper;

	/**
	 * Set while downloading and after the update completes, and cleared by the error, cancel and
	 * download-update states. refresh() does nothing while it is set, so onResume cannot replace
	 * those two screens.
	 */
	private boolean isRefreshing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_event_start);

		mSnapDownloadReceiverHelper = new SnapDownloadReceiverHelper(this);
		mSnapDownloadReceiverHelper.register(this);
		
		Intent intent = new Intent(this, DatabaseUpdateService.class);
		intent.putExtra("com.dralatix.quickstart.service.databaseupdateservice.start",
				false);
		startService(intent);
		setupActivity();
	}

    @Override
    protected void setupActivity() {
        super.setupActivity();

        mMsgTitle = (TextView) findViewById(R.id.msgTitle);
        mMsgBody = (TextView) findViewById(R.id.msgBody);
        mProgressBar = (ProgressBar) findViewById(R.id.downloadingProgress);
        mConfirmBtn = (Button) findViewById(R.id.confirmBtn);
        
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        setLoadingProgressBarVisible(false);

        // In the code shown, the factory is used only to supply the web service passed to
        // SnapModule.getSnapEvents in the Download Updates state.
        mFactory = new SnapFactory(this, this, null, null);

        setTitle("");
    }

	@Override
	public void onResume() {
		super.onResume();
		// Re-enabled on every resume, because the fetch click disables the button and only a later
		// callback turns it back on.
		mConfirmBtn.setEnabled(true);
		// With the flag clear, this picks the first state: Download Updates when online and
		// Network Error when offline.
		refresh();
	}

	@Override
	protected boolean shouldShowActionBar() {
		return false;
	}

	@Override
	protected void bindContents() {

	}

	@Override
	protected void styleViews() {

	}

	@Override
	public void refresh() {
		if (!isRefreshing) {
			if (Globals.isOnline(this)) {
				showDownloadUpdates();
			} else {
				showNetworkError();
			}
		}
	}

	/**
	 * Starts the download right away if locales are disabled. Otherwise selects
	 * the event's locale matching the system locale, or shows a dialog with the
	 * available locales when there is no match.
	 * 
	 * @param sp the event to download
	 */
	private void popLanguageSelectDialog(SnapEvent sp) {
		// The screen change is posted to the UI thread because this runs from the events callback,
		// while the download itself is started on the calling thread.
		if (!QMSnapApp.isLocaleEnabled()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mConfirmBtn.setEnabled(true);
					showDownloading();

				}
			});
			// Locales are off here; the download goes out with an empty password.
			SnapEventDownloadService.startDownload(this, mSingleSnapEvent, "");
		} else {
			// Holds the event's locale that matches the system locale, or null when the event
			// offers no match.
			String locale = sp
					.getSnapEventAvailableLocale(Locale.getSystemLocale());
			LanguageSelectFragment frag = LanguageSelectFragment.getInstance();
			if (locale != null) {
				// This activity is registered as the fragment's listener, so a direct selection is
				// expected to arrive in OnLanguageSelected without any dialog being shown.
				frag.setOnSelected(this);
				frag.selectLocale(locale, sp.getAppId());
			} else {
				// With no match, the user picks from a dialog tagged "language", and a pick or a
				// dismissal comes back through the listener methods below.
				frag.setCurrentEvent(sp);
				launchDialog(frag, "language");
				frag.refresh(false);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Releases the event record and the broadcast receiver before the superclass tears the
		// activity down.
		if (mSingleSnapEvent != null) {
			mSingleSnapEvent.invalidate();
		}
		if (mSnapDownloadReceiverHelper != null) {
			mSnapDownloadReceiverHelper.unregisterReceiver();
		}
		super.onDestroy();
	}

	/**
	 * Returns to the caller with RESULT_OK and APPLICATION_START_EVENT_CHOSEN set. The app id
	 * becomes current only when a stored MySnapEvent exists for it; otherwise a debug line is
	 * logged and the result is still RESULT_OK.
	 */
	private void launchSingleEvent(String appId) {
		MySnapEvent sEvent = new MySnapEvent(appId);
		if (!sEvent.exists()) {
			QL.with(this).d(
					"MySnapEvent with appId " + appId + " doesn't exist");
		} else {
			MySnapEvent.setCurrentAppId(appId);
		}

		sEvent.invalidate();
		Bundle qBundle = new Bundle();
		qBundle.putBoolean(QMBundleKeys.APPLICATION_START_EVENT_CHOSEN, true);
		// The flag is added to the intent that started this activity, and that same intent is
		// handed back as the result data.
		getIntent().putExtras(qBundle);
		setResult(RESULT_OK, getIntent());
		finish();
	}

	private void showNetworkError() {
		isRefreshing = false;
		TextUtility.setText(mMsgTitle, "Network Error");
		mMsgBody.setVisibility(View.VISIBLE);
		TextUtility.setText(mMsgBody,
				"Unable to connect to the network. Please check your connection.");
		mProgressBar.setVisibility(View.GONE);
		// Tapping retries refresh(), which moves to Download Updates once the device is online.
		// The button label keeps whatever the previous state set.
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
			}
		});
	}

	private void showDownloadUpdates() {
		isRefreshing = false;
		TextUtility.setText(mMsgTitle, "Download Updates");
		mMsgBody.setVisibility(View.VISIBLE);
		TextUtility.setText(mMsgBody,
				"Please download the updates to use the app.");
		mConfirmBtn.setText("Ok");
		mProgressBar.setVisibility(View.GONE);
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result of the fetch is handled by getEventsDidFinishWithLists or
				// getEventsDidFailWithMessage, and each of those paths re-enables the button.
				SnapModule.getSnapEvents(mFactory.getSnapEventsWebService(),
						QMSnapApp.getSingleEventAppId());
				// disable the button while the events are being fetched
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mConfirmBtn.setEnabled(false);
					}
				});
			}
		});
	}

	private void showDownloading() {
		// Set so that a refresh() from onResume cannot replace the progress screen while the
		// download runs.
		isRefreshing = true;
		TextUtility.setText(mMsgTitle, "Downloading");
		mMsgBody.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		mConfirmBtn.setText("Cancel");
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks the service to cancel. The final screen comes from onDownloadCanceled,
				// which shows the error state with its retry button.
				SnapEventDownloadService
						.cancelDownload(SingleEventFragmentActivity.this);
				showCancellingDownloading();
			}
		});
	}

	private void showCancellingDownloading() {
		isRefreshing = false;
		TextUtility.setText(mMsgTitle, "Cancelling...");
		mMsgBody.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		mConfirmBtn.setText("Cancel");
		// The button stays disabled until a download broadcast leads to the error screen, which
		// enables it again.
		mConfirmBtn.setEnabled(false);
	}

	private void showDownloadError() {
		isRefreshing = false;
		TextUtility.setText(mMsgTitle, "Download Error");
		mMsgBody.setVisibility(View.VISIBLE);
		TextUtility.setText(mMsgBody,
				"Unable to complete this download process. Please try again.");
		mProgressBar.setVisibility(View.GONE);
		mConfirmBtn.setText("Ok");
		mConfirmBtn.setEnabled(true);
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a saved event and a network, a retry restarts the download directly,
				// skipping the fetch and the locale step. Otherwise refresh() returns to Download
				// Updates or Network Error.
				if (mSingleSnapEvent != null && Globals.isOnline(SingleEventFragmentActivity.this)) {
					SnapEventDownloadService.startDownload(
							SingleEventFragmentActivity.this, mSingleSnapEvent,
							"");
					showDownloading();
				} else
					refresh();

			}

		});
	}

	private void showUpdateComplete() {
		// Set so that refresh() leaves this screen in place; onDownloadFinished sets the button's
		// listener right after this call.
		isRefreshing = true;
		TextUtility.setText(mMsgTitle, "Update Complete");
		mMsgBody.setVisibility(View.VISIBLE);
		TextUtility.setText(mMsgBody,
				"Your updates have installed successfully. Please proceed.");
		// Resets the bar so a later download starts from zero.
		mProgressBar.setProgress(0);
		mProgressBar.setVisibility(View.GONE);
		mConfirmBtn.setText("OK");
	}

	@Override
	public void getEventsDidFailWithMessage(String error, Bundle bParams) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mConfirmBtn.setEnabled(true);
				showNetworkError();
			}
		});
	}

	@Override
	public void getEventsDidFinishWithLists(ArrayList<? extends ActiveRecord> lists,
			Bundle bParams) {
		// Only the first event is used. A null or empty list only re-enables the button.
		if (lists != null && !lists.isEmpty()) {
			SnapEvent sp = (SnapEvent) lists.get(0);
			// The fetched event is saved as the user's event first. If saving fails, nothing is
			// downloaded and only the button is re-enabled.
			if (MySnapEvent.saveToMySnapEvent(sp.getAppId())) {
				mSingleSnapEvent = new MySnapEvent(sp.getAppId());
				// Made current before the download, which reads the locale saved for the current event.
				mSingleSnapEvent.setAsCurrentSnapEvent();
				popLanguageSelectDialog(mSingleSnapEvent);
			} else {
				enableConfirmButton();
			}
			// Releases the fetched record; the saved copy lives on in mSingleSnapEvent.
			sp.invalidate();
		} else {
			enableConfirmButton();
		}
	}

	private void enableConfirmButton() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mConfirmBtn.setEnabled(true);
			}
		});
	}

	@Override
	public void OnLanguageSelected(Locale locale) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mConfirmBtn.setEnabled(true);
				showDownloading();

			}
		});
		SnapEventDownloadService.startDownload(this, mSingleSnapEvent, "");
	}

	@Override
	public void OnLanguageListLoaded(ArrayList<Locale> locales) {

	}

	@Override
	public void OnLanguageDialogDismissed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mConfirmBtn.setEnabled(true);
			}
		});
	}

	@Override
	public void onDownloadStarted(Intent intent) {

	}

	@Override
	public void onDownloadProgressChange(final Intent intent) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
                // Passes the service's progress extra straight into the bar, whose range comes
                // from the layout.
                mProgressBar.setProgress(intent.getExtras().getInt("SnapAppDownloadProgress"));
        }
        });
	}

	@Override
	public void onDownloadFinished(final Intent intent) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
                // Looks up the finished app id among stored events. Only when the event exists is
                // it made current, reported as a success and followed by a re-parse of the globals
                // XML; otherwise the error screen is shown.
                final String appId = intent.getExtras().getString("snapAppId");

                SnapEvent event = new SnapEvent(appId);
                if (event.exists()) {
                    MySnapEvent mySnapEvent = new MySnapEvent(
                            event.getAppId());
					mySnapEvent.setAsCurrentSnapEvent();
                    mySnapEvent.invalidate();
                    reportAnalytics("success:primary", appId);
                    QMGlobalsXMLParser
                            .start(SingleEventFragmentActivity.this);
                    showUpdateComplete();
                    // Replaces the Cancel listener, so tapping now finishes this activity through
                    // launchSingleEvent.
                    mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            launchSingleEvent(appId);
                        }
                    });
                } else
					showDownloadError();
                event.invalidate();
            }
        });
	}

	@Override
	public void onDownloadFailed(Intent intent) {
		// Clears the current event before showing the error; onDownloadCanceled does not clear it.
		MySnapEvent.resetCurrentSnapEvent();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
                showDownloadError();
            }
        });
	}

	@Override
	public void onDownloadCanceled(Intent intent) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
                showDownloadError();
            }
        });
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Consumes Search and Back, so the user cannot leave this screen with either key. Every
		// other key returns false without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}

}
