package com.dralatix.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A label that opens a list of feed sources to switch on and off. Each tap on a row flips that
 * source; when the list closes, the dismiss listener can ask whether anything changed since it
 * opened. While the list is open an optional view dims the screen behind it.
 */
public class MultiSpinner extends TextView {

    private static final int POPUP_MIN_WIDTH_DP = 240;

    private DataSourceMultiSelectArrayAdapter mAdapter;
    private PopupWindow.OnDismissListener mDismissListener;
    private View mDimView;
    private ArrayList<Boolean> mSelectionWhenOpened = new ArrayList<Boolean>();

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
    }

    public void setMultiSpinnerUIModelArrayAdapter(DataSourceMultiSelectArrayAdapter adapter) {
        mAdapter = adapter;
    }

    public void setDismissListener(PopupWindow.OnDismissListener listener) {
        mDismissListener = listener;
    }

    public void setDimView(View dimView) {
        mDimView = dimView;
    }

    public void setSpinnerLabel(String label) {
        setText(label);
    }

    public void dimBackground(boolean dim) {
        if (mDimView != null) {
            mDimView.setVisibility(dim ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True when some source was switched on or off since the list was last opened.
     */
    public boolean hasSelectionChanged() {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (i >= mSelectionWhenOpened.size() || mSelectionWhenOpened.get(i) != mAdapter.getItem(i).isSelected()) {
                return true;
            }
        }
        return false;
    }

    private void showPopup() {
        if (mAdapter == null) {
            return;
        }
        mSelectionWhenOpened.clear();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mSelectionWhenOpened.add(mAdapter.getItem(i).isSelected());
        }

        ListView listView = new ListView(getContext());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataSourceUIModel model = mAdapter.getItem(position);
                model.setSelected(!model.isSelected());
                mAdapter.notifyDataSetChanged();
            }
        });

        int minWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, POPUP_MIN_WIDTH_DP,
                getResources().getDisplayMetrics()));
        PopupWindow popup = new PopupWindow(listView, Math.max(getWidth(), minWidth),
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(mDismissListener);
        dimBackground(true);
        popup.showAsDropDown(this);
    }
}
