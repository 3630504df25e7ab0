/*
 * Binds filter item titles into the platform's simple spinner rows, reusing a recycled row when
 * one is given. The closed spinner shows the title in the header title colour, while drop-down
 * rows keep the layout's own look.
 */
package com.dralatix.conference.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * Shows each filter item's title, in the spinner and in its drop-down, on the platform's plain
 * spinner rows.
 */
public class QMSearchFilterItemSpinnerAdapter extends ArrayAdapter<QMSearchFilterItem> {

    /**
     * resource is passed on to ArrayAdapter, but bindRow inflates the rows from the two platform
     * layouts instead.
     */
    public QMSearchFilterItemSpinnerAdapter(Context context, int resource, ArrayList<QMSearchFilterItem> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because simple_spinner_item's root view is a TextView, as is the
        // drop-down layout's.
        View row = bindRow(position, convertView, parent, android.R.layout.simple_spinner_item);
        TextUtility.setTextColor((TextView) row, QMDefaultStyleSheet.getHeaderTitleColor());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindRow(int position, View convertView, ViewGroup parent, int layout) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getTitle());
        return convertView;
    }
}
