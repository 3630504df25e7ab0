/*
 * Reads an application XML configuration into static holders for application info, RPC URLs, style
 * colors, languages, database intervals, layouts, components, class mappings, home-screen
 * containers and analytics, then serves values derived from them. parse is the entry point: it
 * walks the document section by section and hands each section to a private helper or to another
 * parser class, which writes straight into the static fields. The getters read those same fields,
 * so they return the initializer defaults until parse has run, and after a re-parse they return
 * the newest values. Other static methods resolve request and analytics URLs, build artifact
 * paths, load background and splash drawables, delete an event folder, and answer feature checks
 * by looking up components by name.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.NotificationUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Every member is static, so all callers share one configuration. Deprecation warnings are
 * suppressed for the whole class.
 */
@SuppressWarnings("deprecation")
public class QMSnapEvent extends QMSnapBase {

	/**
	 * Tag passed to QL for every log line written here.
	 */
	private static String TAG = QMSnapEvent.class.getName();
	
	/**
	 * Exact, case-sensitive value of the application "type" attribute that makes IS_CONFERENCE
	 * true; any other value makes it false.
	 */
	private static String TYPE_CONFERENCE = "Conference";

	/**
	 * Attribute names matched against the application element in parseApplicationInfo. loginType
	 * is matched but its value is dropped, and analyticsURL is also used as a key into the RPC URL
	 * map by getQSAnalyticsUrlBase.
	 */
	private static String APP_SHORT_NAME = "shortname";
	private static String APP_ANALYTICS_URL = "analyticsURL";
	private static String APP_KEY = "appKey";
	private static String APP_LOGIN_TYPE = "loginType";
	private static String APP_TIMEZONE = "timezone";
	private static String APP_TYPE = "type";
	private static String APP_XML_URL = "applicationXMLUpdateUrl";
	private static String APP_VERSION = "version";
	private static String APP_RELEASE = "release";
	private static String APP_BASE_URL = "baseURL";
	private static String APP_RPC_VERSION = "rpcVersion";
	private static String APP_EVENT_LOCATION = "location";
	private static String APP_EVENT_DATE = "eventDate";
	private static String APP_TRUSTED_HOST = "trustedHost";
	private static String APP_PUSH_URL = "pushUrl";

	/**
	 * Attribute names of the style element, matched by parseStyle.
	 */
	private static String STYLE_BACKGROUND_DEFAULT_RGB_COLOR = "backgroundColor";
	private static String STYLE_BAR_TINT_RGB_COLOR = "barTintColor";
	private static String STYLE_PRIMARY_RGB_COLOR = "primaryRGBColor";
	private static String STYLE_SECONDARY_RGB_COLOR = "secondaryRGBColor";
	private static String STYLE_TERTIARY_RGB_COLOR = "tertiaryRGBColor";
	private static String STYLE_QUATERNARY_RGB_COLOR = "quaternaryRGBColor";
	
	/* Used to style the Navigation Bar background color in the app */
	private static String STYLE_NAVIGATION_BACKGROUND_RGB_COLOR = "navigationBackgroundColor";
	
	/* Used to style the Navigation Bar text color in the app */
	private static String STYLE_NAVIGATION_TEXT_RGB_COLOR = "navigationTextColor";
	
	/**
	 * Attribute names of the database element. Their values go through Long.valueOf, so a
	 * non-numeric value throws NumberFormatException out of parse.
	 */
	private static String DB_POLL_INTERVAL = "pollInterval";
	private static String DB_UPDATE_PROMPT_INTERVAL = "updatePromptInterval";
	private static String DB_UPDATE_THRESHOLD = "updateThreshold";
	
	/* Public Statics */
	public static class APPLICATION {			
		/**
		 * parse never resets these fields, so an attribute missing from a later file leaves the
		 * value from the earlier parse in place.
		 */
		public static String APP_XML_URL = "";
		public static String APP_SHORT_NAME = "";
		/**
		 * Stays -1 until a version attribute is seen; a value that is not a float sets it to 1.
		 */
		public static float VERSION = -1;
		public static String RELEASE = "";
		public static String APP_KEY = "";
		/**
		 * Written only through setBaseUrl and read only by getRpcUrlBase, as the last fallback
		 * when no RPC URL matches.
		 */
		private static String BASE_URL = "";			
		public static String ANALYTICS_URL = "";
		public static String PUSH_URL = "";
		public static String RPC_VERSION = "";			
		public static String TIMEZONE = "";
		/**
		 * Has no initializer, so it stays null until a trustedHost attribute is parsed.
		 */
		public static String TRUSTED_HOST;
		public static boolean IS_CONFERENCE = true;
		public static String EVENT_LOCATION = "";
		public static String EVENT_DATE = "";
	}	
	
