package com.dralatix.quickstart.configuration;

/**
 * One tab of a component with tabs: its title (or the localized titleStringKey), the class or
 * argument the tab shows, and its icon drawable name.
 */
public class QMTab {

	public String title;
	public String titleStringKey;
	public String argument;
	public String icon;
}
