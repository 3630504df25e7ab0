/*
 * Shows one attendee's details with a header background image and two action buttons. The factory
 * stores the attendee id in the arguments, and onCreate reads it back into an Attendee that serves
 * as the shared detail object. onCreateView then runs setupFragment, styleViews and bindContents
 * in that order, so views are found before they are styled or filled. bindContents walks the list
 * items of the "Attendees" component and builds a field view for each through a view holder class,
 * which is chosen by the item's name and created by reflection.
 */
package com.dralatix.conference.attendee.details;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.attendee.details.viewHolder.AttendeeDetailItemViewHolder;
import com.dralatix.qmactivity.details.QMDetailsFragment;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMListItem;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

@SuppressWarnings("ucd")
public class AttendeeDetailsWithPhotoFragment extends QMDetailsFragment {

    public static final String TAG = AttendeeDetailsWithPhotoFragment.class.getName();

    private ImageView mButtonActionPrimary, mButtonActionSecondary;

    protected ViewGroup mAttendeeDetailInfoView;
    protected ImageView mAttendeeDetailsBackgroundView;
    protected View mAttendeeDetailHeadingView;

    private ArrayList<View> mAttendeeDetailInfoViews = new ArrayList<>();

    /**
     * The "activeRecordObjectID" key must match the one read in onCreate, which expects the
     * arguments bundle to be set; creating the fragment through this factory is what puts the id
     * there.
     */
    public static AttendeeDetailsWithPhotoFragment newInstance(String attendeeId) {
        AttendeeDetailsWithPhotoFragment frag = new AttendeeDetailsWithPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("activeRecordObjectID", attendeeId);
        frag.setArguments(bundle);
        return frag;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        String attendeeId = getArguments().getString("activeRecordObjectID");
        mDetailObject = new Attendee(attendeeId);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        // The order matters: the view fields stay null until setupFragment runs, and both
        // styleViews and bindContents use them.
        setupFragment(mView);
        styleViews();
        bindContents();
        return mView;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.attendee_details_with_photo_fragment;
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        mAttendeeDetailHeadingView = view.findViewById(R.id.attendeeHeadingView);
        mAttendeeDetailInfoView = (ViewGroup) view.findViewById(R.id.attendeeDetailsInfoView);
        mAttendeeDetailsBackgroundView = (ImageView) view.findViewById(R.id.attendeeDetailsBackgroundView);
        mButtonActionPrimary = (ImageView) view.findViewById(R.id.attendeeActionButtonPrimary);
        mButtonActionSecondary = (ImageView) view.findViewById(R.id.attendeeActionButtonSecondary);
    }

    @Override
    protected void styleViews() {
        super.styleViews();
        // The drawable is looked up by the name "image_main_bg", with bg_views_default passed as
        // the fallback resource.
        Drawable mainImageBackgroundDrawable = DrawableUtility.getDrawable(mContext, "image_main_bg", R.drawable.bg_views_default);
        mAttendeeDetailsBackgroundView.setImageDrawable(mainImageBackgroundDrawable);
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        QMComponent attendeeComp = QMComponent.getComponentByName("Attendees");
        if (attendeeComp != null) {
            // Resets the list for this pass so that views gathered by an earlier call are not
            // added again.
            mAttendeeDetailInfoViews.clear();
            for (QMListItem listItem : attendeeComp.getListItems()) {
                boolean isVisible = true;
                // An item without an "isVisible" extra is shown; when the extra is present, it is
                // parsed with true as the fallback value.
                if (listItem.getExtras().containsKey("isVisible")) {
                    isVisible = TextUtility.parseString(listItem.getExtras().get("isVisible"), true);
                }
                AttendeeDetailItemViewHolder viewHolder = getAttendeeViewHolderByOptionKey(listItem.getName(), listItem.getTitle(), isVisible);
                if (viewHolder != null) {
                    View fieldView = viewHolder.createView(mView, getLayoutInflater(getArguments()));
                    // A hidden item still has its view created, and that view is set to GONE. Only
                    // a visible item whose holder reports a generated view that should be shown
                    // goes into the list added to the info container below.
                    if (isVisible) {
                        TextUtility.setViewVisibility(fieldView, View.VISIBLE);
                        if (viewHolder.isGeneratedView() && viewHolder.shouldShowView()) {
                            mAttendeeDetailInfoViews.add(fieldView);
                        }
                    } else {
                        TextUtility.setViewVisibility(fieldView, View.GONE);
                    }
                }
            }
            for (int i = 0; i < mAttendeeDetailInfoViews.size(); i++) {
                View view = mAttendeeDetailInfoViews.get(i);
                // With three collected views, only index 2 satisfies i + 1 == 3, so only the last
                // row loses its separator before it is added.
                if (i + 1 == mAttendeeDetailInfoViews.size()) {
                    AttendeeDetailItemViewHolder.hideSeparator(view); //hides last separator
                }
                mAttendeeDetailInfoView.addView(view);
            }
        }
        // Each button gets its image before the utility sets its click behaviour and visibility
        // for this attendee. These steps run even when the "Attendees" component is missing.
        mButtonActionSecondary.setImageResource(R.drawable.button_invite_attendee_selector);
        ActivityUtility.setQuickMeetingsButtonBehaviourAndVisibility(mContext, mButtonActionSecondary, (Attendee) mDetailObject);
        mButtonActionPrimary.setImageResource(R.drawable.button_row_email_selector);
        ActivityUtility.setMessageButtonBehaviourAndVisibility(mContext, mButtonActionPrimary, (Attendee) mDetailObject);
    }

    /**
     * Returns null in any of these cases: optionKey names no enum constant (valueOf throws, and
     * the exception is caught), the mapping has no class, or the class lacks a public (Fragment,
     * Attendee, String, String) constructor or fails while being built. bindContents skips a null
     * holder, so an unknown key only logs a warning and adds no row.
     */
    private AttendeeDetailItemViewHolder getAttendeeViewHolderByOptionKey(String optionKey, String title, boolean isVisible) {
        AttendeeDetailItemViewHolder viewHolder = null;
        Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP viewHolderMapping = null;

        try {
            viewHolderMapping = Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.valueOf(optionKey);
        } catch (Exception e) {
            //catch this for invalid Enum values
        }

        if (viewHolderMapping == null) {
            QL.tag(TAG).w("No mapping found for my profile key " + optionKey);
            return viewHolder;
        }

        Class viewHolderClass = viewHolderMapping.getAttendeeViewHolderClass();
        if (viewHolderClass == null) {
            return viewHolder;
        }

        try {
            Constructor constructor = viewHolderClass.getConstructor(Fragment.class, Attendee.class, String.class, String.class);
            // The arguments follow the constructor signature looked up above: this fragment, the
            // attendee, the item's title and its option key.
            viewHolder = (AttendeeDetailItemViewHolder) constructor.newInstance(this, (Attendee) mDetailObject, title, optionKey);
        } catch (Exception e) {
            QL.tag(TAG).e(viewHolderClass.getSimpleName() + " does not have the default constructor", e);
        }

        return viewHolder;
    }
}
