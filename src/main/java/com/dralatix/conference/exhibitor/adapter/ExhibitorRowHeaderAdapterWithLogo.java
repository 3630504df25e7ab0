/*
 * Binds rows of an in-memory Exhibitor list for a list with section headers. It reuses
 * ParentRowCursorAdapter's static bindViews so the title, booth number and check-in star look the
 * same as in the cursor-based lists. After that shared binding it sets the logo with its own
 * AQuery: the default drawable first, then a download of a non-blank imageUrl at a third of the
 * screen width.
 */
package com.dralatix.conference.exhibitor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Exhibitor;

import java.util.ArrayList;

public class ExhibitorRowHeaderAdapterWithLogo extends ParentRowHeaderHeaderAdapter{

    private AQuery aq;
    
    public ExhibitorRowHeaderAdapterWithLogo(Context context, int rowLayout, int rowHeaderLayout,
            ArrayList<Exhibitor> list, boolean allowSections, Class modelClass, ListView listView) {
        super(context, rowLayout, rowHeaderLayout, list, allowSections, modelClass, listView);
        aq = new AQuery (context);
    }

    @Override
    protected void bindViews(View v, int position) {

        Exhibitor exhibitor = (Exhibitor)qList.get(position);
        
        // Always uses the booth-number show type. The call compiles because bindViews is
        // package-private and both adapters are in this package.
        ParentRowCursorAdapter.bindViews(getContext(),ExhibitorRowCursorAdapterWithLogo.SHOW_NAME_WITH_BOOTH_NUMBER, v, exhibitor);
        
        ImageView logoImageView = (ImageView)v.findViewById(R.id.exhibitorLogo);
        // When imageUrl is null or blank, nothing else touches the view, so this default is what
        // the row shows.
        logoImageView.setImageResource(R.drawable.image_exhibitor_default);
        
        String imagePath = exhibitor.getString("imageUrl");

        if (imagePath != null && !TextUtils.isEmpty(imagePath.trim())) {
            aq.id(logoImageView).clear();
            logoImageView.setTag(imagePath);
            aq.id(logoImageView).image(imagePath, true, true, Globals.CUSTOM.SCREEN_WIDTH / 3,
                    R.drawable.image_exhibitor_default);
        } 
    }
}