	/* Public Statics */
	public static class STYLE {
		/**
		 * Defaults used until parseStyle sees the matching attribute; parsed values are stored as
		 * raw strings with no format check.
		 */
		public static String BACKGROUND_DEFAULT_COLOR = "#000000";
		public static String BAR_TINT_RGB_COLOR = "#000000";
		public static String PRIMARY_RGB_COLOR = "#000000";
		public static String SECONDARY_RGB_COLOR = "#000000";
		public static String TERTIARY_RGB_COLOR = "#000000";
		public static String QUATERNARY_RGB_COLOR = "#000000";
		public static String QUINARY_RGB_COLOR = "#000000";
		
		public static String NAVIGATION_BACKGROUND_RGB_COLOR = "#000000";
		/**
		 * Like the navigation background, this keeps its previous value when the attribute is
		 * empty or just "#".
		 */
		public static String NAVIGATION_TEXT_RGB_COLOR = "#DFDFDF";
		
	}
	
	public static class LOCALE {
		/**
		 * Not assigned anywhere in this class.
		 */
		public static ArrayList<QMLocale> locales;
		/**
		 * Fixed map from locale code to display name, filled once by the static block below.
		 */
		private static HashMap<String, String> LOCALE_LANGUAGE_MAP = new HashMap<String, String>();
		/**
		 * languages maps locale to language name from the most recent parse, and defaultLangauages
		 * holds the subset flagged isDefault. The getters hand out these live maps, so callers see
		 * later re-parses and any writes they make change this shared state.
		 */
		private static HashMap<String, String> languages = new HashMap<String, String>();
		private static HashMap<String, String> defaultLangauages = new HashMap<String, String>();

		static{
			LOCALE_LANGUAGE_MAP.put("de_DE", "Deutsch");
			LOCALE_LANGUAGE_MAP.put("en_CA", "English (Canada)");
			LOCALE_LANGUAGE_MAP.put("en_US", "English (US)");
			LOCALE_LANGUAGE_MAP.put("es_ES", "Español");
			LOCALE_LANGUAGE_MAP.put("fr_CA", "Français (Canada)");
			LOCALE_LANGUAGE_MAP.put("fr_FR", "Français (France)");
			LOCALE_LANGUAGE_MAP.put("it_IT", "Italiano");
			LOCALE_LANGUAGE_MAP.put("ja_JP", "日本語");
			LOCALE_LANGUAGE_MAP.put("ko_KR", "한국어");
			LOCALE_LANGUAGE_MAP.put("pt_BR", "Português");
			LOCALE_LANGUAGE_MAP.put("ru_RU", "Russian");
			LOCALE_LANGUAGE_MAP.put("tr_TR", "Turkish");
			LOCALE_LANGUAGE_MAP.put("zh_CN", "简体中文");
			LOCALE_LANGUAGE_MAP.put("zh_HANT", "繁體中文");
		}
		
		public static HashMap<String, String> getLocaleLanguageMap () {
			return LOCALE_LANGUAGE_MAP;
		}
		
		public static HashMap<String, String> getLanguages () {
			return languages;
		}
		
		public static HashMap<String, String> getDefaultLanguages () {
			return defaultLangauages;
		}
	}
	
	/* Public Statics */
	public static class DATABASE {
		/**
		 * Defaults until parseDatabase overwrites them with values from the database element.
		 */
		public static long POLL_INTERVAL = 1800;
		public static long UPDATE_THRESHOLD = 50000;
		public static long UPDATE_PROMPT_INTERVAL = 3600;
	}
	
	/* Public Statics */
	public static class COMPONENTS {
		/**
		 * Package-private. components is replaced by parse whenever a components element exists
		 * and is set to null by clearPrasedXml; componentDetails is not written in this class.
		 */
		static ArrayList<QMComponent> components;
		static Hashtable<String, QMDetailComponent> componentDetails;
	}
	
	public static class HOMESCREEN {
		/**
		 * Filled by QMHomeScreenContainer.parse and keyed by container position type.
		 */
		static Hashtable<QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer> homeScreenContainers;
	}
	
	public static class CLASSMAPPINGS {
		/**
		 * Replaced on each parse that finds a classMappings element.
		 */
		public static Hashtable<String, QMClassMapping> classMappings;		
		
	}
	
