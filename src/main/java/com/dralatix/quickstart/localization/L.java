/*
 * Resolves UI text for the lookup keys listed as this enum's constants. Every lookup funnels into
 * getString(String, String), which has three outcomes. If a developer flag is on, it returns the
 * raw key. If the key is non-empty and QMSnapApp reports locales enabled, it returns the stored
 * UiString value, or the caller's default when that value is empty or the query fails. Otherwise
 * it returns the default. The resource-based overloads first read an Android string resource to
 * use as that default. The formatWithLocalizedKey helpers pass the resolved text through format,
 * which fills MessageFormat placeholders with string parameters.
 */
package com.dralatix.quickstart.localization;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.model.UiString;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;

import java.text.MessageFormat;

import net.sqlcipher.database.SQLiteException;

/**
 * Each constant is looked up by its name(), since toString is not overridden, so renaming a
 * constant changes the key queried in UiString. Keys are passed with the exact casing written
 * here, mixed-case ones included. Declaration order only affects ordinal(), not which text a
 * constant resolves to.
 */
public enum L {
    ALERT_ADD_MESSAGE,
    ALERT_ATTENDEE_ALREADY_ADDED,
    ALERT_ATTENDEE_DOES_NOT_MATCH,
    ALERT_ALERT_TITLE,
    ALERT_APP_EXIT_MESSAGE,
    ALERT_APP_DOWNLOADED_TITLE,
    ALERT_ATTENDEE_SUCCESSFULLY_ADDED_MESSAGE,
    ALERT_CALL_NUMBER,
    ALERT_CANCELLING,
    ALERT_CANNOT_ADD_SELF,
    ALERT_CANNOT_CALL_MESSAGE,
    ALERT_CELLULAR,
    ALERT_CHECK_EMAIL_FOR_PASSWORD_MESSAGE,
    ALERT_COMPONENT_EMPTY_MESSAGE,
    ALERT_CONFIRM_TITLE,
    ALERT_CONFIRM_SUBMIT_SURVEY,
    ALERT_CONNECTING,
    ALERT_CONNECTION_ERROR_TITLE,
    ALERT_CONNECTION_ERROR_MESSAGE,
    ALERT_DATABASE_APPLYING_UPDATES_MESSAGE,
    ALERT_DATABASE_DOWNLOAD,
    ALERT_DATABASE_UPDATE_MESSAGE,
    ALERT_DELETE_CONFIRM_MESSAGE,
    ALERT_CHECKING_FOR_UPDATES,
    ALERT_DATABASE_DOWNLOADING_UPDATES_MESSAGE,
    ALERT_DISCLAIMER_MESSAGE,
    ALERT_DOWNLOADING,
    ALERT_DOWNLOADING_FILE,
    ALERT_EMPTY_POST,
    ALERT_ENTER_ANSWER_MESSAGE,
    ALERT_ENTERCODE_BODY,
    ALERT_ERROR_MESSAGE,
    ALERT_ERROR_SUBMITTING_CONTENT,
    ALERT_ERROR_TITLE,
    ALERT_ENABLE_ACCESS_SETTINGS_MESSAGE,
    ALERT_ENTER_EMAIL_ADDRESS_MESSAGE,
    ALERT_EVENT_ID_INVALID_TITLE,
    ALERT_EVENT_ID_INVALID_MESSAGE,
    ALERT_EVENT_QR_CODE_INVALID_TITLE,
    ALERT_EVENT_QR_CODE_INVALID_MESSAGE,
    ALERT_EVENT_ID_MISSING_MESSAGE,
    ALERT_EVENT_EXISITING_MESSAGE,
    ALERT_EVENT_OPTIONS_TITLE,
    ALERT_EXISTING_EVENT,
    ALERT_FAILED_TITLE,
    ALERT_FIELD_MISSING_TITLE,
    ALERT_INITIALIZING,
    ALERT_LOADING_MESSAGE,
    ALERT_LOGIN_FAILED_TITLE,
    ALERT_LOGIN_INCORRECT_MESSAGE,
    ALERT_LOGIN_MISSING_FIELDS_MESSAGE,
    ALERT_LOGIN_REQUIRED_MESSAGE,
    ALERT_LOGGING_IN_MESSAGE,
    ALERT_MAP_DOWNLOAD_ERROR_MESSAGE,
    ALERT_MAP_LOADING_MESSAGE,
    ALERT_MAP_LOADED,
    ALERT_MESSAGE_CACHED,
    ALERT_MESSAGE_SENT,
    ALERT_EMPTY_MESSAGE,
    ALERT_MY_ATTENDEES_ADD_MESSAGE,
    ALERT_MY_ATTENDEES_TITLE,
    ALERT_MY_BRIEFCASE_ADD_MESSAGE,
    ALERT_MY_BRIEFCASE_REMOVE_MESSAGE,
    ALERT_MY_BRIEFCASE_TITLE,
    ALERT_MY_COMPONENT_EMPTY_MESSAGE,
    ALERT_MY_COMPONENT_EMPTY_SUBTEXT,
    ALERT_MY_COMPONENT_EMPTY_SUBTEXT1,
    ALERT_MY_EXHIBITORS_TITLE,
    /**
     * Its position among the ALERT_ constants does not matter for lookup; the key is
     * "BUTTON_ADD_Exhibitor" exactly as spelled.
     */
    BUTTON_ADD_Exhibitor,
    ALERT_MY_EXHIBITORS_ADD_MESSAGE,
    ALERT_MY_EXHIBITORS_LOGIN_REQUIRED_MESSAGE,
    ALERT_MY_EXHIBITORS_REMOVE_MESSAGE,
    ALERT_MY_DOCUMENTS_TITLE,
    ALERT_MY_DOCUMENTS_ADD_MESSAGE,
    ALERT_MY_DOCUMENTS_REMOVE_MESSAGE,
    ALERT_MY_NOTES_CLOSE_WITHOUT_SAVING_MESSAGE,
    ALERT_MY_SCHEDULE_ADD_MESSAGE,
    ALERT_MY_SCHEDULE_NOT_LOGGED_IN_MESSAGE,
    ALERT_MY_SCHEDULE_REMOVE_MESSAGE,
    ALERT_MY_SCHEDULE_TITLE,
    ALERT_MY_SCHEDULE_UPDATE_ERROR_MESSAGE,
    ALERT_MSG_MISSING_ATTENDEE_MESSAGE,
    ALERT_MSG_UPDATE_ERROR_MESSAGE,
    ALERT_NO,
    ALERT_NO_COMPONENT_AVAILABLE,
    ALERT_NO_CONNECTION_TITLE,
    ALERT_NO_CONNECTION_GAME_MESSAGE,
    ALERT_NO_DETAILS_MESSAGE,
    ALERT_NO_EMAIL_CLIENT_MESSAGE,
    ALERT_NO_ICAL_ACCESS_TITLE,
    ALERT_NO_LANGUAGES_MESSAGE,
    ALERT_NO_LOCALES_MESSAGE,
    ALERT_NO_RESULTS_MESSAGE,
    ALERT_PASSWORD_REQUIRED_MESSAGE,
    ALERT_PHOTO_UPLOAD_MESSAGE,
    ALERT_PHOTO_SIZE_TOO_BIG,
    ALERT_PSW_INVALID_TITLE,
    ALERT_PSW_MISSING_MESSAGE,
    ALERT_QA_CLOSE_WITHOUT_SAVING_MESSAGE,
    ALERT_QA_EMPTY_TITLE,
    ALERT_QA_EMPTY_MESSAGE,
    ALERT_QUICKMEETINGS_CONFIRM_CANCEL_MESSAGE,
    ALERT_CANCEL_MEETING_MESSAGE,
    ALERT_QUICKMEETINGS_CANCEL_TITLE,
    ALERT_QUICKMEETINGS_RESPONSE_SENT_MESSAGE,
    ALERT_QUICKMEETINGS_MESSAGE_PERSON_IN_LIST,
    ALERT_QUICKMEETINGS_UNABLE_TO_CANCEL_MESSAGE,
    ALERT_QUICKMEETINGS_UNABLE_TO_RESPOND_MESSAGE,
    ALERT_QUICKMEETINGS_CLOSE_WITHOUT_SAVING_MESSAGE,
    ALERT_QUICKMEETINGS_RESPONSE_CLOSE_WITHOUT_SAVING_MESSAGE,
    ALERT_QUESTION_CANCEL_MEETING_MESSAGE,
    ALERT_QRCODE_INVALID_MESSAGE,
    ALERT_QRCODE_INVALID_TITLE,
    ALERT_SAVING,
    ALERT_SENDING,
    ALERT_LOST_CHANGE_MESSAGE,
    ALERT_REMOVE_MESSAGE,
    ALERT_REMOVING_PHOTO,
    ALERT_SENDING_RESPONSE_MESSAGE,
    ALERT_SESSION_QA_SUBMITTED_MESSAGE,
    ALERT_SESSION_QA_SUBMIT_FAILED,
    ALERT_SETTING_LANGUAGE,
    ALERT_SNAP_EVENT_DEL_MESSAGE,
    ALERT_SNAP_LOOKING_FOR_EVENT_MESSAGE,
    ALERT_SNAPAPP_NOT_AVAILABLE_MESSAGE,
    ALERT_SNAPAPP_EVENT_DOWNLOAD_FAIL_MESSAGE,
    ALERT_SPEAKOUT_DELETE_POST_MESSAGE,
    ALERT_SPEAKOUT_EMPTY_MESSAGE,
    ALERT_SPEAKOUT_POST_MESSAGE,
    ALERT_SPEAKOUT_CLOSE_WITHOUT_SAVING_MESSAGE,
    ALERT_SPEAKOUT_UNABLE_TO_DELETE_MESSAGE,
    ALERT_SPEAKOUT_UNABLE_TO_RETRIEVE_MESSAGE,
    ALERT_START_DOWNLOADING,
    ALERT_SUCCESS_TITLE,
    ALERT_SURVEY_ANSWER_ALL_QUESTIONS_MESSAGE,
    ALERT_TWITTER_LOGOUT,
    ALERT_TWITTER_SEND_SUCCESS,
    ALERT_TWITTER_SEND_FAIL,
    ALERT_VERIFYING_EVENT_ID,
    ALERT_VIEW_ONLINE,
    ALERT_WARNING_TITLE,
    ALERT_WIFI,
    ALERT_XML_NOT_FOUND_TITLE,
    ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE,
    ALERT_YES,
    BODY_DELETE_NOTE,
    BUTTON_ACCEPT,
    BUTTON_ADD_EVENT,
    BUTTON_ADD_NOTE,
    BUTTON_ADD_TO_CALENDAR,
    BUTTON_ADD_TO_MYSCHEDULE,
    BUTTON_AGREE,
    BUTTON_ACK,
    BUTTON_ADD_ATTENDEE,
    BUTTON_ADD_CONTACT,
    BUTTON_ADD_TO_BRIEFCASE,
    BUTTON_CALL,
    BUTTON_CANCEL,
    BUTTON_CANCEL_MEETING,
    BUTTON_CHANGE,
    BUTTON_COMPOSE_MESSAGE,
    BUTTON_DECLINE,
    BUTTON_DECLINE_MSG,
    BUTTON_DELETE,
    BUTTON_DISAGREE,
    BUTTON_DISCARD,
    BUTTON_DONE,
    BUTTON_DOWNLOAD,
    BUTTON_EDIT_NOTES,
    BUTTON_EMAIL,
    BUTTON_EVENT_ID,
    BUTTON_EXPORT_NOTES,
    BUTTON_FORGOT_PWD,
    BUTTON_FIND,
    BUTTON_FIND_EVENTS,
    BUTTON_FULL_SCHEDULE,
    BUTTON_INVITE_TO_MEETING,
    BUTTON_LEFT,
    BUTTON_LOGIN,
    BUTTON_LOGOUT,
    BUTTON_OK,
    BUTTON_REMOVE_SCHEDULE,
    BUTTON_PHONE,
    BUTTON_PHOTO_UPLOAD,
    BUTTON_POST,
    BUTTON_QA,
    BUTTON_REMOVE_BRIEFCASE,
    BUTTON_REMOVE_FROM_MY_SCHEDULE,
    BUTTON_REMOVE_PHOTO,
    BUTTON_RETRY,
    BUTTON_RIGHT,
    BUTTON_SAVE,
    BUTTON_SCAN_A_CODE,
    BUTTON_SCAN,
    BUTTON_SEARCH,
    BUTTON_SEND,
    BUTTON_CLEAR,
    BUTTON_SEND_A_MESSAGE,
    BUTTON_SHARE,
    BUTTON_SUBMIT,
    BUTTON_TITLE,
    BUTTON_WEBSITE,
    BUTTON_NO_EMAIL,
    BUTTON_NO_PHONE,
    BUTTON_VIEW_DOCUMENT,
    HEADING_INVITE_ATTENDEES,
    LABEL_ABOUT,
    LABEL_ACCEPTED,
    LABEL_ACTIVITY_INDICATOR_AUTHORIZE,
    LABEL_ACTIVITY_INDICATOR_LOAD_MAP,
    LABEL_ACTIVITY_INDICATOR_UPLOAD_PHOTO,
    LABEL_ADMIN,
    LABEL_ADD_EVENTS_ABOVE,
    LABEL_ADD_TO_COMPONENT,
    LABEL_ADDRESS,
    LABEL_ALLOW_MSG,
    LABEL_APPLICATION_SETTINGS,
    LABEL_APPLYING_UPDATES,
    LABEL_ATTENDEE,
    LABEL_ATTENDEES,
    LABEL_BOOTH_NUMBER,
    LABEL_COMMUNITY_PREFERENCES,
    LABEL_CANCELLED,
    LABEL_COMPANY,
    LABEL_COMPOSE_MESSAGE,
    LABEL_CONFIRM,
    LABEL_CONTACT,
    LABEL_COUNTRY,
    LABEL_CURRENT,
    LABEL_DECLINED,
    LABEL_DECLINE_MEETING_TITLE,
    LABEL_DESCRIPTION,
    LABEL_DETAILS,
    LABEL_DOWNLOAD,
    LABEL_EDIT,
    LABEL_EDIT_MY_NOTE_TITLE,
    LABEL_EDIT_PHOTO,
    LABEL_EMPTY_ARTICLES,
    LABEL_EMPTY_DOCUMENTS_TITLE,
    LABEL_EMPTY_DOCUMENTS_MESSAGE,
    LABEL_EMPTY_EXHIBITORS,
    LABEL_EMPTY_GALLERY,
    LABEL_EMPTY_GALLERY_TITLE,
    LABEL_EMPTY_GALLERY_MESSAGE,
    LABEL_EMPTY_INFO_BOOTH,
    LABEL_EMPTY_MY_DOCUMENT_TITLE,
    LABEL_EMPTY_MY_BRIEFCASE_MESSAGE,
    LABEL_EMPTY_MY_SCHEDULE_TITLE,
    LABEL_EMPTY_MY_SCHEDULE_MESSAGE,
    LABEL_EMPTY_MY_EXHIBITORS_TITLE,
    LABEL_EMPTY_MY_EXHIBITORS_MESSAGE,
    LABEL_EMPTY_MY_NOTES_TITLE,
    LABEL_EMPTY_MY_NOTES_MESSAGE,
    LABEL_EMPTY_POLLS_TITLE,
    LABEL_EMPTY_POLLS_MESSAGE,
    LABEL_EMPTY_QUICKMEETINGS_TITLE,
    LABEL_EMPTY_SURVEYS_TITLE,
    LABEL_EMPTY_WHATS_ON_TITLE,
    LABEL_EMPTY_WHATS_ON_MESSAGE,
    LABEL_EMPTY_SPEAKERS,
    LABEL_EMPTY_SPEAKOUT_MESSAGE,
    LABEL_EMPTY_SPEAKOUT_TITLE,
    LABEL_EMPTY_SPONSORS,
    LABEL_EMPTY_VIDEOS,
    LABEL_ENTER_DECLINE_MESSAGE,
    LABEL_ENTER_NAME,
    LABEL_ENTER_PIN,
    LABEL_ENTER_YOUR_ANSWER,
    LABEL_DAY_AGO,
    LABEL_DAYS_AGO,
    LABEL_DISPLAY_EMAIL,
    LABEL_DISPLAY_PHONE,
    LABEL_DOCUMENTS,
    LABEL_DATE,
    LABEL_DELETE,
    LABEL_DOWNLOAD_IN_PROGRESS,
    LABEL_EMAIL,
    LABEL_ENTER_YOUR_NOTE,
    LABEL_ENDS,
    LABEL_EVENT,
    LABEL_EVENTS_HEADER,
    LABEL_FILTER,
    LABEL_FORWARD,
    LABEL_FUTURE,
    LABEL_GAME_CHECKIN_PIN_INSTRUCTION,
    LABEL_GAME_CHECKIN_TITLE,
    LABEL_GAME_ENTER_PIN,
    LABEL_GAME_LEADERBOARD_TITLE,
    LABEL_GAME_RULES_TITLE,
    LABEL_GAME_TOTAL_POINTS,
    LABEL_GAME_VIEW_LEADERBOARD,
    LABEL_GAME_ATTENDEE_HEADING,
    LABEL_GAME_QR_ZONE,
    LABEL_GAME_QUIZ,
    LABEL_GAME_SCAN_PIN_INSTRUCTION,
    LABEL_GAME_SCAN_QR,
    LABEL_GAME_SCAN_QR_HEADING,
    LABEL_GAME_ENTER_PIN_HEADING,
    LABEL_GENERAL,
    LABEL_GENERAL_NOTES,
    LABEL_HAPPENING_NOW,
    LABEL_HOME,
    LABEL_HOUR_AGO,
    LABEL_HOURS_AGO,
    LABEL_INBOX,
    LABEL_INFO,
    LABEL_INVALID_QR,
    LABEL_INVALID_QR_MSG,
    LABEL_INVITATION_FROM,
    LABEL_INVITATION_RESPONSE,
    LABEL_INVITE_RESPONSES_TITLE,
    LABEL_INVITES_TITLE,
    LABEL_INVITEES_TITLE,
    LABEL_LANGUAGE,
    LABEL_LEADERBOARD,
    LABEL_LOADING,
    LABEL_LOCATION,
    LABEL_LOGIN,
    LABEL_LOGIN_REQUIRED,
    LABEL_LOGOUT,
    LABEL_LOGOUT_CONFIRMATION,
    LABEL_LUMI_SESSION_MESSAGE,
    LABEL_LUMI_JOININ_TITLE,
    ALERT_LUMI_LEAVE_JOININ_MESSAGE,
    LABEL_LUMI_LOGIN_FAIL_TITLE,
    LABEL_LUMI_LOGIN_FAIL_MESSAGE,
    LABEL_LUMI_SESSION_INVALID,
    LABEL_LUMI_DISCUSSION,
    LABEL_MAP,
    LABEL_MEETING_INVITES_TITLE,
    LABEL_MESSAGE_UNREAD_NOTIFICATION,
    LABEL_MODIFIED_ON,
    LABEL_MINUTE_AGO,
    LABEL_MINUTES_AGO,
    LABEL_MY_LANGUAGE,
    LABEL_MY_NOTES,
    LABEL_MY_SCHEDULE,
    LABEL_NEW_NOTE,
    LABEL_NEW_NOTES,
    LABEL_NEW_POST_TITLE,
    LABEL_NOTIFICATIONS_FROM,
    LABEL_NOTIFICATION_DOWNLOAD_FAIL,
    LABEL_NOTIFICATION_DOWNLOAD_COMPLETE,
    LABEL_NOTIFICATION_UPDATE_COMPLETE,
    LABEL_NOTIFICATION_FILE_DOWNLOAD_TITLE,
    LABEL_NOTIFICATION_FILE_DOWNLOAD_MSG,
    LABEL_NO_DETAILS_AVAILABLE,
    LABEL_NO_EVENTS,
    LABEL_NO_EVENTS_AVAILABLE_NOW,
    LABEL_NO_TWEETS,
    LABEL_TWITTER_UNAVAILABLE,
    LABEL_NOTES,
    LABEL_PAST,
    LABEL_PASSWORD,
    LABEL_PENDING,
    LABEL_PHONE,
    LABEL_PHOTO_DESCRIPTION,
    LABEL_PHOTO_PREVIEW,
    LABEL_PHOTO_UPLOAD,
    LABEL_PIN,
    LABEL_POLLS,
    LABEL_POLL_COMPLETE,
    LABEL_PROGRESS,
    LABEL_PROGRESS_SUBMITTING,
    LABEL_PRIVACY_ON,
    LABEL_PRIVACY_SETTINGS,
    LABEL_PULL_REFRESH,
    LABEL_REFRESH,
    LABEL_RELEASE_REFRESH,
    LABEL_RETWEET,
    LABEL_REMOVE,
    LABEL_REMOVE_FROM_COMPONENT,
    LABEL_REPLY,
    LABEL_SCAN,
    LABEL_SCORE,
    LABEL_SNAP_ENTER_ID,
    LABEL_SEARCH,
    LABEL_SEARCH_BOOTH,
    LABEL_SEARCH_BY,
    LABEL_SEARCH_COMPANY,
    LABEL_SEARCH_COUNTRY,
    LABEL_SEARCH_EVENT_PLACEHOLDER,
    LABEL_SEARCH_LOCATION,
    LABEL_SELECT_LANGUAGE,
    LABEL_SEARCH_NAME,
    LABEL_SEARCH_SPONSOR,
    LABEL_SEARCH_NO_RESULTS,
    LABEL_SEARCH_MESSAGE_FROM,
    LABEL_SEARCH_MESSAGE_SUBJECT,
    LABEL_SEARCH_MESSAGE_TO,
    LABEL_SECOND_AGO,
    LABEL_SECONDS_AGO,
    LABEL_SENT_CONFIRMATION,
    LABEL_SESSION,
    LABEL_SESSION_QA_INSTRUCTIONS,
    LABEL_SESSIONS,
    LABEL_SETTINGS,
    LABEL_SNAP_ADD_EVENTS,
    LABEL_STARTING_SOON,
    LABEL_STARTS,
    LABEL_SENT,
    LABEL_SESSION_QA_TITLE,
    LABEL_SESSION_QA_QUESTION,
    LABEL_SNAP_FIND_EVENTS,
    LABEL_SNAP_NO_EVENTS,
    LABEL_SPEAKER,
    LABEL_SPEAKOUT_MESSAGE,
    LABEL_SUBJECT,
    LABEL_SUBJECT_TITLE,
    LABEL_SURVEYS,
    LABEL_SURVEY_CHOOSE_ONE_INSTRUCTION,
    LABEL_SURVEY_CHOOSE_AT_LEAST_ONE_INSTRUCTION,
    LABEL_SURVEY_COMPLETE,
    LABEL_TITLE,
    LABEL_TIME,
    LABEL_TO,
    LABEL_TWEET_TITLE,
    LABEL_TWITTER_LOGOUT,
    LABEL_UNABLE_TO_SEND_SURVEY,
    LABEL_UPLOADING,
    LABEL_UPLOAD_PHOTO_TITLE,
    LABEL_UPLOAD_PHOTO_DISCLAIMER,
    LABEL_USERNAME,
    LABEL_WEBSITE,
    LABEL_WELCOME_MESSAGE,
    LABEL_WELCOME_MESSAGE_GENERIC,
    LABEL_WHO,
    LABEL_YES,
    LABEL_NO,
    ALERT_QRCODE_SCAN_MESSAGE,

