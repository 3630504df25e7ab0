/*
 * Chains text and style changes onto the current view of an AbstractAQuery, sending each one
 * through TextUtility rather than setting TextView properties directly. Every method here acts
 * only when the current view is a TextView, does nothing for any other view or for none, and
 * returns this so calls can be chained, as in q.text(s).textStylePrimary().
 */
package com.androidquery;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.dralatix.utility.TextUtility;

/**
 * Custom QQuery extends AbstractAQuery to utilze our own methods to style views
 */
public class QQuery extends AbstractAQuery<QQuery>{

	public QQuery(Activity act) {
		super(act);
	}

	public QQuery(View root) {
		super(root);
	}

	public QQuery(Context context) {
		super(context);
	}

	@Override
    public QQuery text(CharSequence text) {
        if(view instanceof TextView){
            TextView tv = (TextView) view;
            TextUtility.setText(tv, text);
        }
        return this;
    }
	
	/**
	 * Applies TextUtility's primary text style preset; textStyleSecondary below differs only in
	 * which preset it applies.
	 */
	public QQuery textStylePrimary() {
        if(view instanceof TextView){
            TextView tv = (TextView) view;
            TextUtility.setTextStylePrimary(tv);
        }
        return this;
    }
	
	public QQuery textStyleSecondary() {
        if(view instanceof TextView){
            TextView tv = (TextView) view;
            TextUtility.setTextStyleSecondary(tv);
        }
        return this;
    }
	
	/**
	 * Applies color, then size, then typeface, passing typeFace to TextUtility unchanged as an
	 * int.
	 */
	public QQuery textStyle(float textSize, int textColor, int typeFace) {
        if(view instanceof TextView){
            TextView tv = (TextView) view;
            TextUtility.setTextColor(tv, textColor);
            TextUtility.setTextSize(tv, textSize);
            TextUtility.setTextTypeFace(tv, typeFace);
        }
        return this;
    }
	
	@Override
    public QQuery text(Spanned text) {
        if(view instanceof TextView){
            TextView tv = (TextView) view;
            TextUtility.setText(tv, text);
        }
        return this;
    }
	
	@Override
    public QQuery textColor(int color) {
        if(view instanceof TextView){
            TextView tv = (TextView) view;
            TextUtility.setTextColor(tv, color);
        }
        return this;
    }

}
