/*
 * Shows one attendee's details, building an Attendee from the long "ID" extra of the launching
 * intent and binding name, title, company, email and phone with privacy rules. setupActivity finds
 * the views, sets localized labels and wires the invite-to-meeting button. bindContents fills in
 * the values and styleViews colours them. The options menu toggles the attendee in the user's
 * favourites through confirmation dialogs, adds the attendee to device contacts, or starts a quick
 * meeting. Favourite state is looked up again on every menu prepare or click, and the dialog
 * buttons call supportInvalidateOptionsMenu so the menu icon and title catch up. Email and phone
 * taps come back through TextUtilsCallback and are reported to analytics.
 */
package com.dralatix.conference.attendee.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.MyContact;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.MyLead;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.conference.login.LoginActivity;

@Deprecated
public class ParentDetailsActivity extends QMDetailsActivity implements TextUtility.TextUtilsCallback { 
  
  /**
   * View references are filled by setupActivity, so they stay null until it has run.
   */
  protected TextView mNameTextView;
  protected TextView mTitleTextView;
  protected TextView mCompanyTextView;
  protected TextView mAddressTextView;
  protected TextView mEmailLabelTextView;
  protected TextView mEmailTextView;
  protected TextView mPhoneLabelTextView;
  protected TextView mPhoneTextView;
  protected Button mSendMessageButton;
  protected Button mInviteToMeetingButton;
  
  /**
   * Dialog id handled by onCreateDialog, which shows the add-to-contacts confirmation for it.
   */
  protected static final int DIALOG_ADD_ATTENDEE_TO_CONTACTS = 888;
  
