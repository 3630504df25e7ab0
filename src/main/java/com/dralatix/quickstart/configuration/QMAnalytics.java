/*
 * Maps analytics event keys to configured event names, per component. KEYS lists generic action
 * keys, each with primary, secondary and tertiary variants formed as action:level. parse reads
 * analytic elements and their nested event elements into a map from analytic name to a map of
 * event key to event name. getAnalyticsEventName resolves a key through the two-level
 * QMSnapBase.analytics lookup, by component name then key, falling back to the key itself. Both
 * methods log failures and return a default rather than throwing them.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.tools.log.QL;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QMAnalytics {
	
	private final static String TAG = QMAnalytics.class.getName();

	/**
	 * Each base key is followed by its three level variants; for example, DELETE is "delete" and
	 * DELETE_SECONDARY is "delete:secondary".
	 */
	public interface KEYS{
		public final static String ADD = "add";
			public final static String ADD_PRIMARY = "add:primary";
			public final static String ADD_SECONDARY = "add:secondary";
			public final static String ADD_TERTIARY = "add:tertiary";
		public final static String COMPOSE = "compose";
			public final static String COMPOSE_PRIMARY = "compose:primary";
			public final static String COMPOSE_SECONDARY = "compose:secondary";
			public final static String COMPOSE_TERTIARY = "compose:tertiary";
		public final static String DELETE = "delete";
			public final static String DELETE_PRIMARY = "delete:primary";
			public final static String DELETE_SECONDARY = "delete:secondary";
			public final static String DELETE_TERTIARY = "delete:tertiary";
		public final static String DETAILS = "details";
			public final static String DETAILS_PRIMARY = "details:primary";
			public final static String DETAILS_SECONDARY = "details:secondary";
			public final static String DETAILS_TERTIARY = "details:tertiary";
		public final static String EMAIL = "email";
			public final static String EMAIL_PRIMARY = "email:primary";
			public final static String EMAIL_SECONDARY = "email:secondary";
			public final static String EMAIL_TERTIARY = "email:tertiary";
		public final static String FAILURE = "failure";
			public final static String FAILURE_PRIMARY = "failure:primary";
			public final static String FAILURE_SECONDARY = "failure:secondary";
			public final static String FAILURE_TERTIARY = "failure:tertiary";
		public final static String LISTING = "listing";
			public final static String LISTING_PRIMARY = "listing:primary";
			public final static String LISTING_SECONDARY = "listing:secondary";
			public final static String LISTING_TERTIARY = "listing:tertiary";
		public final static String PHONE = "phone";
			public final static String PHONE_PRIMARY = "phone:primary";
			public final static String PHONE_SECONDARY = "phone:secondary";
			public final static String PHONE_TERTIARY = "phone:tertiary";
		public final static String SAVE = "save";
			public final static String SAVE_PRIMARY = "save:primary";
			public final static String SAVE_SECONDARY = "save:secondary";
			public final static String SAVE_TERTIARY = "save:tertiary";
		public final static String SENT = "sent";
			public final static String SENT_PRIMARY = "sent:primary";
			public final static String SENT_SECONDARY = "sent:secondary";
			public final static String SENT_TERTIARY = "sent:tertiary";
		public final static String SUCCESS = "success";
			public final static String SUCCESS_PRIMARY = "success:primary";
			public final static String SUCCESS_SECONDARY = "success:secondary";
			public final static String SUCCESS_TERTIARY = "success:tertiary";
		public final static String WEBSITE = "website";
			public final static String WEBSITE_PRIMARY = "website:primary";
			public final static String WEBSITE_SECONDARY = "website:secondary";
			public final static String WEBSITE_TERTIARY = "website:tertiary";
	}
	
	
	/**
	 * get analytics name wrapper when passed a key
	 * return passed string if no key exists
	 * 
	 * @param key
	 * @return
	 */
	public static String getAnalyticsEventName(String compName, String key) {
		// The key is the fallback. An unknown component makes the first get return null, the
		// second get throws, and the catch logs it and returns the key. A known component with no
		// name, or an empty one, for the key also returns the key; for example, "save:primary"
		// with no entry gives back "save:primary".
		String name = key;
		try {
			name = QMSnapBase.analytics.get(compName).get(key);
			if(TextUtils.isEmpty(name))
				name = key;
		} catch (Exception e) {
			QL.tag(TAG).d("Failed to get associated analytics name for key " + key);
		}
		return name;
	}
	
	private static final String ANALYTIC = "analytic";
	 private static final String NAME = "name";
	 private static final String EVENT = "event";
	 private static final String KEY = "key";
	 private static final String PRIMARY = "primary";
	 private static final String SECONDARY = "secondary";
	 private static final String TERTIARY = "tertiary";
			
	/**
	 * Parse the analytics nodes of the 'application.xml' file and return a
	 * {@link HashMap} of event names keyed by event key, for each analytic name.
	 * 
	 * @param nodeList
	 *            the analytics nodes
	 * @return
	 */
	public static HashMap<String, HashMap<String, String>> parse(Context context,NodeList nodeList) {

		// Outer map keyed by analytic name; a later element with the same name replaces the
		// earlier element's events.
		HashMap<String, HashMap<String, String>> hash = new HashMap<String, HashMap<String, String>>();
		Node _node = null;
		Node _eventKey = null;
		NodeList _events = null;
		try {

			for (int i = 0; i < nodeList.getLength(); i++) {

				String _analyticName = "";
				// Casting to Element throws for a non-element node; the catch below then ends the
				// whole parse and returns what was built so far.
				Element _element = (Element) nodeList.item(i);
				NamedNodeMap _attributes = _element.getAttributes();
				for (int y = 0; y < _attributes.getLength(); y++) {
					_node = _attributes.item(y);
					QL.tag(TAG).i(
							" ------- Analytics NAME :"
									+ _node.getNodeName() + " -> Value :"
									+ _node.getNodeValue());
					// Only the name attribute is kept; other attributes are only logged.
					if (_node.getNodeName().equals(NAME)) {
						_analyticName = _node.getNodeValue().toString();
					}
				}
				// Elements without a non-empty name attribute are skipped along with their events.
				if (_analyticName.length() > 0) {

					HashMap<String, String> _analyticHash = new HashMap<String, String>();

					// ---- Events for analytic --->
					_events = _element.getElementsByTagName(EVENT);
					for (int u = 0; u < _events.getLength(); u++) {

						Element _event = (Element) _events.item(u);
						NamedNodeMap _eventAttributes = _event.getAttributes();

						String _keyValue = "";
						String _nameValue = "";

						for (int e = 0; e < _eventAttributes.getLength(); e++) {

							_eventKey = _eventAttributes.item(e);
							QL.tag(TAG).i(
									"---- Analytics Event Key:"
											+ _eventKey.getNodeName()
											+ " -> Value: "
											+ _eventKey.getNodeValue());
							if (_eventKey.getNodeName().equals(KEY)) {
								_keyValue = _eventKey.getNodeValue();
							} else if (_eventKey.getNodeName().equals(NAME)){
								_nameValue = _eventKey.getNodeValue();
							}
						}

						// An event lacking a key attribute is stored under the empty key, and one
						// lacking a name maps to an empty name; a repeated key keeps the last
						// name.
						_analyticHash.put(_keyValue, _nameValue);
					}

					hash.put(_analyticName, _analyticHash);
				}

			}

		} catch (Exception e) {
			// An exception stops parsing at that point, and the partial map is still returned.
			QL.tag(TAG).e("Failed Parsing 'application.xml'", e);
		}

		return hash;

	}
	

}
