package com.dralatix.ui.widget;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.utility.QMSharedPreferenceUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * One activity feed source as the filter shows it: its name (a feed component type), title,
 * icon, whether the filter lists it, and whether the user has it switched on. The on/off state is
 * kept in preferences per event.
 */
public class DataSourceUIModel {

    private static final String SP_DATA_SOURCE_ENABLED_STATE = "activityFeedDataSourceEnabledState";

    private String mName;
    private String mTitle;
    private int mIconResourceId;
    private boolean mDisplayInFilter;
    private boolean mSelected = true;

    public DataSourceUIModel(String name, String title, int iconResourceId, boolean displayInFilter) {
        mName = name;
        mTitle = title;
        mIconResourceId = iconResourceId;
        mDisplayInFilter = displayInFilter;
    }

    public String getName() {
        return mName;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIconResourceId() {
        return mIconResourceId;
    }

    public boolean getDisplayInFilter() {
        return mDisplayInFilter;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    /**
     * Stores each model's name and on/off state for the current event.
     */
    public static void persistDataSourceEnabledState(Context context, ArrayList<DataSourceUIModel> models) {
        JSONArray array = new JSONArray();
        try {
            for (DataSourceUIModel model : models) {
                JSONObject obj = new JSONObject();
                obj.put("name", model.getName());
                obj.put("selected", model.isSelected());
                array.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QMSharedPreferenceUtility.putStringSharedPreferences(context, getPreferenceKey(), array.toString());
    }

    /**
     * The stored names and states, with no title or icon, or null when nothing is stored.
     */
    public static ArrayList<DataSourceUIModel> retrieveDataSourceEnabledState(Context context) {
        String stored = QMSharedPreferenceUtility.getStringSharedPreferences(context, getPreferenceKey(), "");
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        ArrayList<DataSourceUIModel> models = new ArrayList<DataSourceUIModel>();
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                DataSourceUIModel model = new DataSourceUIModel(obj.getString("name"), null, 0, false);
                model.setSelected(obj.getBoolean("selected"));
                models.add(model);
            }
        } catch (JSONException e) {
            return null;
        }
        return models;
    }

    private static String getPreferenceKey() {
        return SP_DATA_SOURCE_ENABLED_STATE + MySnapEvent.getCurrentSnapEventId();
    }

    /**
     * Orders models by title, ignoring case; models without a title come last.
     */
    public static class DataSourceUIModelComparator implements Comparator<DataSourceUIModel> {
        @Override
        public int compare(DataSourceUIModel lhs, DataSourceUIModel rhs) {
            if (lhs.getTitle() == null) {
                return rhs.getTitle() == null ? 0 : 1;
            }
            if (rhs.getTitle() == null) {
                return -1;
            }
            return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
        }
    }
}
