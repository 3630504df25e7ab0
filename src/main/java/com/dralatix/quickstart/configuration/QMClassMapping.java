/*
 * Reads class mapping elements into a table of QMClassMapping objects keyed by their name
 * attribute, each also holding a className. Only mappings whose platformType is "Android", or that
 * have no platformType, are kept. On a parsing failure the error is logged and killAppInDebug ends
 * the process in debuggable builds; otherwise the partial table is returned.
 */
package com.dralatix.quickstart.configuration;

import com.dralatix.tools.log.QL;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QMClassMapping {

	private final static String TAG = QMClassMapping.class.getName();
 private static final String NAME = "name";
	 private static final String CLASS_NAME = "className";
	 private static final String PLATFORM_TYPE = "platformType";
	
	private String name;
	private String className;

	/**
	 * Parse the class mapping nodes of the 'application.xml' file and return a
	 * {@link Hashtable} of {@link QMClassMapping}. For a given class mapping,
	 * you can get the corresponding {@link QMClassMapping} by passing the class
	 * mapping name.
	 * 
	 * @param nodeList
	 *            the class mapping nodes
	 * @return
	 */
	public static Hashtable<String, QMClassMapping> parse(
			NodeList nodeList) {

		Hashtable<String, QMClassMapping> hash = new Hashtable<String, QMClassMapping>();
Node _node = null;
QMClassMapping _classMapping = null;
		String _platformType = "Android";
		
		
		try {

			for (int i = 0; i < nodeList.getLength(); i++) {
QL.tag(TAG).i(
											" - ClassMapping number : "
													+ i);

				Element _element = (Element) nodeList.item(i);
				NamedNodeMap _attributes = _element.getAttributes();
				_classMapping = new QMClassMapping();
				// Reset for each element so that a platformType from the previous mapping doesn't
				// carry over to one that omits it.
				_platformType = "Android";
				for (int y = 0; y < _attributes.getLength(); y++) {
					_node = _attributes.item(y);
					QL.tag(TAG).i(
							" ------- Mapping Key :"
									+ _node.getNodeName() + " -> Value :"
									+ _node.getNodeValue());
					if (_node.getNodeName().equals(NAME)) {
						_classMapping.name = _node.getNodeValue();
					} else if (_node.getNodeName().equals(CLASS_NAME)) {
						_classMapping.className = _node.getNodeValue();
					} else if (_node.getNodeName().equals(PLATFORM_TYPE)) {
						_platformType = _node.getNodeValue();
					}

				}

				// The match is case-sensitive, so a platformType of "android" is dropped.
				if (_platformType.equals("Android")) {

					// A mapping without a name attribute has a null name, which Hashtable.put
					// rejects with a NullPointerException, sending control to the catch below; a
					// repeated name keeps the later mapping.
					hash.put(_classMapping.name, _classMapping);
					
				}

				
			}

		} catch (Exception e) {
			QL.tag(TAG).e("Failed Parsing 'ClassMappings' in the methode 'parse'", e);
		
			Globals.killAppInDebug();
		
		}

		return hash;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}
}
