/*
 * Builds a detail view for one attendee whose ID arrives in the fragment arguments. newInstance
 * stores the ID, onCreate turns it into an Attendee model held in mDetailObject, and onCreateView
 * finds the views, styles them and then fills them from that model. Email, phone and the message
 * button follow the attendee's allow flags unless the viewing user already has the attendee as a
 * contact. The invite button's action depends on whether the user is logged in. Email and phone
 * clicks are handed to the host activity when it implements TextUtilsCallback.
 */
package com.dralatix.conference.attendee.details;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.event.myschedule.MyScheduleAndMeetingPagerActivity;
import com.dralatix.qmactivity.details.QMDetailsFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.MyContact;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.conference.login.LoginActivity;

@Deprecated
public class AttendeeDetailsFragment extends QMDetailsFragment {

	protected TextView mNameTextView;
	protected TextView mTitleTextView;
	protected TextView mCompanyTextView;
	
	protected TextView mAddressTextView;
	protected TextView mEmailLabelTextView;
	protected TextView mEmailTextView;
	protected TextView mPhoneLabelTextView;
	protected TextView mPhoneTextView;
	protected Button mSendMessageButton;

	protected Button mInviteToMeetingButton;
	/**
	 * Set in onAttach from the host activity and handed to the clickable email and phone views;
	 * left unset when the host does not implement the callback.
	 */
	private TextUtility.TextUtilsCallback mTextUtilsCallback;

