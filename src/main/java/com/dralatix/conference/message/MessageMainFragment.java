/*
 * Hosts the messaging screen in a child fragment picked from the messaging component's
 * configuration: either an in-app message center or an email compose form. The component comes
 * from the "component_index" argument, or from the component named "Messaging" when the index is
 * absent or not found.
 */
package com.dralatix.conference.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.model.Message;

public class MessageMainFragment extends QMFragment {

	@Override
	protected int getFragmentLayout() {
		return R.layout.fragment_activity_basic;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);
		setupFragment(mView);
		bindContents();
		return mView;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		QMComponent comp = null;
		// -1 marks a missing index; getArguments() must be non-null here.
		int componentIndex = getArguments().getInt("component_index", -1);
		if (componentIndex >= 0) {
			comp = QMComponent.getComponentWithIndex(componentIndex);
		}
		if (comp == null) {
			// fall back to the messaging component by name
			comp = QMComponent.getComponentByName("Messaging");
		}
		if (comp != null) {
			Fragment frag = null;

			// Any messagingType other than In_app or Email leaves frag null, so nothing is placed
			// in the content area.
			Message.MESSAGING_TYPE messagingType = Message.MESSAGING_TYPE.parse(comp.getExtraWithKey("messagingType"));
			if (Message.MESSAGING_TYPE.In_app.equals(messagingType)) {
				frag = MessageCenterFragment.newInstance();
			} else if (Message.MESSAGING_TYPE.Email.equals(messagingType)) {
				Bundle bundle = new Bundle();
				// The compose form is told to reset after sending, with this fragment as its
				// target under request code 99.
				bundle.putBoolean("messageComposeResetAfterSend", true);
				frag = MessageComposeFragment.newInstance(bundle);
				frag.setTargetFragment(this, 99);
			}
			if (frag != null) {
				getChildFragmentManager().beginTransaction().replace(R.id.content, frag).commit();
			}
		}

	}

	@Override
	public boolean shouldReportAnalytics() {
		return false;
	}


	@Override
	protected void styleViews() {

	}
}
