/*
 * Keeps the signed-in attendee's profile and per-user flags in shared preferences, building each
 * key by putting either the current event id from MySnapEvent or an explicit app id in front of a
 * fixed name. Most methods are thin wrappers over QMSharedPreferenceUtility using Globals.context,
 * and the appId overloads write another app's entries without switching the current event. The
 * email, message and phone permissions are not kept in preferences but read from and saved to the
 * Attendee record whose id is stored here, so that id must be set before they are used. Logout
 * resets the stored fields and unregisters push for the app.
 */
package com.dralatix.quickstart.model;

import android.content.Context;

import com.dralatix.push.MyGCM;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.utility.QMSharedPreferenceUtility;

public class User {
	
	/**
	 * Resets the current event's user entries and unregisters push using the app id from
	 * QMSnapBase. The timestamp reset comes first because its key contains the current attendee
	 * id; once the id is blanked, the same call would write a different key and leave the old
	 * timestamp in place. The download flag is set to true so getUserShouldDownloadMySchedule
	 * reports true again once the schedule has been read.
	 */
	public static void logout(Context context) {
		setMeetingLastUpdateTimeStamp("0");
		setUserAttendeeId("");
		setUserEmail("");
		setUserLoggedIn(false);
		setUserShouldDownloadMySchedule(true);
		setUserName("");
		setUserAuthenticationToken("");
		setUserHasSeenComponentLoginWarningOnMainMenu(false);
		MyGCM.unregisterFromQS(MyGCM.getRegistrationId(Globals.context),
				QMSnapApp.getRpcUrlWithAppId("pushUnregister", QMSnapBase.getAppId()));
		// The key has no event or app prefix, so it holds only the app id from the latest logout.
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, "appIDToBeUnregistered", QMSnapBase.getAppId());
	}

	/**
	 * Same reset as logout(Context), but every key is prefixed with appId instead of the current
	 * event id, and push is unregistered against that app's RPC URL. The timestamp line again runs
	 * before the attendee id is cleared, because it reads that app's attendee id to form its key.
	 */
	public static void logout(Context context, String appId) {
		setMeetingLastUpdateTimeStamp("0", appId);
		setUserAttendeeId("", appId);
		setUserEmail("", appId);
		setUserLoggedIn(false, appId);
		setUserShouldDownloadMySchedule(true, appId);
		setUserName("", appId);
		setUserAuthenticationToken("", appId);
		setUserHasSeenComponentLoginWarningOnMainMenu(false, appId);
		MyGCM.unregisterFromQS(MyGCM.getRegistrationId(Globals.context),
				QMSnapApp.getRpcUrlWithAppId("pushUnregister", appId));
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, "appIDToBeUnregistered", appId);
	}

	/*
	 * KEYS
	 */
	// User
	private static final String k_USER_NAME = "user_name";
	/**
	 * Stored keys are the event id or app id followed by one of these suffixes with no separator,
	 * e.g. event id "42" and k_USER_EMAIL give "42user_email".
	 */
	private static final String k_USER_EMAIL = "user_email";
	private static final String k_LOGGED_IN = "loggedIn";
	private static final String k_ATTENDEE_ID = "user_attendeeId";
	private static final String k_AUTHENTICATION_TOKEN = "token";
	
	/**
	 * The attendee id is stored first because the three setting setters load the Attendee by the
	 * stored id; in another order they would save onto whichever attendee was stored before.
	 */
	public static void setUser(Attendee user){
		setUserAttendeeId(user.getString("attendeeId"));
		setUserName(user.getFullName());
		setUserEmail(user.getString("email"));
		setUserEmailSetting(user.getInt("allowEmail"));
		setUserMessageSetting(user.getInt("allowMessage"));
		setUserPhoneSetting(user.getInt("allowPhone"));
	}
	
	/**
	 * Unlike most no-argument accessors here, the token key is prefixed with the app id from
	 * QMSnapBase rather than the event id, so one token applies across all events of that app.
	 */
	public static String getUserAuthenticationToken() {
		return getUserAuthenticationToken(QMSnapBase.getAppId());
	}

	public static String getUserAuthenticationToken(String appId) {
		return QMSharedPreferenceUtility.getStringSharedPreferences(
				Globals.context,
				getUserInfoIdentifier(appId, k_AUTHENTICATION_TOKEN), "");
	}

	public static void setUserAuthenticationToken(String token) {
		setUserAuthenticationToken(token, QMSnapBase.getAppId());
	}

	public static void setUserAuthenticationToken(String token, String appId) {
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context,
				getUserInfoIdentifier(appId, k_AUTHENTICATION_TOKEN), token);
	}
	
	public static String getUserAttendeeId() {
		return getUserAttendeeId(getUserInfoIdentifier(k_ATTENDEE_ID));
	}

	/**
	 * The key is always the current event id plus k_ATTENDEE_ID, whatever dbContext holds; "" is
	 * returned when nothing is stored.
	 */
	public static String getUserAttendeeId(String dbContext){
		return QMSharedPreferenceUtility.getStringSharedPreferences(
				Globals.context, getUserInfoIdentifier(k_ATTENDEE_ID), "");
	}

	public static void setUserAttendeeId(String attendeeId) {
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context,
				getUserInfoIdentifier(k_ATTENDEE_ID), attendeeId);
	}

	public static void setUserAttendeeId(String attendeeId, String appId) {
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context,
				getUserInfoIdentifier(appId, k_ATTENDEE_ID), attendeeId);
	}

	/**
	 * The name comes from the Attendee record loaded by the stored id, not from the k_USER_NAME
	 * preference; the Attendee is invalidated after its name is read.
	 */
	public static String getUserName() {
		Attendee currentAttendee = new Attendee(getUserAttendeeId());
		String name = currentAttendee.getFullName();
		currentAttendee.invalidate();
		return name;
	}

	public static void setUserName(String username) {
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context,
				getUserInfoIdentifier(k_USER_NAME), username);
	}

	public static void setUserName(String username, String appId) {
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context,
				getUserInfoIdentifier(appId, k_USER_NAME), username);
	}
	
	/**
	 * Example: event "42" and attendee "A7" give the key "42LastMeetingUpdateTimeStampA7", so each
	 * attendee keeps a separate timestamp per event.
	 */
	public static void setMeetingLastUpdateTimeStamp(String timestamp){
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context,
				getUserInfoIdentifier("LastMeetingUpdateTimeStamp"+getUserAttendeeId()), timestamp);
	}
	
	/**
	 * Reads the attendee id stored under appId directly rather than through getUserAttendeeId, so
	 * the key matches the named app instead of the current event.
	 */
	public static void setMeetingLastUpdateTimeStamp(String timestamp, String appId){
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context,
				getUserInfoIdentifier(appId, "LastMeetingUpdateTimeStamp"
						+ QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context,
								getUserInfoIdentifier(appId, k_ATTENDEE_ID), "")), timestamp);
	}

	/**
	 * Returns "0" when nothing is stored, the same value logout writes, so a new user and a
	 * logged-out one read alike.
	 */
	public static String getMeetingLastUpdateTimeStamp(){
		return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, 
				getUserInfoIdentifier("LastMeetingUpdateTimeStamp"+getUserAttendeeId()), "0");
	}

	public static String getUserEmail() {
		return getUserEmail(getUserInfoIdentifier(k_USER_EMAIL));
	}

	/**
	 * Same lookup as getUserAttendeeId(String): always the current event prefix, "" when absent.
	 */
	public static String getUserEmail(String dbContext) {
		return QMSharedPreferenceUtility.getStringSharedPreferences(
				Globals.context, getUserInfoIdentifier(k_USER_EMAIL), "");
	}

	public static void setUserEmail(String email) {
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context,
				getUserInfoIdentifier(k_USER_EMAIL), email);
	}

	public static void setUserEmail(String email, String appId) {
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context,
				getUserInfoIdentifier(appId, k_USER_EMAIL), email);
	}

	/**
	 * Reads false when the key was never written.
	 */
	public static boolean getUserLoggedIn() {
		return QMSharedPreferenceUtility.getBooleanSharedPreferences(
				Globals.context, getUserInfoIdentifier(k_LOGGED_IN), false);
	}

	public static void setUserLoggedIn(boolean isLogin) {
		QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context,
				getUserInfoIdentifier(k_LOGGED_IN), isLogin);
	}

	public static void setUserLoggedIn(boolean isLogin, String appId) {
		QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context,
				getUserInfoIdentifier(appId, k_LOGGED_IN), isLogin);
	}

	private static final String k_HAS_SEEN_LEADERBOARD_INSTRUCTIONS = "hasSeenLeaderboardInstructions";

	/**
	 * No default is passed, so the result for an unset key is whatever the two-argument overload
	 * of QMSharedPreferenceUtility returns.
	 */
	public static boolean getUserHasSeenInstructions() {
		return QMSharedPreferenceUtility.getBooleanSharedPreferences(
				Globals.context,
				getUserInfoIdentifier(k_HAS_SEEN_LEADERBOARD_INSTRUCTIONS));
	}

	public static void setUserHasSeenInstructions(boolean seenInstructions) {
		QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context,
				getUserInfoIdentifier(k_HAS_SEEN_LEADERBOARD_INSTRUCTIONS),
				seenInstructions);
	}

	public static void setUserHasSeenInstructions(boolean seenInstructions,
			String appId) {
		QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context,
				getUserInfoIdentifier(appId,
						k_HAS_SEEN_LEADERBOARD_INSTRUCTIONS), seenInstructions);
	}

	private static final String k_HAS_SEEN_COMPONENT_LOGIN_PROMPT_ON_MAIN_MENU = "hasSeenComponentLoginPromptOnMainMenu";

	public static boolean getUserHasSeenComponentLoginWarningOnMainMenu() {
		return QMSharedPreferenceUtility.getBooleanSharedPreferences(
				Globals.context,
				getUserInfoIdentifier(k_HAS_SEEN_COMPONENT_LOGIN_PROMPT_ON_MAIN_MENU),
				false);
	}

	public static void setUserHasSeenComponentLoginWarningOnMainMenu(
			boolean hasSeen) {
		QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context,
				getUserInfoIdentifier(k_HAS_SEEN_COMPONENT_LOGIN_PROMPT_ON_MAIN_MENU),
				hasSeen);
	}

	public static void setUserHasSeenComponentLoginWarningOnMainMenu(
			boolean hasSeen, String appId) {
		QMSharedPreferenceUtility
				.putBooleanSharedPreferences(
						Globals.context,
						getUserInfoIdentifier(
								appId,
								k_HAS_SEEN_COMPONENT_LOGIN_PROMPT_ON_MAIN_MENU),
						hasSeen);
	}

	/**
	 * Example: current event id "42" and "token" give "42token"; keys from the two overloads only
	 * meet when an app id equals the event id.
	 */
	private static String getUserInfoIdentifier(String type) {
		return MySnapEvent.getCurrentSnapEventId() + type;
	}

	private static String getUserInfoIdentifier(String appId, String type) {
		return appId + type;
	}

	private static final String k_HAS_CHOSEN_EVENT = "userHasChosenEvent";

	/**
	 * This key has no prefix, so one flag is shared by every event and app id.
	 */
	public static boolean getUserHasChosenEvent() {
		return QMSharedPreferenceUtility.getBooleanSharedPreferences(
				Globals.context, k_HAS_CHOSEN_EVENT, false);
	}

	public static void setUserHasChosenEvent(boolean hasChosenEvent) {
		QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context,
				k_HAS_CHOSEN_EVENT, hasChosenEvent);
	}

	private static final String k_MYSCHEDULE_DOWNLOAD_IND = "myScheduleDownloadInd";

	/**
	 * Three cases: once the schedule has been read, the stored flag decides, reading true if never
	 * set; before that, the result is false when the schedule does not come via CMS, and true
	 * otherwise.
	 */
	public static boolean getUserShouldDownloadMySchedule() {
		boolean shouldDownloadMySchedule = true;
		if (MySchedule.isMyScheduleReadOnce()) {
			shouldDownloadMySchedule = QMSharedPreferenceUtility
					.getBooleanSharedPreferences(
							Globals.context,
							getUserInfoIdentifier(k_MYSCHEDULE_DOWNLOAD_IND),
							true);
		} else if (!MySchedule.isMyScheduleViaCMS()) {
			// no need to sync it for user
			shouldDownloadMySchedule = false;
		}
		return shouldDownloadMySchedule;
	}

	public static void setUserShouldDownloadMySchedule(
			boolean shouldDownloadMySchedule) {
		QMSharedPreferenceUtility.putBooleanSharedPreferences(
				Globals.context,
				getUserInfoIdentifier(k_MYSCHEDULE_DOWNLOAD_IND),
				shouldDownloadMySchedule);
	}

	public static void setUserShouldDownloadMySchedule(
			boolean shouldDownloadMySchedule, String appId) {
		QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context,
				getUserInfoIdentifier(appId, k_MYSCHEDULE_DOWNLOAD_IND),
				shouldDownloadMySchedule);
	}

	// ----------------------- PHOTO UPLOAD
	// ---------------------------------------------//
	private static final String k_PHOTO_UPLOAD_DISCLAIMER = "photoDisclaimer";

	/**
	 * Stored per current event and false until set.
	 */
	public static boolean getUserHadSeenPhotoUploadDisclaimer() {

		return QMSharedPreferenceUtility.getBooleanSharedPreferences(
				Globals.context,
				getUserInfoIdentifier(k_PHOTO_UPLOAD_DISCLAIMER), false);
	};

	public static void setUserHadSeenPhotoUploadDisclaimer(boolean flag) {
		QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context,
				getUserInfoIdentifier(k_PHOTO_UPLOAD_DISCLAIMER), flag);
	}

	// ----------------------- User Settings ---------------------------------------------//
	public static int getUserEmailSetting(){
		// Loads the Attendee for the stored id and returns its allowEmail value, or 0 if getInt
		// throws NullPointerException; the finally block invalidates the Attendee after the return
		// value is taken, on both paths.
		String attendeeId = User.getUserAttendeeId();
		Attendee qAttendee = new Attendee(attendeeId);
		try {
			return qAttendee.getInt("allowEmail");
		} catch (NullPointerException ex){
			return 0;
		} finally {
			qAttendee.invalidate();
		}
	}
	
	/**
	 * Same pattern as getUserEmailSetting, for allowMessage.
	 */
	public static int getUserMessageSetting(){
		String attendeeId = User.getUserAttendeeId();
		Attendee qAttendee = new Attendee(attendeeId);
		try {
			return qAttendee.getInt("allowMessage");
		} catch (NullPointerException ex){
			return 0;
		} finally {
			qAttendee.invalidate();
		}
	}
	
	/**
	 * Same pattern as getUserEmailSetting, for allowPhone.
	 */
	public static int getUserPhoneSetting(){
		String attendeeId = User.getUserAttendeeId();
		Attendee qAttendee = new Attendee(attendeeId);
		try {
			return qAttendee.getInt("allowPhone");
		} catch (NullPointerException ex){
			return 0;
		} finally {
			qAttendee.invalidate();
		}
	}
	
	/**
	 * The value is stored as text, e.g. 1 becomes "1", then the Attendee is saved; a failing save
	 * is only printed, so callers get no signal, and invalidate runs in every case.
	 */
	public static void setUserEmailSetting( int _setting){
		String attendeeId = User.getUserAttendeeId();
		Attendee attendee = new Attendee(attendeeId);
		
		attendee.setValue("allowEmail", Integer.toString(_setting));
		try{
			attendee.save();
		}catch (Exception e) {
			e.printStackTrace();
		} finally{
			attendee.invalidate();
		}
		
	}
	
	/**
	 * Same pattern as setUserEmailSetting, for allowMessage.
	 */
	public static void setUserMessageSetting(int _setting){
		String attendeeId = User.getUserAttendeeId();
		Attendee attendee = new Attendee(attendeeId);
		
		attendee.setValue("allowMessage", Integer.toString(_setting));
		try{
			attendee.save();
		}catch (Exception e) {
			e.printStackTrace();
		} finally{
			attendee.invalidate();
		}
	}
	
	/**
	 * Same pattern as setUserEmailSetting, for allowPhone.
	 */
	public static void setUserPhoneSetting(int _setting){
		String attendeeId = User.getUserAttendeeId();
		Attendee attendee = new Attendee(attendeeId);
		
		attendee.setValue("allowPhone", Integer.toString(_setting));
		try{
			attendee.save();
		}catch (Exception e) {
			e.printStackTrace();
		} finally{
			attendee.invalidate();
		}
	}
	
	/**
	 * Each setter loads and saves the Attendee on its own, so this makes three saves in message,
	 * email, phone order; since each catches its own exception, one failing save does not stop the
	 * rest.
	 */
	public static void setUserSettings(int allowEmail, int allowMessage, int allowPhone){
		setUserMessageSetting(allowMessage);
		setUserEmailSetting(allowEmail);
		setUserPhoneSetting(allowPhone);
	}

}
