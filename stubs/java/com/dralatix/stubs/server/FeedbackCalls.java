/*
 * Part of the stand-in for the conference backend (see StandInServer): what attendees send back
 * from the app. Survey and poll answers (submitSurvey), session questions (submitPost) and
 * SpeakOuts (getSpeakOuts, submitSpeakOut, deleteSpeakOut), checked against the event's data and
 * kept in memory for as long as the server runs.
 */
package com.dralatix.stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import twitter4j.internal.org.json.JSONArray;
import twitter4j.internal.org.json.JSONObject;

public class FeedbackCalls {

    private static final Map<StandInServer, FeedbackCalls> REGISTERED = Collections.synchronizedMap(new WeakHashMap<StandInServer, FeedbackCalls>());

    private final StandInServer server;
    /** One entry per answer received: appId, surveySessionId, attendeeId, surveyQuestionId, answer, locale. */
    private final List<JSONObject> surveyAnswers = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** One entry per question received: appId, postId, objectId, attendeeId, content. */
    private final List<JSONObject> posts = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** SpeakOuts posted or deleted through the app, by "<appId>/<speakOutId>"; a deleted one has no values. */
    private final Map<String, EventStore.Row> speakOuts = new LinkedHashMap<String, EventStore.Row>();
    private long lastStamp;
    private int lastId;

    private FeedbackCalls(StandInServer server) {
        this.server = server;
    }

    public static void register(final StandInServer s) {
        final FeedbackCalls calls = new FeedbackCalls(s);
        REGISTERED.put(s, calls);
        s.addMethod("submitSurvey", new StandInServer.Rpc() {
            public JSONObject call(String appId, JSONArray params) throws Exception {
                return calls.submitSurvey(appId, calls.attendee(appId, text(params, 0)), params.getString(1),
                        params.getJSONArray(2), text(params, 3));
            }
        });
        s.addMethod("submitPost", new StandInServer.Rpc() {
            public JSONObject call(String appId, JSONArray params) throws Exception {
                return calls.submitPost(appId, calls.attendee(appId, text(params, 0)), text(params, 1), text(params, 2));
            }
        });
        s.addMethod("getSpeakOuts", new StandInServer.Rpc() {
            public JSONObject call(String appId, JSONArray params) throws Exception {
                String since = text(params, 3).trim();
                return calls.getSpeakOuts(appId, text(params, 1), since.length() == 0 ? 0 : Long.parseLong(since), text(params, 4).length() == 0 ? -1 : Integer.parseInt(text(params, 4)));
            }
        });
        s.addMethod("submitSpeakOut", new StandInServer.Rpc() {
            public JSONObject call(String appId, JSONArray params) throws Exception {
                return calls.submitSpeakOut(appId, calls.attendee(appId, text(params, 0)), text(params, 1),
                        text(params, 2), text(params, 3));
            }
        });
        s.addMethod("deleteSpeakOut", new StandInServer.Rpc() {
            public JSONObject call(String appId, JSONArray params) throws Exception {
                return calls.deleteSpeakOut(appId, calls.attendee(appId, text(params, 0)), params.getString(1));
            }
        });
    }

    /** The survey and poll answers this server has taken. */
    public static List<JSONObject> surveyAnswers(StandInServer s) {
        return REGISTERED.get(s).surveyAnswers;
    }

    /** The session questions this server has taken. */
    public static List<JSONObject> posts(StandInServer s) {
        return REGISTERED.get(s).posts;
    }