	public static class LAYOUTS {				
		/**
		 * Each holds the map that QMLayout.parse returns for a layout of that size.
		 * getDefaultBackground and getSplash read only small, and they cast its "background" and
		 * "splash" entries to HashMap<String, String>.
		 */
		public static HashMap<String, ?> small = null;
		public static HashMap<String, ?> large = null;	
		
	}	
	
	/* Private Statics */	
	
	private static HashMap<String,String> rpcUrls = new HashMap<String, String>();
	
	/**
	 * Checks only that the file parses and holds at least one application element. Every
	 * exception, including a missing or unreadable file, is caught and logged and gives false, so
	 * the declared exceptions never reach the caller.
	 */
	public static boolean parseVerification( String filePath ) throws IOException, FileNotFoundException{
		boolean success = false;

		try {		
			// get the factory
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			// Using factory get an instance of document builder
			DocumentBuilder db = dbf.newDocumentBuilder();

			// parse using builder to get DOM representation of the XML file
			// parse(File) opens the file and closes it again
			Document doc = db.parse(new File(filePath));
			// Merges adjacent text nodes so the DOM is in a standard form before it is queried.
			doc.getDocumentElement().normalize();
			
			NodeList list;		
			list = doc.getElementsByTagName("application");
			success = list.getLength() != 0;			
			
		} catch (Exception e) {
			e.printStackTrace();
			QL.tag(TAG).e("Error parsing in parseVerification for "+filePath,e);
		}

		return success;
	}
	
	/**
	 * Order matters: application info, which sets the base URL, comes first, and analytics comes
	 * last. Returns false only on ParserConfigurationException or SAXException. An IOException
	 * from reading the file, or a runtime exception from a section parser, propagates. Sections
	 * are written as they are read, so a failure partway leaves the earlier sections updated and
	 * the later ones at their previous values.
	 */
	public static boolean parse( Context context, String filePath ) throws IOException, FileNotFoundException{		
		boolean success;		
		try {		
			// get the factory
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			// Using factory get an instance of document builder
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Set before the file is read, so any run that reaches the end without a caught
			// exception returns true.
			success = true;

			// parse using builder to get DOM representation of the XML file
			// parse(File) opens the file and closes it again
			Document doc = db.parse(new File(filePath));
			doc.getDocumentElement().normalize();

			NodeList list;
			Element ele;
			NamedNodeMap nodeList;
			
			// application					
			list = doc.getElementsByTagName("application");
			// Only the first application element is used; when there is none, the APPLICATION
			// fields keep their earlier values.
			ele = (Element) list.item(0);
			
			if(ele!=null){
				nodeList = ele.getAttributes();
				parseApplicationInfo(ele, nodeList);
			}
			
			// rpc urls	
			rpcUrls.clear();
			// The RPC URL map was cleared just above even when this element is absent, so an
			// update that drops all rpcurl entries makes every lookup fall back to the base URL.
			list = doc.getElementsByTagName("rpcurls");
			if(list.getLength()>0){
				ele = (Element) list.item(0);
				NodeList rpcUrlNodeList = ele.getElementsByTagName("rpcurl");		
				parseRPCUrls(ele, rpcUrlNodeList);
			}

			// style					
			list = doc.getElementsByTagName("style");
			// Only the first style element is read.
			ele = (Element) list.item(0);
			
			if(ele!=null){
				nodeList = ele.getAttributes();
				parseStyle(ele, nodeList);
			}
			
			// parseLanguages clears both language maps on every call, whether or not the document
			// has a languages element.
			parseLanguages(doc);
			
			// database			
			list = doc.getElementsByTagName("database");
			ele = (Element) list.item(0);

			if(ele!=null){
				nodeList = ele.getAttributes();
				parseDatabase(ele, nodeList);
			}

			// app layout
			NodeList layoutNodeList;
			list = doc.getElementsByTagName("layouts");
			Element layoutListNode = (Element) list.item(0);
			
			if(layoutListNode!=null){				
				layoutNodeList = layoutListNode.getElementsByTagName("layout");
				NodeList layouts,splashLayout,backgroundLayout;
				Element component;
				String size;
				for(int i=0;i<layoutNodeList.getLength();i++){
					component = (Element)layoutNodeList.item(i);
					NamedNodeMap attributes = component.getAttributes();
					// The size is taken from the first attribute in the element's attribute map,
					// whatever that attribute is named.
					size = attributes.item(0).getNodeValue();
					layouts = component.getElementsByTagName("component");
					splashLayout = component.getElementsByTagName("splash");
					backgroundLayout = component.getElementsByTagName("background");
					// Sizes other than small and large are ignored, and a later layout of the same
					// size replaces an earlier one.
					if(size.equals("small")){
						LAYOUTS.small = QMLayout.parse(layouts, splashLayout, backgroundLayout);
					}else if(size.equals("large")){
						LAYOUTS.large = QMLayout.parse(layouts, splashLayout, backgroundLayout);
					}
				}
			}

			// components
			list = doc.getElementsByTagName("components");
			ele = (Element) list.item(0);
			if(ele!=null){
				NodeList compNodeList = ele.getElementsByTagName("component");
				// When the document has no components element, the previous component list stays.
				COMPONENTS.components = QMComponentsXMLParser.parse(context,compNodeList);
			}

			// class mappings					
			list = doc.getElementsByTagName("classMappings");
			ele = (Element) list.item(0);

			if(ele!=null){
				// Class mappings are read from component child elements of classMappings.
				NodeList mappingNodeList = ele.getElementsByTagName("component");
				CLASSMAPPINGS.classMappings = QMClassMapping.parse(mappingNodeList);
			}

			// home screen					
			list = doc.getElementsByTagName("homeScreen");
			ele = (Element) list.item(0);

			if(ele!=null){
				NodeList homeScreenNodeList = ele.getElementsByTagName("containers");		
				HOMESCREEN.homeScreenContainers = QMHomeScreenContainer.parse(homeScreenNodeList);
			}
			
			// analytics components			
			NodeList analyticsList = doc.getElementsByTagName("analytics");
			Element analyticsEle = (Element) analyticsList.item(0);
			// Null when there is no analytics element; in that case neither branch below uses it.
			NodeList analyticsComponentNodeList = analyticsEle == null ? null : analyticsEle.getElementsByTagName("analytic");
			
			if(analyticsEle == null) {
				// no analytics section in this configuration
			} else if(analytics!=null) {
				// Merging keeps entries from earlier parses and overwrites any that share a key
				// with the new set.
				analytics.putAll(QMAnalytics.parse(context, analyticsComponentNodeList));
			} else {
				analytics = QMAnalytics.parse(context, analyticsComponentNodeList);
			}			
		}catch (ParserConfigurationException e) {
			e.printStackTrace();
			success = false;
		} catch (SAXException e) {
			e.printStackTrace();
			success = false;
		}

		return success;
	}

