/*
 * Shows the details of one event and lets the user add it to, or remove it from, their schedule.
 * onCreate builds an Event from the intent's "ID" extra into mDetailObject. setupActivity looks up
 * the views, and bindContents fills them from that event's fields and then calls styleViews. The
 * two protected click listeners each open a confirmation dialog and, on yes, call addToMySchedule
 * or removeFromMySchedule. Those methods build a MySchedule record from the event and the current
 * attendee id, and report any exception as a debug toast and a log line instead of throwing.
 * bindContents dereferences the views that setupActivity finds, so it needs them to be found
 * first.
 */
package com.dralatix.conference.event.details;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

/**
 * Views and listeners are protected so that subclasses with their own layouts can reuse them. The
 * layout must contain every id looked up in setupActivity.
 */
public class ParentDetailsActivity extends QMDetailsActivity {
    protected TextView mLocationLabelTextView;
    protected TextView mLocationTextView;
    protected WebView mDescriptionWebView;
    protected TextView mDateLabelTextView;
    protected TextView mDateTextView;
    protected TextView mTimeTextView;
    protected TextView mTimeLabelTextView;
    protected TextView mTitleTextView;
    protected TextView mEmptyTextView;

    protected MySchedule mMySchedule;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras returns null when the intent carries no extras, and then this line throws. A
        // Bundle with no "ID" key gives 0 here.
        long event_id = getIntent().getExtras().getLong("ID");
        // mDetailObject is read later by bindContents, removeFromMySchedule and
        // getAnalyticsParams. addToMySchedule casts it back to Event.
        mDetailObject = new Event(event_id);
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();

