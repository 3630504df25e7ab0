/*
 * Binds exhibitor cursor rows like ParentRowCursorAdapter, with item clicks always enabled, and
 * then sets each row's logo using its own AQuery built from the passed context. The logo view is
 * first reset to the default drawable. A non-blank imageUrl is then downloaded at a third of the
 * screen width, with the default as fallback. A null or blank URL clears the view and restores the
 * default.
 */
package com.dralatix.conference.exhibitor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Exhibitor;

public class ExhibitorRowCursorAdapterWithLogo extends ParentRowCursorAdapter {


    private AQuery aq;
    
    public ExhibitorRowCursorAdapterWithLogo(Context context, Cursor c, int rowViewContent, int showType) {
        // allowItemClick is fixed to true; showType reaches the parent's setShowType.
        super(context, c, rowViewContent, showType, true);
        aq = new AQuery(context);
    }

    @Override
    protected void bindContents(View v, final Context context, Cursor c) {

        super.bindContents(v, context, c);

        // Unlike the static bindViews, there is no null check here, so the row layout must contain
        // exhibitorLogo.
        ImageView logoImageView = (ImageView)v.findViewById(R.id.exhibitorLogo);
        logoImageView.setImageResource(R.drawable.image_exhibitor_default);
        Exhibitor exhibitor = new Exhibitor(c);
        String imagePath = exhibitor.getString("imageUrl");

        if (imagePath != null && !TextUtils.isEmpty(imagePath.trim())) {
            aq.id(logoImageView).clear();
            logoImageView.setTag(imagePath);

            aq.id(logoImageView).image(imagePath, true, true, Globals.CUSTOM.SCREEN_WIDTH / 3,
                    R.drawable.image_exhibitor_default);
        } else {
            // Clearing before resetting the default keeps a recycled row from finishing an earlier
            // exhibitor's download into this view.
            aq.id(logoImageView).clear();
            logoImageView.setImageResource(R.drawable.image_exhibitor_default);
        }
    }

    @Override
    protected void styleContents() {
    }
}