	/**
	 * nodeList must be ele's own attribute map, since the loop bound comes from ele while items
	 * are read from nodeList. Attributes with unrecognised names are skipped.
	 */
	private static void parseApplicationInfo(Element ele, NamedNodeMap nodeList){
		for(int i=0;i<ele.getAttributes().getLength();i++){
			Node node = nodeList.item(i);
			if(node.getNodeName().equals(APP_SHORT_NAME)){
				APPLICATION.APP_SHORT_NAME = node.getNodeValue();
			}else if(node.getNodeName().equals(APP_KEY)){
				APPLICATION.APP_KEY = node.getNodeValue();
			}else if(node.getNodeName().equals(APP_ANALYTICS_URL)){
				APPLICATION.ANALYTICS_URL = node.getNodeValue();
			}else if(node.getNodeName().equals(APP_TRUSTED_HOST)){
				APPLICATION.TRUSTED_HOST = node.getNodeValue();
			}else if(node.getNodeName().equals(APP_LOGIN_TYPE)){
				// login type is ignored here
			}else if(node.getNodeName().equals(APP_TIMEZONE)){
				APPLICATION.TIMEZONE = node.getNodeValue();
			}else if(node.getNodeName().equals(APP_TYPE)){
				if(node.getNodeValue().equals(TYPE_CONFERENCE)){
					APPLICATION.IS_CONFERENCE = true;
				}else{
					APPLICATION.IS_CONFERENCE = false;
				}
			}else if(node.getNodeName().equals(APP_XML_URL)){
				APPLICATION.APP_XML_URL = node.getNodeValue();
			}else if(node.getNodeName().equals(APP_RELEASE)){
				APPLICATION.RELEASE = node.getNodeValue();
			}else if(node.getNodeName().equals(APP_VERSION)){
				// For example "2.5" gives 2.5f and "abc" gives 1.
				try{
					APPLICATION.VERSION = Float.parseFloat(node.getNodeValue());
				}catch(Exception e){
					APPLICATION.VERSION = 1;
				}
			}else if(node.getNodeName().equals(APP_BASE_URL)){
				String url = node.getNodeValue();
				// Removes one trailing slash, so "a/b/" becomes "a/b" and "a/b//" becomes "a/b/".
				if(url.charAt(url.length()-1)=='/'){
					url = url.substring(0, url.length()-1);
				}
				setBaseUrl(url);
			}else if(node.getNodeName().equals(APP_RPC_VERSION)){
				APPLICATION.RPC_VERSION = node.getNodeValue();
			}else if(node.getNodeName().equals(APP_PUSH_URL)){
				APPLICATION.PUSH_URL = node.getNodeValue();
			} else if (node.getNodeName().equals(APP_EVENT_LOCATION)) {
				APPLICATION.EVENT_LOCATION = node.getNodeValue();
			} else if (node.getNodeName().equals(APP_EVENT_DATE)) {
				APPLICATION.EVENT_DATE = node.getNodeValue();
			}
		}
	}

