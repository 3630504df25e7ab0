/*
 * Shows a title-less screen for editing one open-ended answer. The text field is prefilled from
 * the launching intent. OK returns the text and the question position with RESULT_OK. The soft
 * keyboard is kept visible.
 */
package com.dralatix.conference.survey.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;

public class SurveyOpenEndedQuestionActivity extends Activity {
	
    protected EditText commentEditText;
    protected int questionPosition;
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.survey_open_ended_question);
        
        // Defaults to position 0 when the extra is absent.
        questionPosition = getIntent().getIntExtra(QMBundleKeys.SURVEY_QUESTION_POSITION, 0);
        
    	commentEditText = (EditText) findViewById(R.id.commentEditText1);
        commentEditText.setText(getIntent().getStringExtra(QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT));
    	
    	Button okButton = (Button) findViewById(R.id.okButton);
    	okButton.setOnClickListener(new Button.OnClickListener() { 
	    	@Override
	    	public void onClick(View v) {
	        	Bundle bundle = new Bundle();
	        	// The result uses these literal keys, not the ones read from the launching intent,
	        	// so the caller must read the result by these names.
	        	bundle.putString("com.dralatix.conference.surveyopenendedquestionview.surveyComment", commentEditText.getText().toString());
	        	bundle.putInt("com.dralatix.surveydetailsview.questionPosition", questionPosition);
	        	Intent intent = new Intent();
	        	intent.putExtras(bundle);
	        	// Leaving by Back instead of OK gives the default canceled result with no data.
	        	setResult(Activity.RESULT_OK, intent);
	        	finish();
	    	}
		});
    	
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
