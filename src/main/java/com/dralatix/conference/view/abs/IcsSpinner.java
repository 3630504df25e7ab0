/*
 * Wraps a platform drop-down Spinner that fills this frame and relays its selection callbacks to
 * the IcsAdapterView listener. Listeners therefore see this view, not the inner Spinner, as the
 * parent.
 */
package com.dralatix.conference.view.abs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * A drop-down spinner for the action bar area. The platform Spinner inside does the showing and
 * picking; each selection is passed on to this view's listener.
 */
public class IcsSpinner extends IcsAdapterView<SpinnerAdapter> {

    private final Spinner mSpinner;

    public IcsSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSpinner = new Spinner(context, Spinner.MODE_DROPDOWN);
        addView(mSpinner, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The listener is looked up on each callback, so one set after construction still gets
        // selections; with none set, the callback is dropped.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (getOnItemSelectedListener() != null) {
                    getOnItemSelectedListener().onItemSelected(IcsSpinner.this, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (getOnItemSelectedListener() != null) {
                    getOnItemSelectedListener().onNothingSelected(IcsSpinner.this);
                }
            }
        });
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // The adapter goes straight to the inner Spinner; this view keeps no reference of its own.
        mSpinner.setAdapter(adapter);
    }
}
