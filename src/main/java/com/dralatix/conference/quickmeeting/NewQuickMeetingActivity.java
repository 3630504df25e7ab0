/*
 * Shows a form for a meeting with a title, a location, invitees, and a start and end date and
 * time, then sends it through a JSON-RPC meetings call. The four date and time buttons open
 * pickers that write into the mStartDate, mStartTime, mEndDate and mEndTime strings. Those strings
 * are joined into date-time strings for validation and sending. Invitees are typed into a
 * comma-separated autocomplete field, and the autocomplete adapter and the intent extra fill a
 * name-to-attendeeId map that is matched against the text at send time. On a successful reply the
 * returned meetings are saved locally, and a confirmation dialog closes the activity.
 */
package com.dralatix.conference.quickmeeting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MeetingsModule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NewQuickMeetingActivity extends QMActionBarFragmentActivity {
	/**
	 * Ids passed to showDialog and matched in onCreateDialog: four pickers for the start and end
	 * date and time, plus the sending progress dialog and the sent confirmation.
	 */
	private static final int FROM_DATE_DIALOG = 1;
	private static final int FROM_TIME_DIALOG = 2;
	private static final int TO_DATE_DIALOG = 3;
	private static final int TO_TIME_DIALOG = 4;
	private static final int DIALOG_INVITE_PROGRESS = 897;
	private static final int DIALOG_INVITE_SENT = 898;
	
	private TextView mFromLabelTextView;
	private TextView mToLabelTextView;
	private Button mFromDateButton;
	private Button mFromTimeButton;
	private Button mToDateButton;
	private Button mToTimeButton;
	private EditText mTitleEditText;
	private EditText mLocationEditText;
	private MultiAutoCompleteTextView mWhoMultiAutoCompleteTextView;

	/**
	 * Dates are kept as "year-month-day " with unpadded numbers and a trailing space, and times as
	 * "h:mm a". Date plus time therefore concatenates straight into one string for parsing and
	 * sending.
	 */
	private String mStartDate;
	private String mStartTime;
	private String mEndDate;
	private String mEndTime;
	/**
	 * Maps each invitee's full name to its attendeeId. It is filled from the intent extra and
	 * whenever the adapter converts a suggestion to text. Entries are never removed, so
	 * prepareAttendeeIdsForSend checks them against the current text.
	 */
	private Map<String, String> mNamesToAttendeeIdsMap = new HashMap<String,String>();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setupActivity looks up views, and those views must exist
		// before styleViews and bindContents use them.
		setContentView(R.layout.new_quickmeeting);
		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	protected void setupActivity(){
		super.setupActivity();
		mFromLabelTextView = (TextView)findViewById(R.id.fromLabel);
		mToLabelTextView = (TextView)findViewById(R.id.toLabel);
		mFromDateButton = (Button)findViewById(R.id.fromDateButton);
		mFromTimeButton = (Button)findViewById(R.id.fromTimeButton);
		mToDateButton = (Button)findViewById(R.id.toDateButton);
		mToTimeButton = (Button)findViewById(R.id.toTimeButton);
		mTitleEditText = (EditText)findViewById(R.id.titleEditText);
		mLocationEditText = (EditText)findViewById(R.id.locationEditText);
		mWhoMultiAutoCompleteTextView = (MultiAutoCompleteTextView)findViewById(R.id.whoMultiAutoCompleteTextView);
		// Below Honeycomb the invitee text colour is forced to black.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mWhoMultiAutoCompleteTextView.setTextColor(Color.BLACK);
		}
		setLoadingProgressBarVisible(false);
	}
	
	@Override
	protected void bindContents(){
		TextUtility.setText(mFromLabelTextView, L.getString(this, L.LABEL_STARTS, R.string.LABEL_STARTS));
		TextUtility.setText(mToLabelTextView, L.getString(this, L.LABEL_ENDS, R.string.LABEL_ENDS));
		mWhoMultiAutoCompleteTextView.setHint(L.getString(this, L.HEADING_INVITE_ATTENDEES, R.string.HEADING_INVITE_ATTENDEES));
		mTitleEditText.setHint(L.getString(this, L.LABEL_TITLE, R.string.LABEL_TITLE));
		mLocationEditText.setHint(L.getString(this, L.LABEL_LOCATION, R.string.LABEL_LOCATION));
		// The adapter starts with the cursor for an empty search; later typed text is filtered
		// through runQueryOnBackgroundThread.
		Cursor attendeeCursor = Attendee.getSearchFragment("");
		AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(this,attendeeCursor,R.layout.auto_complete_text,true);
		mWhoMultiAutoCompleteTextView.setAdapter(autoCompleteAdapter);
		// The comma tokenizer appends ", " after each completed name, matching the separator that
		// prepareAttendeeIdsForSend splits on.
		mWhoMultiAutoCompleteTextView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		
		// Prefill the invitee field with the attendee passed in the extras, if any.
		Bundle initialBundle = getIntent().getExtras();
		if (initialBundle != null){
			// A bundle without "ID" yields 0 from getLong. The field is prefilled only if an
			// attendee with that id exists.
			long attendeeRecordId = initialBundle.getLong("ID");
			Attendee qAttendee = new Attendee(attendeeRecordId);
			if(qAttendee.exists()){
				String attendeeFullName = qAttendee.getFullName();
				mWhoMultiAutoCompleteTextView.setText(attendeeFullName + ", ");
				mNamesToAttendeeIdsMap.put(attendeeFullName, qAttendee.getString("attendeeId"));
			}
		}
		
		// The default start is 30 minutes from now and the default end 45 minutes from now. The
		// range can cross midnight, so each end takes its own date from its own Calendar.
		Calendar fromCal = Calendar.getInstance();
		fromCal.add(Calendar.MINUTE, 30);
		Date fromTime = fromCal.getTime();
		
		Calendar toCal = Calendar.getInstance();
		toCal.add(Calendar.MINUTE,45);
		Date toTime = toCal.getTime();
		
		// The setTime calls below overwrite both of these values.
		SimpleDateFormat df = new SimpleDateFormat("h:mm a");
		mStartTime = df.format(fromTime);
		mEndTime = df.format(toTime);
		
		// Calendar months are zero-based; setDate adds 1 before storing.
		setDate(mFromDateButton, fromCal.get(Calendar.YEAR), fromCal.get(Calendar.MONTH), fromCal.get(Calendar.DAY_OF_MONTH), true);
		setTime(mFromTimeButton, fromCal.get(Calendar.HOUR_OF_DAY), fromCal.get(Calendar.MINUTE), true);
		setDate(mToDateButton, toCal.get(Calendar.YEAR), toCal.get(Calendar.MONTH), toCal.get(Calendar.DAY_OF_MONTH), false);
		setTime(mToTimeButton, toCal.get(Calendar.HOUR_OF_DAY), toCal.get(Calendar.MINUTE), false);
		
		setTimeClickListener();
	}
	
	
	private void setTimeClickListener() {
		mFromDateButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {				
				showDialog(FROM_DATE_DIALOG);
			}

		});

		mFromTimeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {				
				showDialog(FROM_TIME_DIALOG);
			}

		});
		
		mToDateButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				showDialog(TO_DATE_DIALOG);
			}

		});

		mToTimeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(TO_TIME_DIALOG);
			}

		});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Date pickers open at today's date, not at the stored date. Time pickers open at the
		// stored time, parsed back from "h:mm a".
		int mYear = Calendar.getInstance().get(Calendar.YEAR);
		int mMonth = Calendar.getInstance().get(Calendar.MONTH);
		int mDay = Calendar.getInstance().get(Calendar.DATE);
		int mHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int mMinute = Calendar.getInstance().get(Calendar.MINUTE);
		SimpleDateFormat df = new SimpleDateFormat("h:mm a");
		Date time;
		// The activity caches each dialog built here by id after its first showDialog. These
		// initial values are therefore read only the first time each picker opens.
		switch (id) {
		case FROM_DATE_DIALOG:

			DatePickerDialog datePickerDailog1 = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							setDate(mFromDateButton, year, monthOfYear, dayOfMonth, true);
						}
					}, mYear, mMonth, mDay);
			return datePickerDailog1;
			
		case FROM_TIME_DIALOG:
			try {
				// For example, "2:05 PM" parses to hour 14 and minute 5 for the picker. The false
				// argument selects 12-hour display.
				time = df.parse(mStartTime);
				
				TimePickerDialog timePicker = new TimePickerDialog(this,
						new TimePickerDialog.OnTimeSetListener() {

							public void onTimeSet(TimePicker view, int hourOfDay,
									int minute) {
								setTime(mFromTimeButton, hourOfDay, minute, true);
							}
						}, time.getHours(), time.getMinutes(), false);
				return timePicker;
			} catch (Exception e) {
				QL.with(this).e("NewMeeting-StartTime", e);
			}
			// falls through on parse failure
			
		case TO_DATE_DIALOG:

			DatePickerDialog datePickerDailog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							setDate(mToDateButton, year, monthOfYear, dayOfMonth, false);
						}
					}, mYear, mMonth, mDay);
			return datePickerDailog;
			
		case TO_TIME_DIALOG:
			try {
				time = df.parse(mEndTime);
				
				TimePickerDialog timePickerToTime = new TimePickerDialog(this,
						new TimePickerDialog.OnTimeSetListener() {

							public void onTimeSet(TimePicker view, int hourOfDay,
									int minute) {
								setTime(mToTimeButton, hourOfDay, minute, false);
							}
						}, time.getHours(), time.getMinutes(), false);
				return timePickerToTime;
			} catch (Exception e) {
				QL.with(this).e("NewMeeting-EndTime", e);
			}
			// falls through on parse failure
			
		case DIALOG_INVITE_PROGRESS:
			ProgressDialog inviteProgress = new ProgressDialog(this);
			inviteProgress.setMessage(L.getString(L.NOTIFICATION_Inviting_Attendee, getString(R.string.NOTIFICATION_Inviting_Attendee)));
			return inviteProgress;
		case DIALOG_INVITE_SENT :
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Because the dialog cannot be cancelled, it stays up until OK is pressed, which
			// clears the progress indicator and closes the activity.
			builder.setMessage(L.getString(this, L.LABEL_SENT_CONFIRMATION, R.string.LABEL_SENT_CONFIRMATION))
			.setCancelable(false)
			.setPositiveButton(L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface _dialog, int id) {
					setLoadingProgressBarVisible(false);
					NewQuickMeetingActivity.this.finish();
				}
			});
			AlertDialog alert = builder.create();
			return alert;

		default:
			break;
		}

		return null;

	}
	
	private void setDate(Button b, int year, int month, int day, boolean isFrom)
	{
		// For example, year Y, month 2 and day 5 give "Y-3-5 ". The trailing space separates the
		// date from the time when the two are joined.
		String date = year + "-" + (month + 1) + "-" + day + " ";
		// A date that fails to parse leaves the button text empty.
		String dateForDisplay = getFormattedDateString(date, "yyyy-MM-dd", "EEE, MMM d");
		if(isFrom)
		{
			mStartDate = date;
			b.setText(dateForDisplay);
		}
		else
		{
			mEndDate = date;
			b.setText(dateForDisplay);
		}
	}
	
	private void setTime(Button b, int hour, int minute, boolean isFrom)
	{
		// For example, hour 14 and minute 5 build "14:5", which is converted from the 24-hour k:mm
		// pattern to "h:mm a". The result is both stored and shown on the button.
		String hourMinuteString = hour + ":" + minute + "";
        String time = DateTimeExtensions.convertDateStringFormat(hourMinuteString, "k:mm", "h:mm a");
		if(isFrom)
		{
			mStartTime = time;
		}
		else
		{
			mEndTime = time;
		}
		b.setText(time);
	}
	
	@Override
	protected boolean getMenuItemIsVisible(int id, QMHeader qmHeader) {
		boolean status = true;
		switch(id){
			case R.id.send :
				// Send is hidden while the indeterminate progress flag is set.
				status = !isProgressBarIndeterminateVisible;
				break;
			default :
				status = super.getMenuItemIsVisible(id, qmHeader);
		}
		return status;
	}
	    
	 public boolean onOptionsItemSelected(MenuItem item) {
    	int i = item.getItemId();
    	if (i == R.id.send) {
    		createMeeting();
    		return true;
    	}
    	return super.onOptionsItemSelected(item);
    }
	    
	    
	private void createMeeting() {
		// Handles both outcomes of the request started below; the UI updates are posted with
		// runOnUiThread.
		WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter() {

			public void webServiceFail(String errorMessage, Bundle b) {
				setLoadingProgressBarVisible(false);
				dismissDialog(DIALOG_INVITE_PROGRESS);
				NewQuickMeetingActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						TextUtility.showToast(NewQuickMeetingActivity.this, TextUtility.getTextFromResource(NewQuickMeetingActivity.this, R.string.QuickMeeting_unableToInvite));
					}
				});
			}

			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> results, Bundle extraData) {
				Meeting qMeeting;
				// Each returned record is cast to Meeting and saved locally. A failing save is
				// printed, and the loop goes on with the next record.
				for (int i = 0; i < results.size(); i++) {
					qMeeting = (Meeting) results.get(i);
					try {
						qMeeting.save();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				NewQuickMeetingActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The progress dialog is dismissed before the confirmation appears, and
						// the confirmation's OK button finishes the activity.
						dismissDialog(DIALOG_INVITE_PROGRESS);
						showDialog(DIALOG_INVITE_SENT);
						setLoadingProgressBarVisible(false);
					}
				});
			}

		};
			        
		// Validation
		if (!TextUtils.isEmpty(mTitleEditText.getText().toString()) && !TextUtils.isEmpty(mLocationEditText.getText().toString()) && prepareAttendeeIdsForSend().size() != 0) {
			// Checks run in order: a non-empty title, a non-empty location, and at least one
			// mapped invitee still named in the text; then the time order; then connectivity. Only
			// when all pass is the request sent.
			if (!isSelectedTimeValid())
				ActivityUtility.showShortToastMessage(NewQuickMeetingActivity.this, L.getString(this, L.MESSAGE_INCONSISTENT_TIME, R.string.MESSAGE_INCONSISTENT_TIME));
			else if (Globals.isOnline(this)) {
				WebService ws = new JSONRPCWebService(cb);
				// Start and end go out as the joined strings, for example "Y-3-5 2:05 PM". The
				// invitee ids are rebuilt from the current text at call time.
				MeetingsModule.createMeeting(ws, mTitleEditText.getText().toString(),
				            		                                    mStartDate + mStartTime, mEndDate + mEndTime, "",
						                                                mLocationEditText.getText().toString(),
				            		                                    "Activated",
						                                                prepareAttendeeIdsForSend(), User.getUserAttendeeId(), Meeting.MEETING_TYPE.Attendee.name());
				// Progress is shown once the request has been handed to the web service.
				setLoadingProgressBarVisible(true);
				showDialog(DIALOG_INVITE_PROGRESS);
			} else{
				ActivityUtility.showMissingInternetToast(NewQuickMeetingActivity.this);
			}
		} else {
			ActivityUtility.showShortToastMessage(NewQuickMeetingActivity.this, L.getString(this, L.MESSAGE_MISSING_FIELDS, R.string.MESSAGE_MISSING_FIELDS));
		}
	}
	
	@Override
	protected void styleViews(){
		TextUtility.setTextColor(mFromLabelTextView, QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(mToLabelTextView, QMDefaultStyleSheet.getSecondaryColor());
	}
	
	
	 private boolean isSelectedTimeValid() {

		 // The pattern matches the joined strings, with the space stored at the end of the date
		 // separating it from the "h:mm a" time.
		 String dateFormat = "yyyy-MM-dd hh:mm aa";
		 String startTime = mStartDate + mStartTime;
		 String endTime = mEndDate + mEndTime;

		 SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
    		
		 // Hours, minutes and seconds are cleared to reach midnight today, so a start earlier
		 // today is still accepted.
		 Date currentDateTime = new Date();
		 currentDateTime.setHours(0);
		 currentDateTime.setMinutes(0);
		 currentDateTime.setSeconds(0);
    	    
		 boolean isValid = false;
		 	try{
		 		Date startTimeDate = formatter.parse(startTime);
		 		Date endTimeDate = formatter.parse(endTime);

		 		/**If endtime is greater then or equal to start time -
		 		 * 1. check start date should not be less then current date
		 	
		 		 */
		 		 if(startTimeDate.compareTo(endTimeDate) <= 0){
		 			 // Equal start and end times pass. For example, a start of 2:05 PM and an end
		 			 // of 2:00 PM on the same day fail, and any parse error leaves the result
		 			 // false.
		 			 if(currentDateTime.compareTo(startTimeDate)<=0){
		 				 isValid = true;
		 			 }
		 		 }
		 	}catch(Exception e){
    	    		
		 	}
	 
		 return isValid;
    }

	private ArrayList<String> prepareAttendeeIdsForSend() {
		// For example, "A B, C D, " splits into "A B", "C D" and a final entry that trims to
		// empty.
		String listOfNamesInTextView = mWhoMultiAutoCompleteTextView.getText().toString();
		ArrayList<String> namesInTextView = new ArrayList<String>();
		for (String token : listOfNamesInTextView.split(",")) {
			namesInTextView.add(token.trim());
		}
		ArrayList<String> attendeeIdsForSend = new ArrayList<String>();
		Iterator<String> iter = mNamesToAttendeeIdsMap.keySet().iterator();
		while (iter.hasNext()) {
			String fullName = iter.next();
			// Matching is by whole comma-separated entry. A mapped name counts only if it equals
			// one entry in the text. Ids follow the map's order, not the typed order.
			if (namesInTextView.contains(fullName.trim())) {
				attendeeIdsForSend.add(mNamesToAttendeeIdsMap.get(fullName));
			}
		}
		// An empty result means no mapped name remains in the text, which createMeeting reports as
		// a missing field. If two attendees share a full name, only the id stored last is kept.
		return attendeeIdsForSend;
	}
	
	private String getFormattedDateString(String dateOrTime, String fromFormat, String toFormat){
		// Returns an empty string when dateOrTime does not parse with fromFormat.
		SimpleDateFormat beforeFormat = new SimpleDateFormat(fromFormat);
		SimpleDateFormat toDateFormat = new SimpleDateFormat(toFormat);
		String s = "";
		try{
			Date aDate = beforeFormat.parse(dateOrTime);
			s = toDateFormat.format(aDate);
		}
		catch(Exception e){}
		return s;
	}
	
	/**
	 * Class used as Adapter for Auto complete text view
	 */
	private class AutoCompleteAdapter extends QMCursorAdapter {
		
		public AutoCompleteAdapter(Context mContext, Cursor c, int resource, boolean allowListItemClick) {
			super(mContext, c, resource, allowListItemClick);
		}

		@Override
		protected void bindContents(View view, Context context, Cursor cursor) {
			Attendee qAttendee = new Attendee(cursor);
			TextView autoTextSuggestion = (TextView) view.findViewById(R.id.autoCompleteTextView);
			// Each suggestion row shows only the attendee's full name.
			TextUtility.setText(autoTextSuggestion, qAttendee.getFullName());
		}

		@Override
		protected void styleContents() {}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence ch) {
			// A filter query provider takes precedence when one is set. Otherwise suggestions are
			// attendees whose names match the typed text, excluding the current user.
			if (getFilterQueryProvider() != null) {
				return getFilterQueryProvider().runQuery(ch);
			}
			return Attendee.getAttendeesListFilterByNameWithoutCurrentUser(ch.toString());
		}

		@Override
		public CharSequence convertToString(Cursor cursor) {
			Attendee qAttendee = new Attendee(cursor);
			String attendeeFullName = qAttendee.getFullName();
			// Converting a chosen suggestion is what records its name and attendeeId. A name typed
			// by hand without picking a suggestion is not sent unless it was already mapped.
			mNamesToAttendeeIdsMap.put(attendeeFullName, qAttendee.getString("attendeeId"));
			return attendeeFullName;
		}

	}

}
