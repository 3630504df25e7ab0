/*
 * Array-backed adapter of Document objects that renders each row's title in bold primary color and
 * groups rows under category headers. getHeaderId and getHeaderViewText apply the same fallback,
 * so each header id matches its label.
 */
package com.dralatix.conference.document.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Document;

import java.util.ArrayList;

public class DocumentRowHeaderAdapter extends QMHeaderRowArrayAdapter {
    protected static final String TAG = DocumentRowHeaderAdapter.class.getName();
	/**
	 * Static, so switching headers off applies to every instance; while it is false, all rows
	 * share id 0 and the header text is null.
	 */
	public static boolean mShowHeaders = true;
	protected TextView mTextView, mHeaderView;

    public DocumentRowHeaderAdapter(Context context, int resource, int headerResource, ArrayList<Document> list, boolean shouldShowHeaders, Class<?> _class, ListView listView) {
        super(context, resource, headerResource, list, shouldShowHeaders, _class, listView);
    }
    
    @Override
    protected void bindViews(View view, int position) {
        Document document = (Document)qList.get(position);
        mTextView = (TextView) view.findViewById(R.id.documentRowTitle);
        mTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
        // Two points larger than the stylesheet default size.
        mTextView.setTextSize(QMDefaultStyleSheet.getDefaultTextSize() + 2);
        mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTextView.setText(document.getString("title"));
    }

    @Override
    public long getHeaderId(int position) {
        long headerId = 0;

        if (mShowHeaders) {

            Document document = (Document) qList.get(position);
            String categoryType =  document.getString("categoryType");
            // Rows with an empty categoryType fall under the hash of the localized General label;
            // for example, "" and null both give that hash, while "Posters" gives
            // "Posters".hashCode(). A category spelled the same as that label shares its header.
            headerId = (long)L.getString(L.LABEL_GENERAL, "General").hashCode();
            if(!TextUtils.isEmpty(categoryType)){
                headerId = categoryType.hashCode();
            }
        }

        return headerId;
	}

    @Override
    protected String getHeaderViewText(int position) {
        String headerText = null;

        if (mShowHeaders) {
            Document document = (Document) qList.get(position);
            headerText = document.getString("categoryType");
            // Same fallback as getHeaderId, so empty categories show the General label.
            if(TextUtils.isEmpty(headerText)){
                headerText = L.getString(L.LABEL_GENERAL, "General");
            }
        }
        return headerText;
    }
}
