/*
 * Keeps the in-progress answers for one survey at a time. It turns those answers into JSON pairs
 * of question id and answer id or text, then submits them through a JSON-RPC survey module. A
 * single shared instance is used. Each defaultFactory call rebinds its callback and context, so
 * submission results go to the most recent caller. The expected order is: prepareSurveyAnswers
 * sizes one slot per question; populateSurveyAnswersForSurveyQuestionId fills the slots; the set
 * methods record the user's choices; prepareSurvey or preparePoll builds the JSON; submitSurvey
 * sends it. getSurveyInfo separately lists sessions whose event, if any, is active.
 */
package com.dralatix.conference.survey.details;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Survey;
import com.dralatix.quickstart.model.SurveyAnswer;
import com.dralatix.quickstart.model.SurveyQuestion;
import com.dralatix.quickstart.model.SurveyQuestionsSurvey;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.SurveysModule;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;

public class SurveyFactory {

    public static enum SURVEYS_CATEGORY {
        all_survey,
        all_poll,
        general_survey,
        general_poll,
        session_survey,
        session_poll,
        all_quiz;

        /**
         * A null or empty string maps to all_survey, and so does any unrecognized string;
         * "sessionPoll", for example, maps to session_poll.
         */
        public static SURVEYS_CATEGORY getType(String type){
            return TextUtils.isEmpty(type) ? all_survey :
                    type.equals("allSurvey") ? all_survey :
                            type.equals("allPoll") ? all_poll :
                                    type.equals("generalSurvey") ? general_survey :
                                            type.equals("sessionSurvey") ? session_survey :
                                                    type.equals("generalPoll") ? general_poll :
                                                            type.equals("sessionPoll") ? session_poll :
                                                                    type.equals("allQuiz") ? all_quiz :
                                                                            all_survey;
        }
    }



    private final static String TAG = SurveyFactory.class.getName();
    /**
     * The only instance, so answer state is shared by every screen that obtains the factory.
     */
    private static SurveyFactory mFactory;
    private static boolean cachesUserData = true;
    private SurveyFactoryCallback mCallback;
    private Context mContext;
    /**
     * Set by prepareSurveyAnswers and used by the required-question checks in prepareSurvey.
     */
    private String surveyTemplateId = "";
    /**
     * One answer list per question, indexed by the question's position in the survey's question
     * query. A slot stays null until it is populated or an open-ended answer is set.
     */
    private ArrayList<SurveyAnswer>[] mSurveyAnswers;
    @SuppressWarnings("unused")
    private ArrayList<SurveyQuestion>[] mSurveyQuestions;

    @SuppressWarnings("unused")
    private Hashtable<String, SurveyQuestion[]> mSurveySessionSurveyQuestions;
    @SuppressWarnings("unused")
    private Hashtable<String, SurveyAnswer[]> mSurveyQuestionSurveyAnswers;
    // singleton
    private SurveyFactory() {
    }

    /**
     * Creates the instance lazily. The answer state survives across calls; only the callback and
     * context are replaced.
     */
    public static SurveyFactory defaultFactory(Context context, SurveyFactoryCallback cb) {
        if (mFactory == null)
            mFactory = new SurveyFactory();
        mFactory.mCallback = cb;
        mFactory.mContext = context;
        return mFactory;
    }

    @SuppressWarnings("unused")
    public SurveyAnswer[] getSurveyAnswersForQuestion(String surveyQuestionId) {
        return null;
    }

    @SuppressWarnings("unused")
    public SurveyQuestion[] getSurveyQuestionsForSurvey(String surveyId) {
        return null;
    }

    @SuppressWarnings("unused")
    public void setSurveyAnswerForQuestion(String surveyQuestionId, String response) {

    }


    /**
     * Wraps each session in the cursor with its completion flag. Sessions tied to an event are
     * kept only if that event exists and is active, while sessions without an event id are always
     * kept. The cursor is not closed here.
     */
    public final ArrayList<SurveyInfo> getSurveyInfo(Cursor cursor) {
        ArrayList<SurveySession> objs = SurveySession.getSurveySessions(cursor);
        ArrayList<SurveyInfo> surveyInfo = new ArrayList<SurveyInfo>();
        for (int i = 0; i < objs.size(); i++) {
            SurveySession aSession = objs.get(i);
            boolean isComplete = aSession.isCompleted(null);
            // SurveyInfo is an inner class, so it is created on the shared instance.
            SurveyInfo info = mFactory.new SurveyInfo(aSession, isComplete);
            String eventId = aSession.getString("eventId");
            if (!TextUtils.isEmpty(eventId)) {
                Event qEvent = new Event(eventId);
                if (qEvent.exists() && qEvent.isActive()) {
                    surveyInfo.add(info);
                }
                // The event is released whether or not the session was kept.
                qEvent.invalidate();
            } else {
                surveyInfo.add(info);
            }
        }
        return surveyInfo;
    }

