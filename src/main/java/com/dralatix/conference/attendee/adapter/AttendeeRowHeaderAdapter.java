/*
 * Array-backed counterpart of the attendee cursor adapters. It binds Attendee objects from qList
 * into rows that are grouped under headers by the initial of the last name. bindViews looks up the
 * row views and sets the message button, the circle-cropped small image and the separator colour.
 * It then writes name, title and company according to the field-visibility settings and finally
 * applies text styles. getHeaderId and getHeaderViewText use the same initial rule, so a header's
 * id and label always agree.
 */
package com.dralatix.conference.attendee.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.componentUtility.AttendeeComponentUtility;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.CropCircleTransformation;
import com.dralatix.utility.QPic;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class AttendeeRowHeaderAdapter extends QMHeaderRowArrayAdapter {

	protected TextView mNameTextView;
	protected TextView mTitleTextView;
	protected TextView mCompanyTextView;
	protected View mSeparator;
	protected ImageView mProfileImageView;
	protected ImageView mMessageButton; 
	protected BitmapDrawable mCircleCroppedDefaultDrawable;


	public AttendeeRowHeaderAdapter(Context context, int attendeeRowRsId,
			int headerRsId, ArrayList<Attendee> attendeeList,
			boolean showHeader, Class headerClass, ListView listView) {
		super(context, attendeeRowRsId, headerRsId, attendeeList, showHeader, headerClass, listView);
	}

	@Override
	protected void bindViews(View v, int pos) {
		// The position indexes qList directly, so it must be within that list's bounds.
		Attendee attendee = (Attendee)qList.get(pos);

		mNameTextView = (TextView)v.findViewById(R.id.attendeeRowName);
		mTitleTextView = (TextView)v.findViewById(R.id.attendeeRowTitle);
		mCompanyTextView = (TextView)v.findViewById(R.id.attendeeRowCompany);
		mProfileImageView = (ImageView)v.findViewById(R.id.attendeeRowImage);
		mMessageButton = (ImageView)v.findViewById(R.id.attendeeRowMessageButton);
		mSeparator = v.findViewById(R.id.viewSeparator);

		ActivityUtility.setMessageButtonBehaviourAndVisibility(getContext(), mMessageButton, attendee);
		
		// The image URL is read from the attendee's "smallImageUrl" string.
		QPic.with(getContext()).load(attendee.getString("smallImageUrl")).placeholder(mCircleCroppedDefaultDrawable).transform(new CropCircleTransformation()).into(mProfileImageView);

		if(mSeparator != null){
			TextUtility.setTextBackgroundColor(mSeparator, QMDefaultStyleSheet.getSeparatorColor(mSeparator.getContext()));
		}
		
        String fullName = attendee.getFullName();
        String firstAndSpace = "";
        // firstAndSpace stays empty when the first name is hidden, and the span offset below
        // depends on that.
        if (AttendeeComponentUtility.isComponentFieldVisible(Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.firstName)) {
            firstAndSpace = attendee.getString("firstName") +" ";
        }
        
        // The first name plus a space is shown as a fallback. When the last name is visible, that
        // text plus the last name replaces it.
        TextUtility.setText(mNameTextView, firstAndSpace);

        if (AttendeeComponentUtility.isComponentFieldVisible(Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.lastName)) {
            String lastName = attendee.getString("lastName");
            // When the first name is hidden, only the last name is used, and a null last name
            // becomes "", giving an empty span from 0 to 0. Otherwise getFullName supplies the
            // text, and the span assumes it begins with firstAndSpace.
            SpannableString spannText = new SpannableString(firstAndSpace.isEmpty() ? (lastName != null ? lastName : "") : fullName);
            // The bold span runs from the end of "first name + space" to the end of the full name.
            // For example, "Ann" and "Ann Lee" give a bold span of 4 to 7, which is "Lee". When
            // the first name is hidden, only the last name is shown, the offset is 0 and it is all bold.
            spannText.setSpan(new StyleSpan(Typeface.BOLD), firstAndSpace.length(), spannText.length(), 0);
            TextUtility.setText(mNameTextView, spannText);
        }
        
        // A hidden field still sets an empty string, so every bind writes each text view rather
        // than skipping it.
        String titleName = "";
        if (AttendeeComponentUtility.isComponentFieldVisible(Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.title)) {
            titleName = attendee.getString("title");
        }
        TextUtility.setText(mTitleTextView, titleName);

        String companyName = "";
        if (AttendeeComponentUtility.isComponentFieldVisible(Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.company)) {
            companyName = attendee.getString("company");
        }
        TextUtility.setText(mCompanyTextView, companyName);

		// Styling runs after the text is set and works on the view fields just assigned above.
		styleContents();
	}

	@Override
	public long getHeaderId(int position) {
		// Rows whose last names share an uppercase initial get the same id and therefore one
		// header. For example, "lee" becomes "L", whose hashCode is 76. An empty or null last name
		// returns 0.
		Attendee attendee = (Attendee)qList.get(position);
		String c = attendee.getString("lastName");
		if(TextUtils.isEmpty(c)){
			return 0;
		}
		c = c.substring(0, 1);
		c = c.toUpperCase();
		return c.hashCode();
	}

	@Override
	protected String getHeaderViewText(int position) {
		// Uses the same initial rule as getHeaderId, so "lee" shows "L" and an empty last name
		// shows a blank header.
		Attendee attendee = (Attendee)qList.get(position);
		String c = attendee.getString("lastName");
		if(TextUtils.isEmpty(c)){
			return "";
		}
		c = c.substring(0, 1);
		c = c.toUpperCase();
		return c;
	}

	/**
	 * Unlike the cursor adapters, the name here uses the secondary colour rather than the primary
	 * one.
	 */
	protected void styleContents(){
        TextUtility.setTextStyle(mNameTextView, QMDefaultStyleSheet.getAttendeeTitleTextSize(), QMDefaultStyleSheet.getSecondaryColor(), QMDefaultStyleSheet.getSansSerifLightTypeface());	
        TextUtility.setTextStyle(mTitleTextView, QMDefaultStyleSheet.getAttendeeSecondaryTextSize(), QMDefaultStyleSheet.getSecondaryColor(), QMDefaultStyleSheet.getSansSerifTypeface());
        TextUtility.setTextStyle(mCompanyTextView, QMDefaultStyleSheet.getAttendeeSecondaryTextSize(), QMDefaultStyleSheet.getSecondaryColor(), QMDefaultStyleSheet.getSansSerifLightTypeface());
	}
}
