/*
 * Lets the user add a contact or a lead by typing a PIN instead of scanning a code. The
 * "componentArgument" intent extra decides which action the add button performs; with a missing or
 * unmatched value, the button gets no listener. On click, an empty field is rejected; otherwise
 * the PIN goes to the server. On success, the UI thread looks up the attendee by that PIN, creates
 * the local record when the pair is new, clears the field and opens the attendee's details.
 */
package com.dralatix.conference.contactExchange;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.MyContact;
import com.dralatix.quickstart.model.MyLead;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MyContactsModule;
import com.dralatix.webservice.module.MyLeadsModule;

import java.util.ArrayList;

public class PinCodeActivity extends QMActivity {
	/**
	 * Read when the button is clicked and cleared after a successful add.
	 */
	private EditText pinCodeEditText;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contact);
		setupActivity();
		bindContents();
	}
	

	@Override
	protected void styleViews() {

	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected  void bindContents(){
		pinCodeEditText = (EditText) findViewById(R.id.pinCodeEditText);
		Button addPIN = (Button) findViewById(R.id.addContactButton);
		
		Bundle bundle = getIntent().getExtras();
		// TextUtils.equals tolerates a null extra; the values must match "Add Contact" or "Add
		// Lead" exactly.
		if (bundle !=null &&	TextUtils.equals(bundle.getString("componentArgument"),"Add Contact")) {
			addPIN.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a truly empty field is blocked; whitespace is sent as a PIN.
					if (TextUtils.isEmpty(pinCodeEditText.getText())) {
						Toast.makeText(PinCodeActivity.this, "PIN/Code cannot be empty.", Toast.LENGTH_SHORT).show();
					} else {
						addContactPIN();
					}
				}
			});
		} else if (bundle !=null &&	TextUtils.equals(bundle.getString("componentArgument"),"Add Lead")) {
			addPIN.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(pinCodeEditText.getText())) {
						Toast.makeText(PinCodeActivity.this, "PIN/Code cannot be empty.", Toast.LENGTH_SHORT).show();
					} else {
						addLeadPIN();
					}
				}
			});
		}
	}

	/**
	 * Sends the PIN in the second string slot with an empty attendee id, the reverse of the scan
	 * path in ContactExchangeActivity.
	 */
	private void addContactPIN() {
		final String pinCode = pinCodeEditText.getText().toString();
		WebServiceCallbackAdapter addContactCallback = new WebServiceCallbackAdapter() {

			@Override
			public void webServiceCallback(final ArrayList<? extends ActiveRecord> activeRecords, Bundle bundle) {

				runOnUiThread(new Runnable() {
					public void run() {
						ActivityUtility.showShortToastMessage(PinCodeActivity.this, "Contact Added");
						// The attendee is looked up by the PIN that was sent with the request,
						// not by the text now in the field.
						Attendee mAttendee = new Attendee(pinCode,true);
						
						MyContact qMyContact = new MyContact(mAttendee.getString("attendeeId"),User.getUserAttendeeId());
						// A new record is created only when this attendee and user pair is not
						// stored yet; the field is cleared and the details screen opens in both
						// cases.
						if (!qMyContact.exists()) {
							MyContact newMyContact = new MyContact();
							newMyContact.setValue("myScannedObjectId",
									String.valueOf(System.currentTimeMillis() / 1000L));
							newMyContact.setValue("objectId", mAttendee.getString("attendeeId"));
							newMyContact.setValue("attendeeId",
									User.getUserAttendeeId());
							newMyContact.setValue("qmActive", "1");
							newMyContact.setValue("objectType", "contact");

							try {
								// A failed save is only printed; the user still sees "Contact
								// Added" and the details screen.
								newMyContact.save();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						pinCodeEditText.setText("");
						
						Bundle contactBundle = new Bundle();
						contactBundle.putLong("ID", mAttendee.getId());
						// The attendee found by PIN supplies the row id passed as "ID".
						launchDetailsActivity(contactBundle, "AttendeeDetails");
					}
				});
			}

			@Override
			public void webServiceFail(String errors, Bundle bundle) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The field keeps its text on failure so the user can try again.
						Toast.makeText(PinCodeActivity.this, "Your contact cannnot be saved at the moment", Toast.LENGTH_LONG).show();
					}
				});
			}

		};

		long timestamp = System.currentTimeMillis() / 1000L;

		WebService mWebService = new JSONRPCWebService(addContactCallback);
		MyContactsModule.addToMyContacts(mWebService,"",pinCode,""+timestamp);
	}

	/**
	 * Follows addContactPIN step for step, but talks to the leads service and stores a MyLead
	 * record.
	 */
	private void addLeadPIN() {
		final String pinCode = pinCodeEditText.getText().toString();
		WebServiceCallbackAdapter addLeadCallback = new WebServiceCallbackAdapter() {

			@Override
			public void webServiceCallback(final ArrayList<? extends ActiveRecord> activeRecords, Bundle bundle) {

				runOnUiThread(new Runnable() {
					public void run() {
						ActivityUtility.showShortToastMessage(PinCodeActivity.this, "Lead Added");
						Attendee mAttendee = new Attendee(pinCode,true);
						
						// The constructor arguments follow the same order as the contact path: the
						// found attendee's id, then the signed-in user's attendee id.
						MyLead qMyLead = new MyLead(mAttendee.getString("attendeeId"),User.getUserAttendeeId());
						if (!qMyLead.exists()) {
							MyLead newMyLead = new MyLead();
							newMyLead.setValue("myScannedObjectId",
									String.valueOf(System.currentTimeMillis() / 1000L));
							newMyLead.setValue("objectId", mAttendee.getString("attendeeId"));
							newMyLead.setValue("attendeeId",
									User.getUserAttendeeId());
							newMyLead.setValue("qmActive", "1");
							// The "lead" object type is what separates these rows from the
							// "contact" rows written by addContactPIN.
							newMyLead.setValue("objectType", "lead");

							try {
								newMyLead.save();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						pinCodeEditText.setText("");
						
						Bundle contactBundle = new Bundle();
						contactBundle.putLong("ID", mAttendee.getId());
						launchDetailsActivity(contactBundle, "AttendeeDetails");
					}
				});
			}

			@Override
			public void webServiceFail(String errors, Bundle bundle) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PinCodeActivity.this, "Your contact cannot be saved at the moment", Toast.LENGTH_LONG).show();
					}
				});
			}

		};

		long timestamp = System.currentTimeMillis() / 1000L;

		WebService mWebService = new JSONRPCWebService(addLeadCallback);

		// Uses the same argument layout as the contact request: an empty id, the PIN, then the
		// timestamp in seconds as a string.
		MyLeadsModule.addToMyLeads(mWebService,"",pinCode,""+timestamp);
	}
}
