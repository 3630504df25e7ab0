package com.dralatix.conference.start.adapter;

import com.dralatix.quickstart.configuration.QMComponent;

/**
 * One row of the drawer menu. A row with a component takes its title and icon from it; a row
 * without one shows its own title and icon resource.
 */
public class DrawerItem {

    private QMComponent mQMComponent;
    private String mTitle;
    private int mIconResId;
    private String mNotificationText;

    public QMComponent getQMComponent() {
        return mQMComponent;
    }

    public void setQMComponent(QMComponent component) {
        mQMComponent = component;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public String getNotificationText() {
        return mNotificationText;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setIconResId(int iconResId) {
        mIconResId = iconResId;
    }

    public void setNotificationText(String notificationText) {
        mNotificationText = notificationText;
    }
}
