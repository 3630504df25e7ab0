package com.dralatix.utility;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.message.MessageFactory;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.User;

import java.util.ArrayList;

public class BackgroundMessageUpdater {

    public static int intervalBetweenUpdatesInMillis = 1000 * 60 * 30;
    public static final int NOTIFICATION_ID = 66;

    private MessageFactory mMessageFactory;
    private MessageUpdateTask mTask;
    private Context mContext;
    private Handler mHandler;

    private BackgroundMessageUpdaterCallBack mCallBack;

    public interface BackgroundMessageUpdaterCallBack {
        public void updateMessageBadge(int numberOfUnreadMessages);
    }

    public BackgroundMessageUpdater(Context context) {
        mContext = context;
        mTask = new MessageUpdateTask();
        mHandler = new Handler();
    }

    public BackgroundMessageUpdater(Context context, BackgroundMessageUpdaterCallBack callBack) {
        mContext = context;
        mTask = new MessageUpdateTask();
        mHandler = new Handler();
        mCallBack = callBack;
    }

    public void setCallback(BackgroundMessageUpdaterCallBack callBack) {
        mCallBack = callBack;
    }

    public int getNumberOfUnreadMessages() {
        int numberOfUnreadMessages = Message
                .getNumberOfUnreadMessages(User.getUserAttendeeId());
        return numberOfUnreadMessages;
    }

    private boolean isStarted = false;

    private class MessageUpdateTask implements Runnable, MessageFactory.MessageFactoryCallBack {

        @Override
        public void run() {
            if (User.getUserLoggedIn()) {
                mMessageFactory = MessageFactory.defaultFactory(mContext, this,
                        User.getUserAttendeeId());
                mMessageFactory.retrieveMessages();
            }
            isStarted = true;
            if (!requestStop) {
                mHandler.postDelayed(this, intervalBetweenUpdatesInMillis);
            }
        }

        @Override
        public void finishedRetrievingMessages(ArrayList<Message> messages) {
            int numberOfUnreadMessages = Message
                    .getNumberOfUnreadMessages(User.getUserAttendeeId());
            if (numberOfUnreadMessages > 0 && !messages.isEmpty()) {
                String notificationTitle = L.formatWithLocalizedKey(mContext,
                        L.LABEL_NOTIFICATIONS_FROM, new String[]{"" + mContext.getResources().getString(R.string.AppName)});
                String notificationDetails = L.formatWithLocalizedKey(mContext,
                        L.LABEL_MESSAGE_UNREAD_NOTIFICATION,
                        new String[]{numberOfUnreadMessages + ""});
                Intent intent = NotificationUtility.getNotificationIntent(mContext, NotificationUtility.NOTIFICATION_MESSAGE_INBOX);

                NotificationUtility.showNotification(
                        mContext,
                        NOTIFICATION_ID,
                        notificationTitle,
                        notificationDetails,
                        intent);
            }
            if (mCallBack != null) {
                mCallBack.updateMessageBadge(numberOfUnreadMessages);
            }
        }

        @Override
        public void failedToRetrieveMessages(ArrayList<Message> messages) {
        }

    }

    public void startMessageUpdate() {
        if (!isStarted) {
            mHandler.removeCallbacks(mTask);
            mHandler.postDelayed(mTask, 100);
        }
    }

    private boolean requestStop = false;

    public void stopMessageUpdate() {
        mHandler.removeCallbacks(mTask);
        requestStop = true;
    }

    public boolean isRequestStop() {
        return requestStop;
    }

    public void setRequestStop(boolean requestStop) {
        this.requestStop = requestStop;
    }

}