    //Texts for using in notification.
    NOTIFICATION_Inviting_Attendee,

    DIALOG_UPLOAD_PHOTO,
    OPTION_CAPTURE_PHOTO,
    OPTION_CHOOSE_FROM_GALLERY,

    MESSAGE_MISSING_FIELDS,
    MESSAGE_INCONSISTENT_TIME,
    NOTIFICATION_ACKNOWLEDGING,

    SNAP_ADD_EVENT_BUTTON,
    SNAP_ID_CODE_DESCRIPTION,
    SNAP_ID_CODE_HINT,
    SNAP_LOOKING_FOR_EVENT,
    SNAP_UNLOCKING_EVENT_MSG,
    SNAP_PWD_REQUIRED,

    /**
     * These lower-camel constants are queried as "componentSpeakersTitle" and so on, not in upper
     * case, so stored rows must use the same spelling.
     */
    componentSpeakersTitle,
    componentSurveysTitle,
    componentDocumentsTitle;

    /**
     * Tri-state flag. Null means it has not been decided yet, and the first getString call then
     * loads it from shared preferences. Once it is non-null, it is never reloaded from
     * preferences.
     */
    private static Boolean SHOW_LOCALE_KEY_IND;
    /**
     * Fully qualified class name, used as the log tag for every lookup message.
     */
    private static String TAG = L.class.getName();

