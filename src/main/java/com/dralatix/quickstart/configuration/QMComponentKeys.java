/*
 * Holds the string keys that components and screens use for their arguments and settings, maps
 * component names to fragment classes, and picks the key for the main home screen.
 * getMainEventQMComponentKey combines a stored developer preference with the type of the main home
 * screen container to choose between the Home and HomeDrawer keys.
 * COMP_FRAG_MAP.getComponentFragment removes spaces from a component's name and looks up the enum
 * constant with that name. When no constant matches, it falls back to WebView if the component's
 * bundle carries a url argument. The nested interfaces only declare String constants.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.os.Bundle;

import com.dralatix.conference.video.VideosListFragment;
import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.utility.QMSharedPreferenceUtility;

public class QMComponentKeys {

	/**
	 * Returns HomeDrawer when either the developer preference is on or the main container's type
	 * is component or none, and Home otherwise. For example, with the preference off and a
	 * nineIcon container the result is Home, and with the preference off and a component container
	 * it is HomeDrawer.
	 */
	public static final String getMainEventQMComponentKey(Context context) {
		// The preference defaults to false when it has never been stored, so by default the
		// container type alone decides.
		boolean showDrawer = QMSharedPreferenceUtility.getBooleanSharedPreferences(context, "settingDev_showDrawerMainEvent", false);
		boolean applicationXMLSettingToShowDrawer = false;

		// The container lookup can return null when there is no container in the main position;
		// the flag then stays false and the result is Home unless the preference is on.
		QMHomeScreenContainer container = QMHomeScreenContainer.getHomeScreenContainersByPositionType(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE.main);
		if (container != null) {
			// Container types other than the three tested here leave the flag at false, which is
			// the same outcome as nineIcon.
			if (container.getContainerType().equals(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_TYPE.nineIcon)) {
				applicationXMLSettingToShowDrawer = false;

			} else if (container.getContainerType().equals(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_TYPE.component)) {
				applicationXMLSettingToShowDrawer = true;

			} else if (container.getContainerType().equals(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_TYPE.none)) {
				applicationXMLSettingToShowDrawer = true;

			}
		}

		// Either source being true gives the drawer key, so the developer preference can turn the
		// drawer on but can never turn it off when the container type asks for it.
		if (showDrawer) {
			return DetailsType.MAIN_EVENT_HOME_DRAWER_TYPE;
		} else if (applicationXMLSettingToShowDrawer)
			return DetailsType.MAIN_EVENT_HOME_DRAWER_TYPE;
		else {
			return DetailsType.MAIN_EVENT_HOME_TYPE;
		}
	}
	
	/**
	 * Argument names for attendee lists, plus the two strings First and Last, which are the sort
	 * values declared alongside them.
	 */
	public interface AttendeeKeys {
		public static final String aSORT = "SortBy";
		public static final String aSHOW_IMAGE = "ShowImage";

		public static final String vSORT_BY_FIRSTNAME = "First";
		public static final String vSORT_BY_LASTNAME = "Last";
	}

	public interface EventKeys {
		public static final String ADD_TO_MY_SCHEDULE = "AddToMySchedule";
		public static final String PLUS_TIME_INTERVAL = "PlusTimeInterval";
		public static final String EXPORT_NOTES = "ExportNotes";
		public static final String ADD_NOTES = "AddNotes";
	}

	public interface MessagingKeys {
		/**
		 * Bundle keys are case-sensitive, so the lower-case spelling of messagingType must be
		 * matched exactly by whatever writes it.
		 */
		public static final String XML_MESSAGING_TYPE = "messagingType";
		public static final String MESSAGE_COMPOSER = "MessageComposer";
		public static final String TO_EMAIL_ADDRESS = "To";
		public static final String EMAIL_SUBJECT = "Subject";
		public static final String ALLOW_MULTIPLE_RECIPIENT = "AllowMultipleRecipient";
	}

	public interface ExhibitorKeys {
		public static final String SHOW_BOOTH_NUMBER = "ShowBoothNumber";
		public static final String ARG_VENUE_HAS_INTERACTIVE_MAP = "HasInteractiveMap";
	}

	public interface MyFavouriteKeys {
		public static final String MY_FAVOURITE_TYPE = "FavouriteType";
	}

	public interface GalleryKeys {
		public static final String SHOW_DISCLAIMER = "showDisclaimer";
	}

	public interface SettingKeys {
		public static final String SETTING_KEY = "SettingKey";
	}

	public interface SnapKeys {
		public static final String LANGUAGES = "Languages";
	}

	public interface ActivityKeys {
		public static final String ACTIVITY_TYPE = "ActivityType";
	}

	public interface TellAFriendKeys {

		public static final String SHARE_ADDRESS = "shareAddress";
		public static final String SHARE_SUBJECT = "shareSubject";
		public static final String SHARE_BODY = "shareBody";

		public static final String SHARE_ADDRESS_STRING_KEY = "shareAddressStringKey";
		public static final String SHARE_SUBJECT_STRING_KEY = "shareSubjectStringKey";
		public static final String SHARE_BODY_STRING_KEY = "shareBodyStringKey";

	}

	public interface GeneralKeys {
		public static final String SHOW_DIALOG = "ShowDialog";
		public static final String TYPE_LISTING = "TypeListing";
		public static final String LIST_WITH_HEADER = "ListWithHeaders";
		public static final String ASSET = "Asset";
	}

	public interface TwitterKeys {
		public static final String TWITTER_CON_KEY = "twitterConKey";
		public static final String TWITTER_CON_SECRET = "twitterConSecret";
		public static final String TWITTER_HASHCODE = "twitterHashCode";
		public static final String TWITTER_TWEET_TAGS = "twitterTweetTags";
		public static final String TWITTER_BASE_URL = "twitterBaseUrl";
	}

	public interface WebKeys {
		/**
		 * getComponentFragment also checks this key to send unmatched components to WebView, so
		 * changing its text changes which components open as web views.
		 */
		public static final String WEB_URL = "url";
		public static final String ZOOMING = "Zooming";
		public static final String LAUNCH_IN_DEVICE_BROWSER = "LaunchDeviceBrowser";
		public static final String SHOW_NAVIGATION = "ShowNavigation";
		public static final String LOAD_FROM_WEB = "LoadFromWeb";
		public static final String VALUE ="value";
		
	}

	public interface Lumi {
		public static final String LUMI_BASE_URL = "lumiBaseURL";
		public static final String LUMI_LOGIN_PATH = "lumiLoginPath";
		public static final String LUMI_POLL_PATH ="lumiPollPath";
		
	}
	
	/**
	 * Each constant name must equal a component name with its spaces removed, because
	 * getComponentFragment resolves it with valueOf. For example, "My Notes" becomes MyNotes,
	 * which maps to MyNotesListFragment. Some constants share one fragment class: QuickMeetings
	 * and QuickMeeting; MyDocuments, MyExhibitors and MyAttendee; MyProfile and Settings.
	 */
	public enum COMP_FRAG_MAP {
		ActivityFeed(com.dralatix.conference.activityFeed.ActivityFeedListFragment.class, false),
		Articles(com.dralatix.conference.article.ArticlesListFragment.class, false),
		Attendees(com.dralatix.conference.attendee.AttendeesListFragment.class, false),
		Community(com.dralatix.generic.GenericListFragment.class, false),
		Documents(com.dralatix.conference.document.DocumentsListFragment.class, false),
		Events(com.dralatix.conference.event.EventsViewPagerFragment.class, false),
		Exhibitors(com.dralatix.conference.exhibitor.ExhibitorsListFragment.class, false),
		Speakers(com.dralatix.conference.speaker.SpeakersListFragment.class, false),
		Gallery(com.dralatix.conference.gallery.GallerysListFragment.class, false),
		Gamification(com.dralatix.conference.game.GameListFragment.class, false),
		Venues(com.dralatix.conference.venue.VenuesListFragment.class, false),
		InfoBooths(com.dralatix.conference.infobooth.InfoBoothsListFragment.class, false),
		InteractiveMaps(com.dralatix.conference.map.details.InteractiveMapFragment.class, false),
		Messaging(com.dralatix.conference.message.MessageMainFragment.class, false),
		MyNotes(com.dralatix.conference.mynotes.MyNotesListFragment.class, false),
		MySchedule(com.dralatix.conference.event.myschedule.MyScheduleListFragment.class, false),
		QuickMeetings(com.dralatix.conference.event.myschedule.MyScheduleAndMeetingsPagerFragment.class, false),
		QuickMeeting(com.dralatix.conference.event.myschedule.MyScheduleAndMeetingsPagerFragment.class, false),
		MyDocuments(com.dralatix.conference.myFavourites.MyFavouritesFragment.class, false),
		MyExhibitors(com.dralatix.conference.myFavourites.MyFavouritesFragment.class, false),
		MyAttendee(com.dralatix.conference.myFavourites.MyFavouritesFragment.class, false),
		MyProfile(com.dralatix.conference.settings.MyProfileFragment.class, false),
		Polls(com.dralatix.conference.survey.PollsListFragment.class, false),
		SessionQA(com.dralatix.conference.questionAndAnswer.SessionQAListFragment.class, false),
		Speakouts(com.dralatix.conference.speakout.SpeakOutsListFragment.class, false),
		Sponsors(com.dralatix.conference.sponsor.SponsorsListFragment.class, false),
		Surveys(com.dralatix.conference.survey.SurveysListFragment.class, false),
		Settings(com.dralatix.conference.settings.MyProfileFragment.class, false),
		Twitter(com.dralatix.twitter.TwitterMainFragment.class, false),
		Tracks(com.dralatix.conference.event.tracks.TracksListFragment.class, false),
		WebView(QMWebFragment.class, false),
		WhatsOnNow(com.dralatix.conference.event.WhatsOnNowListFragment.class, false),
		/**
		 * Every constant passes false for hasTabs and no extra classes, so
		 * getFragmentClassInvisible returns an empty array for each of them.
		 */
		Videos(VideosListFragment.class, false);

		private final Class fragmentClass;
		private final boolean hasTabs;
		
		/**
		 * The varargs parameter produces an empty array, not null, when a constant passes no
		 * classes.
		 */
		private final Class[] fragmentClassInvisible;

		COMP_FRAG_MAP(Class fragmentClass, boolean hasTabs, Class ... fragmentClassInvisible) {
			this.fragmentClass = fragmentClass;
			this.hasTabs = hasTabs;	
			this.fragmentClassInvisible = fragmentClassInvisible;
		}

		public Class getFragmentClass() {
			return fragmentClass;
		}

		public boolean hasTabs(){
			return hasTabs;		
		}

		
		/**
		 * Returns the stored array itself, so any caller sees the same array instance.
		 */
		public Class[] getFragmentClassInvisible() {
			return fragmentClassInvisible;
		}
		/*
		 * if no necessary DetailFragmentClass exists, return null
		 */
		public static COMP_FRAG_MAP getComponentFragment(QMComponent comp) {
			// comp must not be null, because its name and bundle are read before any check.
			String componentName = comp.getName();
			Bundle bundle = comp.getComponentArgumentAndExtrasBundle();
			COMP_FRAG_MAP compFrag = null;

			try {
				// replaceAll with a single-space pattern removes only space characters; for
				// example "Info Booths" becomes "InfoBooths", while tabs or other whitespace stay
				// in the name and make the lookup fail.
				String newcomponentName = componentName.replaceAll(" ", "");
				// valueOf is case-sensitive and throws IllegalArgumentException for a name with no
				// matching constant. It throws NullPointerException for a null name. Both cases
				// reach the catch block below.
				compFrag = COMP_FRAG_MAP.valueOf(newcomponentName);
			} catch (Exception e) {
				// The fallback applies only when the lookup failed and the bundle has a url entry;
				// otherwise compFrag stays null.
				if (bundle.containsKey(WebKeys.WEB_URL)) {
					compFrag = COMP_FRAG_MAP.WebView;
				}
			}

			// A null result means the component has no fragment mapping, so callers must check for
			// null before using it.
			return compFrag;
		}
	}
	
	/**
	 * Screen and setting key strings. Interface fields are implicitly public, static and final, so
	 * these constants are as visible as those declared with public. MAIN_EVENT_HOME_TYPE and
	 * MAIN_EVENT_HOME_DRAWER_TYPE are the two values that getMainEventQMComponentKey returns.
	 */
	public interface DetailsType {
		// Component setting key
		static final String DATABASE_INFO_ACTIVITY = "DatabaseInfo";
		static final String DATABASE_INFO_DETAIL_ACTIVITY = "DatabaseInfoDetails";

		static final String ANNOUNCEMENT_TYPE = "AnnouncementDetails";
		static final String MESSAGE_BOX_TYPE = "MessageBox";
		static final String MESSAGE_DETAILS_TYPE = "MessageDetails";
		static final String MESSAGE_COMPOSE_TYPE = "MessageComposeView";
		static final String MESSAGE_CONVERSATION_LISTING_TYPE = "MessageConversationListing";
		static final String ARTICLE_TYPE = "ArticleDetails";
		static final String EVENT_TYPE = "EventDetails";
		static final String EXHIBITOR_TYPE = "ExhibitorDetails";
		static final String SPONSOR_TYPE = "SponsorDetails";
		static final String SPEAKER_TYPE = "SpeakerDetails";
		static final String ATTENDEE_TYPE = "AttendeeDetails";
		static final String ATTENDEE_LIST_TYPE = "AttendeeListDetails";
		static final String DOCUMENT_TYPE = "DocumentDetails";
		static final String VENUE_TYPE = "VenueDetails";
		static final String LOGIN_TYPE = "LoginDetails";
		static final String ENCRYPT_DATABASE_TYPE = "EncryptDatabase";
		static final String AVAILABLE_LANGUAGES = "AvailableLanguages";
		static final String FORGET_PASSWORD_TYPE = "ForgetPasswordDetails";
		/**
		 * This value contains a space, unlike most keys here; with the space removed it becomes
		 * MyNotes, the name of a COMP_FRAG_MAP constant.
		 */
		static final String MYNOTES_LISTING_TYPE = "My Notes";
		static final String MYSCHEDULE_TYPE = "MyScheduleDetails";
		static final String VENUE_MAP_TYPE = "VenueMapDetails";
		static final String MAIN_EVENT_HOME_TYPE = "Home";
		static final String MAIN_EVENT_HOME_DRAWER_TYPE = "HomeDrawer";
		static final String SOCIAL_TYPE = "SocialDetails";
		static final String SPLASH_TYPE = "SplashDetails";
		/**
		 * START_TYPE and APPLICATION_START hold the same string, so a comparison against either
		 * one matches the same key.
		 */
		static final String START_TYPE = "ApplicationStart";
		static final String APPLICATION_START = "ApplicationStart";
		static final String UNIVERSAL_SEARCH_TYPE = "UniversalSearch";
		static final String EVENT_SEARCH_TYPE = "EventSearch";
		static final String SPEAKER_SEARCH_TYPE = "SpeakerSearch";
		static final String EXHIBITOR_SEARCH_TYPE = "ExhibitorSearch";
		static final String EXHIBITOR_LANDMARK_SEARCH_TYPE = "ExhibitorLandmarkSearch";
		static final String SPONSOR_SEARCH_TYPE = "SponsorSearch";
		static final String ATTENDEE_SEARCH_TYPE = "AttendeeSearch";
		static final String ANNOUNCEMENT_SEARCH_TYPE = "AnnouncementSearch";
		static final String MESSAGE_SEARCH_TYPE = "MessageSearch";
		static final String TRACK_TYPE = "TracksDetails";
		static final String MYNOTE_TYPE = "MyNoteDetails";
		static final String MYNOTE_EDIT_TYPE = "MyNoteEditDetails";
		static final String THUMBNAILS_TYPE = "ThumbnailsDetails";
		static final String SETTING_DEVELOPER_TYPE = "SettingsDeveloper";
		static final String INFOBOOTHS_TYPE = "InfoBoothDetails";
		static final String VIDEO_TYPE = "VideoDetails";
		static final String DOCUMENT_SEARCH_TYPE = "DocumentSearch";

		static final String LUMI_WEB_VIEW_TYPE = "LumiWebView";
		
		static final String GAME_LEADERBOARD_TYPE = "Leaderboard";
		static final String GAME_QUIZ_TYPE = "Quiz";
		static final String GAME_QRZONE_TYPE = "QRZone";
		static final String QR_CODE_TYPE = "QRCode";
		static final String PIN_CODE_TYPE = "PINCode";

		// Twitter
		static final String TWITTER_LOGIN_TYPE = "TwitterLogin";
		static final String TWITTER_POST_TYPE = "TwitterPostDetails";
		static final String TWITTER_HASH_TAGS_TYPE = "TwitterHashTagsDetails";
		
		static final String SNAP_APP_HOME_TYPE = "SnapApp";
		static final String SNAP_SINGLE_EVENT_TYPE = "SnapSingleEvent";
		
		/**
		 * Equal to the name of the COMP_FRAG_MAP.WebView constant, so this string also resolves
		 * through valueOf.
		 */
		static final String WEB_VIEW_TYPE = "WebView";
		static final String PHOTO_CROP_TYPE = "PhotoCropDetails";
		static final String PHOTO_UPLOAD_TYPE = "PhotoUploadDetails";
		static final String SPEAKOUT_POST_TYPE = "SpeakOutPost";
		static final String QUESTION_AND_ANSWER_TYPE = "QuestionAndAnswerListing";
		static final String QUICK_MEETING_DETAILS_TYPE = "QuickMeetingDetails";
		static final String QUICK_MEETING_NEW = "QuickMeetingNew";
		static final String QUICK_MEETING_RESPONSE_DETAILS_TYPE = "QuickMeetingResponseDetails";
		static final String SURVEY_TYPE = "SurveyDetails";
		static final String QUESTION_AND_ANSWER_DETAILS_TYPE = "QuestionAndAnswerDetails";
		static final String QUESTION_AND_ANSWER_SEARCH_TYPE = "QuestionAndAnswerSearch";
		static final String GALLERY_TYPE = "GalleryDetails";
		static final String NESTED_TYPE = "Nested";
		static final String DOCUMENT_VIEWER_TYPE = "DocumentViewer";
		static final String	INTERACTIVE_MAP_TYPE = "InteractiveMapDetails";
		/**
		 * "Settings" is also a COMP_FRAG_MAP constant name, and it maps to MyProfileFragment.
		 */
		static final String	SETTING_TYPE = "Settings";
		/**
		 * With its space removed this becomes MyProfile, which maps to the same fragment class as
		 * Settings.
		 */
		static final String	MY_PROFILE_TYPE = "My Profile";
		
		/**
		 * "Events" matches the COMP_FRAG_MAP.Events constant, which maps to
		 * EventsViewPagerFragment. EXHIBITORS_LISTING, by contrast, matches no constant name.
		 */
		static final String EVENTS_LISTING = "Events";
		static final String EXHIBITORS_LISTING = "ExhibitorsListing";


	}

}