    /** The param at the index as text, "" when it is missing or null. */
    private static String text(JSONArray params, int index) {
        Object value = params.opt(index);
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    private static long sentTime(JSONObject speakOut) {
        Object sentTime = speakOut.opt("sentTime");
        return sentTime == null ? 0 : Long.parseLong(sentTime.toString());
    }

    /** The attendee the token was given to for this event. */
    private String attendee(String appId, String token) throws StandInServer.RpcError {
        StandInServer.Session session = server.getSession(token);
        if (session == null || !session.appId.equals(appId)) {
            throw new StandInServer.RpcError(401, "Please log in again");
        }
        return session.attendeeId;
    }

    private Map<String, String> row(String appId, String table, String column, String value) throws Exception {
        for (Map<String, String> row : server.getStore().currentRows(appId, table)) {
            if (value.equals(row.get(column))) {
                return row;
            }
        }
        return null;
    }

    // ---- surveys and polls ----

    /**
     * Answers [[questionId, answerId or text],..] to the survey of a survey session. A survey's
     * required questions must be answered; a poll is answered a question at a time. Unless the
     * session allows multiple submissions, an attendee answers a survey, or a poll question, once.
     */
    private JSONObject submitSurvey(String appId, String attendeeId, String surveySessionId, JSONArray answers, String locale)
            throws Exception {
        Map<String, String> surveySession = row(appId, "SurveySessions", "surveySessionId", surveySessionId);
        if (surveySession == null || !"1".equals(surveySession.get("publish"))) {
            throw new StandInServer.RpcError(404, "No open survey " + surveySessionId);
        }
        String surveyId = surveySession.get("surveyId");
        Map<String, String> survey = row(appId, "Surveys", "surveyId", surveyId);
        boolean isPoll = survey != null && "1".equals(survey.get("isPoll"));
        Map<String, Boolean> required = new HashMap<String, Boolean>();
        for (Map<String, String> link : server.getStore().currentRows(appId, "SurveyQuestionsSurveys")) {
            if (surveyId.equals(link.get("surveyId"))) {
                required.put(link.get("surveyQuestionId"), "1".equals(link.get("required")));
            }
        }
        if (answers.length() == 0) {
            throw new StandInServer.RpcError(400, "No answers");
        }
        Map<String, Integer> answered = new HashMap<String, Integer>();
        for (int i = 0; i < answers.length(); i++) {
            JSONArray answer = answers.getJSONArray(i);
            String questionId = answer.getString(0);
            String value = text(answer, 1).trim();
            Map<String, String> question = row(appId, "SurveyQuestions", "surveyQuestionId", questionId);
            if (!required.containsKey(questionId) || question == null) {
                throw new StandInServer.RpcError(400, "Question " + questionId + " is not part of this survey");
            }
            if ("OPEN_ENDED".equals(question.get("type")) ? value.length() == 0 : !isChoiceOf(appId, value, questionId)) {
                throw new StandInServer.RpcError(400, "Invalid answer to question " + questionId);
            }
            Integer count = answered.get(questionId);
            answered.put(questionId, count == null ? 1 : count + 1);
            if (!"CHECK_BOXES".equals(question.get("type")) && answered.get(questionId) > 1) {
                throw new StandInServer.RpcError(400, "Question " + questionId + " takes one answer");
            }
        }
        for (Map.Entry<String, Boolean> question : required.entrySet()) {
            if (!isPoll && question.getValue() && !answered.containsKey(question.getKey())) {
                throw new StandInServer.RpcError(400, "Question " + question.getKey() + " must be answered");
            }
        }
        synchronized (surveyAnswers) {
            if (!"1".equals(surveySession.get("multipleSubmission"))) {
                for (JSONObject earlier : surveyAnswers) {
                    if (earlier.getString("appId").equals(appId) && earlier.getString("surveySessionId").equals(surveySessionId)
                            && earlier.getString("attendeeId").equals(attendeeId)
                            && (!isPoll || answered.containsKey(earlier.getString("surveyQuestionId")))) {
                        throw new StandInServer.RpcError(409, isPoll ? "This poll question has already been answered"
                                : "This survey has already been submitted");
                    }
                }
            }
            for (int i = 0; i < answers.length(); i++) {
                surveyAnswers.add(new JSONObject().put("appId", appId).put("surveySessionId", surveySessionId)
                        .put("attendeeId", attendeeId).put("surveyQuestionId", answers.getJSONArray(i).getString(0))
                        .put("answer", text(answers.getJSONArray(i), 1)).put("locale", locale));
            }
        }
        return new JSONObject().put("surveySessionId", surveySessionId).put("answers", answers.length());
    }

    private boolean isChoiceOf(String appId, String surveyAnswerId, String questionId) throws Exception {
        for (Map<String, String> link : server.getStore().currentRows(appId, "SurveyAnswersQuestions")) {
            if (surveyAnswerId.equals(link.get("surveyAnswerId")) && questionId.equals(link.get("surveyQuestionId"))) {
                return true;
            }
        }
        return false;
    }

    // ---- session Q&A ----

    /** A question for the speakers of a session that takes questions, or with no session for the organisers. */
    private JSONObject submitPost(String appId, String attendeeId, String content, String objectId) throws Exception {
        if (content.trim().length() == 0) {
            throw new StandInServer.RpcError(400, "The question is empty");
        }
        if (objectId.length() > 0) {
            Map<String, String> event = row(appId, "Events", "eventId", objectId);
            if (event == null) {
                throw new StandInServer.RpcError(404, "No session " + objectId);
            }
            if (!"1".equals(event.get("allowSessionQA"))) {
                throw new StandInServer.RpcError(403, "This session takes no questions");
            }
        }
        String postId;
        synchronized (this) {
            postId = "P" + (++lastId);
        }
        posts.add(new JSONObject().put("appId", appId).put("postId", postId).put("objectId", objectId)
                .put("attendeeId", attendeeId).put("content", content));
        return new JSONObject().put("postId", postId);
    }

    // ---- SpeakOuts ----

    /**
     * The SpeakOuts about the object (general ones for "") changed after the vintage, the newest
     * first, at most limit of them when limit is above 0; a deleted one comes with qmActive 0.
     */
    private JSONObject getSpeakOuts(String appId, String objectId, long since, int limit) throws Exception {
        Map<String, EventStore.Row> rows = new LinkedHashMap<String, EventStore.Row>();
        for (EventStore.Table table : server.getStore().tables(appId)) {
            if (table.name.equals("SpeakOuts")) {
                rows.putAll(table.rows);
            }
        }
        long vintage = since;
        synchronized (this) {
            for (Map.Entry<String, EventStore.Row> posted : speakOuts.entrySet()) {
                if (posted.getKey().startsWith(appId + "/")) {
                    rows.put(posted.getKey().substring(appId.length() + 1), posted.getValue());
                }
            }
        }
        List<JSONObject> changed = new ArrayList<JSONObject>();
        for (Map.Entry<String, EventStore.Row> row : rows.entrySet()) {
            Map<String, String> values = row.getValue().values;
            if (row.getValue().stamp > since && (values == null || objectId.equals(values.get("objectId")))) {
                changed.add(values != null ? new JSONObject(EventStore.published(values, server.getBaseUrl() + "/events/" + appId))
                        : new JSONObject().put("speakOutId", row.getKey()).put("qmActive", "0"));
                vintage = Math.max(vintage, row.getValue().stamp);
            }
        }
        Collections.sort(changed, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(sentTime(b), sentTime(a));
            }
        });
        JSONArray list = new JSONArray();
        for (JSONObject speakOut : changed) {
            if (limit <= 0 || list.length() < limit) {
                list.put(speakOut);
            }
        }
        return new JSONObject().put("SpeakOuts", list).put("vintage", vintage);
    }

    private JSONObject submitSpeakOut(String appId, String attendeeId, String content, String objectId, String objectType)
            throws Exception {
        if (content.trim().length() == 0) {
            throw new StandInServer.RpcError(400, "The SpeakOut is empty");
        }
        Map<String, String> values = new LinkedHashMap<String, String>();
        synchronized (this) {
            values.put("speakOutId", "SO-" + (++lastId));
            values.put("attendeeId", attendeeId);
            values.put("content", content);
            values.put("sentTime", String.valueOf(System.currentTimeMillis() / 1000));
            values.put("objectId", objectId);
            values.put("objectType", objectType);
            speakOuts.put(appId + "/" + values.get("speakOutId"), new EventStore.Row(values, nextStamp()));
        }
        return new JSONObject().put("speakOutId", values.get("speakOutId"));
    }

    /** Only the attendee who posted a SpeakOut may delete it. */
    private JSONObject deleteSpeakOut(String appId, String attendeeId, String speakOutId) throws Exception {
        Map<String, String> values = row(appId, "SpeakOuts", "speakOutId", speakOutId);
        synchronized (this) {
            EventStore.Row posted = speakOuts.get(appId + "/" + speakOutId);
            if (posted != null) {
                values = posted.values;
            }
            if (values == null) {
                throw new StandInServer.RpcError(404, "No SpeakOut " + speakOutId);
            }
            if (!attendeeId.equals(values.get("attendeeId"))) {
                throw new StandInServer.RpcError(403, "Only its author may delete a SpeakOut");
            }
            speakOuts.put(appId + "/" + speakOutId, new EventStore.Row(null, nextStamp()));
        }
        return new JSONObject().put("speakOutId", speakOutId).put("deleted", true);
    }

    /** Seconds since 1970, always above every stamp given before. */
    private long nextStamp() {
        lastStamp = Math.max(System.currentTimeMillis() / 1000, lastStamp + 1);
        return lastStamp;
    }
}