	/**
	 * nodeList must be ele's attribute map; unknown attribute names are skipped.
	 */
	private static void parseStyle(Element ele, NamedNodeMap nodeList){
		for(int i=0;i<ele.getAttributes().getLength();i++){
			Node node = nodeList.item(i);
			if(node.getNodeName().equals(STYLE_PRIMARY_RGB_COLOR)){
				STYLE.PRIMARY_RGB_COLOR = node.getNodeValue();
			}else if(node.getNodeName().equals(STYLE_SECONDARY_RGB_COLOR)){
				STYLE.SECONDARY_RGB_COLOR = node.getNodeValue();
			}else if(node.getNodeName().equals(STYLE_TERTIARY_RGB_COLOR)){
				STYLE.TERTIARY_RGB_COLOR = node.getNodeValue();
			}else if(node.getNodeName().equals(STYLE_QUATERNARY_RGB_COLOR)){
				STYLE.QUATERNARY_RGB_COLOR = node.getNodeValue();
			}else if(node.getNodeName().equals(STYLE_BAR_TINT_RGB_COLOR)){
				STYLE.BAR_TINT_RGB_COLOR = node.getNodeValue();
			}else if(node.getNodeName().equals(STYLE_BACKGROUND_DEFAULT_RGB_COLOR)){
				STYLE.BACKGROUND_DEFAULT_COLOR = node.getNodeValue();
			} else if(node.getNodeName().equals(STYLE_NAVIGATION_BACKGROUND_RGB_COLOR)) {
				// The current value is saved first so it can be restored. After an earlier parse,
				// this saved value is the previously parsed color and not the initializer.
				String defaultColour = STYLE.NAVIGATION_BACKGROUND_RGB_COLOR;
				STYLE.NAVIGATION_BACKGROUND_RGB_COLOR = node.getNodeValue();
				if (TextUtils.isEmpty(STYLE.NAVIGATION_BACKGROUND_RGB_COLOR)
						|| "#".equals(STYLE.NAVIGATION_BACKGROUND_RGB_COLOR)) {
					STYLE.NAVIGATION_BACKGROUND_RGB_COLOR = defaultColour;
				}
			} else if(node.getNodeName().equals(STYLE_NAVIGATION_TEXT_RGB_COLOR)) {
				String defaultColour = STYLE.NAVIGATION_TEXT_RGB_COLOR;
				STYLE.NAVIGATION_TEXT_RGB_COLOR = node.getNodeValue();
				if (TextUtils.isEmpty(STYLE.NAVIGATION_TEXT_RGB_COLOR)
						|| "#".equals(STYLE.NAVIGATION_TEXT_RGB_COLOR)) {
					STYLE.NAVIGATION_TEXT_RGB_COLOR = defaultColour;
				}
			}
		}
	}
	
