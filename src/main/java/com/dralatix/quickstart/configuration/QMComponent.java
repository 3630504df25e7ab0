/*
 * Describes one app component (a screen entry) and offers static helpers that search the shared
 * list QMSnapEvent.COMPONENTS.components and the per-name details map
 * QMSnapEvent.COMPONENTS.componentDetails, which parse and parseComponentsXML fill from
 * Components.xml. Several getters resolve values lazily and cache them in fields: getIcon and
 * getOrder read the small layout keyed by id, while getClassName, getTabs and getHeaders prefer
 * the Components.xml detail entry found by name. Argument lookups and getArgumentsBundle depend on
 * componentDetails having been parsed, so parse should run before them. The static finders iterate
 * the shared list, and several of them do not check it for null.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Sorting compares the raw order field, so an unresolved -1 sorts before every layout-derived
 * order unless getOrder was called on each component first.
 */
public class QMComponent implements Comparable<QMComponent> {

	String icon;
	String className;
	String name;
	String title;
	String detailsClassName;
	String id;
	/**
	 * -1 marks the order as not yet resolved; getOrder replaces it from the layout, or with 0, and
	 * keeps that value.
	 */
	int order = -1;
	boolean hasTabs;
	String type = "";
	boolean requireLogin = false;
	String background = "";
	boolean visible = true;

	String titleStringKey;

	int pageNumber;

	/**
	 * Both collections start non-null, but their setters can store null; getExtraWithKey and
	 * getExtrasBundle check extras for null, and getListItems returns whatever was set.
	 */
	private ArrayList<QMListItem> listItems = new ArrayList<QMListItem>();

	private Hashtable<String, String> extras = new Hashtable<String, String>();

	/**
	 * These values are compared with the name field; the literals used further down, such as "My
	 * Schedule", "QuickMeetings" and "Logon", equal MY_SCHEDULE, QUICK_MEETINGS and LOGON.
	 */
	public static interface NAMES {

		String ACTIVITY_FEED = "ActivityFeed";
		String BANNER_ADS = "Banner Ads";
		String COMMUNITY = "Community";
		String GALLERY = "Gallery";
		String INFOBOOTHS = "InfoBooths";
		String LOGON = "Logon";
		String POLLS = "Polls";
		String SPONSORS = "Sponsors";
		String ATTENDEES = "Attendees";
		String CITY_GUIDE = "CityGuide";
		String FACEBOOK = "Facebook";
		String MESSAGING = "Messaging";
		String MY_ATTENDEES = "My Attendee";
		String MY_DOCUMENTS = "My Documents";
		String MY_NOTES = "My Notes";
		String MY_SCHEDULE = "My Schedule";
		String PUSH_MESSAGE = "Push Messaging";
		String SEARCH = "Search";
		String SESSION_QA = "Session QA";
		String SPEAKERS = "Speakers";
		String SURVEYS = "Surveys";
		String TWITTER = "Twitter";
		String VIDEOS = "Videos";
		String WEBVIEW = "WebView";
		String ARTICLES = "Articles";
		String DOCUMENTS = "Documents";
		String EVENTS = "Events";
		String EXHIBITORS = "Exhibitors";
		String HOME = "Home";
		String INTERACTIVE_MAPS = "Interactive Maps";
		String QUICK_MEETINGS = "QuickMeetings";
		String TELL_A_FRIEND = "Tell A Friend";
		String VENUES = "Venues";
		String SETTINGS = "Settings";
		String GAMIFICATION = "Gamification";
		String GAMIFICATION_CUSTOM = "Gamification 005i18n";
		String SNAP_APP = "SnapApp";
		String MY_EXHIBITORS = "My Exhibitors";
		String LIVE_POLLING = "Join In";
		String WHATS_ON_NOW = "WhatsOnNow";
		String HTML_PAGEVIEW = "HTMLPageView";

	}

	private static final String TAG = QMComponent.class.getName();
	public static final String COMPONENT_XML = "Components.xml";