    @SuppressWarnings("unchecked")
    public final void prepareSurveyAnswers(String surveyId) {
        Cursor questionCursor = SurveyQuestion.getSurveyQuestionsBySurveyId(surveyId);
        mSurveyAnswers = new ArrayList[questionCursor.getCount()];
        surveyTemplateId = surveyId;
        questionCursor.close();
    }

    /**
     * position must lie within the array built by prepareSurveyAnswers. A slot is filled only
     * once, so the user's selections in it are not overwritten by later calls for the same
     * position.
     */
    public void populateSurveyAnswersForSurveyQuestionId(String surveyQuestionId, int position) {
        Cursor surveyAnswerCursor = SurveyAnswer.getSurveyAnswerBySurveyQuestionId(surveyQuestionId);
        surveyAnswerCursor.moveToFirst();
        if (mSurveyAnswers[position] == null) {
            ArrayList<SurveyAnswer> aBucket = new ArrayList<SurveyAnswer>();
            int size = surveyAnswerCursor.getCount();
            // Each answer row becomes a SurveyAnswer, in cursor order; that order defines the
            // indexes used by the selection setters.
            for (int i = 0; i < size; i++) {
                surveyAnswerCursor.moveToPosition(i);
                SurveyAnswer anAnswer = new SurveyAnswer(surveyAnswerCursor);
                aBucket.add(anAnswer);
            }
            mSurveyAnswers[position] = aBucket;
        } else {
            // The answers of a filled slot read from the cursor of the first call; this one is
            // not needed.
            surveyAnswerCursor.close();
        }
    }

    /**
     * The text always lives in the first answer of the slot. An empty or unpopulated slot gets a
     * fresh SurveyAnswer to hold it.
     */
    public void setOpenEndedAnswer(int questionPosition, String comment) {
        ArrayList<SurveyAnswer> aBucket = mSurveyAnswers[questionPosition];
        if (aBucket == null) {
            aBucket = new ArrayList<SurveyAnswer>();
            mSurveyAnswers[questionPosition] = aBucket;
        }
        if (aBucket.size() == 0) {
            SurveyAnswer answer = new SurveyAnswer();
            aBucket.add(answer);
        }
        aBucket.get(0).response = comment;
    }

    /**
     * Toggles one answer for multiple choice. A null slot or out-of-range index raises an
     * exception that is swallowed, leaving the answers unchanged.
     */
    public void setSelectedAnswer(int questionPosition, int whichButton, boolean flag) {
        ArrayList<SurveyAnswer> aBucket = mSurveyAnswers[questionPosition];
        try {
            aBucket.get(whichButton).selected = flag;
        } catch (Exception e) {
        }
    }