	/**
	 * The key written here must match the one read back in onCreate.
	 */
	public static AttendeeDetailsFragment newInstance(String attendeeId) {
		AttendeeDetailsFragment frag = new AttendeeDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("activeRecordObjectID", attendeeId);
		frag.setArguments(bundle);
		return frag;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A failed cast is swallowed, so any host activity can attach; only the callback stays
		// unset.
		try {
			mTextUtilsCallback = (TextUtility.TextUtilsCallback) activity;
		}catch(Exception e) {}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is null unless arguments were set, as newInstance does, so creating the
		// fragment any other way fails here. The model must exist before onCreateView, because
		// setupFragment and bindContents both read it.
		String attendeeId = getArguments().getString("activeRecordObjectID");
		mDetailObject = new Attendee(attendeeId);
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.attendee_details_fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mView is used right after the super call, so it must already hold the inflated layout by
		// then.
		super.onCreateView(inflater, container, savedInstanceState);
		setupFragment(mView);
		styleViews();
		// Runs last because it needs both the views found in setupFragment and the model built in
		// onCreate.
		bindContents();
		return mView;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mNameTextView = (TextView) view.findViewById(R.id.attendeeDetailsName);
		mTitleTextView = (TextView) view.findViewById(R.id.attendeeDetailsTitle);
		mCompanyTextView = (TextView) view.findViewById(R.id.attendeeDetailsCompany);
		mAddressTextView = (TextView) view.findViewById(R.id.attendeeDetailsAddress);
		mEmailLabelTextView = (TextView) view.findViewById(R.id.attendeeDetailsEmailLabel);
		mEmailTextView = (TextView) view.findViewById(R.id.attendeeDetailsEmail);
		mPhoneLabelTextView = (TextView) view.findViewById(R.id.attendeeDetailsPhoneLabel);
		mPhoneTextView = (TextView) view.findViewById(R.id.attendeeDetailsPhone);
		mSendMessageButton = (Button) view.findViewById(R.id.attendeeDetailsButtonSendMessage);
		mInviteToMeetingButton = (Button) view.findViewById(R.id.attendeeDetailsButtonInviteToMeeting);

		// Each localized label replaces the layout's own text only when it is non-empty; the ""
		// default leaves the layout text in place.
		String emailLabel = L.getString(L.LABEL_EMAIL, "");
		if(!TextUtils.isEmpty(emailLabel)) {
			mEmailLabelTextView.setText(emailLabel);
		}
		String phoneLabel = L.getString(L.LABEL_PHONE, "");
		if(!TextUtils.isEmpty(phoneLabel)) {
			mPhoneLabelTextView.setText(phoneLabel);
		}
		String sendMsg = L.getString(L.BUTTON_SEND_A_MESSAGE, "");
		if(!TextUtils.isEmpty(sendMsg)) {
			mSendMessageButton.setText(sendMsg);
		}
		String inviteToMeeting = L.getString(L.BUTTON_INVITE_TO_MEETING, "");
		if(!TextUtils.isEmpty(inviteToMeeting)) {
			mInviteToMeetingButton.setText(inviteToMeeting);
		}
		
		// The button shows only when the meetings component is configured and the attendee is not
		// the viewing user. A logged-in user opens a new quick meeting for this attendee's row ID,
		// while a logged-out user is sent to login first. Example: logged out, component present,
		// another attendee gives the second branch; with the component absent the button is gone
		// in every case.
		if(User.getUserLoggedIn() && QMComponent.componentsContain(MyScheduleAndMeetingPagerActivity.class) && !TextUtils.equals(User.getUserAttendeeId() , mDetailObject.getString("attendeeId"))) {
			mInviteToMeetingButton.setVisibility(View.VISIBLE);
			mInviteToMeetingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putLong("ID", mDetailObject.getId());
					launchDetailsActivity(bundle, "QuickMeetingNew");
				}
			});
		} else if(QMComponent.componentsContain(MyScheduleAndMeetingPagerActivity.class) && !TextUtils.equals(User.getUserAttendeeId() , mDetailObject.getString("attendeeId"))){
			mInviteToMeetingButton.setVisibility(View.VISIBLE);
			mInviteToMeetingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Marks the login launch as a login request; the screen result comes back
					// under the login request code.
					bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
	       			// INTENT_INITIAL_LOGIN_REQUEST_CODE is the request code that comes back with the login result.
	       			launchDetailsActivityForResult(mContext, bundle, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
				}
			});
		} else {
			mInviteToMeetingButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		TextUtility.setText(mNameTextView, ((Attendee)mDetailObject).getFullName());
		TextUtility.setText(mTitleTextView, mDetailObject.getString("title"));
		TextUtility.setText(mCompanyTextView, mDetailObject.getString("company"));
		TextUtility.setText(mAddressTextView, ((Attendee)mDetailObject).getFullAddress());
		
		// The address is set and then hidden every time, so it never appears on screen.
		mAddressTextView.setVisibility(View.GONE);
		
		String email = mDetailObject.getString("email");
		String phone = mDetailObject.getString("phone");
		// Looks up whether the attendee is already one of the viewing user's contacts; an existing
		// contact bypasses all three allow flags below.
		MyContact qMyContact = new MyContact(mDetailObject.getString("attendeeId"), User.getUserAttendeeId());
		
		// Privacy is checked before emptiness. A non-contact with allowEmail false sees the
		// privacy text even when an email exists. Otherwise an empty email shows the unavailable
		// text, and only a present email becomes a tappable link.
		if((!qMyContact.exists() && !mDetailObject.getBoolean("allowEmail")) ){
			mEmailTextView.setText(L.getString(mContext, L.LABEL_PRIVACY_ON, R.string.PrivacySettingOn));
		} else if (TextUtils.isEmpty(email)) {
			mEmailTextView.setText(L.getString(mContext, L.BUTTON_NO_EMAIL, R.string.attendeeEmailUnavailable));
		} else {
			TextUtility.setClickableEmailTextView(mEmailTextView, email, email, QMDefaultStyleSheet.getSecondaryColor(), mContext, true, mTextUtilsCallback);
		}
		
		// Same order as for email: privacy text first, then the unavailable text for an empty
		// phone, then a tappable number.
		if((!qMyContact.exists() && !mDetailObject.getBoolean("allowPhone"))){
			mPhoneTextView.setText(L.getString(mContext, L.LABEL_PRIVACY_ON, R.string.PrivacySettingOn));
		} else if (TextUtils.isEmpty(phone)) {
			mPhoneTextView.setText(L.getString(mContext, L.BUTTON_NO_PHONE, R.string.attendeePhoneNumberUnavailable));
		} else {
			TextUtility.setClickablePhoneNumberTextView(mPhoneTextView, phone, phone, QMDefaultStyleSheet.getSecondaryColor(), mContext, true, false, mTextUtilsCallback);
		}
		
		// The message button is disabled rather than hidden when messaging is not allowed; the
		// else branch never re-enables it, so it relies on the layout's enabled state.
		if(!qMyContact.exists() && !mDetailObject.getBoolean("allowMessage")) {
			mSendMessageButton.setEnabled(false);
		} else {
			ActivityUtility.setMessageButtonOnClickListener(mContext, mSendMessageButton, (Attendee)mDetailObject);
		}
	}

	/**
	 * Does not call super, unlike setupFragment and bindContents, and leaves both buttons
	 * unstyled.
	 */
	@Override
	protected void styleViews() {
		TextUtility.setTextStylePrimary(mNameTextView);
		TextUtility.setTextStyleSecondary(mTitleTextView);
		TextUtility.setTextStyleSecondary(mCompanyTextView);
		TextUtility.setTextStyleSecondary(mEmailLabelTextView);
		TextUtility.setTextStyleSecondary(mEmailTextView);
		TextUtility.setTextStyleSecondary(mPhoneLabelTextView);
		TextUtility.setTextStyleSecondary(mPhoneTextView);
		TextUtility.setTextStyleSecondary(mAddressTextView);
	}
}
