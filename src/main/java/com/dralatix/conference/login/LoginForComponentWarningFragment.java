/*
 * Tells the user that a component needs a login and lets them ask the host activity to start one.
 * newInstance puts the component's index and name in the arguments, and onCreate resolves the
 * component again from the index alone. onCreateView sets up, styles and binds the views in that
 * order. The host activity must implement LoginPromptFragmentListener, checked in onAttach; the
 * button hands the component and these arguments back to it.
 */
package com.dralatix.conference.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class LoginForComponentWarningFragment extends QMFragment {

    private Button mLoginButton;
    private TextView mInstructionTV;

    private QMComponent mComponentToLoginFor;

    private LoginPromptFragmentListener mLoginPromptFragListener;

    public static LoginForComponentWarningFragment newInstance(QMComponent comp) {
        LoginForComponentWarningFragment frag = new LoginForComponentWarningFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("component_index", comp.getComponentIndex());
        bundle.putString("component_name", comp.getName());

        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails the cast, and the error is
            // rethrown as IllegalArgumentException naming the activity.
            mLoginPromptFragListener = (LoginPromptFragmentListener) activity;
        } catch (Exception e) {
            throw new IllegalArgumentException(ActivityUtility.getObjectTag(activity) + " must implement " + LoginPromptFragmentListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name is read but not used; the component is found only through its index.
        String name = getArguments().getString("component_name");
        int index = getArguments().getInt("component_index");
        mComponentToLoginFor = QMComponent.getComponentWithIndex(index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // mView is the view that super.onCreateView has prepared; views must be found before they
        // are styled and bound.
        setupFragment(mView);
        styleViews();
        bindContents();
        return mView;
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        mInstructionTV = (TextView) view.findViewById(R.id.loginPromptInstructionTV);
        mLoginButton = (Button) view.findViewById(R.id.loginPromptButton);
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        mLoginButton.setOnClickListener(getLoginRequestOnClickListener());
        // The prompt is built from the resolved component's title.
        String message = "Login is required to access "+mComponentToLoginFor.getTitle()+". " +
                "Would you like to login now? ";

        TextUtility.setText(mInstructionTV, message);
    }

    private View.OnClickListener getLoginRequestOnClickListener(){
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes this fragment's own arguments, the index and name, along with the
                // component.
                mLoginPromptFragListener.requestLoginForComponent(mComponentToLoginFor, getArguments());
            }
        };
    }

    @Override
    protected void styleViews() {
        TextUtility.setTextStylePrimary(mInstructionTV);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.login_component_warning;
    }

    public interface LoginPromptFragmentListener {
        public void requestLoginForComponent(QMComponent comp, Bundle args);
    }
}
