/*
 * Handles the broadcast sent after a cached request succeeds or fails, and for survey submissions
 * updates the local record of that submission. It reads the method ID, the cached JSON params, the
 * attendee and app IDs and the send status from the extras. It then looks up the survey session
 * and the survey under the cached app ID. The matching CompletedSurvey or CompletedPoll is marked
 * sent, marked pending or inactivated according to the status. Any other method ID is only logged.
 */
package com.dralatix.webservice.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.model.CompletedPoll;
import com.dralatix.quickstart.model.CompletedSurvey;
import com.dralatix.quickstart.model.Survey;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.tools.log.QL;
import com.dralatix.webservice.WebServiceCacheManager;
import com.dralatix.webservice.module.WebServiceModule;

import org.json.JSONArray;

public class SurveyCallbackReceiver extends BroadcastReceiver {

    public final static String CALLBACK_KEY = "com.dralatix.callback.SurveyCallbackReceiver";
    private static final String TAG = SurveyCallbackReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        int methodId = bundle.getInt(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_METHOD_ID);
        String methodName = bundle.getString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_METHOD);

        switch (methodId)  {

            // submit survey answers
            case WebServiceModule.METHOD_TYPES.SUBMIT_SURVEY:

                // Any exception from parsing, the status lookup or the records is caught and
                // logged, so the broadcast always completes.
                try {
                    handleCacheSubmitSurveySuccess(context, bundle);

                } catch (Exception e) {
                    QL.with(this).e("Could not process successful cached callback for: " + methodName, e);
                }

                break;

            default:
                QL.with(this).e(TAG + " does not support method: " + methodName);
        }

    }

    private void handleCacheSubmitSurveySuccess(Context context, Bundle bundle) throws Exception {

        String webservieParams = bundle.getString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_CACHED_PARAMS);
        String attendeeId = bundle.getString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_ATTENDEE_ID);
        String cachedAppId = bundle.getString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_APP_ID);
        String retryStatus = bundle.getString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_RETRY_STATUS);

        // valueOf throws for a null or unknown name, which ends processing through the caller's
        // catch.
        WebServiceCacheManager.WEBSERVICE_CACHE_SEND_STATUS retryStatusEnum = WebServiceCacheManager.WEBSERVICE_CACHE_SEND_STATUS.valueOf(retryStatus);

        // The cached params are positional: [0] authentication token, [1] survey session ID, [2] an
        // array of question/answer arrays, e.g. ["e", "s", [["q1", ...]]].
        JSONArray params = new JSONArray(webservieParams);
        String authenticationToken = params.getString(0);
        String surveySessionId = params.getString(1);
        JSONArray arrayOfQuestionsAndAnswers = params.getJSONArray(2);
        String currentAppKey = QMSnapBase.getAppId();
        // When the submit belongs to a different app than the current one, that app's databases
        // are closed once the records are updated.
        boolean cachedSubmitIsInSameSnapEvent = currentAppKey.equals(cachedAppId);

        // find the survey session of the cached submit
        SurveySession qSurveySession = new SurveySession(surveySessionId, cachedAppId);

        // A missing session only logs a warning; no completed record is touched and no database is
        // closed.
        if (!qSurveySession.exists()) {

            QL.with(this).w("Could not find SurveySession with Id " + surveySessionId);

        } else {

            String surveyId = qSurveySession.getString("surveyId");
            qSurveySession.invalidate();

            Survey qSurvey = new Survey(surveyId, cachedAppId);

            if (!qSurvey.exists()) {
                QL.with(this).w("Could not find Survey with Id " + surveyId);

            } else {

                // submit was from normal survey
                if (qSurvey.isSurvey()) {

                    CompletedSurvey cs = new CompletedSurvey(surveySessionId, attendeeId, cachedAppId);

                    // The status maps to a state: successful becomes sent,
                    // fail_but_will_retry_again becomes pending, and any other status inactivates
                    // the record.
                    if (cs.exists()) {

                        if (WebServiceCacheManager.WEBSERVICE_CACHE_SEND_STATUS.successful.equals(retryStatusEnum)) {
                            cs.setValue("state", SurveySession.SURVEY_STATE.sent.name());
                            cs.save(cachedAppId);

                        } else if (WebServiceCacheManager.WEBSERVICE_CACHE_SEND_STATUS.fail_but_will_retry_again.equals(retryStatusEnum)) {
                            cs.setValue("state", SurveySession.SURVEY_STATE.pending.name());
                            cs.save(cachedAppId);

                        } else {
                            cs.inactivate();

                        }

                    }

                } else {

                    // submit was from a poll

                    JSONArray questionArray = arrayOfQuestionsAndAnswers.getJSONArray(0);
                    // A poll is matched by the question ID at position 0 of the first
                    // question/answer array, so [["q1", ...]] gives "q1"; an empty answer array
                    // makes the lookup throw.
                    String surveyQuestionId = questionArray.getString(0);

                    CompletedPoll cp = new CompletedPoll(surveySessionId, surveyQuestionId, attendeeId, cachedAppId);

                    if (cp.exists()) {

                        if (WebServiceCacheManager.WEBSERVICE_CACHE_SEND_STATUS.successful.equals(retryStatusEnum)) {
                            cp.setValue("state", SurveySession.SURVEY_STATE.sent.name());
                            cp.save();

                        } else if (WebServiceCacheManager.WEBSERVICE_CACHE_SEND_STATUS.fail_but_will_retry_again.equals(retryStatusEnum)) {
                            cp.setValue("state", SurveySession.SURVEY_STATE.pending.name());
                            cp.save();

                        } else {
                            cp.inactivate();
                        }

                    }

                }

                // Reached only when both the session and the survey exist.
                if (!cachedSubmitIsInSameSnapEvent)
                    Database.closeAllDB(context, cachedAppId);

            }

        }

    }

}
