package com.dralatix.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * A text style (colour, background, size, weight, gravity) kept for one view id and applied to
 * that view in each row it is pointed at with setView.
 */
public class ViewUtility {

	private final int mViewId;
	private TextView mTextView;

	private Integer mTextColor;
	private Integer mTextBackgroundColor;
	private Float mTextSize;
	private Integer mTextStyle;
	private Integer mTextGravity;

	/**
	 * The context is the one the rows are inflated in.
	 */
	public ViewUtility(Context context, int viewId) {
		mViewId = viewId;
	}

	/**
	 * Dip to pixels on the context's screen: 60 dip at density 2.0 gives 120.
	 */
	public static float convertDipToPx(Context context, float dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	public ViewUtility setTextColor(int color) {
		mTextColor = color;
		return this;
	}

	public ViewUtility setTextBackgroundColor(int color) {
		mTextBackgroundColor = color;
		return this;
	}

	/**
	 * Size in scaled pixels (sp).
	 */
	public ViewUtility setTextSize(float size) {
		mTextSize = size;
		return this;
	}

	/**
	 * Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC.
	 */
	public ViewUtility setTextStyle(int style) {
		mTextStyle = style;
		return this;
	}

	public ViewUtility setTextGravity(int gravity) {
		mTextGravity = gravity;
		return this;
	}

	/**
	 * Finds the text view with this utility's id in the row and gives it the kept style.
	 */
	public ViewUtility setView(View row) {
		mTextView = (TextView) row.findViewById(mViewId);
		if (mTextView != null) {
			if (mTextColor != null) {
				mTextView.setTextColor(mTextColor);
			}
			if (mTextBackgroundColor != null) {
				mTextView.setBackgroundColor(mTextBackgroundColor);
			}
			if (mTextSize != null) {
				mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
			}
			if (mTextStyle != null) {
				mTextView.setTypeface(Typeface.defaultFromStyle(mTextStyle));
			}
			if (mTextGravity != null) {
				mTextView.setGravity(mTextGravity);
			}
		}
		return this;
	}

	public ViewUtility setText(CharSequence text) {
		TextUtility.setText(mTextView, text);
		return this;
	}

	public TextView getTextView() {
		return mTextView;
	}
}