    /**
     * Marks exactly the answer at whichButton as selected and clears every other one; an index
     * such as -1 clears them all. The slot must already be populated, because size() is called
     * outside the try.
     */
    public void setSingleChoiceAnswer(int questionPosition, int whichButton) {
        ArrayList<SurveyAnswer> aBucket = mSurveyAnswers[questionPosition];
        for (int i = 0; i < aBucket.size(); i++) {
            try {
                if (i == whichButton) {
                    aBucket.get(i).selected = true;
                } else
                    aBucket.get(i).selected = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The live array is returned, so callers' changes affect what gets submitted.
     */
    public ArrayList<SurveyAnswer>[] getSurveyAnswers() {
        return mSurveyAnswers;
    }

    private void cacheSurveyResponse(String surveyQuestionId, String surveyAnswerId,
            String response) {
        if (TextUtils.isEmpty(surveyAnswerId + response))
            return;
    }

    /**
     * Walks one question per slot, so questionCursor must list the same questions in the same
     * order used by prepareSurveyAnswers. Open-ended questions add [questionId, text], and choice
     * questions add one [questionId, answerId] pair per selected answer. For example, two selected
     * answers on one question produce two pairs with the same question id.
     */
    protected JSONArray prepareSurvey(Cursor questionCursor) throws Exception {
        int numberOfQuestions = mSurveyAnswers.length;
        JSONArray result = new JSONArray();
        for (int i = 0; i < numberOfQuestions; i++) {
            questionCursor.moveToPosition(i);
            SurveyQuestion sQuestion = new SurveyQuestion(questionCursor);
            String questionType = sQuestion.getString("type");
            String questionId = sQuestion.getString("surveyQuestionId");
            try {
                ArrayList<SurveyAnswer> aBucket = mSurveyAnswers[i];
                int numberOfAnswers = aBucket.size();
                if (questionType.equals(SurveyQuestion.SURVEY_QUESTION_TYPE.OPEN_ENDED.toString())) {
                    JSONArray questionResponse = new JSONArray();
                    questionResponse.put(questionId);
                    SurveyAnswer anAnswer = aBucket.get(0);
                    if (TextUtils.isEmpty(anAnswer.response)
                            || TextUtils.isEmpty(anAnswer.response.trim())) {
                        // Blank or whitespace-only text counts as unanswered; the message numbers
                        // questions from 1.
                        throw new Exception("Question #" + (i + 1) + " is incomplete.");
                    }
                    questionResponse.put(anAnswer.response);
                    result.put(questionResponse);
                } else {
                    boolean isAnswered = false;
                    for (int j = 0; j < numberOfAnswers; j++) {
                        SurveyAnswer anAnswer = aBucket.get(j);
                        if (anAnswer.selected) {

                            JSONArray questionResponse = new JSONArray();
                            questionResponse.put(questionId);
                            questionResponse.put(anAnswer.getString("surveyAnswerId"));
                            result.put(questionResponse);
                            isAnswered = true;
                        }
                    }
                    // A required choice question with no selection fails. The exception carries no
                    // message.
                    if (SurveyQuestionsSurvey.isRequired(questionId, surveyTemplateId) && !isAnswered) {
                        throw new Exception();
                    }
                }
            } catch (Exception e) {
                if (SurveyQuestionsSurvey.isRequired(questionId, surveyTemplateId)) {
                    throw e;
                }
            }
        }
        return result;
    }

    /**
     * Builds pairs for a single question in the same shape as prepareSurvey, but without
     * blank-text or required checks. The slot at questionPosition must be populated.
     */
    protected JSONArray preparePoll(SurveyQuestion surveyQuestion, int questionPosition) {
        JSONArray result = new JSONArray();
        String questionType = surveyQuestion.getString("type");
        String questionId = surveyQuestion.getString("surveyQuestionId");
        ArrayList<SurveyAnswer> aBucket = mSurveyAnswers[questionPosition];
        int numberOfAnswers = aBucket.size();
        if (questionType.equals(SurveyQuestion.SURVEY_QUESTION_TYPE.OPEN_ENDED.toString())) {
            JSONArray questionResponse = new JSONArray();
            questionResponse.put(questionId);
            SurveyAnswer anAnswer = aBucket.get(0);
            questionResponse.put(anAnswer.response);
            result.put(questionResponse);
        } else {
            for (int j = 0; j < numberOfAnswers; j++) {
                SurveyAnswer anAnswer = aBucket.get(j);
                if (anAnswer.selected) {
                    JSONArray questionResponse = new JSONArray();
                    questionResponse.put(questionId);
                    questionResponse.put(anAnswer.getString("surveyAnswerId"));
                    result.put(questionResponse);
                }
            }
        }
        return result;
    }

    /**
     * A null or empty response array reports failure with an empty message and makes no network
     * call.
     */
    public void submitSurvey(String surveySessionId, JSONArray responses) {
        if (responses == null || responses.length() == 0) {
            mCallback.failedToSendSurveyResponses("");
            return;
        }
        WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter() {
            @Override
            public void webServiceCallback(
                    ArrayList<? extends ActiveRecord> lists,
                    Bundle bundle) {
                mCallback.finishedSendingSurveyResponses("", false);
            }

            @Override
            public void webServiceFail(String errorMessage, Bundle failExtras) {
                // A failure flagged with "isCaching" is reported as finished with cached set to
                // true, passing the error message along; any other failure is reported as a
                // failure.
                if (failExtras != null && failExtras.getBoolean("isCaching")) {
                    mCallback.finishedSendingSurveyResponses(errorMessage, true);
                } else {
                    mCallback.failedToSendSurveyResponses(errorMessage);
                }
            }
        };
        JSONRPCWebService ws = new JSONRPCWebService(cb);
        // The currently selected locale is sent along with the responses.
        SurveysModule.submitSurvey(ws,
                surveySessionId, responses, QMSnapBase.getSelectedLocale());
    }

    /**
     * Pairs a session with its survey, loaded by the session's survey id, and a completion flag
     * fixed at construction. Callers release both records through invalidate.
     */
    public class SurveyInfo {
        private SurveySession mSurveySession;
        private Survey mSurvey;
        private boolean mComplete;

        public SurveyInfo(SurveySession surveySession, boolean isComplete) {
            mSurveySession = surveySession;
            mComplete = isComplete;
            mSurvey = new Survey(surveySession.getString("surveyId"));
        }

        public SurveySession getSurveySession() {
            return mSurveySession;
        }

        public boolean isComplete() {
            return mComplete;
        }

        public Survey getSurvey() {
            return mSurvey;
        }

        public void invalidate() {
            if (mSurveySession != null) {
                mSurveySession.invalidate();
            }
            if (mSurvey != null) {
                mSurvey.invalidate();
            }
        }
    }

    /**
     * Receives submission outcomes; msg is empty on a direct success.
     */
    public interface SurveyFactoryCallback {
        public void finishedSendingSurveyResponses(String msg, boolean cached);

        public void failedToSendSurveyResponses(String msg);
    }
}
