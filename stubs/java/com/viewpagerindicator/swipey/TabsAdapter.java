/*
 * Stands in for the swipey tabs library's com.viewpagerindicator.swipey.TabsAdapter: gives
 * FixedTabsView the tab view for each page.
 */
package com.viewpagerindicator.swipey;

import android.view.View;

public interface TabsAdapter {
    View getView(int position);
}
