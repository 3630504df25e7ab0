/*
 * Stands in for the swipey tabs library's com.viewpagerindicator.swipey.ViewPagerTabButton: the
 * button of one tab. The tab of the current page is selected, shown in bold.
 */
package com.viewpagerindicator.swipey;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ViewPagerTabButton extends Button {

    public ViewPagerTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setTypeface(Typeface.defaultFromStyle(selected ? Typeface.BOLD : Typeface.NORMAL));
    }
}
