/*
 * Shows one message in full: the header fields, an HTML-rendered body and a tappable attendee
 * header that opens that attendee's details. The parent's onCreate runs first and sets
 * mDetailObject and folder; this onCreate then looks up views and binds them once. onResume
 * reloads the Message and both attendees from the intent "ID" but does not bind again. Reply and
 * forward visibility depends on senderId, folder and the sender's allowMessage flag. The reading
 * callbacks from the parent replace the body and dismiss the progress dialog on the UI thread.
 */
package com.dralatix.conference.message.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Message;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.net.URL;

public class MessageDetailsActivity extends ParentDetailsActivity {

    /**
     * Managed-dialog ids used by showDialog/dismissDialog and onCreateDialog.
     */
    private static final int DIALOG_PROGRESS = 1212;
    private static final int DIALOG_WEBSERVICE_ALERT = 1213;

    // views
    private WebView bodyWebView;
    private TextView fromTextView;
    private TextView toTextView;
    private View toLayout;
    private TextView subjectTextView;
    private LinearLayout fromAttendeeView;
    private ImageView fromAttendeeImageView;
    private ProgressDialog progressDialog = null;
    private ImageView attendeeInfoIndicator;
    private AQuery aq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_details);

        setupActivity();

        bodyWebView = (WebView) findViewById(R.id.messageDetailsBodyWebView);
        fromTextView = (TextView) findViewById(R.id.messageDetailsFrom);
        toTextView = (TextView) findViewById(R.id.messageDetailsTo);
        toLayout = findViewById(R.id.messageDetailsToLayout);
        subjectTextView = (TextView) findViewById(R.id.messageDetailsSubject);
        // dateTextView is a parent field because formatReplyBody quotes its displayed text as the
        // message date.
        dateTextView = (TextView) findViewById(R.id.messageDetailsDate);
        fromAttendeeView = (LinearLayout) findViewById(R.id.fromAttendeeView);
        fromAttendeeImageView = (ImageView) findViewById(R.id.fromAttendeeImageView);
        attendeeInfoIndicator = (ImageView) findViewById(R.id.attendeeInfoIndicator);

        // Runs once here; the Message rebuilt in onResume is not rebound to the views.
        bindContents();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        aq = new AQuery(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // getLong returns 0 when the extras have no "ID".
        long _id = getIntent().getExtras().getLong("ID");

        // The previous Message is invalidated before being replaced, so only one loaded instance
        // is held at a time.
        if (mDetailObject != null) {
            mDetailObject.invalidate();
        }

        mDetailObject = new Message(_id);
        sender = new Attendee(mDetailObject.getString("senderId"));
        recipient = new Attendee(mDetailObject.getString("recipientId"));
    }

    @Override
    protected boolean getMenuItemIsVisible(int itemID, QMHeader headerData) {
        boolean returnValue = false;
        switch (itemID) {
            case R.id.reply:
                // Reply shows only when senderId is not "Admin", the folder is "Inbox" and the
                // sender's allowMessage is true; in the "Sent" folder it stays hidden.
                if (!mDetailObject.getString("senderId").equals("Admin")) {
                    if (!folder.equals("Sent")) {
                        if (folder.equals("Inbox")) {
                            if (sender.getBoolean("allowMessage")) {
                                returnValue = true;
                            }
                        }
                    }
                }
                break;
            case R.id.forward:
                if (!mDetailObject.getString("senderId").equals("Admin")) {
                    // Forward shows for non-Admin messages viewed from the "Sent" folder.
                    if (folder.equals("Sent")) {
                        returnValue = true;
                    } else if (folder.equals("Inbox")) {
                        if (sender.getBoolean("allowMessage")) {
                        }
                    }
                }
                break;

            default:
                // Any other menu item uses the parent's visibility rule.
                returnValue = super.getMenuItemIsVisible(itemID, headerData);
        }
        return returnValue;
    }

    /**
     * Returns true only when mediumImageUrl parses as an absolute URL and converts to a URI. A
     * null, empty, relative (e.g. "photo.png", which has no protocol) or malformed value throws
     * and yields false.
     */
    private boolean hasImage(Attendee attendee) {
        String url = attendee.getString("mediumImageUrl");
        try {
            URL urlObj = new URL(url);
            return urlObj.toURI() != null ? true : false;
        } catch (Exception e) {
            return false;
        }

    }

    @SuppressWarnings("deprecation")
	@Override
    protected void bindContents() {
        // The attendees are rebuilt from the current message, so they match whatever mDetailObject
        // holds at bind time.
        sender = new Attendee(mDetailObject.getString("senderId"));
        recipient = new Attendee(mDetailObject.getString("recipientId"));

        // Falls back to the stored recipientName when the attendee record gives a blank full name.
        if (recipient.getFullName().trim().isEmpty()) {
            TextUtility.setText(toTextView, mDetailObject.getString("recipientName"));
        } else {
            TextUtility.setText(toTextView, recipient.getFullName());
        }
        TextUtility.setText(fromTextView, mDetailObject.getString("senderName"));
        subjectTextView.setText(mDetailObject.getString("subject"));

        // If sentTime cannot be parsed as a number, a debug message is shown and the date view
        // keeps its previous text.
        try {
            String receivedTime = DateTimeExtensions.formatTime(mDetailObject.getLong("sentTime"),"EEE, MMM d, yyyy, h:mm a");
            dateTextView.setText(receivedTime);
        } catch (NumberFormatException e) {
            ActivityUtility.showDebugMessage(this, e.getMessage());
        }

        String body = mDetailObject.getString("body");
        // A null or empty body leaves the WebView empty. Newlines become <br/> because the text is
        // rendered as HTML, where raw newlines would collapse into spaces.
        if (!TextUtils.isEmpty(body)) {
            body = body.replaceAll("\n", "<br/>");
            bodyWebView.loadDataWithBaseURL("www.fake.com", body, "text/html", "utf-8", "www.fake.com");
        }

        // For an Inbox message from a known attendee, the header opens the sender's
        // AttendeeDetails.
        if (sender.exists() && folder.equals("Inbox")) {
            attendeeInfoIndicator.setVisibility(View.VISIBLE);
            fromAttendeeView.setClickable(true);
            fromAttendeeView.setVisibility(View.VISIBLE);
            fromAttendeeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("ID", sender.getId());
                    launchDetailsActivity(bundle, "AttendeeDetails");
                }
            });
            // Without a parsable image URL, the local default attendee image is used instead of a
            // network load.
            if (!hasImage(sender)) {
                fromAttendeeImageView.setImageResource(R.drawable.image_attendee_default);

            } else {
                // Loads with memory and file caching, uses image_messaging_default as the fallback
                // and fades the image in.
                aq.id(fromAttendeeImageView).image(sender.getString("mediumImageUrl"), true, true, 0, R.drawable.image_messaging_default, null, AQuery.FADE_IN);
            }
        } else if (recipient.exists() && folder.equals("Sent")) {
            attendeeInfoIndicator.setVisibility(View.VISIBLE);
            fromAttendeeView.setClickable(true);
            fromAttendeeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("ID", recipient.getId());
                    launchDetailsActivity(bundle, "AttendeeDetails");
                }
            });
            if (!hasImage(recipient)) {
                fromAttendeeImageView.setImageResource(R.drawable.image_attendee_default);

            } else {
                aq.id(fromAttendeeImageView).image(recipient.getString("mediumImageUrl"), true, true, 0, R.drawable.image_messaging_default, null, AQuery.FADE_IN);

            }
        } else {
            // Any other case, such as an unknown attendee or another folder, hides the indicator
            // and disables taps on the header.
            attendeeInfoIndicator.setVisibility(View.GONE);
            fromAttendeeView.setClickable(false);
        }

    }

    @Override
    protected void styleViews() {

    }

    @Override
    public void failedReadingMessage() {
        // The callback may arrive off the UI thread, so the dismissal is posted. dismissDialog
        // throws if DIALOG_PROGRESS was never shown, and that exception is only logged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissDialog(DIALOG_PROGRESS);
                } catch (Exception e) {
                    QL.with(this).d( e.getMessage() + " - Dialog_progress was never shown");
                }
            }
        });

    }

    @Override
    public void finishedReadingMessage(final Message newMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the body with the freshly read message; unlike bindContents, newlines
                // are not converted to <br/> here.
                bodyWebView.loadDataWithBaseURL("www.fake.com", newMessage.getString("body"), "text/html", "utf-8", "www.fake.com");
                try {
                    dismissDialog(DIALOG_PROGRESS);
                } catch (Exception e) {
                    QL.with(this).d( e.getMessage() + " - Dialog_progress was never shown");
                }
            }
        });

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;

        switch (id) {
            case DIALOG_PROGRESS:
                // ProgressDialog.show displays the dialog at once; returning it lets the
                // managed-dialog mechanism cache it under DIALOG_PROGRESS.
                progressDialog = ProgressDialog.show(this, null, "Downloading message...", true);
                dialog = progressDialog;
                break;
            case DIALOG_WEBSERVICE_ALERT:
                builder = new AlertDialog.Builder(this);
                builder.setMessage("Web Service failed " + " - ")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                dialog = builder.create();
                break;
            default:
                // Unknown ids are delegated to the superclass.
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public void refresh() {

    }
}
