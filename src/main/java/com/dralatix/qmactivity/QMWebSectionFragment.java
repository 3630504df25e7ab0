/*
 * Adds a section header above the web content of QMWebFragment, using a layout that includes the
 * header view. setupFragment finds the header after the parent's setup. bindContents first lets
 * the parent load the content, then fills the header from the "activity_title" argument.
 */
package com.dralatix.qmactivity;

import android.os.Bundle;
import android.view.View;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.utility.TextUtility;

public class QMWebSectionFragment extends QMWebFragment {

    public static QMWebSectionFragment newInstance(Bundle bundle){
        QMWebSectionFragment f = new QMWebSectionFragment();
        f.setArguments(bundle);
        return f;
    }

    public QMWebSectionFragment() { }

    protected View mSectionHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.qmwebview_info_fragment;
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);

        mSectionHeader = view.findViewById(R.id.qmWebViewHeaderSection);
    }

    @Override
    protected void bindContents() {
        super.bindContents();

        String title = getArguments().getString("activity_title");
        // The header uses the stylesheet's secondary colour, and its text is 3 points larger than
        // the default size.
        TextUtility.setSectionHeaderView(mSectionHeader, title, QMDefaultStyleSheet.getSecondaryColor(), QMDefaultStyleSheet.getDefaultTextSize() + 3f, 0, 0);
    }

    @Override
    protected void styleViews() {

    }
}
