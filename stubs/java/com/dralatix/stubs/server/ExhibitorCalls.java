/*
 * Part of the stand-in for the conference backend (see StandInServer): exhibitor check-ins and
 * the game points of the exhibitor activities.
 *
 *   gameSubmit [tok, attendeeId, gameActivityId, gameCode, locale, ""]
 *       for a GameActivitys row whose actionCode is checkIn: gameCode is the code an exhibitor
 *       shows at its booth (QR or PIN, events/<appID>/exhibitorCheckins.csv: exhibitorId,code);
 *       the attendee is checked in there; an unknown code gets a text that says so. For
 *       myExhibitor, gameCode is the exhibitorId added to My Exhibitors. Each earns the
 *       activity's "points" once per exhibitor; the answer is {text, headerNote}. Other
 *       activities go to the gameSubmit registered before this one.
 *       A check-in is added to the attendee's rows of events/<appID>/checkins.csv, which
 *       getMyExhibitorCheckin (HomeCalls) sends.
 */
package com.dralatix.stubs.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import twitter4j.internal.org.json.JSONArray;
import twitter4j.internal.org.json.JSONObject;

public class ExhibitorCalls {

    private final StandInServer server;
    private final StandInServer.Rpc otherGameSubmit;
    /** Points earned, by "<appId>/<attendeeId>/<gameActivityId>/<gameCode>". */
    private final Map<String, Integer> awards = new HashMap<String, Integer>();

    private ExhibitorCalls(StandInServer server) {
        this.server = server;
        this.otherGameSubmit = server.getMethod("gameSubmit");
    }

    public static void register(StandInServer s) {
        final ExhibitorCalls calls = new ExhibitorCalls(s);
        s.addMethod("gameSubmit", new StandInServer.Rpc() {
            public JSONObject call(String appId, JSONArray params) throws Exception {
                return calls.gameSubmit(appId, params);
            }
        });
    }

    private String attendee(String token) throws StandInServer.RpcError {
        StandInServer.Session session = server.getSession(token);
        if (session == null) {
            throw new StandInServer.RpcError(401, "Please log in");
        }
        return session.attendeeId;
    }

    private JSONObject gameSubmit(String appId, JSONArray params) throws Exception {
        String activityId = params.getString(2);
        Map<String, String> activity = row(appId, "GameActivitys", "gameActivityId", activityId);
        String action = activity == null ? "" : activity.get("actionCode");
        if (!action.equals("checkIn") && !action.equals("myExhibitor")) {
            if (otherGameSubmit == null) {
                throw new StandInServer.RpcError(404, "No game activity " + activityId);
            }
            return otherGameSubmit.call(appId, params);
        }
        String attendeeId = attendee(params.getString(0));
        String code = params.getString(3).trim();
        Map<String, String> exhibitor;
        if (action.equals("checkIn")) {
            Map<String, String> booth = null;
            for (Map<String, String> row : EventStore.readRows(new File(server.getStore().eventDir(appId), "exhibitorCheckins.csv"))) {
                if (row.get("code").equalsIgnoreCase(code)) {
                    booth = row;
                }
            }
            exhibitor = booth == null ? null : row(appId, "Exhibitors", "exhibitorId", booth.get("exhibitorId"));
            if (exhibitor == null) {
                return new JSONObject().put("text", "Sorry, " + code + " is not a valid code").put("headerNote", "");
            }
            checkIn(appId, attendeeId, booth.get("exhibitorId"));
        } else {
            exhibitor = row(appId, "Exhibitors", "exhibitorId", code);
            if (exhibitor == null) {
                throw new StandInServer.RpcError(404, "No exhibitor " + code);
            }
        }
        String company = exhibitor.get("company");
        int points = Integer.parseInt(activity.containsKey("points") ? activity.get("points") : "0");
        synchronized (awards) {
            String key = appId + "/" + attendeeId + "/" + activityId + "/" + exhibitor.get("exhibitorId");
            if (awards.containsKey(key)) {
                return new JSONObject().put("text", "You already have the max points for " + company + ".")
                        .put("headerNote", company);
            }
            awards.put(key, points);
        }
        String done = action.equals("checkIn") ? "Checked in at " + company : company + " added to My Exhibitors";
        return new JSONObject().put("text", done + ". You earned " + points + " points.").put("headerNote", company);
    }

    private void checkIn(String appId, String attendeeId, String exhibitorId) throws Exception {
        synchronized (server) {
            File file = new File(server.getStore().eventDir(appId), HomeCalls.CHECKINS);
            List<Map<String, String>> rows = file.exists() ? EventStore.readRows(file) : new ArrayList<Map<String, String>>();
            for (Map<String, String> row : rows) {
                if (attendeeId.equals(row.get("attendeeId")) && exhibitorId.equals(row.get("exhibitorId"))) {
                    return;
                }
            }
            String line = "MXC" + (rows.size() + 1) + "," + exhibitorId + "," + attendeeId + "\n";
            Files.write(file.toPath(), ((file.exists() ? "" : "myExhibitorCheckinId,exhibitorId,attendeeId\n") + line)
                    .getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    /** The event's current row of the table whose column has the value, or null. */
    private Map<String, String> row(String appId, String table, String column, String value) throws Exception {
        for (Map<String, String> row : server.getStore().currentRows(appId, table)) {
            if (value.equals(row.get(column))) {
                return row;
            }
        }
        return null;
    }
}
