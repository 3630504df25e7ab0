/*
 * Hosts the attendee detail screen. onCreate loads an Attendee from the row ID in the intent's
 * "ID" extra, setupActivity builds an AttendeeDetailsWithPhotoFragment from the attendee's object
 * ID, and bindContents places that fragment into R.id.content. The options menu adds or removes
 * the attendee from the "My Attendee" component, adds them to device contacts, starts a quick
 * meeting or opens a note. Each menu item is shown only when its component is configured.
 * Favourite changes go through confirmation dialogs that refresh the menu afterwards, and the
 * TextUtilsCallback methods report email, phone and URL clicks to analytics.
 */
package com.dralatix.conference.attendee.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.details.QMDetailsFragmentActivity;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.TextUtility;

public class AttendeeDetailsFragmentActivity extends QMDetailsFragmentActivity implements TextUtility.TextUtilsCallback {

    /**
     * Dialog IDs passed to showDialog and matched in onCreateDialog; any other ID goes to the
     * parent class.
     */
    private static final int DIALOG_ADD_ATTENDEE = 1;
    private static final int DIALOG_REMOVE_ATTENDEE = 2;
	private static final int DIALOG_ADD_ATTENDEE_TO_CONTACTS = 888;

    /**
     * Created in setupActivity and committed in bindContents, so setupActivity must run first.
     */
    private Fragment mDetailsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_basic);
        // Needs the launching intent to carry extras, since a null bundle throws here; a missing
        // "ID" reads as 0.
        long _id = getIntent().getExtras().getLong("ID");
        mDetailObject  = new Attendee(_id);
        // mDetailObject must be set before setupActivity, which reads its object ID to build the
        // fragment.
        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads the attendee from the intent on every start after creation, so the menu rebuilt
        // below reflects current data. The fragment keeps the ID it was created with.
        if (null != mDetailObject) {
            long attendee_id = getIntent().getExtras().getLong("ID");
            mDetailObject  = new Attendee(attendee_id);
        }
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.add_to_favourite:
                // An empty attendeeId on the lookup counts as "not yet a favourite", which opens
                // the add dialog; otherwise the remove dialog opens.
                MyFavourite myFavourite = new MyFavourite(mDetailObject.getObjectId(), User.getUserAttendeeId(), Attendee.class.getSimpleName());
                if(TextUtils.isEmpty(myFavourite.getString("attendeeId"))) {
                    showDialog(DIALOG_ADD_ATTENDEE);
                } else {
                    showDialog(DIALOG_REMOVE_ATTENDEE);
                }
                myFavourite.invalidate();
                break;
            case R.id.add_to_device:
            	showDialog(DIALOG_ADD_ATTENDEE_TO_CONTACTS);
                break;
            case R.id.new_meeting:
                Bundle bundle = new Bundle();
                // The quick meeting screen receives the attendee's row ID, not its attendeeId
                // string.
                bundle.putLong("ID", mDetailObject.getId());
                launchDetailsActivity(bundle, "QuickMeetingNew");
                break;
            case R.id.new_note:
                addNote();
                break;
            default:
                // Items not handled here fall through to the parent, and its answer is returned.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean showActionBar = super.onPrepareOptionsMenu(menu);
        // The component name fills the add and remove titles; with no "My Attendee" component,
        // null is passed as the name.
        QMComponent myAttendeesComponent = QMComponent.getComponentByName("My Attendee");
        String myAttendeesComponentName = null;
        if (myAttendeesComponent != null) {
            myAttendeesComponentName = myAttendeesComponent.getName();
        }
        for(int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            // Uses the same favourite check as onOptionsItemSelected, so the icon and title match
            // the dialog that tapping will open.
            if (item.getItemId() == R.id.add_to_favourite) {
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
        }
        return showActionBar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_attendee_details, menu);
        updateOptionsMenuTitle(menu);
        // Each item's visibility is decided with a null header. Items the switch in
        // getMenuItemIsVisible does not cover, add_to_device among them, fall back to the parent
        // rule.
        for(int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            item.setVisible(getMenuItemIsVisible(item.getItemId(), null));
        }
        return true;
    }

    @Override
    protected boolean getMenuItemIsVisible(int menuId, QMHeader header) {
        boolean isVisible;
        switch (menuId) {
            case R.id.new_meeting:
                isVisible = isQuickMeetingEnabledForAttendee();
                break;
            case R.id.new_note:
                QMComponent myNotesComp = QMComponent.getComponentByName("My Notes");
                isVisible = myNotesComp != null;
                break;
            case R.id.add_to_favourite:
                // The favourite item appears only when the "My Attendee" component is configured,
                // the same component whose name and title the menu and dialogs use.
                isVisible = QMComponent.componentsContain("My Attendee");
                break;
            default:
                isVisible = super.getMenuItemIsVisible(menuId, header);
                break;
        }
        return isVisible;
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        mDetailsFragment = AttendeeDetailsWithPhotoFragment.newInstance(mDetailObject.getObjectId());
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected void bindContents() {
        // replace rather than add, so running bindContents again swaps the fragment instead of
        // stacking a second copy in R.id.content.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, mDetailsFragment).commit();
    }

    @Override
    public void emailClicked(String email) {
        // Each callback ignores the clicked value and reports only an event name with the
        // attendee's object ID.
        reportAnalytics("AttendeeComposeEmailView", mDetailObject.getObjectId());
    }

    @Override
    public void phoneClicked(String phone) {        
        reportAnalytics("AttendeePhone", mDetailObject.getObjectId());
    }

    @Override
    public void urlClicked(String url) {
        reportAnalytics("AttendeeWebSite", mDetailObject.getObjectId());
    }

    private void addNote() {
        Bundle bundle = new Bundle();
        // The _id field must parse as a long; a missing or non-numeric value throws
        // NumberFormatException.
        bundle.putLong("ID", Long.parseLong(((Attendee)mDetailObject).getString("_id")));
        bundle.putString("activity_title",((Attendee)mDetailObject).getFullName());
        bundle.putString("myNotesObjectType", MyNote.FROM_TYPE.ATTENDEE_TYPE.name());
        launchDetailsActivity(bundle, "My Notes");
    }


    private boolean isQuickMeetingEnabledForAttendee() {
        // True only when the QuickMeetings component is configured and the attendee is someone
        // other than the viewing user.
        if (QMComponent.componentsContain("QuickMeetings") && !mDetailObject.getString("attendeeId").equals(User.getUserAttendeeId())) {
            return true;
        }
        return false;
    }

    @Override
    public String[] getAnalyticsParams() {
        // Analytics get the attendee's attendeeId, not the object ID used by the click callbacks.
        return new String[] { mDetailObject.getString("attendeeId") };
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog alertDialog;
        // Defaults to the string resource and uses the configured component's title when there is
        // one. The activity caches dialogs by ID, so the text built here stays fixed after the
        // first showing.
        String myAttendeesComponentTitle = getString(R.string.LABEL_MY_ATTENDEES_TITLE);
        QMComponent comp = QMComponent.getComponentByName("My Attendee");
        if(comp != null){
            myAttendeesComponentTitle = comp.getTitle();
        }
        switch (id) {
            case DIALOG_ADD_ATTENDEE:
                // The add and remove dialogs are shown straight from the builder and also
                // returned. The contacts dialog is only created and is left for showDialog to
                // display.
                alertDialog = new AlertDialog.Builder(this)
                .setTitle(myAttendeesComponentTitle)
                .setMessage(L.formatWithLocalizedKey(L.ALERT_ADD_MESSAGE, getString(R.string.ALERT_ADD_MESSAGE), myAttendeesComponentTitle)
                        )
                        .setPositiveButton(L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Checks again before creating, so a favourite is created only
                                // when the lookup finds none. Save errors are printed, and the
                                // menu still refreshes.
                                MyFavourite favourite = new MyFavourite(mDetailObject.getObjectId(), User.getUserAttendeeId(), Attendee.class.getSimpleName());
                                String favouriteString = favourite.getString("_id");
                                if (TextUtils.isEmpty(favouriteString)) {
                                    favourite = MyFavourite.create(mDetailObject, User.getUserAttendeeId());
                                    try {
                                        favourite.save();
                                        favourite.invalidate();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Both buttons refresh the menu so the add/remove icon and title
                                // follow the current favourite state.
                                supportInvalidateOptionsMenu();
                            }
                        })
                        .setNegativeButton(L.getString(this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                supportInvalidateOptionsMenu();
                            }
                        })
                        .show();
                break;

            case DIALOG_REMOVE_ATTENDEE:
                alertDialog = new AlertDialog.Builder(this)
                .setTitle(myAttendeesComponentTitle)
                .setMessage(L.formatWithLocalizedKey(L.ALERT_REMOVE_MESSAGE, getString(R.string.ALERT_REMOVE_MESSAGE), myAttendeesComponentTitle))
                        .setPositiveButton(L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                MyFavourite qFavourite = new MyFavourite(mDetailObject.getObjectId(), User.getUserAttendeeId(), Attendee.class.getSimpleName());
                                try {
                                    // Removal errors are printed rather than raised, and the menu
                                    // is refreshed either way.
                                    qFavourite.inactivate();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                supportInvalidateOptionsMenu();
                            }
                        })
                        .setNegativeButton(L.getString(this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                supportInvalidateOptionsMenu();
                            }
                        })
                        .show();
                break;
			case DIALOG_ADD_ATTENDEE_TO_CONTACTS:
				alertDialog = new AlertDialog.Builder(this)
						.setTitle(L.getString(this, L.LABEL_CONTACT, R.string.Contacts))
						.setMessage(L.getString(this, L.ALERT_MY_ATTENDEES_ADD_MESSAGE, R.string.Attendee_addToContacts))
						.setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Confirming hands off to the contacts intent; the No button only
								// dismisses the dialog.
								addAttendeeToContact();
							}
						})
						.setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {

							}
						})
						.create();
				break;

            default:
                alertDialog = super.onCreateDialog(id);
                break;
        }
        return alertDialog;
    }

    protected void addAttendeeToContact() {
        // Starts the intent the Attendee model builds for adding a contact; no result is awaited.
        Intent intent = ((Attendee) mDetailObject).getAddAttendeeToContact();
        startActivity(intent);
    }
}
