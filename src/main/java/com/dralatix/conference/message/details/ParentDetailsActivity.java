/*
 * Shared base for message detail screens. onCreate loads the Message named by the intent's "ID",
 * records the intent's "folder", creates a MessageFactory with this activity as callback, and
 * marks the message read when it exists. Factory results are reduced to the subclass's
 * finishedReadingMessage or failedReadingMessage. The reply and forward menu items build a Bundle
 * with a quoted copy of the original and open the compose screen. onDestroy invalidates whichever
 * attendees the subclass has set.
 */
package com.dralatix.conference.message.details;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.message.MessageFactory;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.User;

import java.util.ArrayList;

public abstract class ParentDetailsActivity extends QMDetailsActivity implements MessageFactory.MessageFactoryCallBack {

    protected Attendee sender; //the sender of message
    protected Attendee recipient; // the recipient of message

    public MessageFactory mFactory;
    /**
     * Compared against "Inbox" and "Sent" to decide reply direction and header behaviour.
     */
    protected String folder;
    /**
     * Assigned by the subclass; formatReplyBody reads its shown text.
     */
    protected TextView dateTextView;

    @Override
    public void onCreate(Bundle saveInstanceState) {

        super.onCreate(saveInstanceState);

        Bundle b = getIntent().getExtras();
        long _id = b.getLong("ID");
        mDetailObject = new Message(_id);
        folder = b.getString("folder");

        mFactory = MessageFactory.defaultFactory(this, this, User.getUserAttendeeId());

        long messageID = mDetailObject.getLong("_id");
        // The message is treated as existing, and marked read, only when its stored _id is
        // positive.
        boolean messageExists = messageID > 0;

        if (messageExists) {
            ((Message) mDetailObject).setRead();
        }
    }

    @Override
    protected void bindContents() {

    }

    @Override
    protected void styleViews() {

    }

    @Override
    public void failedToRetrieveMessages(ArrayList<Message> messages) {

        // The failed list is ignored; any failure is reported the same way.
        failedReadingMessage();
    }

    @Override
    public void finishedRetrievingMessages(ArrayList<Message> messages) {
        // Only the first message is used; a null or empty result counts as a failure.
        if (messages != null && messages.size() > 0) {
            this.finishedReadingMessage(messages.get(0));

        } else {
            this.failedReadingMessage();
        }

    }

    /**
     * Builds the compose extras. Example: replying from "Inbox" to subject "Lunch" gives subject
     * "Re: Lunch", toAttendeeId set to the original senderId, and a body made of "---", then the
     * From, Date, To and Subject lines with localized labels, a blank line and the original body.
     * A forward omits the To line and uses "Fwd: ".
     */
    private Bundle formatReplyBody(boolean forward) {

        String messageBody;
        String messageSubject;
        String messageTo;
        String messageFrom;
        Attendee from;
        Attendee to;

        Bundle bundle = new Bundle();

        messageBody = mDetailObject.getString("body");
        messageSubject = forward ? "Fwd: " : "Re: ";
        messageSubject += mDetailObject.getString("subject");

        // In "Inbox", the reply target is the original sender; in any other folder it is the
        // original recipient.
        if (folder.equals("Inbox")) { //reply-ing from Inbox folder i.e. Toggle view is set to Inbox
            from = new Attendee(mDetailObject.getString("recipientId"));
            to = new Attendee(mDetailObject.getString("senderId"));
            bundle.putString("toAttendeeId", mDetailObject.getString("senderId"));
        } else {
            from = new Attendee(mDetailObject.getString("senderId")); //reply-ing from Sentbox folder
            to = new Attendee(mDetailObject.getString("recipientId"));
            bundle.putString("toAttendeeId", mDetailObject.getString("recipientId"));
        }

        messageTo = to.getFullName();
        messageFrom = from.getFullName();

        StringBuilder buf = new StringBuilder("---\n"); //building the output message

        buf.append(L.getString(this, L.LABEL_SEARCH_MESSAGE_FROM , R.string.messageFromLabel));
        buf.append(" ");
        buf.append(messageFrom);
        buf.append("\n");

        buf.append(L.getString(this, L.LABEL_DATE , R.string.messageDateLabel));
        buf.append(" ");
        buf.append(dateTextView.getText());
        buf.append("\n");

        if (!forward) { //if this is a reply
            bundle.putString("activity_title",
                    L.getString(L.LABEL_REPLY, "Reply"));
            buf.append(L.getString(this, L.LABEL_SEARCH_MESSAGE_TO , R.string.messageToLabel));
            buf.append(" ");
            buf.append(messageTo);
            buf.append("\n");
        } else {
            bundle.putString("activity_title",
                    L.getString(L.LABEL_FORWARD, "Forward"));
        }
        buf.append(L.getString(this, L.LABEL_SEARCH_MESSAGE_SUBJECT , R.string.messageSubjectLabel));
        buf.append(" ");
        buf.append(messageSubject);
        buf.append("\n");
        buf.append("\n");
        buf.append(messageBody);

        bundle.putString("body", buf.toString());
        bundle.putString("subject", messageSubject);
        // A forward leaves "to" empty so the user picks a recipient, although toAttendeeId is
        // still filled in.
        bundle.putString("to", forward ? "" : messageTo);
        // Set to true for both reply and forward.
        bundle.putBoolean("reply", true);

        return bundle;
    }

    @Override
    public String[] getAnalyticsParams() {
        // Analytics are keyed by the message's messageId.
        return new String[]{mDetailObject.getString("messageId")};
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true so the selection is treated as consumed.
        boolean returnValue = true;
        switch (item.getItemId()) {
            case R.id.reply:
                launchDetailsActivity(formatReplyBody(false), "MessageComposeView");
                break;
            case R.id.forward:
                launchDetailsActivity(formatReplyBody(true), "MessageComposeView");
                break;
            case R.id.delete:
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * Invoked from the factory callbacks, possibly off the UI thread, so implementations must post
     * any UI work.
     */
    public abstract void failedReadingMessage();

    public abstract void finishedReadingMessage(Message newRead);

    @Override
    public void onDestroy() {
        // The null checks cover an onDestroy that runs before the subclass has set the attendees.
        if (sender != null) {
            sender.invalidate();
        }
        if (recipient != null) {
            recipient.invalidate();
        }
        super.onDestroy();
    }
}