        mTitleTextView = (TextView) findViewById(R.id.eventDetailsTitle);
        mTimeLabelTextView = (TextView) findViewById(R.id.eventDetailsTimeLabel);
        mTimeTextView = (TextView) findViewById(R.id.eventDetailsTime);
        mDateLabelTextView = (TextView) findViewById(R.id.eventDetailsDateLabel);
        mDateTextView = (TextView) findViewById(R.id.eventDetailsDate);
        mDescriptionWebView = (WebView) findViewById(R.id.eventDetailsWebView);
        mEmptyTextView = (TextView) findViewById(R.id.empty);
        mLocationLabelTextView = (TextView) findViewById(R.id.eventDetailsLocationLabel);
        mLocationTextView = (TextView) findViewById(R.id.eventDetailsLocation);
    }

    /**
     * Assigned in the field initializer, so it exists before onCreate runs and a subclass can
     * attach it to any view.
     */
    protected View.OnClickListener addToMyScheduleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ParentDetailsActivity.this);
            // The message and button texts come from L, with the string resource as fallback. The
            // title comes straight from a resource. Because of setCancelable(false), back or an
            // outside tap does not dismiss the dialog, so the user must answer yes or no.
            builder.setMessage(L.getString(ParentDetailsActivity.this,
                    L.ALERT_MY_SCHEDULE_ADD_MESSAGE, R.string.MySchedule_addToMyScheduleMessage))
                    .setCancelable(false)
                    .setTitle(
                            TextUtility.getTextFromResource(ParentDetailsActivity.this,
                                    R.string.event_AddToMySchedule))
                    .setPositiveButton(
                            L.getString(ParentDetailsActivity.this, L.ALERT_YES, R.string.Yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface _dialog, int id) {
                                    // The entry is saved first and the bar button swapped
                                    // afterwards. addToMySchedule catches its own exceptions and
                                    // swaps the button only when the save succeeded.
                                    addToMySchedule();
                                }
                            })
                    .setNegativeButton(
                            L.getString(ParentDetailsActivity.this, L.ALERT_NO, R.string.No),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // No only closes the dialog, and the schedule is left
                                    // untouched.
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    };

    /**
     * Mirrors addToMyScheduleOnClickListener with the remove texts. On yes, it inactivates the
     * schedule entry instead of saving a new one.
     */
    protected View.OnClickListener removeFromMyScheduleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ParentDetailsActivity.this);
            // The negative button text is looked up with L.LABEL_NO, while the add dialog uses
            // L.ALERT_NO. Each falls back to R.string.No.
            builder.setMessage(
                    L.getString(ParentDetailsActivity.this,
                            L.ALERT_MY_SCHEDULE_REMOVE_MESSAGE,
                            R.string.MySchedule_RemoveFromMyScheduleMessage))
                    .setCancelable(false)
                    .setTitle(
                            TextUtility.getTextFromResource(ParentDetailsActivity.this,
                                    R.string.event_removeFromMySchedule))
                    .setPositiveButton(
                            L.getString(ParentDetailsActivity.this, L.ALERT_YES, R.string.Yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface _dialog, int id) {
                                    // removeFromMySchedule swallows its own exceptions and returns
                                    // the button to "add" only when inactivation succeeded.
                                    removeFromMySchedule();
                                }
                            })
                    .setNegativeButton(
                            L.getString(ParentDetailsActivity.this, L.LABEL_NO, R.string.No),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    };

    @Override
    protected void bindContents() {
        // The eventDate string is reformatted with the pattern "EEE, MMM d, yyyy", which gives the
        // short weekday name, short month name, day and four-digit year.
        TextUtility.setText(mDateTextView,
                DateTimeExtensions.formatDateString(mDetailObject.getString("eventDate"), "EEE, MMM d, yyyy"));
        // The description field is treated as HTML and rendered in the WebView as UTF-8, so markup
        // in the event text is shown formatted rather than as literal tags.
        mDescriptionWebView.loadDataWithBaseURL("www.fake.com",
                mDetailObject.getString("description"), "text/html", "utf-8", "www.fake.com");
        TextUtility.setText(mLocationTextView, mDetailObject.getString("location"));
        TextUtility.setText(mTitleTextView, mDetailObject.getString("title"));
        // Start and end times are each formatted on their own and joined as "start - end" in a
        // single text view.
        TextUtility.setText(mTimeTextView,
                DateTimeExtensions.formatTime(mDetailObject.getString("startTime")) + " - "
                        + DateTimeExtensions.formatTime(mDetailObject.getString("endTime")));

        // Colors are applied after the text is set, so styleViews works on views that are already
        // filled.
        styleViews();
    }

    @Override
    protected void styleViews() {
        // CONTENT HEADER
        TextUtility.setTextColor(mTitleTextView, QMDefaultStyleSheet.getPrimaryColor());
        // DESCRIPTION DATE, TIME, LOCATION
        if (mDescriptionWebView != null) {
            // A transparent WebView background lets the screen behind the description show
            // through.
            mDescriptionWebView.setBackgroundColor(Color.TRANSPARENT);
        }
        // The labels and their values get the same secondary color. Only the title uses the
        // primary color.
        TextUtility.setTextColor(mLocationLabelTextView, QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextColor(mLocationTextView, QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextColor(mTimeLabelTextView, QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextColor(mTimeTextView, QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextColor(mDateLabelTextView, QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextColor(mDateTextView, QMDefaultStyleSheet.getSecondaryColor());
    }

    private void setRightBarButtonToAddToMySchedule() {
    }

    private void setRightBarButtonToRemoveFromMySchedule() {
    }

    /**
     * The record is looked up by the event's "eventId" field and the current attendee id, then
     * inactivated rather than deleted. An exception skips the button change, and the error shows
     * as a short debug toast and an error log entry.
     */
    private void removeFromMySchedule() {
        try {
            MySchedule ms = new MySchedule(mDetailObject.getString("eventId"),
                    User.getUserAttendeeId());
            ms.inactivate();
            setRightBarButtonToAddToMySchedule();
        } catch (Exception e) {
            ActivityUtility.showDebugMessage(ParentDetailsActivity.this, e.getMessage(),
                    Toast.LENGTH_SHORT);
            QL.with(ParentDetailsActivity.this).e(e.getMessage());
        }
    }

    /**
     * MySchedule.create builds the record from the full Event and the attendee id, and save
     * persists it. If either step throws, the button swap is skipped and the message is shown and
     * logged.
     */
    private void addToMySchedule() {
        try {
            MySchedule ms = new MySchedule().create((Event) mDetailObject,
                    User.getUserAttendeeId());
            ms.save();
            setRightBarButtonToRemoveFromMySchedule();
        } catch (Exception e) {
            ActivityUtility
                    .showDebugMessage(ParentDetailsActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
            QL.with(ParentDetailsActivity.this).e(e.getMessage());
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public String[] getAnalyticsParams() {
        // Analytics receive one parameter, the event's "eventId" field.
        String[] params = {
            mDetailObject.getString("eventId")
        };
        return params;
    }
}