	/**
	 * Both maps are cleared first, so a document without languages leaves them empty.
	 */
	private static void parseLanguages(Document doc) {
		
		if(LOCALE.languages.size() > 0){
			LOCALE.languages.clear();
		}
		LOCALE.defaultLangauages.clear();
		
		NodeList list = doc.getElementsByTagName("languages");
		
		if(list.getLength() > 0){
			Element ele = (Element) list.item(0);
			
			NodeList languageNodeList = ele.getElementsByTagName("language");
			String language, locale;
			language = locale = null;
			boolean isDefault = false;			
			
			try
			{
				Element lang;
				NamedNodeMap nodeList;
				for(int i=0;i<languageNodeList.getLength();i++){
					lang = (Element) languageNodeList.item(i);
					nodeList = lang.getAttributes();
					// Reset for each element so that values from the previous language element
					// cannot carry over.
					language = null; locale = null; isDefault = false;
					for (int x = 0; x < nodeList.getLength(); x++) {
						Node node = nodeList.item(x);
						if (node.getNodeName().equals("language")) {
							language = node.getNodeValue();
						} else if (node.getNodeName().equals("locale")) {
							locale = node.getNodeValue();
						} else if (node.getNodeName().equals("isDefault")) {
							// Only the exact string "true" marks a default; "TRUE" or "1" do not.
							isDefault = node.getNodeValue().equals("true") ? true : false;
						}
					}
					// A language is stored only when both locale and name are non-empty. A
					// repeated locale replaces the earlier entry, and only stored entries can
					// become defaults.
					if(locale != null && !locale.equals("") && language != null && !language.equals("")) {
						LOCALE.languages.put(locale, language);
						
						if (isDefault) {
							LOCALE.defaultLangauages.put(locale, language);
						}
					}
				}
			} catch (Exception e) {
				// Entries stored before the failure remain in the maps.
				QL.tag(TAG).e("Failed Parsing 'application.xml' in the method parseRPCUrl",e);
				Globals.killAppInDebug();
			}
		}
	}
	