    /**
     * Overrides the stored preference for all later lookups in the process, whether called before
     * or after the first lookup; it also skips the preference read entirely if called first.
     */
    public static void setLocaleKeyIndicator (boolean showLocaleKey) {
        SHOW_LOCALE_KEY_IND = showLocaleKey;
    }

    /**
     * The context is not used. The empty default means an untranslated key yields "" (or the key
     * itself when the flag is on).
     */
    public static String getString (Context context, L localizedString) {
        return getString(localizedString, "");
    }

    /**
     * Same as the context overload. Callers get "" when there is no stored translation, or when
     * locales are disabled.
     */
    public static String getString (L localizedString) {
        return getString(localizedString, "");
    }

    /**
     * Converts the constant to its name and resolves it with the caller's fallback text.
     */
    public static String getString (L localizedString, String localeDefault) {
        return getString(localizedString.toString(), localeDefault);
    }

    /**
     * Use this method for localizing the passed in text.
     */
    public static String getString (String key, String localeDefault) {
        // Lazy one-time load of the developer flag from the "settingDev_showLocaleKey" preference
        // via Globals.context. Later changes to that preference are not seen until
        // setLocaleKeyIndicator is called.
        if (SHOW_LOCALE_KEY_IND == null){
            SHOW_LOCALE_KEY_IND = new Boolean(QMSharedPreferenceUtility.getBooleanSharedPreferences(Globals.context, "settingDev_showLocaleKey"));
        }
        // Placeholder only; every branch below assigns the returned value.
        String updated = "";
        // Auto-unboxes the flag. When it is on, the key is returned verbatim: ALERT_YES displays
        // as "ALERT_YES" instead of its text. This check runs ahead of the empty-key test.
        if(SHOW_LOCALE_KEY_IND){
            updated = key.toString();
        }else if(!TextUtils.isEmpty(key) && QMSnapApp.isLocaleEnabled()){
            // The default is preset so that a failed query or an empty stored value leaves it in
            // place.
            updated = localeDefault;
            String value = "";
            // value starts as "" so that a swallowed exception below still counts as "no
            // translation".
            try {
                // If getValue returns null, the isEmpty check below treats it the same as an empty
                // string.
                value = UiString.getValue(key);
            } catch(SQLiteException e) {

            }
            // A stored empty string counts as missing. A key stored as "" therefore shows
            // localeDefault rather than blank text.
            if (!TextUtils.isEmpty(value)) {
                updated = value;
                // Logs the key and the resolved database text at info level under the Localization
                // log key.
                QL.tag(TAG)
                        .key(QL.LOG_KEY.Localization)
                        .i("i18n String from DB = [" + key + "][" + updated + "]");
            } else {
                // Logs the fallback path. The printed default may itself be "" when the caller
                // passed no fallback.
                QL.tag(TAG)
                        .key(QL.LOG_KEY.Localization)
                        .i("i18n String from local = [" + key + "][" + localeDefault + "]");
            }

        }else{
            // Reached when the key is empty or locales are disabled; the stored strings are never
            // consulted.
            updated = localeDefault;
        }
        return updated;
    }

