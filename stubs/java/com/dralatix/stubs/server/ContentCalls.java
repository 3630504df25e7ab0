/*
 * Part of the stand-in for the conference backend (see StandInServer): the game points a
 * logged-in attendee earns for the documents he keeps in My Documents (gameSubmit), kept per
 * event and attendee while the server runs.
 *
 * Params: [token, attendeeId, gameActivityId, gameCode, locale, ""]. A GameActivitys.csv row
 * whose actionCode is myDocument (a document added to My Documents) earns its "points" (default
 * 1) once per gameCode and at most "maxCount" (default 1) times in all, columns that stay on the
 * server. Result: {text, headerNote}; once nothing more is earned the text says so with "max" in
 * it. Other activities go to the gameSubmit registered before this one.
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
    private final StandInServer.Rpc otherGameSubmit;
    /** "<appId>/<attendeeId>/<gameActivityId>" → the game codes already rewarded. */
    private final Map<String, Set<String>> rewarded = new ConcurrentHashMap<String, Set<String>>();

    private ContentCalls(StandInServer server) {
        this.server = server;
        this.otherGameSubmit = server.getMethod("gameSubmit");
    }

    public static void register(StandInServer s) {
        final ContentCalls calls = new ContentCalls(s);
        s.addMethod("gameSubmit", (appId, params) -> calls.gameSubmit(appId, params));
    }

    private JSONObject gameSubmit(String appId, JSONArray params) throws Exception {
        Map<String, String> activity = null;
        for (Map<String, String> row : server.getStore().currentRows(appId, "GameActivitys")) {
            if (row.get("gameActivityId").equals(param(params, 2)) && "myDocument".equals(row.get("actionCode"))) {
                activity = row;
            }
        }
        if (activity == null) {
            if (otherGameSubmit == null) {
                throw new StandInServer.RpcError(404, "No game activity " + param(params, 2));
            }
            return otherGameSubmit.call(appId, params);
        }
        StandInServer.Session session = server.getSession(param(params, 0));
        if (session == null || !session.appId.equals(appId)) {
            throw new StandInServer.RpcError(401, "Please log in");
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
