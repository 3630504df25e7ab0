/*
 * Shows the user's leads as a list of attendees and keeps them in step with a web service. Each
 * onStart asks the server for the leads, saves every returned MyLead locally, then rebinds the
 * list on the UI thread. bindListViewContents reopens the local leads cursor and rebuilds myLeads
 * in the same order, and the context menu indexes it by row position to remove a lead. Leads are
 * added by QR scan (or by pin code without a camera). The scan result arrives in onActivityResult,
 * which saves a local MyLead and posts it to the server. The options menu also exports the leads
 * by email.
 */
package com.dralatix.conference.leadGeneration;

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
import com.dralatix.conference.contactExchange.PinCodeActivity;
import com.dralatix.conference.login.LoginActivity;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.qrcode.IntentResult;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.MyLead;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MyLeadsModule;

import java.util.ArrayList;

public class LeadGenerationActivity extends QMListActivity {

	/**
	 * Id of the login-required dialog built in onCreateDialog and shown by scanLead.
	 */
	protected static final int DIALOG_LOGIN_ALERT = 198;
	/**
	 * Parsed from the component's "ShowImage" argument, with true as the default.
	 */
	protected boolean mAllowImageInRow;
	
	
	/**
	 * Attendees built from the current leads cursor, in cursor order, so a list position picks the
	 * matching lead.
	 */
	private ArrayList<Attendee> myLeads;
	
