/*
 * Builds a flat table of event key to event name from analytics elements, reading each element's
 * key and eventName attributes. An element missing either attribute contributes an empty string in
 * its place, and a repeated key keeps the last value. An exception, such as a non-element node
 * failing the cast, is logged and ends the parse with the entries gathered so far.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;

import com.dralatix.tools.log.QL;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QMAnalyticsParser {

	private final static String TAG = QMAnalyticsParser.class.getName();
	 private static final String EVENT_NAME = "eventName";
	 private static final String KEY = "key";
		
	/**
	 * Parse the analytics nodes of the 'application.xml' file and return a
	 * {@link Hashtable} of event names keyed by event key.
	 * 
	 * @param nodeList
	 *            the analytics nodes
	 * @return
	 */
	public static Hashtable<String, String> parse(Context context,
			NodeList nodeList) {

		Hashtable<String, String> hash = new Hashtable<String, String>();

		try {

			for (int i = 0; i < nodeList.getLength(); i++) {

				String _KeyValue = "";
				String _EventNameValue = "";

				Node _nodeEvent = null;
				Element _element = (Element) nodeList.item(i);
				NamedNodeMap _attributes = _element.getAttributes();
				
				for (int x = 0; x < _attributes.getLength(); x++) {

					_nodeEvent = _attributes.item(x);
					QL.tag(TAG).i(
							" ------- Analytics Key :"
									+ _nodeEvent.getNodeName() + " -> Value :"
									+ _nodeEvent.getNodeValue());
					if (_nodeEvent.getNodeName().equals(KEY)) {

						_KeyValue = _nodeEvent.getNodeValue().toString();

					} else if (_nodeEvent.getNodeName().equals(EVENT_NAME)) {
						
						_EventNameValue = _nodeEvent.getNodeValue().toString();

					}

				}
				// Hashtable rejects null keys and values, but both strings start empty, so an
				// element with neither attribute adds an entry under the empty key.
				hash.put(_KeyValue, _EventNameValue);
			}

		} catch (Exception e) {
			QL.tag(TAG).e("Failed Parsing 'application.xml'", e);
		}

		return hash;

	}

}