  /**
   * Dialog ids for the favourite add and remove confirmations; onCreateDialog picks its dialog by
   * these ids and hands any other id to the superclass, so they must not clash with other ids it
   * handles.
   */
  public static final int DIALOG_ADD_ATTENDEE = 1;
  public static final int DIALOG_REMOVE_ATTENDEE = 2;
    
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Bundle.getLong returns 0 when the "ID" key is absent, so a missing id still builds an
    // Attendee, with id 0.
    long attendee_id = getIntent().getExtras()
        .getLong("ID");
    mDetailObject = new Attendee(attendee_id);
  }
  
  @Override
  protected void setupActivity() { 
    super.setupActivity();
  	mNameTextView = (TextView)findViewById(R.id.attendeeDetailsName);
  	mTitleTextView = (TextView)findViewById(R.id.attendeeDetailsTitle);
  	mCompanyTextView = (TextView)findViewById(R.id.attendeeDetailsCompany);
  	mAddressTextView = (TextView)findViewById(R.id.attendeeDetailsAddress);
  	mEmailLabelTextView = (TextView)findViewById(R.id.attendeeDetailsEmailLabel);
  	mEmailTextView = (TextView)findViewById(R.id.attendeeDetailsEmail);
  	mPhoneLabelTextView = (TextView)findViewById(R.id.attendeeDetailsPhoneLabel);
  	mPhoneTextView = (TextView)findViewById(R.id.attendeeDetailsPhone);
  	mSendMessageButton = (Button)findViewById(R.id.attendeeDetailsButtonSendMessage);
  	mInviteToMeetingButton = (Button)findViewById(R.id.attendeeDetailsButtonInviteMeeting);

  	
  	// The invite button stays only when the QuickMeetings component is configured and the attendee
  	// is not the logged-in user. For example, a user viewing their own attendee record sees the
  	// button removed with GONE. This is the same test as isQuickMeetingEnabledForAttendee.
  	if(QMComponent.componentsContain("QuickMeetings") && !mDetailObject.getString("attendeeId").equals(User.getUserAttendeeId())) {
  		// The bundled string resource is the fallback for the localized label. The button text
  		// changes only when the result is non-empty, otherwise the layout's own text is kept.
  		String inviteToMeetingLabel = L.getString(L.BUTTON_INVITE_TO_MEETING, getString(R.string.BUTTON_INVITE_TO_MEETING));
    	if (!TextUtils.isEmpty(inviteToMeetingLabel)) {
    		mInviteToMeetingButton.setText(inviteToMeetingLabel);
    	}
    	// Login state is read once here, so the listener chosen at setup stays in place even if
    	// the user logs in later from this screen.
    	if(User.getUserLoggedIn()){
    		mInviteToMeetingButton.setOnClickListener(new View.OnClickListener(){
        		@Override
        		public void onClick(View v) {
        			Bundle bundle = new Bundle();
        			bundle.putLong("ID", mDetailObject.getId());
        			launchDetailsActivity(bundle, "QuickMeetingNew");
        		}
        	});	
    	}else{
    		// Not logged in: ask for a login first
    		mInviteToMeetingButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
					// Login opens for a result under request code INTENT_INITIAL_LOGIN_REQUEST_CODE, and a result handler has
					// to match that exact code.
					launchDetailsActivityForResult(ParentDetailsActivity.this, bundle, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
				}
    			
    		});
    	}
  	} else {
  		mInviteToMeetingButton.setVisibility(View.GONE);
  	}
  	
  	
  	
  	// With an empty fallback, the email and phone labels keep their layout text unless a localized
  	// value is configured.
  	String emailLabel = L.getString(L.LABEL_EMAIL, "");
    if (!TextUtils.isEmpty(emailLabel)) {
    	mEmailLabelTextView.setText(emailLabel);
    }
    String phoneLabel = L.getString(L.LABEL_PHONE, "");
    if (!TextUtils.isEmpty(phoneLabel)) {
    	mPhoneLabelTextView.setText(phoneLabel);
    }
    String sendMsg = L.getString(L.BUTTON_SEND_A_MESSAGE, getString(R.string.BUTTON_SEND_A_MESSAGE));
    if (!TextUtils.isEmpty(sendMsg)) {
    	mSendMessageButton.setText(sendMsg);
    }
   
    
    if (attendeeIsInMyLead()) {
      
    }
  }
  
  @Override
  protected void onResume() {
    super.onResume();
  }
  
  /**
   * Drives the visibility of the new_meeting menu item, using the same rule that decides whether
   * the invite button is shown.
   */
  private boolean isQuickMeetingEnabledForAttendee() {
  	return QMComponent.componentsContain("QuickMeetings") 
  	  	    	&& !mDetailObject.getString("attendeeId").equals(User.getUserAttendeeId());
  }
   
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_attendee_details, menu);
    updateOptionsMenuTitle(menu);
	// Visibility for each inflated item comes from getMenuItemIsVisible with a null header, so
	// items this class does not handle follow the superclass rules.
	for (int i = 0; i < menu.size(); i ++) {
		MenuItem item = menu.getItem(i);
		item.setVisible(getMenuItemIsVisible(item.getItemId(), null));
	}			
    return true;
  }
  
  @Override
  protected boolean getMenuItemIsVisible(int menuId, QMHeader header){
  	switch(menuId){
		// Notes are always hidden here. The favourite item appears only when the "My Attendee"
		// component is configured.
		case R.id.my_notes: 
			return false;
		case R.id.add_to_favourite: 
			return QMComponent.componentsContain("My Attendee");			
		case R.id.new_meeting:
			return isQuickMeetingEnabledForAttendee();
		default: 
			return super.getMenuItemIsVisible(menuId, header);
  	}
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
  
    boolean result = false;
    switch (item.getItemId()) {
	    case R.id.add_to_favourite: 
	    	// The favourite is looked up by the attendee's object id, the user's attendee id and
	    	// the type name "Attendee". An empty attendeeId means no favourite yet, so the add
	    	// dialog opens; otherwise the remove dialog opens. The dialogs make the change and
	    	// refresh the menu.
	    	MyFavourite myFavourite = new MyFavourite(mDetailObject.getObjectId(), User.getUserAttendeeId(), Attendee.class.getSimpleName());
			if (TextUtils.isEmpty(myFavourite.getString("attendeeId"))) {
				showDialog(DIALOG_ADD_ATTENDEE);
			} else {
				showDialog(DIALOG_REMOVE_ATTENDEE);
			}
			myFavourite.invalidate();
	      	result = true;
	      	break;
	    case R.id.my_notes:
	    	addNote();
	    	result = true;
	    	break;
	    case R.id.add_to_device:
	    	addAttendeeToContact();
	    	result = true;
	    	break;
	    // Same launch as the logged-in invite button: the attendee's row id goes to the
	    // "QuickMeetingNew" screen.
	    case R.id.new_meeting:
	    	Bundle bundle = new Bundle();
	    	bundle.putLong("ID", mDetailObject.getId());
	    	launchDetailsActivity(bundle , "QuickMeetingNew");
	    	result = true;
	    	break;
	    default:
	    	result = super.onOptionsItemSelected(item);
	    	break;
    } 
    return result;
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) { 
	  
	boolean result = super.onPrepareOptionsMenu(menu);
	// Stays null when "My Attendee" is not configured, and is passed as-is into the formatted add
	// or remove title.
	String myAttendeesComponentName = null;
    QMComponent myAttendeesComponent = QMComponent.getComponentByName("My Attendee");
    if(myAttendeesComponent != null){
    	myAttendeesComponentName = myAttendeesComponent.getName();
	}
    
    MenuItem item = menu.findItem(R.id.add_to_favourite);
    if (item != null) {
    	// The icon and title are rebuilt from a fresh favourite lookup on each prepare, so they
    	// match whatever the last dialog saved or inactivated.
    	MyFavourite myFavourite = new MyFavourite(mDetailObject.getObjectId(), User.getUserAttendeeId(), Attendee.class.getSimpleName());
		if (TextUtils.isEmpty(myFavourite.getString("attendeeId"))) {
			item.setIcon(R.drawable.button_add);
			item.setTitle(L.formatWithLocalizedKey(L.LABEL_ADD_TO_COMPONENT, getString(R.string.LABEL_ADD_TO_COMPONENT), myAttendeesComponentName));
		} else {
			item.setIcon(R.drawable.button_remove);
			item.setTitle(L.formatWithLocalizedKey(L.LABEL_REMOVE_FROM_COMPONENT, getString(R.string.LABEL_REMOVE_FROM_COMPONENT), myAttendeesComponentName));
		}
		myFavourite.invalidate();
    }
    return result;
  }
  
  @Override
  public void onStart() {
  	super.onStart();
  	// Reload the attendee from the id passed in the launching intent
  	if(mDetailObject != null){
    	long attendee_id = getIntent().getExtras()
	        .getLong("ID");
    	mDetailObject = new Attendee(attendee_id);
	}
  	// Forces onPrepareOptionsMenu to run again, so the favourite icon reflects the current state
  	// each time the screen becomes visible.
  	supportInvalidateOptionsMenu();		
  }
  
  @Override
  protected void bindContents() {
  	TextUtility.setText(mNameTextView, ((Attendee)mDetailObject).getFullName());
  	TextUtility.setText(mTitleTextView, mDetailObject.getString("title"));
  	TextUtility.setText(mCompanyTextView, mDetailObject.getString("company"));
  	TextUtility.setText(mAddressTextView, ((Attendee)mDetailObject).getFullAddress());
  	mAddressTextView.setVisibility(View.GONE);
  	String email = mDetailObject.getString("email");
  	String phone = mDetailObject.getString("phone");
  	// An existing contact link between the user and this attendee overrides the privacy flags. For
  	// example, with no contact and allowEmail false, the email line shows the privacy text even if
  	// an address is stored. With a contact and an empty email, it shows the "unavailable" text
  	// instead.
  	MyContact myContact = new MyContact(mDetailObject.getString("attendeeId"), User.getUserAttendeeId());
  	if(!myContact.exists() && !mDetailObject.getBoolean("allowEmail")){
    		mEmailTextView.setText(L.getString(this, 
            	L.LABEL_PRIVACY_ON, 
            	R.string.PrivacySettingOn));
  	}else{
		if (TextUtils.isEmpty(email)) {
			mEmailTextView.setText(
				L.getString(this, 
		    		L.BUTTON_NO_EMAIL, 
		    		R.string.attendeeEmailUnavailable));
		} else {
			// Passing this as the callback makes a tap on the link call emailClicked, which
			// reports analytics.
			TextUtility.setClickableEmailTextView(mEmailTextView, 
		      email, 
		      email, 
		      QMDefaultStyleSheet.getSecondaryColor(), 
		      this, 
		      true,
		      this);
		}
  	}
  	// Phone follows the same rule as email, using the allowPhone flag.
  	if(!myContact.exists() && !mDetailObject.getBoolean("allowPhone")){
  		mPhoneTextView.setText(L.getString(this, 
            	L.LABEL_PRIVACY_ON, 
            	R.string.PrivacySettingOn));   		
  	}else{
		if (TextUtils.isEmpty(phone)) {
			mPhoneTextView.setText(
				L.getString(this, 
		    		L.BUTTON_NO_PHONE, 
		    		R.string.attendeePhoneNumberUnavailable));
		} else {
			TextUtility.setClickablePhoneNumberTextView(mPhoneTextView, 
				phone, 
		      	phone, 
		      	QMDefaultStyleSheet.getSecondaryColor(), 
		      	this, 
		      	true,
		      	false,
		      	this);
		}
  	}
		
		// The send-message button's click behaviour is set from the attendee on every bind.
		ActivityUtility.setMessageButtonOnClickListener(this, mSendMessageButton, ((Attendee)mDetailObject));
	}
	
	@Override
  protected void styleViews() {
    // The name uses the primary colour; every other text view uses the secondary colour.
    TextUtility.setTextColor(mNameTextView, QMDefaultStyleSheet.getPrimaryColor());
	TextUtility.setTextColor(mTitleTextView, QMDefaultStyleSheet.getSecondaryColor());
	TextUtility.setTextColor(mCompanyTextView, QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(mEmailLabelTextView, QMDefaultStyleSheet.getSecondaryColor());
    	TextUtility.setTextColor(mEmailTextView, QMDefaultStyleSheet.getSecondaryColor());
    	TextUtility.setTextColor(mPhoneLabelTextView, QMDefaultStyleSheet.getSecondaryColor());
    	TextUtility.setTextColor(mPhoneTextView, QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(mAddressTextView, QMDefaultStyleSheet.getSecondaryColor());
  }
  
  /**
   * Opens the system contact-insert screen prefilled with the full name. Phone and email are added
   * only when non-empty and allowed by the attendee's own flags; the MyContact link is not checked
   * here, unlike in bindContents. Title and company are added whenever non-empty. The
   * "add:primary" analytics event is sent after the activity is started.
   */
  protected void addAttendeeToContact() {
	String phoneNumber = mDetailObject.getString("phone");
  	String email = mDetailObject.getString("email");
	String title = mDetailObject.getString("title");
	String company = mDetailObject.getString("company");
	    	
	Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
	intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
	intent.putExtra(ContactsContract.Intents.Insert.NAME, ((Attendee)mDetailObject).getFullName());
	
	if (!TextUtils.isEmpty(phoneNumber) && mDetailObject.getBoolean("allowPhone")) {
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
	}
	if (!TextUtils.isEmpty(email) && mDetailObject.getBoolean("allowEmail")) {
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
	}
	if(!TextUtils.isEmpty(title)) {
		intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, title);
	}
	if(!TextUtils.isEmpty(company)) {
		intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
	}
	startActivity(intent);
	reportAnalytics("add:primary", getAnalyticsParams());
  }
   
  @Override
  protected Dialog onCreateDialog(int id) {
	Dialog builtDialog;  
	// The dialog title defaults to the bundled resource and is replaced by the configured
	// component's title when "My Attendee" exists.
	String myAttendeesComponentTitle = getString(R.string.LABEL_MY_ATTENDEES_TITLE);
    QMComponent comp = QMComponent.getComponentByName("My Attendee");
    if(comp != null)
    	myAttendeesComponentTitle = comp.getTitle();
    switch (id) {  
		case DIALOG_ADD_ATTENDEE:
		   
		    builtDialog = new AlertDialog.Builder(this)
		    	.setTitle(myAttendeesComponentTitle)
		    	.setMessage(L.formatWithLocalizedKey(L.ALERT_ADD_MESSAGE, getString(R.string.ALERT_ADD_MESSAGE), myAttendeesComponentTitle))
		    	.setPositiveButton(L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK),
		         new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// The lookup is repeated at confirm time, this time checking "_id". A new
		            	// favourite is created and saved only when none is found, so confirming
		            	// twice does not add a second one.
		            	MyFavourite myFavourite = new MyFavourite(mDetailObject.getObjectId(), User.getUserAttendeeId(), Attendee.class.getSimpleName());
		    			if (TextUtils.isEmpty(myFavourite.getString("_id"))) {
		    				myFavourite.invalidate();
		    				myFavourite = MyFavourite.create(mDetailObject, User.getUserAttendeeId());
		    				// A failed save is only printed, and the menu is still refreshed,
		    				// showing whatever state the next lookup finds.
		    				try {
								myFavourite.save();
							} catch (Exception e) {
								e.printStackTrace();
							}
		    			}
		    			myFavourite.invalidate();
		    			supportInvalidateOptionsMenu();
		            }
		        }
		    ).setNegativeButton(L.getString(this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL),
		         new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	supportInvalidateOptionsMenu();
		            }
		        }
		    ).show();
	   
	    break;
	    case DIALOG_REMOVE_ATTENDEE:
	    	
	       
	        builtDialog = new AlertDialog.Builder(this)
	        	.setTitle(myAttendeesComponentTitle)
	        	.setMessage(L.formatWithLocalizedKey(L.ALERT_REMOVE_MESSAGE, getString(R.string.ALERT_REMOVE_MESSAGE), myAttendeesComponentTitle))
	        	.setPositiveButton(L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK),
	             new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	// Removal goes through inactivate on a freshly looked-up favourite.
	                	// Exceptions are printed and the menu refresh still runs.
	                	MyFavourite myFavourite = new MyFavourite(mDetailObject.getObjectId(), User.getUserAttendeeId(), Attendee.class.getSimpleName());
	    				try {
							myFavourite.inactivate();
						} catch (Exception e) {
							e.printStackTrace();
						}
						myFavourite.invalidate();
	                	supportInvalidateOptionsMenu();
	                }
	            }
	        ).setNegativeButton(L.getString(this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL),
	             new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	supportInvalidateOptionsMenu();      
	                }
	            }
	        ).show();
	   
	   break;
	   case DIALOG_ADD_ATTENDEE_TO_CONTACTS:
	    
		    // Unlike the favourite dialogs, this one is returned unshown from create(). "Yes" runs
		    // addAttendeeToContact and "No" does nothing.
		    builtDialog = new AlertDialog.Builder(this)
		    	.setTitle(L.getString(this, L.LABEL_CONTACT, R.string.Contacts))
		    	.setMessage(L.getString(this, L.ALERT_MY_ATTENDEES_ADD_MESSAGE, R.string.Attendee_addToContacts))
		    	.setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes),
		         new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	addAttendeeToContact();
		            }
		        }
		    ).setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No),
		         new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {}
		        }
		    ).create();
			break;
	    // Any other dialog id is left to the superclass.
	    default: builtDialog = super.onCreateDialog(id);
    }
    return builtDialog;
  }
  
  private void addNote() {
	Bundle bundle = new Bundle();
	// Long.parseLong throws NumberFormatException if the attendee's "_id" is empty or not numeric.
	bundle.putLong("ID", Long.parseLong(((Attendee)mDetailObject).getString("_id")));
	bundle.putString("activity_title", ((Attendee)mDetailObject).getFullName());
	// The notes screen receives the attendee row id, the full name as its title, and the
	// ATTENDEE_TYPE name as the object type. The "add:secondary" analytics event follows.
	bundle.putString("myNotesObjectType", MyNote.FROM_TYPE.ATTENDEE_TYPE.name());
	launchDetailsActivity(bundle, "My Notes");
	reportAnalytics("add:secondary", getAnalyticsParams());
  }
  
  @Override
  public void emailClicked(String email) {
  	// Called back from the clickable email view set in bindContents; the tap is reported with the
  	// attendee's object id.
  	reportAnalytics("AttendeeComposeEmailView", mDetailObject.getObjectId());
  }
	
	@Override
  public void phoneClicked(String phone) {
  	// Called back from the clickable phone view set in bindContents.
  	reportAnalytics("AttendeePhone", mDetailObject.getObjectId());
  }
  
  @Override
  public void urlClicked(String url) {
  }
  
  @Override
  public void refresh() {}
  
  /**
   * Returns true only when a lead exists between this attendee and the user, meaning a non-empty
   * objectId. The id is read before invalidate is called on the lookup. Any exception is printed
   * and the method returns false.
   */
  protected boolean attendeeIsInMyLead() {
    boolean attendeeIsInMyLead = false;
    try {
        MyLead myLead = new MyLead(mDetailObject.getString("attendeeId"), User.getUserAttendeeId());
        String leadObjectId = myLead.getString("objectId");
        myLead.invalidate();
        
        if (!TextUtils.isEmpty(leadObjectId)) {
            attendeeIsInMyLead = true;
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    return attendeeIsInMyLead;
  }
}