	/**
	 * Adapter over the leads cursor; getMenuItemIsVisible shows export only while it has rows.
	 */
	private BaseAdapter mAdapter;
	private Button mScanBtn;
	/**
	 * Current leads cursor, closed before it is replaced and again in onDestroy.
	 */
	private Cursor mCursor;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_view_sticky);

		mAllowImageInRow = TextUtility.parseString(qComponent.getArgument("ShowImage"), true);
	    
	    setupActivity();
	    setRowContentView(R.layout.attendees_row);
	}
	
	protected void onRestart() {
		super.onRestart();
		// Coming back to this activity rebinds from local data without waiting for the server.
		refresh();
	}
	
	public void onStart(){
	    super.onStart();
        // The server sync runs on every start, but the list is rebound only if the server returns
        // at least one lead.
        performMyLeadsUpdate();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		
		setBackground( R.drawable.bg_views_default );
	}

	@Override
	protected void bindContents() {
		
	}

	@Override
	protected void bindListViewContents(int layout) {

		// The old cursor is closed before a new query so each rebind does not leave one open.
		if(mCursor != null){
			mCursor.close();
		}
		mCursor = Attendee.getMyLeads();

		// Built from the same cursor as the adapter so myLeads and the list rows line up by
		// position.
		myLeads = Attendee.getAttendees(mCursor);
		if(mCursor == null || mCursor.getCount() != 0){
			mListView.setVisibility(View.VISIBLE);	
		}
	    
		mAdapter = new AttendeeRowCursorAdapter(this, mCursor, layout, true);
		
	   		
	   	// Localized empty-list text, with the MyComponent_emptyMessage resource as the fallback,
	   	// formatted below with the component title.
	   	String title = L.getString(this, L.ALERT_MY_COMPONENT_EMPTY_MESSAGE, R.string.MyComponent_emptyMessage);
	    String compTitle = qComponent.getTitle();
		setListAdapter(mAdapter, R.drawable.bg_lead_generation, L.format(title, compTitle), "");
		mListView.setOnItemClickListener(getItemClickListener());
		mListView.setLongClickable(true);
		// Registering the list makes a long press open the menu built in onCreateContextMenu.
		registerForContextMenu(mListView);
	}
	
	//-- Remove My Lead functionality
	/** {@inheritDoc} */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == mListView.getId()) {
            menu.setHeaderTitle("Edit");
            // This is the only item added, so onContextItemSelected does not check which item was
            // chosen.
            menu.add("Remove this lead");
        }
    }
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    // The list has no header rows, so the position indexes myLeads as it is.
	    Attendee myLead = myLeads.get(info.position);
	    MyLead qLead = new MyLead(myLead.getString("attendeeId"), User.getUserAttendeeId());
		try {
			// The lead is inactivated locally, then removed on the server, then the list is
			// refreshed. If one of these steps throws, the remaining steps are skipped and the
			// error is only printed. The method still returns true, so the menu event counts as
			// handled.
			qLead.inactivate();
			removeMyLead(myLead.getString("attendeeId"));
			refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return true;
	  }
	

	@Override
	protected void styleViews() {
		
	}
	
	/**
	 * Provides the OnItemClickListener for the List
	 */
	@Override
	public AdapterView.OnItemClickListener getItemClickListener(){
		return new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				
				Attendee attendee = new Attendee(id);
				// The clicked row id loads an Attendee, and its "_id" goes to the details screen
				// together with the "Lead" argument.
				bundle.putLong("ID", attendee.getLong("_id"));
				bundle.putString("componentArgument", "Lead");
				launchDetailsActivity(bundle, "AttendeeDetails");
			}
		};
	}
	
	private void scanLead(){
		// Scanning needs a logged-in user, so otherwise the login dialog is shown.
		if(!User.getUserLoggedIn()){
			showDialog(DIALOG_LOGIN_ALERT);
		}else{
	        PackageManager pm = getPackageManager();
	        Bundle b = new Bundle();
        	if(!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)){
        		 // Without a camera the lead is added by pin code instead of a QR scan
        		 b.putString("componentArgument", "Add Lead");
	    		 
        		 Intent intent = new Intent(this, PinCodeActivity.class);
        		 intent.putExtras(b);
        		 startActivity(intent);
	        }else{
	        	// The scanner's result comes back through onActivityResult.
	        	IntentIntegrator.initiateScan(this);
	        }
		}
	}
	/**
     * This Method Calls all Web Service needed to get users MyLeads
     */
	public void performMyLeadsUpdate(){
		    WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter(){

				@Override
				public void webServiceFail(String errorMessage, Bundle bundle) {
				}

				@Override
				public void webServiceCallback(
						ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
					// An empty server list skips both the saving and the rebind.
					if(lists.isEmpty() == false){
			        	// The unchecked cast expects every element to be a MyLead.
			        	ArrayList<MyLead> listOfMyLeads = (ArrayList<MyLead>) lists;
			        	// This loop has no braces, so its body is only the try statement. The
			        	// rebind after it is posted once, not once per lead.
			        	for(MyLead qMyLead : listOfMyLeads)
			        	try {
		                    // A lead that fails to save is logged, and the loop moves on to the
		                    // next one.
		                    qMyLead.save();
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
						
						// Rebinding changes views, so it is posted to the UI thread.
						LeadGenerationActivity.this.runOnUiThread(new Runnable() {	
							@Override
							public void run() {
								bindListViewContents(R.layout.attendees_row);
								goToListViewPosition();
							}
						});
						
					}
				}
			};
		    

			WebService ws = new JSONRPCWebService(cb);
			MyLeadsModule.getMyLeads(ws);	
	}
	
	/**
	 * Asks the server to remove a lead. On success it saves the leads the server returns and
	 * rebinds the list, and on failure it shows a toast.
	 */
	public void removeMyLead(String attendeeId){
	    WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter(){

			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
				if(lists.isEmpty() == false){
		        	ArrayList<MyLead> listOfMyLeads = (ArrayList<MyLead>) lists;
		        	for(MyLead qMyLead : listOfMyLeads)
		        	try {
	                    qMyLead.save();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
					
					LeadGenerationActivity.this.runOnUiThread(new Runnable() {	
						@Override
						public void run() {
							bindListViewContents(R.layout.attendees_row);
							goToListViewPosition();
						}
					});
					
				}
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle bundle) {
				LeadGenerationActivity.this.runOnUiThread(new Runnable() {	
					@Override
					public void run() {
						Toast.makeText(LeadGenerationActivity.this, "Your leads cannot be downloaded at the moment", Toast.LENGTH_LONG).show();
					}
				});
			}
		};
		
		
		// Seconds since the epoch, so 1234567 ms becomes 1234 and is sent as the string "1234".
		long timestamp = System.currentTimeMillis()/1000;
		WebService ws = new JSONRPCWebService(cb);
		MyLeadsModule.removeFromMyLeads(ws, attendeeId, "", timestamp+"");
		
	}
	
	public void exportMyLeads(){
		// The cursor is only used to count rows and is closed right away, before any email work.
		Cursor myLeadsCursor = Attendee.getMyLeads();
		boolean noLeads = myLeadsCursor.getCount() == 0;
		myLeadsCursor.close();
		if (noLeads) {
		   ActivityUtility.showShortToastMessage(this.getApplicationContext(),"No Leads");
		}else{
			String appName = getString(R.string.AppName);
			// The subject reads "<AppName> - My Leads", and prepareMyLeads builds the body text.
			String mySubject = String.format("%s - My Leads", appName);
			String myBodyText = MyLead.prepareMyLeads(this.getApplicationContext(), appName);
			ActivityUtility.showEmailComposer(this, "", mySubject, myBodyText);
		}
	}

	// onActivityResult method for Contact Exchange and My Leads.
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//Handle scanned MyLead; LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE is the request code of the login screen
		if(requestCode != LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE ){
			// A cancelled or failed result does nothing, with no message.
			if (resultCode == RESULT_OK){
				// Returns null when the result is not from the scanner, and later steps test for
				// that.
				IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
				MyLead existingScannedObject = null;
				Attendee qAttendee = null;
				if(scanResult != null){
					// The scanned text is used both to find an earlier scan record and to load the
					// attendee with that id.
					Cursor existingScannedCursor = MyLead.getMyScannedObjectForObjectId(scanResult.getContents());
					existingScannedObject = new MyLead(existingScannedCursor);
					qAttendee = new Attendee(scanResult.getContents());
				}
				// A lead is added only when the scan parsed, was not scanned before, and the
				// attendee has "publish" and "qmActive" both equal to 1. Because scanResult is
				// tested first, the other objects are never read while null. Every other case
				// shows the toast.
				if(scanResult != null && (!existingScannedObject.exists() && (qAttendee.getInt("publish") == 1 && qAttendee.getInt("qmActive") == 1))){
					String scannedId = scanResult.getContents();
					
					MyLead qMyLead = new MyLead(User.getUserAttendeeId(), scannedId);
					
					// If the user already has this lead, no new record is saved, but the details
					// screen still opens.
					if(!qMyLead.exists()){
						// save new contact/ certain information only
						MyLead qMyLead1 = new MyLead();
						// The scan record's id is the current time in seconds.
						qMyLead1.setValue("myScannedObjectId", String.valueOf(System.currentTimeMillis()/1000));
						qMyLead1.setValue("objectId", scannedId);
						qMyLead1.setValue("attendeeId", User.getUserAttendeeId());
						qMyLead1.setValue("qmActive", "1");
						qMyLead1.setValue("objectType", "lead");
						try {
							qMyLead1.save();
							// The server is told only after the local save succeeds, because a
							// save failure jumps to the catch.
							addLeadQR(qAttendee.getString("attendeeId"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// go to the details screen
					Bundle bundle = new Bundle();
					// Details open for the scanned attendee whether or not a new lead was saved.
					bundle.putLong("ID", qAttendee.getId());
					launchDetailsActivity(bundle, "AttendeeDetails");

				}else{
					Toast.makeText(this, "There is no information found on record. Please try again", Toast.LENGTH_LONG).show();
				}

			}
		}
	}
	//-- QR Code Scanner to add lead -----
	private void addLeadQR(String attendeeId) {
	    // Sends a newly scanned lead to the server and shows a toast on success or failure. Its
	    // timestamp is in seconds, like the one in removeMyLead.
	    WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter(){

			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
				runOnUiThread(new Runnable() {	
					@Override
					public void run() {
						ActivityUtility.showShortToastMessage(LeadGenerationActivity.this, "Lead Added");
					}
				});
				
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle bundle) {
				LeadGenerationActivity.this.runOnUiThread(new Runnable() {	
					@Override
					public void run() {
						Toast.makeText(LeadGenerationActivity.this, "Your contact cannot be saved at the moment", Toast.LENGTH_LONG).show();
					}
				});
			}
		};
		
		
		long timestamp = System.currentTimeMillis()/1000;
		WebService ws = new JSONRPCWebService(cb);
		MyLeadsModule.addToMyLeads(ws, attendeeId, "", timestamp+"");
		
	}
    // --- Dialog Creator ---
    
  //Overridden method to create alert dialogs
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id){
		// Not cancelable, so the user has to choose Yes or "Later".
		case DIALOG_LOGIN_ALERT:
			dialog = new AlertDialog.Builder(this)
					.setMessage("You must be logged in to use Contact Exchange. Would you like to login now?")
					.setCancelable(false)
					.setTitle("Login Required")
					.setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface _dialog, int id) {
							Bundle bundle = new Bundle();
							bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);

							// LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE must match the code onActivityResult skips,
							// so login results are never parsed as scans.
							launchDetailsActivityForResult(LeadGenerationActivity.this, bundle, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
						}
					}).setNegativeButton(
							"Later",
							new DialogInterface.OnClickListener() {
								// "Later" only closes the dialog.
								public void onClick(DialogInterface dialog,
										int id) {
									
								}
							}).create();

			break;
		default:
			// Other dialog ids are passed to the superclass.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
		
	}
	
	
	

	@Override
	protected void onDestroy() {
		// The leads cursor is closed before super.onDestroy.
		if(mCursor != null){
			mCursor.close();
		}
		super.onDestroy();
	}

	/** {@inheritDoc} */
    @Override
    protected boolean getMenuItemIsVisible(int menuId, QMHeader header) {
    	// Export is visible only while the adapter has rows, and the superclass decides every
    	// other item.
    	boolean visibility;
        switch (menuId) {
        	case R.id.export:
        		if(mAdapter != null && !mAdapter.isEmpty() ) {
        			visibility = true;
        		}else{
        			visibility = false;
        		}
        		break;
            default:
            	visibility = super.getMenuItemIsVisible(menuId, header);
                break;
        }
        return visibility;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Export and scan return true as handled, and any other item goes to the superclass.
		switch( item.getItemId() ){
		case R.id.export:
			exportMyLeads();
			break;
		case R.id.qr_scan:
	        scanLead();
	        break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	
    
}
