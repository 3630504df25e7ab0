/*
 * Shows the details of one event, loaded from the "ID" extra, with a row of tab radio buttons
 * above a content area and an options menu for My Schedule, the device calendar, notes and session
 * Q&A. onCreate calls setupActivity, styleViews and bindContents in that order: the first finds
 * the radio group and builds the popup, and the last fills the group with one button per
 * configured tab, hides tabs whose model has no rows for this event, and adds the info and
 * description fragments. Checking a tab replaces the fragment in R.id.content, chosen by the
 * package segment of the tab's argument. The My Schedule toggle goes from a menu tap through login
 * checks and a yes/no dialog into addRemoveToMySchedule, which picks local or web-service storage
 * by schedule mode. A web callback then applies the local change on the UI thread, and the options
 * menu is rebuilt so its icon and title follow the stored state.
 */
package com.dralatix.conference.event.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.configuration.QMTab;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.GameSubmitUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.GameModule;
import com.dralatix.webservice.module.MySchedulesModule;
import com.dralatix.conference.login.LoginActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Event detail screen built on QMDetailsActivity; it relies on the inherited mDetailObject (the
 * event) and qComponent (whose tab list drives both the radio buttons and the fragment choice).
 */
public class EventDetailsTabFragmentActivity extends QMDetailsActivity {

    /**
     * Always added to R.id.eventInfoFragment in bindContents, with the same "ID" the activity
     * received.
     */
    private EventDetailsInfoFragment mInfoFragment;
    /**
     * Created in bindContents but only attached when the event's description is not empty.
     */
    private QMWebFragment mDescriptionFragment;
    /**
     * Lives inside the popup content view, not the activity layout; hidden when no My Schedule
     * component is configured.
     */
    private Button mAddToMyScheduleButton;
    private Button mAddToCalendarButton;
    /**
     * Built in setupActivity; dismissPopupWindow closes it on pause, on unhandled touches, after a
     * tab switch and after the calendar action.
     */
    private PopupWindow mPopWin;
    /**
     * Holds one RadioButton per tab, each with its tab index as view id, so ids map straight back
     * to qComponent.getTabs().
     */
    private RadioGroup mFilterOptionsRadioGroup;

    /**
     * Ids passed to showDialog and resolved in onCreateDialog; unknown ids fall through to the
     * parent.
     */
    protected static final int DIALOG_ADD_TO_MY_SCHEDULE = 233;
    protected static final int DIALOG_REMOVE_FROM_MY_SCHEDULE = 234;
    protected static final int DIALOG_LOGIN_ALERT_SCHEDULE = 235;
    protected static final int DIALOG_LOGIN_ALERT_MY_NOTE = 239;
    protected static final int DIALOG_LOGIN_ALERT_Q_AND_A = 240;

