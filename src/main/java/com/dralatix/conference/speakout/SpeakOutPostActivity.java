/*
 * Lets the user write a text post and send it to the server as a SpeakOut. onCreate sets the
 * layout and then calls setupActivity, styleViews and bindContents in that order, because the
 * later two use the view fields that setupActivity fills. Choosing the send menu item runs
 * submitPost. It rejects empty text with a toast; otherwise it starts the web call and shows a
 * progress dialog. The success callback dismisses that dialog, and both callbacks show a toast and
 * close the screen.
 */
package com.dralatix.conference.speakout;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.SpeakOutsModule;

import java.util.ArrayList;

public class SpeakOutPostActivity extends QMActivity {

    private EditText mContentEditText;
    /**
     * Dialog id passed to showDialog in submitPost, matched in onCreateDialog and dismissed in the
     * success callback.
     */
    private static final int DIALOG_SUBMIT_POST_PROGRESS = 3;
    private View socialHeadingLayout;
    private TextView mSocialHeadingCharachtersLeftTextView;
    private TextView mSocialHeadingContentTopicTextView;
    private TextView mSocialHeadingPrefixLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_status_post);
        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();

        mContentEditText = (EditText) findViewById(R.id.content);

        socialHeadingLayout = findViewById(R.id.socialStatusPostHeadingLayout);
        mSocialHeadingPrefixLabel = (TextView) findViewById(R.id.prefixLabel);
        mSocialHeadingCharachtersLeftTextView = (TextView) findViewById(R.id.charactersLeftTextView);
        mSocialHeadingContentTopicTextView = (TextView) findViewById(R.id.contentTopic);
        // bindContents runs later in onCreate and sets the hint again with its own fallback text,
        // so that call decides the hint shown.
        mContentEditText.setHint(L.getString(this, L.LABEL_SPEAKOUT_MESSAGE, R.string.LABEL_SPEAKOUT_MESSAGE));
    }

    @Override
    protected void styleViews() {
        TextUtility.setTextStyle(mSocialHeadingPrefixLabel, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), 0);
        TextUtility.setTextStyle(mSocialHeadingCharachtersLeftTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), 0);
        TextUtility.setTextStyle(mSocialHeadingContentTopicTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), 0);
        TextUtility.setTextStyle(mContentEditText, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getPrimaryColor(), 0);
    }

    @Override
    protected void bindContents() {
        // The heading area (prefix, characters-left and topic views) is hidden, although
        // styleViews still styles its text views.
        socialHeadingLayout.setVisibility(View.GONE);
        setTitle(L.getString(L.LABEL_NEW_POST_TITLE, "New Post"));
        mContentEditText.setHint(L.getString(L.LABEL_SPEAKOUT_MESSAGE, "What's on your mind?"));
    }

    private void submitPost() {
        String content = mContentEditText.getText().toString();
        // TextUtils.isEmpty is true only for null or zero-length text, so a post of just spaces
        // such as "  " is not caught and is sent.
        if(TextUtils.isEmpty(content)){
        	ActivityUtility.showShortToastMessage(this, L.getString(this, L.ALERT_EMPTY_POST, R.string.SpeakOut_EmptyPost));
        }else{
        	WebServiceCallbackAdapter wsCallback = new WebServiceCallbackAdapter() {

                    @Override
                    public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle response) {
                        // UI work is posted with runOnUiThread so it runs on the main thread
                        // whichever thread the web service calls back on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog(DIALOG_SUBMIT_POST_PROGRESS);
                                ActivityUtility.showShortToastMessage(SpeakOutPostActivity.this, L.getString(SpeakOutPostActivity.this, L.ALERT_SPEAKOUT_POST_MESSAGE, R.string.ALERT_SPEAKOUT_POST_MESSAGE));
                                // Finishing after a successful post closes the composer and
                                // discards nothing, since the text was already sent.
                                finish();
                            }
                        });
                    }

                    @Override
                    public void webServiceFail(String error, Bundle response) {
                        runOnUiThread(new Runnable(){
							@Override
							public void run() {
		                        ActivityUtility.showShortToastMessage(SpeakOutPostActivity.this, L.getString(SpeakOutPostActivity.this, L.ALERT_WIFI, R.string.SpeakOut_UnableToPost));
		                        // On failure the screen also closes, so the typed text is lost and
		                        // the user must start a new post.
		                        finish();
							}
                        });
                    }
                    
                };

                // The two trailing arguments are passed as empty strings. The progress dialog is
                // shown right after the call is started.
                SpeakOutsModule.submitSpeakOut(new JSONRPCWebService(wsCallback), content, "", "");
                showDialog(DIALOG_SUBMIT_POST_PROGRESS);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_SUBMIT_POST_PROGRESS:
                // The ProgressDialog message uses the localized label and falls back to the app's
                // string resource.
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(L.getString(L.LABEL_PROGRESS_SUBMITTING, getString(R.string.LABEL_PROGRESS_SUBMITTING)));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            // The send item is the only trigger for submitPost; returning true marks the menu
            // event as handled.
            case R.id.send:
                submitPost();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }
}
