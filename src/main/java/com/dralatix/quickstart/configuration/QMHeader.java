package com.dralatix.quickstart.configuration;

/**
 * One action-bar item of a Components.xml entry (a &lt;header&gt; element). The key names the
 * R.id of the menu item, the label its title (a string resource name or the text itself) and the
 * icon its drawable (none when the element names none).
 */
public class QMHeader {

	/**
	 * visible: shown in the action bar when there is room; overflow: only in the overflow menu;
	 * hidden: not added.
	 */
	public static enum HEADER_VIS {
		visible,
		overflow,
		hidden
	}

	public String key;
	public String icon = "";
	public String titleOfActionClass;
	public String actionClass;
	public String label;
	public HEADER_VIS visible = HEADER_VIS.visible;
	public String componentLink;

	/**
	 * Reads the visible attribute: "true" or "visible" give visible, "false" or "hidden" give
	 * hidden, "overflow" gives overflow. Anything else leaves the header visible.
	 */
	public static HEADER_VIS parseHeaderVisibility(String value) {
		if ("false".equalsIgnoreCase(value) || "hidden".equalsIgnoreCase(value)) {
			return HEADER_VIS.hidden;
		} else if ("overflow".equalsIgnoreCase(value)) {
			return HEADER_VIS.overflow;
		}
		return HEADER_VIS.visible;
	}

	public boolean isVisible() {
		return visible != HEADER_VIS.hidden;
	}
}
