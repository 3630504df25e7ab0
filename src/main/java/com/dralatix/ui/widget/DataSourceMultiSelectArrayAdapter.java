/*
 * Binds each filter row to the DataSourceUIModel at its position, reusing recycled row views. The
 * layout passed in must contain the icon, title and check box ids looked up in getView. The check
 * box only mirrors isSelected; toggling is left to whoever changes the models and calls
 * notifyDataSetChanged.
 */
package com.dralatix.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * Rows of the feed filter: a source's icon, its title and a check box showing whether it is on.
 */
public class DataSourceMultiSelectArrayAdapter extends ArrayAdapter<DataSourceUIModel> {

    /**
     * Inflated for each new row, and also given to ArrayAdapter.
     */
    private int mLayout;

    public DataSourceMultiSelectArrayAdapter(Context context, int layout, ArrayList<DataSourceUIModel> models) {
        super(context, layout, models);
        mLayout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their old contents, so every field below is set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        }
        DataSourceUIModel model = getItem(position);

        // The views are looked up on every bind; a layout missing one of these ids gives a
        // NullPointerException below.
        ImageView icon = (ImageView) convertView.findViewById(R.id.multiSelectRowIcon);
        TextView title = (TextView) convertView.findViewById(R.id.multiSelectRowTitle);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.multiSelectRowCheckBox);

        icon.setImageResource(model.getIconResourceId());
        TextUtility.setText(title, model.getTitle());
        // The colour is read from the style sheet on each bind, not stored.
        TextUtility.setTextColor(title, QMDefaultStyleSheet.getPrimaryColor());
        checkBox.setChecked(model.isSelected());
        return convertView;
    }
}
