/*
 * Binds each navigation drawer row from its DrawerItem. The row's icon, title and notification
 * views are looked up and styled from the default style sheet. Content comes from the item's
 * QMComponent when it has one, otherwise from the item's own title and icon resource. The selected
 * position, stored through the setter, decides which row gets a tinted background; every other
 * row, and all rows while no selection is set, get the transparent row selector.
 */
package com.dralatix.conference.start.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class MainDrawerMenuAdapter extends QMArrayAdapter<DrawerItem> {

	/**
	 * Reassigned on every bindViews call, so these fields only ever point at the views of the row
	 * bound last.
	 */
	private ImageView mRowIconIV;
	private TextView mRowTitleTV;
    private TextView mRowNotificationTV;
    /**
     * -1 means no row is selected; any negative value is treated the same way in bindViews.
     */
    private int mSelectedPosition = -1; 

	public MainDrawerMenuAdapter(Context context, int layoutResourceId, ArrayList arrayList) {
		super(context, layoutResourceId, arrayList);
		
	}
	
	@Override
	protected void bindViews(View row, int position) {
		mRowIconIV = (ImageView) row.findViewById(R.id.rowIcon);
		mRowTitleTV = (TextView) row.findViewById(R.id.rowTitle);
        mRowNotificationTV = (TextView) row.findViewById(R.id.rowNotificationTV);
		
		TextUtility.setTextStyle(mRowTitleTV, QMDefaultStyleSheet.getDefaultNavigationTextSize(), QMDefaultStyleSheet.getNavigationTextColor(), QMDefaultStyleSheet.getSansSerifLightTypeface());
        TextUtility.setTextStyle(mRowNotificationTV, QMDefaultStyleSheet.getDefaultNavigationTextSize(), QMDefaultStyleSheet.getNavigationTextColor(), QMDefaultStyleSheet.getSansSerifLightTypeface());
		
		DrawerItem menuItem = (DrawerItem) getItem(position);
        QMComponent component = menuItem.getQMComponent();
        if(component != null){
            TextUtility.setText(mRowTitleTV, component.getTitle());
            // Falls back to R.drawable.icon when the component's icon can't be resolved; if even
            // that yields null, the image view is left untouched.
            Drawable d = DrawableUtility.getDrawable(getContext(), component.getIcon(), R.drawable.icon);
            if(d != null){
                mRowIconIV.setImageDrawable(d);
            }
        } else {
           TextUtility.setText(mRowTitleTV, menuItem.getTitle());
           mRowIconIV.setImageResource(menuItem.getIconResId());
        }
		
        // Applied to both kinds of items, after the title and icon have been set.
        TextUtility.setText(mRowNotificationTV, menuItem.getNotificationText());


        if(mSelectedPosition >= 0){
            if(position == mSelectedPosition){
                // The selected row's color is derived from the navigation background color with a
                // percentage of 30.
                int selectedColor = BitmapDrawableUtility.getPressedColorByPercentage(QMDefaultStyleSheet.getNavigationBackgroundColor(), 30);
                row.setBackgroundColor(selectedColor);
            } else {
                row.setBackgroundResource(R.drawable.list_transparent_row_selector);
            }
        } else {
            row.setBackgroundResource(R.drawable.list_transparent_row_selector);
        }

	}

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Only stores the value; rows show the new selection the next time they are bound, for example
     * after notifyDataSetChanged.
     */
    public void setSelectedPosition(int mSelectedPosition) {
        this.mSelectedPosition = mSelectedPosition;
    }

}
