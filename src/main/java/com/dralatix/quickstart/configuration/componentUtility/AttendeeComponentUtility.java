/*
 * Reads per-field visibility and editability flags for the profile screen from the list items of
 * the component named "Attendees", and reads the photo upload URL from that component's extras.
 * Both flag checks look up the list item whose name equals the enum constant's name. If no item
 * matches, the flag is false. If the item lacks the flag key, the flag is true. Otherwise the
 * stored extra string decides.
 */
package com.dralatix.quickstart.configuration.componentUtility;

import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMListItem;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class AttendeeComponentUtility {

    /**
     * Reads the "uploadUrl" extra of the "Attendees" component on each call, so nothing is cached
     * here.
     */
    public static String getPhotoUploadRCPUrl() {
        return QMComponent.getComponentByName("Attendees").getExtraWithKey("uploadUrl");
    }

    public static boolean isComponentFieldVisible(Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP componentKey) {
        boolean isVisible = false;
        QMListItem listItem = getAttendeeListItem(componentKey);
        if (listItem != null) {
            isVisible = true;
            // The flag defaults to true once the item exists, so only an explicit extra can hide
            // the field.
            if (listItem.getExtras().containsKey("isVisible")) {
                isVisible = TextUtility.parseString(listItem.getExtras().get("isVisible"), true);
            }
        }
        return isVisible;
    }

    public static boolean isComponentFieldEditable(Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP componentKey) {
        boolean isEditable = false;
        QMListItem listItem = getAttendeeListItem(componentKey);
        if (listItem != null) {
            isEditable = true;
            if (listItem.getExtras().containsKey("isEditable")) {
                isEditable = TextUtility.parseString(listItem.getExtras().get("isEditable"), true);
            }
        }
        return isEditable;
    }

    /**
     * Scans the component's list items in order and returns the first whose name matches
     * componentKey.name() exactly, case included. It returns null when none matches, and later
     * duplicates are ignored.
     */
    private static QMListItem getAttendeeListItem(Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP componentKey) {
        QMComponent attendeeComp = QMComponent.getComponentByName("Attendees");
        ArrayList<QMListItem> listItems = attendeeComp.getListItems();
        QMListItem toReturn = null;
        for (QMListItem listItem : listItems) {
            if (listItem.getName().equals(componentKey.name())) {
                toReturn = listItem;
                break;
            }
        }
        return toReturn;
    }
}