	/**
	 * Returns the raw baseURL attribute of the first application element without trimming a
	 * trailing slash and without touching any static state. Returns null when the attribute is
	 * absent or parsing or reading fails.
	 */
	public static String parseRPCUrl( String path ){
		// get the factory
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		// Using factory get an instance of document builder
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();

			// parse using builder to get DOM representation of the XML file
			// parse(File) opens the file and closes it again
			Document doc = db.parse(new File(path));
			doc.getDocumentElement().normalize();

			NodeList list;
			Element ele;
			NamedNodeMap nodeList;

			list = doc.getElementsByTagName("application");
			ele = (Element) list.item(0);
			nodeList = ele.getAttributes();
			
			String baseURL = null;
			for(int i=0;i<ele.getAttributes().getLength();i++){
				Node node = nodeList.item(i);
				if(node.getNodeName().equals(APP_BASE_URL)){
					baseURL = node.getNodeValue();
					break;
				}
			}
			return baseURL;
		}catch (ParserConfigurationException e) {
			QL.tag(TAG).e("Failed Parsing 'application.xml'",e);
		}catch (SAXException e) {
			QL.tag(TAG).e("Failed Parsing 'application.xml'",e);
		}catch (IOException e) {
			QL.tag(TAG).e("Failed Parsing 'application.xml'",e);
		}	
		return null;
	}

	/**
	 * Parses XML held in a string rather than a file. Returns 0 when there is no version attribute
	 * or a parser or IO error occurs. A non-numeric version throws NumberFormatException to the
	 * caller, since only parser and IO exceptions are caught here.
	 */
	public static float getVersion(String contents){
		float version = 0;
		// get the factory
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		// Using factory get an instance of document builder
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();

			// parse using builder to get DOM representation of the XML file
			InputSource source = new InputSource(new StringReader(contents));
			Document doc = db.parse(source);
			doc.getDocumentElement().normalize();

			NodeList list = doc.getElementsByTagName("application");
			Element ele = (Element) list.item(0);
			NamedNodeMap nodeList = ele.getAttributes();

			for(int i=0;i<ele.getAttributes().getLength();i++){
				Node node = nodeList.item(i);

				if(node.getNodeName().equals(APP_RELEASE)){
					continue;
				}else if(node.getNodeName().equals(APP_VERSION)){
					version = Float.parseFloat(node.getNodeValue());
					break;
				}
			}

		}catch (ParserConfigurationException e) {
			QL.tag(TAG).e("Failed Parsing 'application.xml'",e);
		}catch (SAXException e) {
			QL.tag(TAG).e("Failed Parsing 'application.xml'",e);
		}catch (IOException e) {
			QL.tag(TAG).e("Failed Parsing 'application.xml'",e);
		}		
		return version;
	}

	/**
	 * nodeList must be ele's attribute map; only the three interval names are read.
	 */
	private static void parseDatabase(Element ele, NamedNodeMap nodeList){
		for(int i=0;i<ele.getAttributes().getLength();i++){
			Node node = nodeList.item(i);
			if(node.getNodeName().equals(DB_POLL_INTERVAL)){
				DATABASE.POLL_INTERVAL = Long.valueOf(node.getNodeValue());
			}else if(node.getNodeName().equals(DB_UPDATE_THRESHOLD)){
				DATABASE.UPDATE_THRESHOLD = Long.valueOf(node.getNodeValue());
			}else if(node.getNodeName().equals(DB_UPDATE_PROMPT_INTERVAL)){
				DATABASE.UPDATE_PROMPT_INTERVAL = Long.valueOf(node.getNodeValue());
			}
		}
	}

	/**
	 * Builds the method-to-URL map that getRpcUrlBase reads. Entries with an empty or missing
	 * method or URL are skipped, and a repeated method replaces the earlier URL.
	 */
	private static void parseRPCUrls( Element ele, NodeList nodeList){
		String method,url;
		method = url = null;
		Element rpcUrl;
		NamedNodeMap attributes;
		Node node;
		
		try
		{
			for(int i=0;i<nodeList.getLength();i++){
				rpcUrl = (Element) nodeList.item(i);
				attributes = rpcUrl.getAttributes();
				// Reset for each element so that an attribute missing here cannot reuse the
				// previous element's value.
				method = null; url = null;
				for (int x = 0; x < attributes.getLength(); x++) {
					node = attributes.item(x);
					if (node.getNodeName().equals("method")) {
						method = node.getNodeValue();
					} else if (node.getNodeName().equals("url")) {
						url = node.getNodeValue();
					}
				}
				if (method != null && !method.equals("") && url != null && !url.equals("")) {
					rpcUrls.put(method, url);
				}
			}
		} catch (Exception e) {
			QL.tag(TAG).e("Failed Parsing 'application.xml' in the method parseRPCUrls",e);
			// Entries stored before the failure remain in the map.
			Globals.killAppInDebug();
		}
	}

	/**
	 * Resolves the small layout's portrait background file against the artifacts folder. Returns
	 * null when no small layout exists, which is caught as a NullPointerException, or when it has
	 * no background or portrait entry.
	 */
	public static Drawable getDefaultBackground() {

		Drawable drawable = null;

		try {
			@SuppressWarnings("unchecked")
			HashMap<String, String> bgAttr = (HashMap<String, String>) LAYOUTS.small.get("background");
			if(bgAttr!=null){
				String filename = bgAttr.get("portrait");
				if (filename != null) {					
					drawable = Drawable.createFromPath(getArtifactsFolder()+filename);
					return drawable;
				};
			}
		} catch(NullPointerException e) {
			e.printStackTrace();
			drawable = null;
		}
		
		return drawable;
	}

	/**
	 * Uses the small layout's portrait splash name. If the small layout or its splash entry is
	 * missing, the caught NullPointerException switches to "splash.png".
	 */
	public static Drawable getSplash() {
		Drawable drawable;

		try {
			@SuppressWarnings("unchecked")
			HashMap<String, String> details = (HashMap<String, String>) LAYOUTS.small.get("splash");
			String filename = details.get("portrait");

			drawable = DrawableUtility.getDrawable(Globals.context,filename);
		} catch(NullPointerException e) {
			e.printStackTrace();
			drawable = DrawableUtility.getDrawable(Globals.context, "splash.png");
		}

		return drawable;
	}

	
	/* Path access to the downloaded artifacts folder */
	public static String getArtifactsFolder() {
		// With package name P and app key K this gives "/data/data/P/events/K/artifacts/".
		return getEventPath() + APPLICATION.APP_KEY + "/artifacts/";
	}	
	
	/**
	 * Resolves in three steps: the entry for method, else the "default" entry, else the base URL.
	 * For example, with only default mapped to D, "login" gives D; with an empty map it gives the
	 * base URL.
	 */
	public static String getRpcUrlBase( String method ){
		if(rpcUrls.get(method)==null){
			method = "default";
		}
		if(rpcUrls.get(method)!=null){
			return rpcUrls.get(method);
		}else{
			return APPLICATION.BASE_URL;
		}
	}

	/**
	 * Appends the current event id when there is one, otherwise the app key, then the RPC version.
	 * With base B, key K and version V the result is "B/K/V".
	 */
	public static String getRpcUrl( String method ){
		if(MySnapEvent.hasCurrentMySnapEvent()){
			return getRpcUrlBase(method)+"/"+MySnapEvent.getCurrentSnapEventId()+"/"+APPLICATION.RPC_VERSION;
		}else{
			return getRpcUrlBase(method)+"/"+APPLICATION.APP_KEY+"/"+APPLICATION.RPC_VERSION;
		}
	}	

	/**
	 * Priority: an RPC URL entry keyed "analyticsURL", then the application's analytics URL, then
	 * getRpcUrlBase. At that last step the analyticsURL entry is already known to be empty, so
	 * only the "default" entry or the base URL can result.
	 */
	public static String getQSAnalyticsUrlBase() {
		String rpcAnalyticsUrl = APPLICATION.ANALYTICS_URL;
		String tempUrl = rpcUrls.get(APP_ANALYTICS_URL);
		if (!TextUtils.isEmpty(tempUrl)) {
			rpcAnalyticsUrl = tempUrl;
		} else if (TextUtils.isEmpty(rpcAnalyticsUrl)) {
			rpcAnalyticsUrl = getRpcUrlBase(APP_ANALYTICS_URL);
		}
		return rpcAnalyticsUrl;
	}
	
	// URL for analytics
	public static String getAnalyticsUrl(){
		// Same shape as getRpcUrl, but built on the analytics base instead of the RPC base.
		if(MySnapEvent.hasCurrentMySnapEvent()){
			return getQSAnalyticsUrlBase()+"/"+MySnapEvent.getCurrentSnapEventId()+"/"+APPLICATION.RPC_VERSION;
		}else{
			return getQSAnalyticsUrlBase()+"/"+APPLICATION.APP_KEY+"/"+APPLICATION.RPC_VERSION;
		}		
	}

	/**
	 * Stores the value as given; the trailing slash is trimmed only when the value comes from
	 * parseApplicationInfo.
	 */
	public static void setBaseUrl(String url){
		APPLICATION.BASE_URL = url;
	}

	public static final String getEventPath() {
		// Fixed app-data prefix plus the package name, which both the artifacts folder path and
		// the event folders build on.
		return "/data/data/" + Globals.CUSTOM.PACKAGE_NAME + "/events/";
	}

	/**
	 * path and eventFolder name the same directory. The last server update is reset to 0 only when
	 * the first attempt succeeds. On failure one retry is made, and false is returned only if that
	 * retry also throws.
	 */
	public static final boolean delete(SnapEvent snapEvent) {
		String path = snapEvent.getEventFolder();
		File eventFolder = new File(path);
		boolean deleteIsSuccess = true;
		try {
			delete(new File(path));
			Database.setLastServerUpdate(0L);
		} catch (IOException e) {
			QL.tag(TAG).e("Coudldn't deleteRecursively "+eventFolder,e);
			try{
				delete(eventFolder);
			}catch(Exception e2){
				deleteIsSuccess = false;
				QL.tag(TAG).e("Coudldn't delete second run "+eventFolder,e2);
			}
		}
		return deleteIsSuccess;
	}
	
	/**
	 * Deletes depth first, children before their directory, and stops at the first failure with a
	 * FileNotFoundException. Files removed before that stay removed, so a retry only meets what is
	 * left.
	 */
	private static void delete(File f) throws IOException {
		if (f.isDirectory()) {
			for (File c : f.listFiles()) {
				delete(c);
			}
		}
		if (!f.delete()) {
			throw new FileNotFoundException("Failed to delete file: " + f);
		}
	}

	//---Misc---//
	public static final boolean isGlobalLogin() {
		// True when a component named "Logon" is configured.
		return QMComponent.getComponentByName("Logon") != null;
	}	
	
	public static final boolean isSettingsEnabled() {
		return QMComponent.getComponentByName("Settings")!=null;
	}	
	
	
	//---Reset---// clear anything that relates to the snapeventid here
	public static final void reset() {
		// Each step here concerns the current event: notifications, the database for the current
		// app id and locale, the current event selection, and the analytics session.
		NotificationUtility.reset(Globals.context);
		Database.closeDBForAppId(QMSnapBase.getAppId(), QMSnapBase.getSelectedLocale());
		MySnapEvent.resetCurrentSnapEvent();
		QuickAnalytics.stopSession("");
	}
	public static final void clearPrasedXml() {
		// Only the component list is dropped; every other parsed value remains until the next
		// parse.
		QMSnapEvent.COMPONENTS.components = null;
	}
		
	public static final boolean isMessageInApp() {
		QMComponent comp = QMComponent.getComponentByName("Messaging");
		// Messaging counts as in-app for every messagingType except "email".
		return comp != null && !comp.getExtraWithKey("messagingType").equals("email");
	}
	
	public static final boolean isMessagingAvailable(){
		QMComponent comp = QMComponent.getComponentByName("Messaging");
		return comp != null;
	}
	
	public static final boolean shouldEnableBannerAd(){
		// Decided only by whether a component named "Banner Ads" is configured.
		return QMComponent.componentsContain("Banner Ads");
	}
}
