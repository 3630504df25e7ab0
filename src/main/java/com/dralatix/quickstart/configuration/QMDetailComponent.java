package com.dralatix.quickstart.configuration;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A component entry of Components.xml, looked up by its name (the detail key). Besides the
 * attributes of a component it holds the entry's arguments and its action-bar headers.
 */
public class QMDetailComponent extends QMComponent {

	Hashtable<String, String> arguments = new Hashtable<String, String>();

	ArrayList<QMHeader> headers = new ArrayList<QMHeader>();

	/**
	 * Returns null when Components.xml has not been parsed or has no entry with this name.
	 */
	public static QMDetailComponent getDetailComponentByName(String name) {
		if (QMSnapEvent.COMPONENTS.componentDetails == null || name == null) {
			return null;
		}
		return QMSnapEvent.COMPONENTS.componentDetails.get(name);
	}

	public void setArguments(Hashtable<String, String> arguments) {
		this.arguments = arguments;
	}

	/**
	 * A "home" header that is not visible hides the home button.
	 */
	@Override
	public boolean isHomeButtonVisible() {
		for (QMHeader header : headers) {
			if ("home".equals(header.key) && !header.isVisible()) {
				return false;
			}
		}
		return true;
	}
}