    private ProgressDialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_details_tab_fragment);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getLong returns 0 when the key is absent, so a missing "ID" builds an Event
            // with id 0 rather than failing here.
            long _id = bundle.getLong("ID");
            mDetailObject = new Event(_id);
        }

        // Order matters: bindContents uses the radio group found in setupActivity and reads
        // mDetailObject, so the event must be set first.
        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Keeps the popup from staying on screen after the activity leaves the foreground.
        dismissPopupWindow();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_event_details, menu);
        updateOptionsMenuTitle(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // The parent's answer is kept as the return value; this loop only adjusts the individual
        // items.
        boolean showActionBar = super.onPrepareOptionsMenu(menu);
        for(int i=0;i<menu.size();i++){
            MenuItem item = menu.getItem(i);
            int itemId = item.getItemId();
            // Visibility comes from getMenuItemIsVisible, so the schedule item disappears while
            // the loading bar is showing and the Q&A item follows the event's allowSessionQA flag.
            item.setVisible(getMenuItemIsVisible(itemId, null));
            if (itemId == R.id.my_schedule) {
                final boolean myScheduleEnabled = myScheduleButtonIsEnabled();
                if(myScheduleEnabled){
                    // Membership is read from storage each time the menu is prepared, so after
                    // supportInvalidateOptionsMenu the icon and title switch between remove and
                    // add.
                    if(eventIsInMySchedule()){
                        item.setIcon(R.drawable.button_remove);
                        item.setTitle(L.formatWithLocalizedKey(L.BUTTON_REMOVE_SCHEDULE, getString(R.string.BUTTON_REMOVE_MYSCHEDULE), QMComponent.getMyScheduleComponent().getTitle()));
                    } else {
                        item.setIcon(R.drawable.button_add);
                        item.setTitle(L.formatWithLocalizedKey(L.BUTTON_ADD_TO_MYSCHEDULE, getString(R.string.BUTTON_ADD_TO_MYSCHEDULE), QMComponent.getMyScheduleComponent().getTitle()));
                    }
                }
            }
        }
        return showActionBar;
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        mFilterOptionsRadioGroup = (RadioGroup) findViewById(R.id.eventTabsRadioGroup);
        //setup pop win
        mPopWin = new PopupWindow(this);
        // Both dimensions wrap content, so the popup sizes itself to the two buttons inflated
        // below.
        mPopWin.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewGroup contentView = (ViewGroup) layoutInflater.inflate(R.layout.event_details_add_to_calendar_options, null);
        mPopWin.setContentView(contentView);

        mAddToMyScheduleButton = (Button) contentView.findViewById(R.id.my_schedule_button);
        mAddToCalendarButton = (Button) contentView.findViewById(R.id.calendar_button);

        // With no My Schedule component the schedule button is removed from the popup, and only
        // the calendar button remains.
        QMComponent comp = QMComponent.getMyScheduleComponent();
        if (comp != null) {
            TextUtility.setText(mAddToMyScheduleButton, L.formatWithLocalizedKey(this, L.BUTTON_ADD_TO_MYSCHEDULE, new String[]{comp.getTitle()}));
        } else {
            TextUtility.setViewVisibility(mAddToMyScheduleButton, View.GONE);
        }

        // The localized string is preferred; "Add to Calendar" is used only when the key has no
        // value.
        TextUtility.setText(mAddToCalendarButton, L.getString(L.BUTTON_ADD_TO_CALENDAR, "Add to Calendar"));
    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected void bindContents() {
        // The listener fires only on a checked change; hideTabs later marks a tab with
        // setSelected, which does not check it, so no tab fragment is loaded at start and
        // R.id.content shows the description fragment if one was added.
        mFilterOptionsRadioGroup.setOnCheckedChangeListener(getRadioButtonOnCheckedChangeListener());
        // setTabs must run before hideTabs, because hideTabs hides radio children by the same
        // index it uses for the tab list.
        setTabs();
        hideTabs();

        Bundle bundle = new Bundle();
        bundle.putLong("ID", mDetailObject.getId());
        mInfoFragment = EventDetailsInfoFragment.newInstance(bundle);

        String descriptionTitle = L.getString(L.LABEL_DESCRIPTION, getString(R.string.LABEL_DESCRIPTION));
        Bundle descriptionWebBundle = QMWebActivity.setBundleForQMWebActivity(false, false, false, true, descriptionTitle, null, mDetailObject.getString("description"));
        mDescriptionFragment = QMWebFragment.newInstance(descriptionWebBundle);

        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        fragTransaction.add(R.id.eventInfoFragment, mInfoFragment, ActivityUtility.getObjectTag(mInfoFragment));
        // With an empty description nothing is placed in R.id.content until the user checks a tab.
        if (!TextUtility.isEmpty(mDetailObject.getString("description"))){
            fragTransaction.add(R.id.content, mDescriptionFragment, ActivityUtility.getObjectTag(mDescriptionFragment));
        }
        fragTransaction.commit();
    }

    private RadioGroup.OnCheckedChangeListener getRadioButtonOnCheckedChangeListener() {
        return new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clearing every child before marking the checked one leaves exactly one tab in
                // the selected state.
                for (int i = 0; i < mFilterOptionsRadioGroup.getChildCount(); i++) {
                    mFilterOptionsRadioGroup.getChildAt(i).setSelected(false);
                }
                findViewById(checkedId).setSelected(true);

                // checkedId equals the tab index because setTabs gave each button its loop index
                // as id.
                QMTab aTab = qComponent.getTabs().get(checkedId);
                String fragmentClassName = aTab.argument;

                // Cuts the fixed prefix by length and then keeps text up to the first dot; for
                // example "com.dralatix.conference.speakers.X" gives "speakers.X" and then
                // "speakers", while an argument with no further dot keeps the whole remainder.
                String fragmentConferenceCategory = fragmentClassName.substring("com.dralatix.conference.".length());
                int indexOfFirstDot = fragmentConferenceCategory.indexOf(".");
                if(indexOfFirstDot > 0){
                    fragmentConferenceCategory = fragmentConferenceCategory.substring(0, indexOfFirstDot);
                }
                Bundle bundle = new Bundle();
                bundle.putLong("ID", mDetailObject.getId());
                bundle.putBoolean(QMBundleKeys.FRAGMENT_SHOW_SECTION_HEADER, false);
                Fragment newFragment = null;
                // Matching uses contains and runs in this order, so a segment that holds "event"
                // goes to the description tab even if it also holds another keyword.
                if(fragmentConferenceCategory.contains("event")){
                    // The event tab builds a new description web fragment from the same bundle
                    // values rather than reusing mDescriptionFragment.
                    String descriptionTitle = L.getString(L.LABEL_DESCRIPTION, getString(R.string.LABEL_DESCRIPTION));
                    Bundle descriptionWebBundle = QMWebActivity.setBundleForQMWebActivity(false, false, false, true, descriptionTitle, null, mDetailObject.getString("description"));
                    newFragment = QMWebFragment.newInstance(descriptionWebBundle);
                } else if(fragmentConferenceCategory.contains("speaker")){
                    newFragment = EventDetailsSpeakersFragment.newInstance(bundle);
                } else if(fragmentConferenceCategory.contains("document")){
                    newFragment = EventDetailsDocumentsFragment.newInstance(bundle);
                } else if(fragmentConferenceCategory.contains("survey")){
                    newFragment = EventDetailsSurveysFragment.newInstance(bundle);
                }
                // A category that matches no branch leaves the current content and the popup as
                // they are.
                if(newFragment != null){
                    // replace removes whatever sits in R.id.content, including the description
                    // fragment added in bindContents.
                    getSupportFragmentManager().beginTransaction().replace(R.id.content, newFragment).commit();
                    dismissPopupWindow();
                }
            }
        };
    }

    /**
     * Adds one button per tab, each with width 0 and weight 1, so all tabs share the row equally,
     * e.g. three tabs get a third of the width each.
     */
    protected void setTabs (){
        int size = qComponent.getTabs().size();
        for (int i = 0; i < size; i++) {
            QMTab aTab = qComponent.getTabs().get(i);
            RadioButton aRadButton = new RadioButton(this);

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);

            aRadButton.setLayoutParams(params);
            aRadButton.setGravity(Gravity.CENTER);
            TextUtility.setTextSize(aRadButton, QMDefaultStyleSheet.getDefaultTextSize());
            // A transparent button drawable hides the radio circle, leaving only the text over the
            // tab_indicator background.
            aRadButton.setButtonDrawable(android.R.color.transparent);
            aRadButton.setText(L.getString(aTab.titleStringKey, aTab.title).trim());
            // This id is the link to the tab list that both the checked-change listener and
            // hideTabs rely on.
            aRadButton.setId(i);
            aRadButton.setBackgroundResource(R.drawable.tab_indicator);
            mFilterOptionsRadioGroup.addView(aRadButton);
        }
    }

    /**
     * Asks each tab's model class for rows about this event, hides tabs with none, and shows the
     * strip only when more than one tab is left.
     */
    protected void hideTabs() {
        // The event's "eventId" string, not the row id, is what each model's getFragmentContent
        // receives.
        String eventId = mDetailObject.getString("eventId");
        int i;
        // Starts at the full count and drops by one per hidden tab.
        int numOfTabsRemaining = qComponent.getTabs().size();
        int size = qComponent.getTabs().size();
        for (i = 0; i < size; i++) {
            QMTab aTab = qComponent.getTabs().get(i);
            // Reduces the tab argument to the package segment after the conference prefix and
            // capitalizes it to name a model class. For example,
            // "com.dralatix.conference.speakers.X" becomes "speakers", then "Speakers", then
            // "com.dralatix.quickstart.model.Speakers".
            String mClass = aTab.argument.trim().replace("com.dralatix.conference.", "");
            // Keeps the text before the first dot; when there is no dot the name is left
            // unchanged.
            for (int j = 1; j < mClass.length(); j++) {
                if (mClass.subSequence(j - 1, j).equals(".")) {
                    mClass = mClass.substring(0, j - 1);
                    break;
                }
            }
            // Upper-cases the first letter and lower-cases the rest, so "SPEAKERS" and "speakers"
            // both become "Speakers".
            mClass = mClass.substring(0, 1).toUpperCase() + mClass.substring(1, mClass.length()).toLowerCase();

            // The survey tab's content comes from the SurveySession model, not from a class named
            // Survey.
            if (mClass.equals("Survey")) {
                mClass = "SurveySession";
            }
            // Ask the matching model class whether it has content for this event; hide the tab if not
            try {
                String className = "com.dralatix.quickstart.model." + mClass;
                Class<?> classReflection =  Class.forName(className);
                // The model class needs a public no-argument constructor and a public
                // getFragmentContent(String) that returns a Cursor.
                Object modelObject = classReflection.getConstructor().newInstance();
                Method method = modelObject.getClass().getMethod("getFragmentContent", String.class);
                Cursor fragmentCursor = (Cursor) method.invoke(modelObject, eventId);
                // A null or empty cursor both count as no content: the radio child at the same
                // index is hidden and the remaining count drops.
                if (fragmentCursor == null || fragmentCursor.getCount() == 0) {
                    mFilterOptionsRadioGroup.getChildAt(i).setVisibility(View.GONE);
                    numOfTabsRemaining = numOfTabsRemaining - 1;
                }
                // The cursor is closed whether or not the tab was hidden, once its count has been
                // read.
                if (fragmentCursor != null) {
                    fragmentCursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // A single remaining tab has nothing to switch to, so the strip is hidden; for example,
        // four tabs with two empty leave two, and the strip is shown.
        if(numOfTabsRemaining > 1){
            TextUtility.setViewVisibility(mFilterOptionsRadioGroup, View.VISIBLE);
            // Only the first visible child is marked selected, and the return stops the scan
            // there.
            for(i=0; i< mFilterOptionsRadioGroup.getChildCount(); i++) {
                if(mFilterOptionsRadioGroup.getChildAt(i).getVisibility() == View.VISIBLE){
                    mFilterOptionsRadioGroup.getChildAt(i).setSelected(true);
                    return;
                }
            }
        } else {
            TextUtility.setViewVisibility(mFilterOptionsRadioGroup, View.GONE);
        }
    }

    /**
     * Treats the event as scheduled when a MySchedule record for this eventId and attendee has a
     * non-empty objectId; any exception while looking it up yields false.
     */
    protected boolean eventIsInMySchedule() {
        boolean inMySchedule = false;
        try {
            MySchedule mMySchedule = new MySchedule(mDetailObject.getString("eventId"), User.getUserAttendeeId());
            String myScheduleObjectId = mMySchedule.getString("objectId");
            mMySchedule.invalidate();

            if (!TextUtils.isEmpty(myScheduleObjectId)) {
                inMySchedule = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inMySchedule;
    }

    /**
     * When isLoginRequiredForMySchedule returns true it has already shown the login dialog, so
     * nothing more happens here.
     */
    private void addRemoveMyScheduleOnClickAction() {
        if(!isLoginRequiredForMySchedule()) {
            if (eventIsInMySchedule()) {
                showDialog(DIALOG_REMOVE_FROM_MY_SCHEDULE);

            } else {
                showDialog(DIALOG_ADD_TO_MY_SCHEDULE);
            }
        }
    }

    protected boolean isLoginRequiredForMySchedule() {
        boolean loginRequired = false;
        // When this returns true because of the CMS case, it has already shown the login dialog.
        // In the local case it does the same when the component requires login and no user is logged in.
        if((MySchedule.isMyScheduleViaCMS() && !User.getUserLoggedIn())){
            showDialog(DIALOG_LOGIN_ALERT_SCHEDULE);
            loginRequired = true;
        } else if (MySchedule.isMyScheduleLocal()) {
            // A local schedule asks for login only when the component is found and is set to
            // require it; a missing component never blocks.
            QMComponent myScheduleComponent = QMComponent.getComponentByName("My Schedule");
            if (myScheduleComponent != null && myScheduleComponent.isRequireLogin() && !User.getUserLoggedIn()) {
                showDialog(DIALOG_LOGIN_ALERT_SCHEDULE);
                loginRequired = true;
            }
        }
        return loginRequired;
    }

    /**
     * Adds the event to the device calendar and then closes the popup, since the action is
     * complete.
     */
    protected View.OnClickListener getAddToCalendarOnlyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCalendarOnly();
                dismissPopupWindow();
            }
        };
    }

    private void addToCalendarOnly() {
        // Start and end are each built from a time field plus eventDate, parsed with the "H:mm:ss"
        // time pattern; the calendar description is passed as an empty string.
        ActivityUtility.createCalendarEventOnDevice(this, mDetailObject.getString("title"), "", DateTimeExtensions.convertToUnixTimestamp(mDetailObject.getString("startTime"), mDetailObject.getString("eventDate"), "H:mm:ss"), DateTimeExtensions.convertToUnixTimestamp(mDetailObject.getString("endTime"), mDetailObject.getString("eventDate"), "H:mm:ss"), mDetailObject.getString("location"));
        reportAnalytics("add:primary", getAnalyticsParams());
    }

    /**
     * Managed dialogs: Android calls onCreateDialog only the first time an id is shown and then
     * reuses the dialog, so titles and messages are computed once per activity instance.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog builtDialog;
        switch (id) {
            case DIALOG_ADD_TO_MY_SCHEDULE:
                // Falls back to the literal "My Schedule" when no component is configured, so the
                // dialog text still has a name to insert.
                QMComponent component = QMComponent.getMyScheduleComponent();
                String compTitle;
                if (component == null) {
                    compTitle = "My Schedule";
                } else {
                    compTitle = component.getTitle();
                }
                // Not cancelable, so the user must choose Yes or No; Yes leads into
                // addRemoveToMySchedule, which checks membership again instead of assuming an add.
                builtDialog = new AlertDialog.Builder(this).setMessage(L.format(L.getString(this, L.ALERT_MY_SCHEDULE_ADD_MESSAGE, R.string.MySchedule_addToMyScheduleMessage), compTitle)).setCancelable(false).setTitle(L.format(L.getString(L.BUTTON_ADD_TO_MYSCHEDULE, "Add to My Schedule"), compTitle)).setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id){
                        dialog.cancel();
                    }
                }).setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        addRemoveToMySchedule();
                    }
                }).create();
                break;
            case DIALOG_REMOVE_FROM_MY_SCHEDULE:
                QMComponent comp = QMComponent.getMyScheduleComponent();
                String title;
                if (comp == null) {
                    title = "My Schedule";
                } else {
                    title = comp.getTitle();
                }
                builtDialog = new AlertDialog.Builder(this).setMessage(L.format(L.getString(this, L.ALERT_MY_SCHEDULE_REMOVE_MESSAGE, R.string.MySchedule_RemoveFromMyScheduleMessage), title)).setCancelable(false).setTitle(L.format(L.getString(L.BUTTON_REMOVE_SCHEDULE, "Remove from Schedule"), title)).setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The remove dialog uses the same entry point as the add dialog;
                        // addRemoveToMySchedule decides the direction from the stored state.
                        addRemoveToMySchedule();

                    }
                }).create();
                break;
            case DIALOG_LOGIN_ALERT_SCHEDULE:
                builtDialog = new AlertDialog.Builder(this).setMessage("You must be logged in to use My Schedule. Would you like to login now?").setCancelable(false).setTitle("Login Required").setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
                        // Opens the "LoginDetails" screen for a result, with a bundle flag that
                        // marks the launch as a login request.
                        launchDetailsActivityForResult(EventDetailsTabFragmentActivity.this, bundle, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
                    }
                }).setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).create();
                break;
            case DIALOG_LOGIN_ALERT_MY_NOTE:
                builtDialog = new AlertDialog.Builder(this).setMessage("You must be logged in to use My Note. Would you like to login now?").setCancelable(false).setTitle("Login Required").setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
                        launchDetailsActivityForResult(EventDetailsTabFragmentActivity.this, bundle, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
                    }
                }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).create();
                break;
            case DIALOG_LOGIN_ALERT_Q_AND_A:
                builtDialog = new AlertDialog.Builder(this).setMessage("You must be logged in to use Q&A. Would you like to login now?").setCancelable(false).setTitle("Login Required").setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
                        launchDetailsActivityForResult(EventDetailsTabFragmentActivity.this, bundle, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
                    }
                }).setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).create();
                break;
            default:
                // Dialog ids defined elsewhere in the hierarchy are built by the parent.
                builtDialog = super.onCreateDialog(id);
                break;
        }
        return builtDialog;
    }

    /**
     * Applies the toggle according to the schedule mode: two-way needs the server first, one-way
     * mixes local and server removals, and any other mode stores the change locally only.
     */
    private void addRemoveToMySchedule() {

        if (MySchedule.isMyScheduleTwoWay()) {
            // When offline, nothing is changed and only the missing-internet toast appears.
            if (!Globals.isOnline(this)) {
                ActivityUtility.showMissingInternetToast(this);
            } else {
                WebService ws = new JSONRPCWebService(myScheduleWebserviceCallback);
                if (eventIsInMySchedule()) {
                    // Read-only events keep their schedule entry, and the user is told why through
                    // a toast.
                    if (Event.isEventEditableForMySchedule(mDetailObject)) {
                        removeFromMyScheduleUsingWebService(ws);
                    } else {
                        ActivityUtility.showSmartToastMessage(this, L.getString(L.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE, getString(R.string.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE)));
                    }
                } else {
                    // Only the request is sent here; the local record is created later in
                    // myScheduleWebserviceCallback.
                    MySchedulesModule.addToMySchedule(ws, mDetailObject.getObjectId());
                    // While the bar is visible, getMenuItemIsVisible reports the schedule item as
                    // hidden, so a second toggle can't start until the callback clears it.
                    setLoadingProgressBarVisible(true);
                    ActivityUtility.showShortToastMessage(this, L.getString(this, L.ALERT_CONNECTING, R.string.ALERT_CONNECTING));
                }
            }
        } else if (MySchedule.isMyScheduleOneWay()) {
            if (eventIsInMySchedule()) {
                // A user-restricted one-way schedule removes locally, but only events that are
                // editable for My Schedule.
                if (MySchedule.isMyScheduleUserRestricted()) {
                    if (Event.isEventEditableForMySchedule(mDetailObject)) {
                        removeFromMySchedule();
                    } else{
                        ActivityUtility.showSmartToastMessage(this, L.getString(L.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE, getString(R.string.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE)));
                    }
                } else {
                    MySchedule mySchedule = new MySchedule(mDetailObject.getString("eventId"), User.getUserAttendeeId());
                    // Entries the user added themselves are removed locally; other entries go
                    // through the web service, which removes the local copy in its callback.
                    if (mySchedule.isUserAdded()) {
                        removeFromMySchedule();
                    } else {
                        WebService ws = new JSONRPCWebService(myScheduleWebserviceCallback);
                        removeFromMyScheduleUsingWebService(ws);
                    }
                    mySchedule.invalidate();
                }
            } else {
                // In one-way mode additions are only stored locally; the server is not contacted.
                addToMySchedule();
            }
        } else {
            if (eventIsInMySchedule()) {
                removeFromMySchedule();
            } else {
                addToMySchedule();
            }
        }
    }

    /**
     * Creates and saves the local record, awards the game point, refreshes the menu and reports
     * analytics; any exception is swallowed, so on failure none of the later steps run and no
     * message is shown.
     */
    protected void addToMySchedule() {
        try {
            MySchedule ms = new MySchedule().create((Event) mDetailObject, User.getUserAttendeeId());
            ms.save();
            GameSubmitUtility.submitGamePoint(EventDetailsTabFragmentActivity.this, GameModule.GAME_ACTIVITY_ACTION_CODE.mySchedule.toString(), "");
            // Rebuilding the menu runs onPrepareOptionsMenu, which flips the schedule icon to
            // remove.
            supportInvalidateOptionsMenu();
            reportAnalyticsWithName("My Schedule", "add:primary", mDetailObject.getObjectId());
        } catch (Exception e) {

        }
    }

    /**
     * Runs after an add or remove request: since the local record changes only here, finding it
     * still present means the server call was a removal, and finding it absent means it was an
     * add.
     */
    protected WebServiceCallbackAdapter myScheduleWebserviceCallback = new WebServiceCallbackAdapter() {
        @Override
        public void webServiceCallback(ArrayList<? extends ActiveRecord> dataList, Bundle extras) {
            if (eventIsInMySchedule()) {
                // The work is posted to the UI thread because it hides the progress bar and
                // rebuilds the menu.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoadingProgressBarVisible(false);
                        removeFromMySchedule();
                    }
                });

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoadingProgressBarVisible(false);
                        addToMySchedule();
                    }
                });
            }
        }

        @Override
        public void webServiceFail(String errorMessage, Bundle extras) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLoadingProgressBarVisible(false);
                }
            });
        }
    };

    /**
     * Sends the removal and shows the progress bar; the local record is inactivated later in the
     * callback.
     */
    private void removeFromMyScheduleUsingWebService(WebService ws) {
        MySchedulesModule.removeFromMySchedule(ws, mDetailObject.getObjectId());
        setLoadingProgressBarVisible(true);
        ActivityUtility.showShortToastMessage(this, L.getString(this, L.ALERT_CONNECTING, R.string.ALERT_CONNECTING));
    }

    /**
     * Inactivates the local record rather than deleting it; on failure a debug message is shown
     * and the error is logged.
     */
    protected void removeFromMySchedule() {
        try {
            MySchedule ms = new MySchedule(mDetailObject.getString("eventId"), User.getUserAttendeeId());
            ms.inactivate();
            supportInvalidateOptionsMenu();
            reportAnalyticsWithName("My Schedule", "delete:primary", mDetailObject.getObjectId());
        } catch (Exception e) {
            ActivityUtility.showDebugMessage(this, e.getMessage(), Toast.LENGTH_SHORT);
            QL.with(this).e(e.getMessage());
        }
    }

    /**
     * Does nothing when the popup was never built or is not showing, so it can be called from any
     * lifecycle or touch path.
     */
    private void dismissPopupWindow() {
        if (mPopWin != null) {
            if (mPopWin.isShowing()) {
                mPopWin.dismiss();
            }
        }
    }

    /**
     * Any touch that reaches the activity closes the popup; returning false leaves the event
     * unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismissPopupWindow();
        return false;
    }

    /**
     * Logged-in users open the notes screen for this event; everyone else gets the My Note login
     * dialog.
     */
    protected void launchMyNotesForEvent(){
        if (User.getUserLoggedIn()) {
            Bundle bundle = new Bundle();
            // "_id" is read as a string and parsed, so a non-numeric value throws
            // NumberFormatException here.
            bundle.putLong("ID", Long.parseLong(mDetailObject.getString("_id")));
            bundle.putString("activity_title", mDetailObject.getString("title"));
            bundle.putString("myNotesObjectType", MyNote.FROM_TYPE.EVENT_TYPE.name());
            launchDetailsActivity(bundle, "My Notes");
            reportAnalytics("add:secondary", getAnalyticsParams());
        } else {
            showDialog(DIALOG_LOGIN_ALERT_MY_NOTE);
        }
    }

    /**
     * Like the notes flow, but it opens the Q&A screen and shows the Q&A login dialog when nobody
     * is logged in.
     */
    protected void launchSessionQAForEvent(){
        if (User.getUserLoggedIn()) {
            Bundle bundle = new Bundle();
            bundle.putLong("ID", Long.parseLong(mDetailObject.getString("_id")));
            launchDetailsActivity(bundle, "QuestionAndAnswerDetails");
            reportAnalytics("add:tertiary", getAnalyticsParams());
        } else {
            showDialog(DIALOG_LOGIN_ALERT_Q_AND_A);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.my_notes:
                launchMyNotesForEvent();
                break;
            case R.id.my_schedule:
                addRemoveMyScheduleOnClickAction();
                break;
            case R.id.calendar:
                // The menu calendar action adds straight to the device calendar without showing
                // the popup.
                addToCalendarOnly();
                break;
            case R.id.session_qa:
                launchSessionQAForEvent();
                break;
            default:
                // Items not handled here go to the parent, whose result is returned.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected boolean getMenuItemIsVisible(int menuId, QMHeader qmHeader) {
        boolean visible;
        switch (menuId) {
            case R.id.my_notes:
                visible = MyNote.isComponentEnabled();
                break;
            case R.id.my_schedule:
                // Hidden while a schedule request is in flight so the toggle can't be pressed
                // twice.
                if(isLoadingProgressBarVisible()){
                    visible = false;
                } else {
                    visible = myScheduleButtonIsEnabled();
                }
                break;
            case R.id.session_qa:
                visible = mDetailObject.getBoolean("allowSessionQA");
                break;
            default:
                visible = super.getMenuItemIsVisible(menuId, qmHeader);
                break;
        }
        return visible;
    }

    /**
     * Enabled when either a "My Schedule" or a "QuickMeetings" component exists and the event is
     * editable for My Schedule; a read-only event hides the item even when both components exist.
     */
    private boolean myScheduleButtonIsEnabled(){
        QMComponent myScheduleComp = QMComponent.getComponentByName("My Schedule");
        QMComponent quickMeetingComp = QMComponent.getComponentByName("QuickMeetings");
        final boolean myScheduleComponentAvailable = (quickMeetingComp != null || myScheduleComp != null);

        boolean isEditable = true;
        if (!Event.isEventEditableForMySchedule(mDetailObject)) {
            isEditable = false;
        }
        return isEditable && myScheduleComponentAvailable;
    }

}
