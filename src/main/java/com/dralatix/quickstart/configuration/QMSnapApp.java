/*
 * Loads application.xml from the snap XML directory into static state shared by the whole process.
 * That state covers the application attributes, the analytics entries held in the inherited
 * analytics map, the RPC URLs for each method, the configured languages and the style colors.
 * parse reads the application attributes and the analytics entries first, then runs parseRPCUrls,
 * parseLanguages and parseStyle in that order. The getters return their empty or default values
 * until parse or parseDoc has run. The URL builders join a base URL, an app key or id, and the RPC
 * version with "/". The user's chosen locale is kept in shared preferences under
 * "currentEnterpriseLocale".
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.QMSharedPreferenceUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QMSnapApp extends QMSnapBase {
    private static final String TAG = QMSnapApp.class.getName();

    public static final String SNAP_APPLICATION_XML = "application.xml";

    private static final String APP_TYPE = "appType";
    private static final String SINGLEEVENT_APPID = "singleEventAppId";
    private static final String APP_KEY = "appKey";
    private static final String BASE_URL = "baseURL";
    private static final String ANALYTICS_URL = "analyticsURL";
    private static final String EXPIRY = "expiry";
    private static final String RELEASE = "release";
    private static final String RPC_VERSION = "rpcVersion";
    private static final String TIMEZONE = "timezone";
    private static final String VERSION = "version";
    private static final String LOCALE = "localized";

    /**
     * Turns a type label into enum-style text by replacing each "-" with "_" and removing spaces;
     * for example, "SnapApp-Basic" becomes "SnapApp_Basic" and "Mobile Event" becomes
     * "MobileEvent". strType must not be null.
     */
    public static String getSnapAppTypeByString(String strType) {
        return strType.replaceAll("-", "_").replaceAll(" ", "");
    }

    public enum SNAPAPP_TYPE {
        SnapApp_Basic, SnapApp_Enterprise, MobileEvent
    }

    private static String appType = "";

    private static String singleEventAppId = "";
    private static String appKey = "";
    private static String baseUrl = "";
    private static String analyticsUrl = "";
    private static String expiry = "";
    private static String release = "";
    private static String rpcVersion = "";
    private static String timezone = "";
    private static String version = "";
    /**
     * Stays true until an application element supplies a localized attribute.
     */
    private static boolean localeEnabled = true;

    /**
     * Maps an RPC method name to its base URL. It is never cleared, so entries from earlier parses
     * remain unless a later one replaces the same method.
     */
    private static HashMap<String, String> rpcUrls = new HashMap<String, String>();
    private static HashMap<String, String> languages = new HashMap<String, String>();
    /**
     * Holds only the languages marked isDefault, as a subset of languages with the same
     * language-to-locale pairs.
     */
    private static HashMap<String, String> defaultLangauages = new HashMap<String, String>();

    public static void parse(Context ctx) {

        String packageName = Globals.CUSTOM.PACKAGE_NAME;
        // An explicitly configured package name is kept, and the context's package name is only
        // used when none is set.
        if (TextUtils.isEmpty(packageName)) {
            Globals.CUSTOM.PACKAGE_NAME = ctx.getPackageName();
        }
        // The file name is appended straight to getSnapXmlPath() with no separator added, so that
        // path must already end in one.
        String file = QMGlobalsXMLParser.getSnapXmlPath() + SNAP_APPLICATION_XML;
        try {

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // parse(File) opens the file and closes it again
            Document doc = db.parse(new File(file));
            doc.getDocumentElement().normalize();

            NodeList aList = doc.getElementsByTagName("application");

            // Only the first application element is read. If there is none, item(0) returns null,
            // the next call throws, and the catch below skips the analytics, RPC, language and
            // style parsing.
            Element ele = (Element) aList.item(0);
            NamedNodeMap nodeList = ele.getAttributes();

            // Recognized attributes overwrite the static fields. Attributes that are absent leave
            // the values from any earlier parse in place, and unknown attributes are ignored.
            for (int i = 0; i < ele.getAttributes().getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getNodeName().equals(APP_TYPE)) {
                    appType = node.getNodeValue();
                } else if (node.getNodeName().equals(SINGLEEVENT_APPID)) {
                    singleEventAppId = node.getNodeValue();
                } else if (node.getNodeName().equals(APP_KEY)) {
                    appKey = node.getNodeValue();
                } else if (node.getNodeName().equals(BASE_URL)) {
                    baseUrl = node.getNodeValue();
                } else if (node.getNodeName().equals(ANALYTICS_URL)) {
                    analyticsUrl = node.getNodeValue();
                } else if (node.getNodeName().equals(EXPIRY)) {
                    expiry = node.getNodeValue();
                } else if (node.getNodeName().equals(RELEASE)) {
                    release = node.getNodeValue();
                } else if (node.getNodeName().equals(RPC_VERSION)) {
                    rpcVersion = node.getNodeValue();
                } else if (node.getNodeName().equals(TIMEZONE)) {
                    timezone = node.getNodeValue();
                } else if (node.getNodeName().equals(VERSION)) {
                    version = node.getNodeValue();
                } else if (node.getNodeName().equals(LOCALE)) {
                    // Only the exact value "true" enables locales; any other value, "TRUE"
                    // included, disables them.
                    localeEnabled = node.getNodeValue().equals("true");
                }
            }

            NodeList aList2 = doc.getElementsByTagName("analytics");
            // An analytics element is required here: without one, ele2 is null and parsing stops
            // before the RPC URLs, languages and style are read.
            Element ele2 = (Element) aList2.item(0);
            NodeList analyticsComponentNodeList = ele2.getElementsByTagName("analytic");

            // Merging keeps analytics entries from earlier parses and replaces those with the same
            // key.
            if (analytics != null) {
                analytics.putAll(QMAnalytics.parse(ctx, analyticsComponentNodeList));
            } else {
                analytics = QMAnalytics.parse(ctx, analyticsComponentNodeList);
            }

            // These three run only after the application and analytics sections were read without
            // error. parseRPCUrls and parseLanguages catch their own exceptions, so a failure
            // inside them does not stop the steps that follow.
            parseRPCUrls(doc);
            parseLanguages(doc);
            parseStyle(doc);
        } catch (Exception e) {
            e.getStackTrace();
            QL.tag(TAG).e("Failed Parsing 'SnapApplication.xml' in the methode 'parse'", e);
            Globals.killAppInDebug();
        }

    }

    /**
     * Applies the same attribute rules as parse, but to a document that is already parsed, and
     * reads only the application element. Analytics, RPC URLs, languages and style are left as
     * they are. There is no catch, so a document without an application element throws a
     * NullPointerException to the caller.
     */
    public static void parseDoc(Document doc) {
        Element ele = (Element) doc.getElementsByTagName("application").item(0);
        NamedNodeMap nodeList = ele.getAttributes();

        for (int i = 0; i < ele.getAttributes().getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeName().equals(APP_TYPE)) {
                appType = node.getNodeValue();
            } else if (node.getNodeName().equals(SINGLEEVENT_APPID)) {
                singleEventAppId = node.getNodeValue();
            } else if (node.getNodeName().equals(APP_KEY)) {
                appKey = node.getNodeValue();
            } else if (node.getNodeName().equals(BASE_URL)) {
                baseUrl = node.getNodeValue();
            } else if (node.getNodeName().equals(ANALYTICS_URL)) {
                analyticsUrl = node.getNodeValue();
            } else if (node.getNodeName().equals(EXPIRY)) {
                expiry = node.getNodeValue();
            } else if (node.getNodeName().equals(RELEASE)) {
                release = node.getNodeValue();
            } else if (node.getNodeName().equals(RPC_VERSION)) {
                rpcVersion = node.getNodeValue();
            } else if (node.getNodeName().equals(TIMEZONE)) {
                timezone = node.getNodeValue();
            } else if (node.getNodeName().equals(VERSION)) {
                version = node.getNodeValue();
            } else if (node.getNodeName().equals(LOCALE)) {
                localeEnabled = node.getNodeValue().equals("true");
            }
        }
    }

    /**
     * The style element is optional; without it, every color keeps its current value, which is
     * "#000000" until something assigns another one.
     */
    private static void parseStyle(Document doc) {
        Element ele = (Element) doc.getElementsByTagName("style").item(0);
        if (ele != null) {
            NamedNodeMap nodeList = ele.getAttributes();

            for (int i = 0; i < ele.getAttributes().getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getNodeName().equals(STYLE_PRIMARY_RGB_COLOR)) {
                    STYLE_COLOR.PRIMARY_RGB_COLOR = node.getNodeValue();
                } else if (node.getNodeName().equals(STYLE_SECONDARY_RGB_COLOR)) {
                    STYLE_COLOR.SECONDARY_RGB_COLOR = node.getNodeValue();
                } else if (node.getNodeName().equals(STYLE_TERTIARY_RGB_COLOR)) {
                    STYLE_COLOR.TERTIARY_RGB_COLOR = node.getNodeValue();
                } else if (node.getNodeName().equals(STYLE_QUATERNARY_RGB_COLOR)) {
                    STYLE_COLOR.QUATERNARY_RGB_COLOR = node.getNodeValue();
                } else if (node.getNodeName().equals(STYLE_BAR_TINT_RGB_COLOR)) {
                    STYLE_COLOR.BAR_TINT_RGB_COLOR = node.getNodeValue();
                }
            }
        }
    }

    private static String STYLE_BAR_TINT_RGB_COLOR = "barTintColor";
    private static String STYLE_PRIMARY_RGB_COLOR = "primaryRGBColor";
    private static String STYLE_SECONDARY_RGB_COLOR = "secondaryRGBColor";
    private static String STYLE_TERTIARY_RGB_COLOR = "tertiaryRGBColor";
    private static String STYLE_QUATERNARY_RGB_COLOR = "quaternaryRGBColor";

    /**
     * Process-wide color strings that parseStyle fills from the style attributes.
     * QUINARY_RGB_COLOR is not assigned anywhere in this class, so it keeps its default unless
     * other code sets it.
     */
    public static class STYLE_COLOR {
        public static String BAR_TINT_RGB_COLOR = "#000000";
        public static String PRIMARY_RGB_COLOR = "#000000";
        public static String SECONDARY_RGB_COLOR = "#000000";
        public static String TERTIARY_RGB_COLOR = "#000000";
        public static String QUATERNARY_RGB_COLOR = "#000000";
        public static String QUINARY_RGB_COLOR = "#000000";
    }

    private static void parseRPCUrls(Document doc) {
        NodeList list = doc.getElementsByTagName("rpcurls");
        if (list.getLength() > 0) {
            Element e = (Element) list.item(0);
            // getElementsByTagName matches rpcurl elements at any depth below the first rpcurls
            // element, not only its direct children.
            NodeList rpcUrlNodeList = e.getElementsByTagName("rpcurl");
            try {
                for (int i = 0; i < rpcUrlNodeList.getLength(); i++) {
                    Element rpcUrl = (Element) rpcUrlNodeList.item(i);
                    NamedNodeMap attributes = rpcUrl.getAttributes();
                    String method = null;
                    String url = null;
                    for (int x = 0; x < attributes.getLength(); x++) {
                        Node node = attributes.item(x);
                        if (node.getNodeName().equals("method")) {
                            method = node.getNodeValue();
                        } else if (node.getNodeName().equals("url")) {
                            url = node.getNodeValue();
                        }
                    }
                    // An entry is stored only when both method and url are non-empty. A repeated
                    // method replaces the earlier URL.
                    if (method != null && !method.equals("") && url != null && !url.equals("")) {
                        rpcUrls.put(method, url);
                    }
                }
            } catch (Exception e1) {
                // Entries added before the failure stay in rpcUrls, and parse goes on to the
                // languages because the exception stops here.
                QL.tag(TAG).e("Failed Parsing 'application.xml' in the method parseRPCUrl", e1);
                Globals.killAppInDebug();
            }
        }
    }

    private static void parseLanguages(Document doc) {
        // Both languages and defaultLangauages are cleared before each parse.
        if (languages.size() > 0) {
            languages.clear();
        }
        // Both maps are emptied even when the document has no languages element, so that case
        // leaves no locales configured.
        defaultLangauages.clear();
        NodeList list = doc.getElementsByTagName("languages");
        if (list.getLength() > 0) {
            Element e = (Element) list.item(0);
            NodeList languageNodeList = e.getElementsByTagName("language");
            try {
                for (int i = 0; i < languageNodeList.getLength(); i++) {
                    Element lang = (Element) languageNodeList.item(i);
                    NamedNodeMap attributes = lang.getAttributes();
                    String language = null;
                    String locale = null;
                    boolean isDefault = false;
                    for (int x = 0; x < attributes.getLength(); x++) {
                        Node node = attributes.item(x);
                        if (node.getNodeName().equals("language")) {
                            language = node.getNodeValue();
                        } else if (node.getNodeName().equals("locale")) {
                            locale = node.getNodeValue();
                        } else if (node.getNodeName().equals("isDefault")) {
                            isDefault = node.getNodeValue().equals("true");
                        }
                    }
                    // Language elements missing a non-empty language or locale are dropped. A
                    // language can only be marked default if it is also stored in languages.
                    if (locale != null && !locale.equals("") && language != null && !language.equals("")) {
                        languages.put(language, locale);
                        if (isDefault) {
                            defaultLangauages.put(language, locale);
                        }
                    }
                }
            } catch (Exception e1) {
                QL.tag(TAG).e("Failed Parsing 'application.xml' in the method parseRPCUrl", e1);
                Globals.killAppInDebug();
            }
        }
    }

    /**
     * This is true for any type except "MobileEvent", including the empty appType before parsing.
     */
    public static boolean isEnabled() {
        return (appType != null && !appType.equals(SNAPAPP_TYPE.MobileEvent.toString()));
    }

    public static String getSingleEventAppId() {
        return singleEventAppId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppType() {
        return appType;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * An rpcurl entry whose method is "analyticsURL" replaces the analyticsURL attribute. For
     * example, if rpcUrls maps "analyticsURL" to A and the attribute is B, the result is A; it is
     * B when no such entry exists or the entry is empty.
     */
    public static String getQSAnalyticsUrl() {
        String returnUrl = analyticsUrl;
        String tempUrl = rpcUrls.get(ANALYTICS_URL);
        if (!TextUtils.isEmpty(rpcUrls.get(ANALYTICS_URL))) {
            returnUrl = tempUrl;
        }
        return returnUrl;
    }

    public static String getExpiry() {
        return expiry;
    }

    public static String getRelease() {
        return release;
    }

    public static String getRpcVersion() {
        return rpcVersion;
    }

    public static String getTimezone() {
        return timezone;
    }

    public static String getVersion() {
        return version;
    }

    public static boolean isLocaleEnabled() {
        return localeEnabled;
    }

    public static String getStyle() {
        return appType;
    }

    public static HashMap<String, String> getLocales() {
        return languages;
    }

    public static HashMap<String, String> getDefaultLanguage() {
        return defaultLangauages;
    }

    /**
     * Compares the device language, such as "de", with the start of each configured locale value
     * and returns the first match, such as "de_DE". HashMap iteration order decides which match
     * comes first when there are several. It returns null when locales are disabled, none are
     * configured, or none match.
     */
    public static String getSnapAppAvailableLocale() {
        if (isLocaleEnabled() && getLocales().size() != 0) {
            String lang = Locale.getDefault().getLanguage();
            ArrayList<String> locals = new ArrayList<String>();
            for (String langName : languages.keySet()) {
                locals.add(languages.get(langName));
            }
            for (int i = 0; i < locals.size(); i++) {
                if (locals.get(i).startsWith(lang)) {
                    return locals.get(i);
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public static String getRpcUrl(String method) {
        // The fallback goes from the method's own URL, to the "default" entry, to baseUrl. For
        // example, with no entry for the method, "default" mapped to X, app key K and RPC version
        // 3, the result is "X/K/3".
        if (rpcUrls.get(method) == null) {
            method = "default";
        }
        if (rpcUrls.get(method) != null) {
            return rpcUrls.get(method) + "/" + getAppKey() + "/" + getRpcVersion();
        } else {
            return getBaseUrl() + "/" + getAppKey() + "/" + getRpcVersion();
        }
    }

    public static String getRpcUrlWithAppId(String method, String appId) {
        // Uses the same fallback as getRpcUrl, but puts the given appId in place of the app key.
        if (rpcUrls.get(method) == null) {
            method = "default";
        }
        if (rpcUrls.get(method) != null) {
            return rpcUrls.get(method) + "/" + appId + "/" + getRpcVersion();
        } else {
            return getBaseUrl() + "/" + appId + "/" + getRpcVersion();
        }
    }

    public static String getBaseAnaltyicsUrl() {
        return analyticsUrl;
    }

    public static String getAnalyticsUrl() {
        return getQSAnalyticsUrl() + "/" + getAppKey() + "/" + getRpcVersion();
    }

    /**
     * Only the chosen-event flag and the event state are reset; the values parsed from
     * application.xml stay in place.
     */
    public static void reset() {
        User.setUserHasChosenEvent(false);
        QMSnapEvent.reset();
    }

    public static final void setCurrentLocale(String locale) {
        // Unlike setCurrentSelectedLocale, this stores the locale without touching the last server
        // update.
        QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, "currentEnterpriseLocale", locale);
    }

    public static final String getEnterpriseSelectedLocale() {

        return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, "currentEnterpriseLocale", "");
    }

    public static final void setCurrentSelectedLocale(String shortName) {
        String prevLocale = QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context,
                "currentEnterpriseLocale");
        // The last server update is reset to 0 whenever some locale was stored before, even if it
        // equals the new one. The very first choice leaves it unchanged.
        if (!TextUtils.isEmpty(prevLocale))
            Database.setLastServerUpdate(0L);
        QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, "currentEnterpriseLocale", shortName);
    }
}