    /**
     * Delegates by constant name to the resource-fallback overload below.
     */
    public static String getString (Context context, L localizedString, int defaultResource) {
        return getString(context, localizedString.toString(), defaultResource);
    }

    /**
     * Use this method for localizing a key, falling back to the text of the given resource.
     */
    public static String getString (Context context, String key, int defaultResource) {
        // Overwritten in both the try and the catch, so the method never returns this initial
        // value.
        String uistring = "";
            try {
                // The resource text is read before the lookup and is only used as the fallback; a
                // stored translation still wins over it.
                String defaultLocalized = TextUtility.getTextFromResource(context, defaultResource);
                uistring = L.getString(key, defaultLocalized);
            } catch (Resources.NotFoundException e) {
                uistring = L.getString(key, "");
            }
        return  uistring;
    }
    /**
     * phrase must be non-null, since equals is called on it. Text with no "{" is returned
     * untouched, which also keeps its single quotes intact.
     */
    public static String format (String phrase, String... params) {
        // Without a placeholder there is nothing to format.
        if (phrase.equals("") || !phrase.contains("{")) {
            return phrase;
        }
        // The String[] is cast so each param fills one placeholder: "Hello {0}" with "Ann" gives
        // "Hello Ann". Missing params leave "{n}" in the output, and extra ones are ignored.
        // MessageFormat treats a single quote as an escape, so "Don't {0}" with "x" yields "Dont
        // {0}"; stored text needs doubled quotes ('') to show one. A malformed pattern such as
        // "{x}" throws IllegalArgumentException.
        return MessageFormat.format(phrase, (Object[]) params);
    }
    /**
     * Resolves with an empty default. An untranslated key therefore returns "" without reaching
     * format, and a raw key shown by the developer flag has no "{" so it comes back unchanged.
     */
    public static String formatWithLocalizedKey (Context context, L localizedString, String... params) {
        // The context is passed on but the chosen overload ignores it.
        String keyValue = L.getString(context, localizedString);
        return TextUtils.isEmpty(keyValue) ? "" : format(keyValue, params);
    }
    /**
     * Same as above, but the fallback comes from defaultResource. A missing resource degrades to
     * the empty-default behaviour rather than throwing.
     */
    public static String formatWithLocalizedKey (Context context, L localizedString, int defaultResource, String... params) {
        // Resolves via the resource overload, so a stored translation still takes priority over
        // the resource text.
        String keyValue = L.getString(context, localizedString, defaultResource);
        return TextUtils.isEmpty(keyValue) ? "" : format(keyValue, params);
    }

    /**
     * The caller's fallback is formatted too, so it may carry its own {0} placeholders. An empty
     * fallback with no stored value yields "".
     */
    public static String formatWithLocalizedKey (L localizedString, String fallback, String... params) {
        // Resolves the key with the caller's fallback string as the default text.
        String keyValue = L.getString(localizedString, fallback);
        return TextUtils.isEmpty(keyValue) ? "" : format(keyValue, params);
    }
}
