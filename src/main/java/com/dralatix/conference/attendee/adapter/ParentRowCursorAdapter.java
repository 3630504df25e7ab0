/*
 * Abstract base for attendee cursor adapters. bindContents reads each cursor row into an Attendee
 * and writes name, title and company text according to the field-visibility settings. Subclasses
 * call it first and then bind their own views. styleContents styles the same three views, so it
 * relies on bindContents having set them. The class also supplies header ids and labels from the
 * last-name initial at a cursor position. Filtering runs either a query from a filter-query
 * provider or one chosen by the search type, which the constructor sets to name.
 */
package com.dralatix.conference.attendee.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.search.AttendeeSearchActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.componentUtility.AttendeeComponentUtility;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.TextUtility;

public abstract class ParentRowCursorAdapter extends QMCursorAdapter {

    /**
     * These fields are reassigned for each bound row and read by styleContents.
     */
    protected TextView mNameTextView;
    protected TextView mTitleTextView;
    protected TextView mCompanyTextView;
    
	
    public ParentRowCursorAdapter(Context context, Cursor c,
            int layoutRowResourceId, boolean autoRequery, boolean allowItemClick) {
        // Name search is the default, and runQueryOnBackgroundThread uses it unless the search
        // type is changed.
        super(context, c, layoutRowResourceId, autoRequery, allowItemClick);
        // search attendees by name
        setSearchType(AttendeeSearchActivity.SEARCH_NAME);
    }

    @Override
    protected void styleContents() {
        // The name uses the primary colour, while title and company share the secondary colour.
        TextUtility.setTextStyle(mNameTextView, QMDefaultStyleSheet.getAttendeeTitleTextSize(), QMDefaultStyleSheet.getPrimaryColor(), QMDefaultStyleSheet.getSansSerifLightTypeface());
        TextUtility.setTextStyle(mTitleTextView, QMDefaultStyleSheet.getAttendeeSecondaryTextSize(), QMDefaultStyleSheet.getSecondaryColor(), QMDefaultStyleSheet.getSansSerifTypeface());
        TextUtility.setTextStyle(mCompanyTextView, QMDefaultStyleSheet.getAttendeeSecondaryTextSize(), QMDefaultStyleSheet.getSecondaryColor(), QMDefaultStyleSheet.getSansSerifLightTypeface());
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        Attendee attendee = new Attendee(cursor);

        mNameTextView = (TextView)view.findViewById(R.id.attendeeRowName);
        mTitleTextView = (TextView)view.findViewById(R.id.attendeeRowTitle);
        mCompanyTextView = (TextView)view.findViewById(R.id.attendeeRowCompany);

        String fullName = attendee.getFullName();
        String firstAndSpace = "";
        if (AttendeeComponentUtility.isComponentFieldVisible(Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.firstName)) {
            firstAndSpace = attendee.getString("firstName") +" ";
        }
        
        // The first name plus a space is the fallback. It is overwritten by that text plus the last
        // name when the last name is visible.
        TextUtility.setText(mNameTextView, firstAndSpace);
        if (AttendeeComponentUtility.isComponentFieldVisible(Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.lastName)) {
            // The text is built from firstAndSpace itself, so the span start always falls inside
            // nameText.
            String nameText = firstAndSpace + attendee.getString("lastName");
            SpannableString spannText = new SpannableString(nameText);
            // Offsets index into the shown name. For example, "Ann " and "Ann Lee" make "Lee", from
            // 4 to 7, bold.
            spannText.setSpan(new StyleSpan(Typeface.BOLD), firstAndSpace.length(), nameText.length(), 0);
            TextUtility.setText(mNameTextView, spannText);
        }
        
        // A hidden field still writes an empty string, so each bind sets every text view.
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
    }
         
    
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
       Cursor cursor;
       // A filter query provider, when set, takes precedence over the search type, and in that
       // case no count message is sent.
       if (getFilterQueryProvider() != null) {
           cursor = getFilterQueryProvider().runQuery(constraint);
       }else {
           // The search type chooses which Attendee filter runs on the constraint text, and any
           // unknown type falls back to name search.
           switch (getSearchType()) {
            case AttendeeSearchActivity.SEARCH_NAME: // by name
                cursor = Attendee.getAttendeesListFilterByName(constraint.toString());
                break;
            case AttendeeSearchActivity.SEARCH_COMPANY: // by company
                cursor = Attendee.getAttendeesListFilterByCompany(constraint.toString());
                break;
            case AttendeeSearchActivity.SEARCH_STATE: // by state
                cursor = Attendee.getAttendeesListFilterByState(constraint.toString());
                break;
            default:
                cursor = Attendee.getAttendeesListFilterByName(constraint.toString());
                break;
        }       
           // The result count is reported through sendMessageHandle only for the built-in queries.
           sendMessageHandle(cursor.getCount());
       }
       return cursor;
   }
    
	@Override
	public long getHeaderId(int position) {
	    // Builds the attendee at this position of the current cursor. For example, "smith" gives
	    // "S", whose hashCode is 83, and an empty or null last name gives 0.
	    Attendee attendee = new Attendee(getCursor(), position);
	    String headerString = attendee.getString("lastName");
	    if (TextUtils.isEmpty(headerString)) {
	        return 0;
	    }
	    headerString = headerString.substring(0, 1);
	    headerString = headerString.toUpperCase();
	    return headerString.hashCode();
	}
	
	@Override
	protected String getHeaderViewText(int position) {
	    // Applies the same initial rule as getHeaderId, so every row with the same header id shows
	    // the same letter.
	    Attendee attendee = new Attendee(getCursor(), position);
        String headerString = attendee.getString("lastName");
        if (TextUtils.isEmpty(headerString)) {
            return "";
        }
        headerString = headerString.substring(0, 1);
        headerString = headerString.toUpperCase();
        return headerString;
	}

}
