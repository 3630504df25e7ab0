/*
 * Shows a full-screen loading panel while a background task loads the SQLCipher libraries and
 * opens UserInfoDB.db and ConferenceDB.db through Database.getInstance, then closes itself. The
 * task reports each step through publishProgress. onProgressUpdate turns each step into a Message
 * with a percentage and a caption, and the Handler built in bindContents applies it to the
 * progress bar. When the task ends it sends RESULT_SUCCESS to the same Handler, which stores the
 * applicationHasDoneInitialDBEncryption flag and finishes with RESULT_OK. Back and search keys are
 * swallowed, so the screen stays up until the task is done.
 */
package com.dralatix.conference;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;

public class EncryptDatabaseActivity extends ActionBarActivity {
	private View mLoadingView;
	private TextView mLoadingText;
	private TextView mLoadingPageProgressCaption;
	private ProgressBar mLoadingPageProgressBar;
	private ProgressBar mLoadingPageProgressBarIndeterminate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_page);
		setupActivity();
		styleViews();
		bindContents();
	}
	
	/**
	 * Looks up the views from loading_page, so it must run after setContentView and before
	 * styleViews and bindContents, which use these fields.
	 */
	protected void setupActivity() {
		mLoadingView = findViewById(R.id.loadingLayout);
		mLoadingText = (TextView) findViewById(R.id.loadingPageText);
		mLoadingPageProgressCaption = (TextView) findViewById(R.id.loadingPageProgressCaption);
		mLoadingPageProgressBar = (ProgressBar) findViewById(R.id.loadingPageProgressBar);
		mLoadingPageProgressBarIndeterminate = (ProgressBar) findViewById(R.id.loadingPageProgressBarIndeterminate);
	}
	
	protected void styleViews() {
		TextUtility.setTextStyle(mLoadingText, QMDefaultStyleSheet.getDefaultTextSize()+2, QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);

		TextUtility.setTextStyle(mLoadingPageProgressCaption, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
	}
	
	protected void bindContents() {
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.setBackgroundColor(Color.LTGRAY);
		TextUtility.setText(mLoadingText, "Loading...");
		// Created here on the main thread, so its messages are handled on the main thread even
		// when sent from doInBackground.
		Handler resultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case EncryptDBAsyncTask.RESULT_PROGRESS:
					mLoadingPageProgressBarIndeterminate.setVisibility(View.VISIBLE);
					mLoadingPageProgressBar.setVisibility(View.VISIBLE);
					// arg1 is a percentage set in onProgressUpdate; for example, step
					// PROGRESS_ENCRYPT_USERDB arrives as 60.
					mLoadingPageProgressBar.setProgress(msg.arg1);
					TextUtility.setText(mLoadingPageProgressCaption, (String)msg.obj);
					TextUtility.setTextVisibility(mLoadingPageProgressCaption, View.VISIBLE);
					break;
				case EncryptDBAsyncTask.RESULT_SUCCESS:
				// Every what value other than RESULT_PROGRESS ends up here and takes the
				// completion path.
				default:
					mLoadingPageProgressBarIndeterminate.setVisibility(View.GONE);
					mLoadingPageProgressBar.setVisibility(View.INVISIBLE);
					TextUtility.setTextVisibility(mLoadingPageProgressCaption, View.GONE);
					// The flag is written before finish(), so the write is issued before the
					// caller receives RESULT_OK.
					QMSharedPreferenceUtility.putBooleanSharedPreferences(EncryptDatabaseActivity.this, "applicationHasDoneInitialDBEncryption", true);
					mLoadingView.setVisibility(View.GONE);
					finish();
					break;
				}
			}
		};
		EncryptDBAsyncTask encryptAsyncTasl = new EncryptDBAsyncTask(EncryptDatabaseActivity.this, resultHandler);
		encryptAsyncTasl.execute();
	}
	
	@Override
	public void finish() {
		// Passing 0, 0 turns off the exit animation, and the launching intent is handed back with
		// RESULT_OK on every call to finish.
		overridePendingTransition(0, 0);
		setResult(Activity.RESULT_OK, getIntent());
		super.finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    // Consumes only the first back event of a press (repeat count 0) and the search key, so
	    // the user cannot leave while the task runs; other keys return false without reaching
	    // super.
	    if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) ||keyCode == KeyEvent.KEYCODE_SEARCH) {
	       return true;
	    }
			
	    return false;

	}
	/**
	 * Runs the loading steps off the main thread; ctx is the activity, and resultHandler receives
	 * both the progress and the completion messages.
	 */
	private class EncryptDBAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Step ids passed to publishProgress, which onProgressUpdate maps to the percentages 1,
		 * 30, 60, 90 and 100.
		 */
		private static final int PROGRESS_INITIAL = 1;
		private static final int PROGRESS_LOAD_LIB = 2;
		private static final int PROGRESS_ENCRYPT_USERDB = 3;
		private static final int PROGRESS_ENCRYPT_CONFERENCEDB = 4;
		private static final int PROGRESS_FINISH = 5;
		
		private Context ctx;
		private Handler resultHandler;
		/**
		 * Values for Message.what that the activity's Handler switches on.
		 */
		public static final int RESULT_SUCCESS = 1;
		public static final int RESULT_FAIL = 2;
		public static final int RESULT_PROGRESS = 3;
		
		public EncryptDBAsyncTask(Context ctx, Handler handler){
			this.ctx = ctx;
			this.resultHandler = handler;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The steps run in a fixed order, and each publishProgress is called just before its
			// step, so the bar shows the step in progress rather than the one just done.
			publishProgress(PROGRESS_INITIAL);
			
			publishProgress(PROGRESS_LOAD_LIB);
			Database.loadSQLCipherLibs(ctx);
			
			publishProgress(PROGRESS_ENCRYPT_USERDB);
			Database.getInstance(ctx, "UserInfoDB.db");
			
			publishProgress(PROGRESS_ENCRYPT_CONFERENCEDB);
			Database.getInstance(ctx, "ConferenceDB.db");
			
			publishProgress(PROGRESS_FINISH);
			
			// Sent straight from the background thread; the Handler then runs it on the main
			// thread.
			Message message = resultHandler.obtainMessage();
			message.what = RESULT_SUCCESS;
			message.sendToTarget();
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Message message = resultHandler.obtainMessage();
			message.what = RESULT_PROGRESS;
			// Runs on the main thread and reads only values[0]; an id outside the five steps falls
			// to default and shows 100 with the caption Finishing.
			switch(values[0]) {
			case PROGRESS_INITIAL:
				message.obj = "Initializing";
				message.arg1 = 1;
				break;
			case PROGRESS_LOAD_LIB:
				message.obj = "Initializing";
				message.arg1 = 30;
				break;
			case PROGRESS_ENCRYPT_USERDB:
				message.obj = "Initializing";
				message.arg1 = 60;
				break;	
			case PROGRESS_ENCRYPT_CONFERENCEDB:
				message.obj = "Initializing";
				message.arg1 = 90;
				break;	
			case PROGRESS_FINISH:
				message.obj = "Finished";
				message.arg1 = 100;
				break;	
			default:
				message.obj = "Finishing";
				message.arg1 = 100;
				break;	
			}
			message.sendToTarget();
		}
		
	}

}
