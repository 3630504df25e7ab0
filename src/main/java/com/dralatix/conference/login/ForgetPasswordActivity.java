/*
 * Reads an email address and rejects an empty one with a toast. Only when the device is online
 * does it send the address through LoginModule.forgetPassword over a JSON-RPC web service. Both
 * callback outcomes are posted to the UI thread with runOnUiThread. Success shows a
 * check-your-email toast and finishes the screen, so the user is back on the screen that opened
 * it. Failure shows the server's error message and keeps the screen open for another try.
 */
package com.dralatix.conference.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.LoginModule;

import java.util.ArrayList;

/**
 * Forgotten password screen, opened from the login screen. It sends the entered email address to
 * the server, which mails the password, and goes back to the login screen once the request is
 * taken.
 */
public class ForgetPasswordActivity extends QMActivity {

    private EditText mEmailEditText;
    private Button mSendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);
        setupActivity();
        bindContents();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        mEmailEditText = (EditText) findViewById(R.id.forgetPasswordEmail);
        mEmailEditText.setHint(L.getString(L.LABEL_EMAIL, "Email"));
        mSendButton = (Button) findViewById(R.id.forgetPasswordSendButton);
        mSendButton.setText(L.getString(L.BUTTON_SEND, "Send"));
    }

    @Override
    protected void bindContents() {
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so an entry of only spaces counts as empty and gets
                // the prompt toast instead of a request.
                String email = mEmailEditText.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    ActivityUtility.showShortToastMessage(ForgetPasswordActivity.this,
                            L.getString(L.ALERT_ENTER_EMAIL_ADDRESS_MESSAGE, "Please enter your email address."));
                } else if (ActivityUtility.isOnlineForAction(ForgetPasswordActivity.this)) {
                    // Each tap that passes both checks sends its own request with a new callback.
                    LoginModule.forgetPassword(new JSONRPCWebService(getForgetPasswordCallback()), email);
                }
            }
        });
    }

    @Override
    protected void styleViews() {
    }

    private WebServiceCallbackAdapter getForgetPasswordCallback() {
        return new WebServiceCallbackAdapter() {
            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> result, Bundle requestData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result list is not read; any successful reply counts as the request
                        // being taken.
                        ActivityUtility.showShortToastMessage(ForgetPasswordActivity.this,
                                L.getString(L.ALERT_CHECK_EMAIL_FOR_PASSWORD_MESSAGE, "Check your email for your password."));
                        // finish() closes only this screen, returning the user to the screen that
                        // launched it.
                        finish();
                    }
                });
            }

            @Override
            public void webServiceFail(final String errorMessage, Bundle requestData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen stays open on failure, so the user can correct the address
                        // and send again.
                        ActivityUtility.showShortToastMessage(ForgetPasswordActivity.this, errorMessage);
                    }
                });
            }
        };
    }
}
