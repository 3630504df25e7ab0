package com.dralatix.conference.exhibitor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ListView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.quickstart.model.Exhibitor;

import java.util.ArrayList;

/**
 * Array-backed exhibitor rows. With sections on, rows fall under the upper-cased first letter of
 * the company, as in the cursor adapter; with sections off every row shares header id 0.
 */
public abstract class ParentRowHeaderHeaderAdapter extends QMHeaderRowArrayAdapter {

    public ParentRowHeaderHeaderAdapter(Context context, int rowLayout, int rowHeaderLayout,
            ArrayList<Exhibitor> list, boolean allowSections, Class modelClass, ListView listView) {
        super(context, rowLayout, rowHeaderLayout, list, allowSections, modelClass, listView);
    }

    @Override
    public long getHeaderId(int position) {
        if (!qDisplayHeader) {
            return 0;
        }
        String name = ((Exhibitor) qList.get(position)).getString("company");
        return TextUtils.isEmpty(name) ? 0 : name.substring(0, 1).toUpperCase().hashCode();
    }

    @Override
    protected String getHeaderViewText(int position) {
        if (!qDisplayHeader) {
            return null;
        }
        String name = ((Exhibitor) qList.get(position)).getString("company");
        return TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase();
    }
}
