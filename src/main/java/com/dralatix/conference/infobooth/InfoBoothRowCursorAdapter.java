/*
 * Shows one info booth per list row by putting the row's "title" value into the row's title view,
 * then styles that title in bold with the primary color at a larger size. bindContents saves the
 * title view in a field, and styleContents reads that field, so styling must follow binding for
 * the same row.
 */
package com.dralatix.conference.infobooth;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.InfoBooth;
import com.dralatix.utility.TextUtility;

public class InfoBoothRowCursorAdapter extends QMCursorAdapter {

    protected TextView mTitleTextView;

    public InfoBoothRowCursorAdapter(Context context, Cursor c, int layout) {
        super(context, c, layout, true);
    }

    protected void bindContents(View view, Context context, Cursor cursor) {
        mTitleTextView = (TextView) view.findViewById(R.id.infoBoothRowTitle);
        InfoBooth infobooth = new InfoBooth(cursor);
        // InfoBooth wraps the cursor at its current row, so the title comes from whichever row the
        // adapter is binding.
        mTitleTextView.setText(infobooth.getString("title"));
    }

    protected void styleContents() {
        mTitleTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
        mTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The size is the style sheet default plus 2; a default of 14 gives 16.
        TextUtility.setTextSize(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize()+2);
    }
}
