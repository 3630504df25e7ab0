/*
 * Shows the signed-in user's saved contacts as a list and lets the user add, remove and export
 * them. The list is rebuilt from the local store in bindListViewContents, and that same step
 * replaces the shared cursor, adapter and position-indexed list. On start, the contacts are
 * fetched from the server; the returned records are saved locally and the list is rebuilt on the
 * UI thread. Adding goes either through a camera scan, whose result arrives in onActivityResult,
 * or through PinCodeActivity when the device has no camera. A user who is not logged in gets a
 * login dialog instead. Removing marks the record locally, sends a remove request and refreshes
 * the list.
 */
package com.dralatix.conference.contactExchange;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendee.adapter.AttendeeRowCursorAdapter;
import com.dralatix.conference.login.LoginActivity;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.qrcode.IntentResult;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.MyContact;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MyContactsModule;

import java.util.ArrayList;

public class ContactExchangeActivity extends QMListActivity {

	/**
	 * Passed to showDialog in scanContact and matched in onCreateDialog; it must not clash with
	 * other dialog ids used by the superclass.
	 */
	protected static final int DIALOG_LOGIN_ALERT = 198;
	private Button mScanBtn;
	protected boolean mAllowImageInRow;
	/**
	 * The activity owns this cursor: it is closed before each replacement and in onDestroy, and
	 * the adapter reads from it while it is open.
	 */
	private Cursor mCursor;
	private BaseAdapter mAdapter;
	/**
	 * Built from the same cursor as the adapter, so a list position from the context menu picks
	 * the matching Attendee; it is only valid until the next bind.
	 */
	private ArrayList<Attendee> myContacts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		// Reads the "ShowImage" component argument, with true passed as the fallback argument to
		// parseString.
		mAllowImageInRow = TextUtility.parseString(
				qComponent.getArgument("ShowImage"), true);
		setupActivity();
		setRowContentView(R.layout.attendees_row);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds every time the activity returns to the foreground, so rows changed on other
		// screens show up without a server round trip.
		bindListViewContents(R.layout.attendees_row);

	}

	public void onStart() {
		super.onStart();
		// Runs before onResume; the server reply arrives later and triggers a second bind from its
		// callback.
		performMyContactsUpdate();
	}

	protected void setupActivity() {
		super.setupActivity();
		setBackground(R.drawable.bg_views_default);
	}

	protected void styleViews() {

	}

	@Override
	protected void bindListViewContents(int layout) {

		// Closing the old cursor before replacing it keeps one open cursor at a time.
		if (mCursor != null)
			mCursor.close();
		mCursor = Attendee.getMyContacts();

		myContacts = Attendee.getAttendees(mCursor);
		// This only ever shows the list and never hides it; a null cursor also passes the check.
		if (mCursor == null || mCursor.getCount() != 0) {
			mListView.setVisibility(View.VISIBLE);
		}
		mAdapter = new AttendeeRowCursorAdapter(this, mCursor, layout, true);
		String title = L.getString(this,
				L.ALERT_MY_COMPONENT_EMPTY_MESSAGE,
				R.string.MyComponent_emptyMessage);
		String compTitle = qComponent.getTitle();
		setListAdapter(mAdapter, R.drawable.bg_contact_exchange,
				L.format(title, compTitle), "");
		// The click listener and context-menu registration are reapplied on every bind, as the
		// adapter is new each time.
		mListView.setOnItemClickListener(getItemClickListener());
		mListView.setLongClickable(true);
		registerForContextMenu(mListView);

	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// The menu has a single entry, so onContextItemSelected does not check which item was
		// chosen.
		if (v.getId() == mListView.getId()) {

			menu.setHeaderTitle("Edit");
			menu.add("Remove this contact");

		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// info.position indexes myContacts, which relies on the list order matching the cursor
		// rows in the adapter.
		Attendee myContact =  myContacts.get(info.position);
		
		MyContact qContact = new MyContact(myContact.getString("attendeeId"),User.getUserAttendeeId());
		
		try {
			// The local change comes first; if inactivate throws, the server request and refresh
			// are both skipped and only the stack trace is printed.
			qContact.inactivate();
			
			removeMyContact(myContact.getString("attendeeId"));
			refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}


		// Returns true even when the removal failed, so the selection counts as handled either
		// way.
		return true;

	}

	@Override
	protected void bindContents() {

	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				Bundle bundle = new Bundle();
				// id is the row id the cursor adapter reports for the clicked row, passed as "ID"
				// to the details screen.
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "AttendeeDetails");
			}

		};
	}

	private void scanContact() {

		boolean mIsLoggedIn = User.getUserLoggedIn();
		if (!mIsLoggedIn) {
			showDialog(DIALOG_LOGIN_ALERT);
		} else {
			PackageManager pm = getPackageManager();
			Bundle args = new Bundle();
			// Without a camera, the PIN screen is opened instead; PinCodeActivity chooses its
			// contact path by matching the exact "Add Contact" string.
			if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				args.putString("componentArgument", "Add Contact");
				try {
					Intent lIntent = new Intent(this,
							Class.forName("com.dralatix.conference.contactExchange.PinCodeActivity"));
					lIntent.putExtras(args);
					startActivity(lIntent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				// The scan result comes back through onActivityResult.
				IntentIntegrator.initiateScan(this);
			}
		}
	}

	public void performMyContactsUpdate() {
		WebServiceCallbackAdapter getContactsCallback = new WebServiceCallbackAdapter() {
			public void webServiceCallback(
					final ArrayList<? extends ActiveRecord> activeRecords,
					Bundle bundle) {

				// An empty reply saves nothing and leaves the list as it is.
				if (!activeRecords.isEmpty()) {
					@SuppressWarnings("unchecked")
					ArrayList<MyContact> listOfMyContacts = (ArrayList<MyContact>) activeRecords;

					for (MyContact qMyContact : listOfMyContacts) {
						try {
							// Each record is saved on its own; a failed save is printed and the
							// loop continues with the next one.
							qMyContact.save();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Rebinding touches views, so it is posted to the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {

							bindListViewContents(R.layout.attendees_row);
							goToListViewPosition();

						}
					});
				}
			}

			@Override
			public void webServiceFail(String errors, Bundle bundle) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ContactExchangeActivity.this, "Your contacts cannot be downloaded at the moment", Toast.LENGTH_LONG).show();
					}
				});
			}

		};

		WebService mWebService = new JSONRPCWebService(
				getContactsCallback);

		MyContactsModule.getMyContacts(mWebService);

	}

	/**
	 * Sends a remove request for contactId, with an empty string in the second slot. The reply is
	 * handled the same way as in performMyContactsUpdate: the returned records are saved and the
	 * list is rebound.
	 */
	public void removeMyContact(String contactId) {

		WebServiceCallbackAdapter removeContactCallback = new WebServiceCallbackAdapter() {
			public void webServiceCallback(
					final ArrayList<? extends ActiveRecord> activeRecords,
					Bundle bundle) {

				if (!activeRecords.isEmpty()) {
					@SuppressWarnings("unchecked")
					ArrayList<MyContact> listOfMyContacts = (ArrayList<MyContact>) activeRecords;

					for (MyContact qMyContact : listOfMyContacts) {
						try {
							qMyContact.save();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					runOnUiThread(new Runnable() {
						public void run() {

							bindListViewContents(R.layout.attendees_row);
							goToListViewPosition();

						}
					});
				}
			}

			@Override
			public void webServiceFail(String errors, Bundle bundle) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ContactExchangeActivity.this, "Your contacts cannot be saved at the moment", Toast.LENGTH_LONG).show();
					}
				});
			}

		};

		// Whole seconds since the epoch; for example, 12345678 ms becomes 12345.
		long timestamp = System.currentTimeMillis() / 1000L;

		WebService mWebService = new JSONRPCWebService(
				removeContactCallback);

		MyContactsModule.removeFromMyContact(mWebService,contactId,"",""+timestamp);

	}

	public void exportMyContacts() {
		// The cursor is opened only to count rows and is closed right away.
		Cursor myContactsCursor = MyContact.getMyContacts();
		int contactCount = myContactsCursor.getCount();
		myContactsCursor.close();

		if (0 == contactCount) {
			ActivityUtility.showShortToastMessage(getApplicationContext(),
					"No Contacts");
		} else {

			String appName = getString(R.string.AppName);
			// With an app name of "Expo", the subject reads "Expo - My Contacts".
			String mySubject = String.format("%s - My Contacts", appName);
			String myBodyText = MyContact.prepareMyContacts(
					getApplicationContext(), appName);
			// The recipient is left empty for the user to fill in.
			ActivityUtility.showEmailComposer(this, "", mySubject,
					myBodyText);

		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE is the request code of the login screen
		if(requestCode != LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE){
			// A cancelled or failed scan returns silently without the failure toast.
			if (resultCode == RESULT_OK) {
				// A null result, for example from an unrelated request code, falls through to the
				// failure toast.
				IntentResult scanResult = IntentIntegrator.parseActivityResult(
						requestCode, resultCode, intent);
				boolean success = false;
				if (scanResult != null) {
					Cursor existingScannedCursor = MyContact
							.getMyScannedObjectForObjectId(scanResult
									.getContents());
					MyContact existingScannedObject = new MyContact(existingScannedCursor);
					Attendee qAttendee = new Attendee(scanResult.getContents());
	
					// All three checks must pass. A code already recorded locally, or an attendee
					// who is unpublished or inactive, also ends in the "no information" toast.
					if (!existingScannedObject.exists()
							&& qAttendee.getInt("publish") == 1
							&& qAttendee.getInt("qmActive") == 1) {
						success = true;
						String scannedId = scanResult.getContents();
						MyContact qMyContact = new MyContact(User.getUserAttendeeId(), scannedId);
						// When this contact pair already exists, nothing is saved or sent, but the
						// details screen still opens below.
						if (!qMyContact.exists()) {
							MyContact newMyContact = new MyContact();
							newMyContact.setValue("myScannedObjectId",
									String.valueOf(System.currentTimeMillis() / 1000L));
							newMyContact.setValue("objectId", scannedId);
							newMyContact.setValue("attendeeId",
									User.getUserAttendeeId());
							newMyContact.setValue("qmActive", "1");
							newMyContact.setValue("objectType", "contact");
	
							try {
								// The local save comes first; if it throws, the server is never
								// told about the new contact.
								newMyContact.save();
								addContactQR(qAttendee.getString("attendeeId"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
	
						Bundle bundle = new Bundle();
						bundle.putLong("ID", qAttendee.getId());
						// The details screen opens whether or not a new record was created.
						launchDetailsActivity(bundle, "AttendeeDetails");
	
					}
				}
				if (!success) {
					Toast.makeText(
							this,
							"There is no information found on record. Please try again",
							Toast.LENGTH_LONG).show();
				}
			}
		}
		
	}

	/**
	 * Sends the contact by attendee id with an empty PIN slot. The reply only shows a toast and
	 * does not rebind the list.
	 */
	private void addContactQR(String attendeeId) {
		WebServiceCallbackAdapter addContactCallback = new WebServiceCallbackAdapter() {
			@Override
			public void webServiceCallback(
					final ArrayList<? extends ActiveRecord> activeRecords,
					Bundle bundle) {
				runOnUiThread(new Runnable() {
					public void run() {
						ActivityUtility.showShortToastMessage(
								ContactExchangeActivity.this, "Contact Added");
					}
				});
			}

			@Override
			public void webServiceFail(String errors, Bundle bundle) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ContactExchangeActivity.this, "Your contact cannot be saved at the moment", Toast.LENGTH_LONG).show();
					}
				});
			}

		};

		long timestamp = System.currentTimeMillis() / 1000L;

		WebService mWebService = new JSONRPCWebService(
				addContactCallback);

		MyContactsModule.addToMyContacts(mWebService,attendeeId,"",""+timestamp);

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;
		switch (id) {
		// The platform builds this dialog on the first showDialog call for this id and reuses it
		// afterwards.
		case DIALOG_LOGIN_ALERT:
			dialog = new AlertDialog.Builder(this)
					.setMessage(
							"You must be logged in to use Contact Exchange. Would you like to login now?")
					.setCancelable(false)
					.setTitle("Login Required")
					.setPositiveButton(
							L.getString(this, L.ALERT_YES, R.string.Yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Bundle mBundle = new Bundle();
									mBundle.putBoolean(
											QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN,
											true);
									// LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE must match the request code
									// skipped in onActivityResult.
									launchDetailsActivityForResult(
											ContactExchangeActivity.this,
											mBundle, "LoginDetails",
											LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
								}
							})
					.setNegativeButton(
							L.getString(this, L.ALERT_NO, R.string.No),
							new DialogInterface.OnClickListener() {
								// The "No" button does nothing beyond the default dismissal.
								public void onClick(DialogInterface dialog,
										int id) {

								}
							}).create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
		// Handled items return true after the switch; any other item is passed to the superclass.
		case R.id.qr_scan:
			scanContact();
			break;
		case R.id.export:
			exportMyContacts();
			break;
		default:
			return super.onOptionsItemSelected(item);

		}
		return true;
	}

	@Override
	protected boolean getMenuItemIsVisible(int menuResId, QMHeader menuConfig) {
		boolean isVisible = true;

		switch (menuResId) {
		case R.id.export:
			// Export stays hidden until a bind has created an adapter with at least one row.
			isVisible = mAdapter != null && !mAdapter.isEmpty();
			break;
		default:
			isVisible = super.getMenuItemIsVisible(menuResId, menuConfig);
			break;
		}

		return isVisible;

	}

	@Override
	protected void onDestroy() {
		// The cursor is closed before the superclass teardown.
		if (mCursor != null)
			mCursor.close();
		super.onDestroy();
	}
	
}