	/**
	 * Maps screen names to the component name reported by getAnalyticsName, and several keys share
	 * a target: MessageBox, MessageDetails and MessageComposeView all map to "Messaging".
	 */
	private static Map<String, String> ANALYTICS_NAME_MAP = new HashMap<String, String>();

	static {
		ANALYTICS_NAME_MAP.put("ArticleDetails", "Articles");
		ANALYTICS_NAME_MAP.put("AttendeeDetails", "Attendees");
		ANALYTICS_NAME_MAP.put("DocumentDetails", "Documents");
		ANALYTICS_NAME_MAP.put("EventDetails", "Events");
		ANALYTICS_NAME_MAP.put("ExhibitorDetails", "Exhibitors");
		ANALYTICS_NAME_MAP.put("GalleryDetails", "Gallery");
		ANALYTICS_NAME_MAP.put("HomeDrawer", "Home");
		ANALYTICS_NAME_MAP.put("InfoBoothDetails", "InfoBooths");
		ANALYTICS_NAME_MAP.put("InteractiveMapDetails", "Interactive Maps");
		ANALYTICS_NAME_MAP.put("LoginDetails", "Logon");
		ANALYTICS_NAME_MAP.put("MessageBox", "Messaging");
		ANALYTICS_NAME_MAP.put("MessageDetails", "Messaging");
		ANALYTICS_NAME_MAP.put("MessageComposeView", "Messaging");
		ANALYTICS_NAME_MAP.put("MyNoteEditDetails", "My Notes");
		ANALYTICS_NAME_MAP.put("MyNoteDetails", "My Notes");
		ANALYTICS_NAME_MAP.put("PhotoUploadDetails", "Gallery");
		ANALYTICS_NAME_MAP.put("QuestionAndAnswerListing", "Session QA");
		ANALYTICS_NAME_MAP.put("QuestionAndAnswerDetails", "Session QA");
		ANALYTICS_NAME_MAP.put("SpeakerDetails", "Speakers");
		ANALYTICS_NAME_MAP.put("SponsorDetails", "Sponsors");
		ANALYTICS_NAME_MAP.put("TwitterPostDetails", "Twitter");
		ANALYTICS_NAME_MAP.put("VenueDetails", "Venues");
		ANALYTICS_NAME_MAP.put("VenueMapDetails", "Venues");
		ANALYTICS_NAME_MAP.put("VideoDetails", "Videos");
		ANALYTICS_NAME_MAP.put("SettingsDetails", "Settings");
		ANALYTICS_NAME_MAP.put("MyNotesListing", "My Notes");
		ANALYTICS_NAME_MAP.put("Logins", "Logon");
	}

	public String extra;

	ArrayList<QMTab> tabs;

	QMComponent detailsComponent;

