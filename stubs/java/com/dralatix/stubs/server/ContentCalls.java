/*
 * Part of the stand-in for the conference backend (see StandInServer): the game points a
 * logged-in attendee earns for what he does in the app (gameSubmit), kept per event and attendee
 * while the server runs.
 *
 * Params: [token, attendeeId, gameActivityId, gameCode, locale, ""]. The activity is a row of
 * the event's GameActivitys.csv, whose columns "points" (default 1) and "maxCount" (default 1)
 * stay on the server: each gameCode earns the points once, and at most maxCount times in all.
 * Result: {text, headerNote}; once nothing more is earned the text says so with "max" in it.
 */
package com.dralatix.stubs.server;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import twitter4j.internal.org.json.JSONArray;
import twitter4j.internal.org.json.JSONObject;

public class ContentCalls {

    private final StandInServer server;
    /** "<appId>/<attendeeId>/<gameActivityId>" → the game codes already rewarded. */
    private final Map<String, Set<String>> rewarded = new ConcurrentHashMap<String, Set<String>>();

    private ContentCalls(StandInServer server) {
        this.server = server;
    }

    public static void register(StandInServer s) {
        final ContentCalls calls = new ContentCalls(s);
        s.addMethod("gameSubmit", (appId, params) -> calls.gameSubmit(appId, params));
    }

    private JSONObject gameSubmit(String appId, JSONArray params) throws Exception {
        StandInServer.Session session = server.getSession(param(params, 0));
        if (session == null || !session.appId.equals(appId)) {
            throw new StandInServer.RpcError(401, "Please log in");
        }
        Map<String, String> activity = null;
        for (Map<String, String> row : server.getStore().currentRows(appId, "GameActivitys")) {
            if (row.get("gameActivityId").equals(param(params, 2))) {
                activity = row;
            }
        }
        if (activity == null) {
            throw new StandInServer.RpcError(404, "No game activity " + param(params, 2));
        }
        int points = number(activity.get("points"), 1);
        Set<String> codes = rewarded.computeIfAbsent(appId + "/" + session.attendeeId + "/" + activity.get("gameActivityId"),
                key -> new LinkedHashSet<String>());
        synchronized (codes) {
            if (codes.contains(param(params, 3)) || codes.size() >= number(activity.get("maxCount"), 1)) {
                return new JSONObject().put("text", "You have reached the max points for this activity").put("headerNote", "");
            }
            codes.add(param(params, 3));
        }
        return new JSONObject().put("text", "You earned " + points + " points").put("headerNote", "");
    }

    private static String param(JSONArray params, int index) throws Exception {
        return params.length() > index && !params.isNull(index) ? params.get(index).toString() : "";
    }

    private static int number(String text, int otherwise) {
        return text == null || text.trim().length() == 0 ? otherwise : Integer.parseInt(text.trim());
    }
}