	/**
	 * Looks up this component's detail entry by name. A missing map, entry or arguments table
	 * raises a NullPointerException, which is caught and logged, and the method then returns "".
	 * Because Hashtable holds no null values, the result is never null, and an absent argument
	 * looks the same as one configured as "".
	 */
	public String getArgument(String arg) {
		try {
			QMDetailComponent comp = QMSnapEvent.COMPONENTS.componentDetails
					.get(name);
			Hashtable<String, String> atts = comp.arguments;
			if (atts.containsKey(arg)) {
				return atts.get(arg);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			QL.with(this).d("Component info not found. " + e.getMessage() );
		}
		return "";
	}
	
	@Override
	public String toString(){
		String info = "";
				
		info += "Icon: " + (icon == null ? "null" : icon) + "\n";
		info += "Classname:  " + (className == null ? "null" : className) + "\n";
		info += "Name:  " + (name == null ? "null" : name) + "\n";
		info += "Title:   " + (title == null ? "null" : title) + "\n";
		info += "DetailClassName:   " + (detailsClassName == null ? "null" : detailsClassName) + "\n";
		
		return info;
	}
	

	/**
	 * TextUtils.isEmpty treats both absent and "" as missing, so an argument explicitly set to ""
	 * also yields defaultValue.
	 */
	public String getArgument(String arg, String defaultValue) {
		String argument = getArgument(arg);
		if (TextUtils.isEmpty(argument)) {
			argument = defaultValue;
		}
		return argument;
	}

	/**
	 * Only the exact text "true" gives true; a present value such as "TRUE" or "yes" gives false
	 * rather than the default, and only "" (absent) gives defaultValue.
	 */
	public boolean getArgumentBoolean(String arg, boolean defaultValue) {
		String value = getArgument(arg);
		if (!value.equals("")) {
			return value.equals("true");
		} else {
			return defaultValue;
		}
	}

	@Override
	public int compareTo(QMComponent another) {
		return Integer.valueOf(order).compareTo(Integer.valueOf(another.order));
	}

	/**
	 * The file path is built by plain concatenation, so getEventPath must end with a separator;
	 * for example "/data/ev/" becomes "/data/ev/Components.xml". Any failure is logged and
	 * componentDetails is left as it was.
	 */
	public static void parse(Context context) {
		try {
			String dataFilePath = QMSnapEvent.getEventPath() + COMPONENT_XML;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Entity references are left unexpanded while the DOM is built.
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// parse(File) opens the file and closes it again
			Document doc = db.parse(new File(dataFilePath));

			parseComponentsXML(context, doc);

		} catch (Exception e) {
			e.printStackTrace();
			QL.tag(TAG).e("Failed to parse components.xml");
		}
	}
	
	/**
	 * Takes the first <components> element and hands all of its <component> descendants to
	 * QMComponentsXMLParser, replacing componentDetails as a whole. If the root element is
	 * missing, item(0) is null and the resulting exception is caught, so the previous map stays in
	 * place.
	 */
	public static void parseComponentsXML(Context ctx, Document doc) {
		try {
			// normalize merges adjacent text nodes, so each element's text is read as one node.
			doc.getDocumentElement().normalize();

			Element rootElement = (Element) doc.getElementsByTagName(
					"components").item(0);
			NodeList compNodeList = rootElement
					.getElementsByTagName("component");

			QMSnapEvent.COMPONENTS.componentDetails = QMComponentsXMLParser
					.parseDetailComponent(ctx, compNodeList);

		} catch (Exception e) {
			e.printStackTrace();
			QL.tag(TAG).e("Failed to parse components.xml");
		}
	}

	/**
	 * After this call checkForNullQMComponentValue reports true, and argument lookups return "" or
	 * null until parse runs again.
	 */
	public static void resetComponentsXML() {
		QMSnapEvent.COMPONENTS.componentDetails = null;
	}

	public String getId() {
		return id;
	}

	/**
	 * An empty icon triggers a lookup of the layout by id. A resolved name is cached in the field,
	 * but an empty result leaves the field empty, so the lookup repeats on each call. A ".png"
	 * suffix is then stripped, for example "home.png" becomes "home".
	 */
	public String getIcon() {
		if (TextUtils.isEmpty(icon)) {
			try {
				QMLayout layout = (QMLayout) QMSnapEvent.LAYOUTS.small.get(id);
				if (layout != null) {
					icon = layout.getIcon();
				} else {
					icon = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				QL.with(this).e("Failed to get icon with id = " + id);
				icon = "";
			}
		}
		if (icon != null && icon.contains(".png")) {
			// replace removes every occurrence of ".png", not only a trailing one.
			icon = icon.replace(".png", "");
		}

		return icon;
	}

	/**
	 * Resolution order: a non-empty className on the Components.xml detail entry always wins, even
	 * over a name set with setClassName. Otherwise the existing field is kept unless it is empty
	 * or "CUSTOM". Failing that, the class mapping for name is used, and the detail entry is the
	 * last fallback. For example, a field of "CUSTOM" with a mapping of "com.a.Foo" stores and
	 * returns "com.a.Foo".
	 */
	public String getClassName() {
		// Check for overriding className in Components.xml details. Overrides
		// mapping
		if (shouldOverrideFromComponentsXML()) {
			QMDetailComponent detailComponent = QMDetailComponent
					.getDetailComponentByName(this.name);
			className = detailComponent.className;
		} else {

			if (TextUtils.isEmpty(className) || className.equals("CUSTOM")) {

				try {
					// check class mapping
					QMClassMapping classMap = QMSnapEvent.CLASSMAPPINGS.classMappings
							.get(name);
					if (classMap == null
							|| TextUtils.isEmpty(classMap.getClassName())
							|| classMap.getClassName().equals("CUSTOM")) {
						QMDetailComponent detailComponent = QMDetailComponent
								.getDetailComponentByName(this.name);
						if (detailComponent == null
								|| TextUtils.isEmpty(detailComponent
										.className)) {
							className = "";
						} else {
							className = detailComponent.className;
						}
					} else {
						className = classMap.getClassName();
					}
				} catch (Exception e) {
					e.printStackTrace();
					className = "";
					QL.with(this)
							.e("Failed to get class name with name = " + name);
				}
			}
		}

		return className;
	}

	/**
	 * True only when a detail entry exists for name and its className is non-empty; getClassName,
	 * getTabs, getHeaders and isHomeButtonVisible branch on this.
	 */
	public boolean shouldOverrideFromComponentsXML() {
		QMDetailComponent detailComponent = QMDetailComponent
				.getDetailComponentByName(this.name);
		if (detailComponent != null
				&& !TextUtils.isEmpty(detailComponent.className)) {
			return true;
		}
		return false;
	}

	public void setClassName(String classname) {
		className = classname;
	}

	public void setComponentName(String componentName) {
		name = componentName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleStringKey(String titleStrKey) {
		this.titleStringKey = titleStrKey;
	}

	public String getDetailsClassName() {
		return detailsClassName;
	}

	/**
	 * Unlike getArgument, a missing argument or missing details give null here rather than an
	 * empty value.
	 */
	public Bundle getArgumentBudle(String arg) {
		try {
			Bundle bundle = new Bundle();
			QMDetailComponent comp = QMSnapEvent.COMPONENTS.componentDetails
					.get(name);
			Hashtable<String, String> atts = comp.arguments;
			if (atts.containsKey(arg)) {
				bundle.putString(arg, atts.get(arg));
				return bundle;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			QL.with(this).d("Component info not found. " + e.getMessage() );
		}
		return null;
	}
	
	/**
	 * Copies every argument of the detail entry as a string. componentDetails itself must be
	 * non-null, because it is read without a check.
	 */
	public Bundle getArgumentsBundle(){
		Bundle args = new Bundle();
		QMDetailComponent comp = QMSnapEvent.COMPONENTS.componentDetails.get(name);
		if(comp != null){
			Hashtable<String, String> arguments = comp.arguments;
			
			if(arguments != null && !arguments.isEmpty()){
				Iterator<String> iter = arguments.keySet().iterator();
				while(iter.hasNext()){
					String key = iter.next();
					args.putString(key, arguments.get(key));
				}
			}
		}
		return args;
	}
	
	/**
	 * Extras are added after the arguments, so on a shared key the extra's value replaces the
	 * argument's value.
	 */
	public Bundle getComponentArgumentAndExtrasBundle(){
		Bundle args = getArgumentsBundle();
		args.putAll(getExtrasBundle());		
		return args;
	}

	/**
	 * When localization is on and a key is set, L.getString receives title as its fallback;
	 * otherwise a null title gives "".
	 */
	public String getTitle() {
		String toReturn = "";
		if (QMSnapApp.isLocaleEnabled() && !TextUtils.isEmpty(titleStringKey)) {
			toReturn = L.getString(titleStringKey, title);
		} else if(title != null){
			toReturn = title;
		}
		return toReturn;
	}

	/**
	 * A missing layout or a lookup failure stores 0, so later calls return 0 without reading the
	 * layout again.
	 */
	public int getOrder() {
		if (order == -1) {
			try {
				QMLayout layout = (QMLayout) QMSnapEvent.LAYOUTS.small.get(id);
				if (layout != null) {
					order = layout.getOrder();
				} else {
					order = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				QL.with(this).e("Failed to get order with id = " + id);
				order = 0;
			}
		}
		return order;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public boolean isHasTabs() {
		return hasTabs;
	}

	public String getType() {
		return type;
	}

	/**
	 * Detail tabs replace this component's own tabs only when the override applies; either list
	 * can be null.
	 */
	public ArrayList<QMTab> getTabs() {
		if (shouldOverrideFromComponentsXML()) {
			QMDetailComponent detailComponent = QMDetailComponent
					.getDetailComponentByName(this.name);
			if (detailComponent != null) {
				return detailComponent.tabs;
			}
		}
		return tabs;
	}

	/**
	 * Any exception, such as a missing details map or entry, yields an empty list, but a detail
	 * entry whose headers are null still returns null.
	 */
	public ArrayList<QMHeader> getHeaders() {
		ArrayList<QMHeader> headers = null;
		try{
		if (shouldOverrideFromComponentsXML()) {
			QMDetailComponent detailComponent = QMDetailComponent
					.getDetailComponentByName(this.name);
			headers = detailComponent.headers;
		} else {
			QMDetailComponent detailComp = QMSnapEvent.COMPONENTS.componentDetails
					.get(getName());
			headers = detailComp.headers;
		}
		}catch(Exception e){
			headers = new ArrayList<QMHeader>();
		}
		return headers;
	}
	
	/**
	 * Starts at true and stays true whenever the detail lookup throws.
	 */
	public boolean isHomeButtonVisible(){
		boolean homeButtonVisible = true;
		try{
		if (shouldOverrideFromComponentsXML()) {
			QMDetailComponent detailComponent = QMDetailComponent
					.getDetailComponentByName(this.name);
			homeButtonVisible = detailComponent.isHomeButtonVisible();
		} else {
			QMDetailComponent detailComp = QMSnapEvent.COMPONENTS.componentDetails
					.get(getName());
			homeButtonVisible = detailComp.isHomeButtonVisible();
		}
		}catch(Exception e){
			
		}
		return homeButtonVisible;
	}

	public QMComponent getDetailsComponent() {
		return detailsComponent;
	}

	public boolean isRequireLogin() {
		return requireLogin;
	}

	public String getBackground() {
		return background;
	}

	public String getName() {
		return name;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Matches on id against the shared list and returns -1 when nothing matches; this component's
	 * id must be non-null.
	 */
	public int getComponentIndex() {
		// Lookup and return the component's index in the list of all components.
		for (int i = 0; i < QMSnapEvent.COMPONENTS.components.size(); i++) {
			QMComponent comp = QMSnapEvent.COMPONENTS.components.get(i);
			if (id.equals(comp.id)) {
				return i;
			}
		}
		return -1;
	}

	public ArrayList<QMListItem> getListItems() {
		return listItems;
	}

	public void setListItems(ArrayList<QMListItem> items) {
		this.listItems = items;
	}

	public Hashtable<String, String> getExtras() {
		return extras;
	}

	public void setExtras(Hashtable<String, String> extras) {
		this.extras = extras;
	}

	/**
	 * Gives null both when extras is null and when the key is absent.
	 */
	public String getExtraWithKey(String extrasKey) {
		return extras != null ? extras.get(extrasKey) : null;
	}
	
	public Bundle getExtrasBundle(){
		Bundle extrasBundle = new Bundle();
		if(extras != null && !extras.isEmpty()){
			Iterator<String> iter = extras.keySet().iterator();
			while(iter.hasNext()){
				String key = iter.next();
				extrasBundle.putString(key, extras.get(key));
			}
		}
		return extrasBundle;
	}
	
	/**
	 * The raw extra value is passed as the fallback, so an unknown string key returns the
	 * unlocalized extra.
	 */
	public String getLocalizedExtraWithKey(String extrasKey, String stringKey) {
		String extra = getExtraWithKey(extrasKey);
		if (QMSnapApp.isLocaleEnabled() && !TextUtils.isEmpty(stringKey)) {
			extra = L.getString(stringKey, extra);
		}
		return extra;
	}


	/**
	 * The map is checked first; otherwise every "Details" in the name becomes "s", so
	 * "PollDetails" becomes "Polls". A null or empty name is logged and returned unchanged.
	 */
	public String getAnalyticsName() {
		String n = getName();
		// for extra details, return details component name
		// use name as fallback if present
		if (!TextUtils.isEmpty(n)) {

			if (ANALYTICS_NAME_MAP.containsKey(n)) {
				n = ANALYTICS_NAME_MAP.get(n);
			} else if (getName().contains("Details")) {
				n = getName().replace("Details", "s");
			}
		} else {
			QL.with(this).d("No component name found.");
		}
		return n;
	}

	/**
	 * Compares the fully qualified class name with getClassName, which may resolve and cache each
	 * component's class name as a side effect, and stops at the first match.
	 */
	public static boolean componentsContain(Class classname) {
		boolean result = false;
		if (QMSnapEvent.COMPONENTS.components != null) {
			int size = QMSnapEvent.COMPONENTS.components.size();
			String name = classname.getName();

			for (int i = 0; i < size; i++) {
				QMComponent comp = QMSnapEvent.COMPONENTS.components.get(i);
				if (comp.getClassName().equals(name)) {
					return true;
				}
			}
		} else {
			QL.tag(TAG).e("No component info found");
		}
		return result;
	}

	/**
	 * getName is called on every entry, so a component with a null name would throw here.
	 */
	public static boolean componentsContain(String compName) {
		boolean result = false;
		if (QMSnapEvent.COMPONENTS.components != null) {
			int size = QMSnapEvent.COMPONENTS.components.size();

			for (int i = 0; i < size; i++) {
				QMComponent comp = QMSnapEvent.COMPONENTS.components.get(i);
				if (comp.getName().equals(compName)) {
					return true;
				}
			}
		} else {
			QL.tag(TAG).e("No component info found");
		}
		return result;
	}

	/**
	 * Returns the first component whose resolved class name matches; the list must be non-null.
	 */
	public static QMComponent getComponentWithClass(Class classname) {
		int size = QMSnapEvent.COMPONENTS.components.size();
		String name = classname.getName();

		for (int i = 0; i < size; i++) {
			QMComponent comp = QMSnapEvent.COMPONENTS.components.get(i);
			if (comp.getClassName().equals(name)) {
				return comp;
			}
		}
		return null;
	}

	/**
	 * Unlike getComponentWithClass, this collects every match in list order and returns an empty
	 * list when none match.
	 */
	public static ArrayList<QMComponent> getComponentsWithClass(Class classname) {
		ArrayList<QMComponent> cmps = new ArrayList<QMComponent>();
		int size = QMSnapEvent.COMPONENTS.components.size();
		String name = classname.getName();

		for (int i = 0; i < size; i++) {
			QMComponent comp = QMSnapEvent.COMPONENTS.components.get(i);
			if (comp.getClassName().equals(name)) {
				cmps.add(comp);
			}
		}
		return cmps;
	}

	/**
	 * Null entries are skipped, and the first component whose name matches is returned.
	 */
	public static QMComponent getComponentByName(String compName) {
		if (QMSnapEvent.COMPONENTS.components != null) {
			QMComponent temp = null;
			for (QMComponent comp : QMSnapEvent.COMPONENTS.components) {
				if (comp != null && comp.getName().equals(compName)) {
					temp = comp;
					break;
				}
			}
			return temp;
		} else {
			return null;
		}
	}

	public static QMComponent getComponentById(String compId) {
		if (QMSnapEvent.COMPONENTS.components != null) {
			QMComponent temp = null;
			for (QMComponent comp : QMSnapEvent.COMPONENTS.components) {
				if (comp != null && comp.getId().equals(compId)) {
					temp = comp;
					break;
				}
			}
			return temp;
		} else {
			return null;
		}

	}

	/**
	 * Falls back to the "QuickMeetings" component when no "My Schedule" component exists, and
	 * returns null if neither exists.
	 */
	public static QMComponent getMyScheduleComponent() {
		QMComponent myScheduleComponent = getComponentByName("My Schedule");
		if (myScheduleComponent == null) {
			myScheduleComponent = QMComponent.getComponentByName("QuickMeetings");
		}
		return myScheduleComponent;
	}

	public static QMComponent getComponentWithIndex(int index) {
		return QMSnapEvent.COMPONENTS.components.get(index);
	}

	/**
	 * Returns the first component in list order that passes the visibility test, or null if none
	 * does.
	 */
	public static QMComponent getComponentFirstVisible() {
		for(QMComponent comp : QMSnapEvent.COMPONENTS.components) {
			if(!isComponentInvisible(comp)) {
				return comp;
			}
		}
		return null;
	}
	
	/**
	 * The parameter is a component name used as the key into componentDetails, not a numeric
	 * index.
	 */
	public static QMDetailComponent getDetailComponentWithIndex(String componentName) {
		return QMSnapEvent.COMPONENTS.componentDetails.get(componentName);
	}
	public static int getComponentSize() {
		return QMSnapEvent.COMPONENTS.components.size();
	}

	/**
	 * Counts with the same test as getComponentFirstVisible, so the two always agree on which
	 * components are visible.
	 */
	public static int getVisibleComponentSize() {
		int count = 0;

		for (QMComponent comp : QMSnapEvent.COMPONENTS.components) {
			if (!isComponentInvisible(comp)) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Hidden when the icon is empty, the class name is empty, or visible is false; evaluating it
	 * resolves and caches both icon and class name.
	 */
	public static boolean isComponentInvisible(QMComponent comp) {
		return TextUtils.isEmpty(comp.getIcon())
				|| TextUtils.isEmpty(comp.getClassName()) || !comp.isVisible();
	}
	
	/**
	 * True while either the component list or the details map is unset, which is the state before
	 * parsing or after resetComponentsXML.
	 */
	public static final boolean checkForNullQMComponentValue(Context ctx) {
		return QMSnapEvent.COMPONENTS.components == null || QMSnapEvent.COMPONENTS.componentDetails == null;
	}
	
	/**
	 * Searchable only when the component exists and either needs no login or a user is logged in.
	 */
	public static final boolean isSearchable(String componentName) {
		QMComponent component = getComponentByName(componentName);
		return component != null && (component.isRequireLogin() ? User.getUserLoggedIn() : true); // check if requires a user login if searching and dont search unless there is one
	}
	
	/**
	 * A "Logon" component or any single component with requireLogin is enough; the list must be
	 * non-null for the loop.
	 */
	public static final boolean hasLogin() {
		if (QMComponent.getComponentByName("Logon") != null) {
			return true;
		}
		for (QMComponent comp : QMSnapEvent.COMPONENTS.components) {
			if (comp != null && comp.isRequireLogin()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Traced: when a user is logged in, showLogin is already false, so the result is false. When
	 * nobody is logged in, "Messaging", "My Schedule" and "QuickMeetings" give true even if no
	 * such component exists, and any other name gives true only if it exists with requireLogin
	 * set.
	 */
	public static final boolean isLoginRequired(String componentName) {
		boolean showLogin = false;
		QMComponent cp = getComponentByName(componentName);
		if (cp != null) {
			if (cp.isRequireLogin() && !User.getUserLoggedIn()) {
				showLogin = true;
			} else {
				showLogin = false;
			}
		}
		// these components always need a login when no user is logged in
		return User.getUserLoggedIn() ? showLogin : ("Messaging".equals(componentName) || "My Schedule".equals(componentName) || "QuickMeetings".equals(componentName)) ? true : showLogin;
	}
}
