/*
 * Part of the stand-in for the conference backend (see StandInServer): photo contributions to the
 * galleries and the game (points, codes and the leaderboard), kept per event and attendee while
 * the server runs.
 *
 * contributePhoto [token]: {url} of a one-time upload address for the logged-in attendee. A
 * multipart/form-data POST there (fields caption and rotation, the JPEG as part "photo") stores
 * the photo under the event's files/photos/ and adds it to Photos.csv, in the gallery whose
 * Gallerys.csv column acceptsUploads is 1 (a column that stays on the server), so the app gets it
 * with its next content update.
 *
 * gameSubmit [token, attendeeId, gameActivityId, gameCode, locale, ""]: a GameActivitys.csv row
 * found by its gameActivityId, or for a checkCode (sent with no id) the checkCode row whose code
 * column matches the game code (case ignored), earns its points (default 1) once per game code and
 * at most maxCount (default 1) times in all. Result {text, headerNote}: the row's answer or
 * "You earned N points"; once nothing more is earned the text says so with "max" in it. points,
 * maxCount, code and answer stay on the server.
 *
 * getGameLeaderboard / searchGameLeaderboard [token, attendeeId, query, "", locale]: every
 * attendee with his points (events/<appID>/gamescores.csv, attendeeId,points, plus what he earned
 * here), ranked highest first with equal points sharing a rank; a search keeps the attendees whose
 * first or last name contains the query. Result {myScore, myRank, leaderboard:[{leaderboardAttendeeId,
 * rank, totalGameScore, firstName, lastName}]}.
 */
package com.dralatix.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import twitter4j.internal.org.json.JSONArray;
import twitter4j.internal.org.json.JSONObject;

public class GalleryGameCalls {

    private final StandInServer server;
    /** upload ticket → the session it was given to. */
    private final Map<String, StandInServer.Session> uploads = new ConcurrentHashMap<String, StandInServer.Session>();
    /** "<appId>/<attendeeId>/<gameActivityId>" → the game codes already rewarded. */
    private final Map<String, Set<String>> rewarded = new ConcurrentHashMap<String, Set<String>>();
    /** "<appId>/<attendeeId>" → points earned while the server runs. */
    private final Map<String, Integer> earned = new ConcurrentHashMap<String, Integer>();

    private GalleryGameCalls(StandInServer server) {
        this.server = server;
    }

    public static void register(StandInServer s) {
        final GalleryGameCalls calls = new GalleryGameCalls(s);
        s.addMethod("contributePhoto", (appId, params) -> calls.contributePhoto(appId, params));
        s.addMethod("gameSubmit", (appId, params) -> calls.gameSubmit(appId, params));
        s.addMethod("getGameLeaderboard", (appId, params) -> calls.leaderboard(appId, params, ""));
        s.addMethod("searchGameLeaderboard", (appId, params) -> calls.leaderboard(appId, params, param(params, 2)));
        s.addPost("upload", (appId, rest, contentType, body) -> calls.upload(appId, rest, contentType, body));
    }

    private StandInServer.Session session(String appId, JSONArray params) throws Exception {
        StandInServer.Session session = server.getSession(param(params, 0));
        if (session == null || !session.appId.equals(appId)) {
            throw new StandInServer.RpcError(401, "Please log in");
        }
        return session;
    }

    // ---- photos ----

    private JSONObject contributePhoto(String appId, JSONArray params) throws Exception {
        StandInServer.Session session = session(appId, params);
        String ticket = UUID.randomUUID().toString();
        uploads.put(ticket, session);
        return new JSONObject().put("url", server.getBaseUrl() + "/events/" + appId + "/upload/" + ticket);
    }

    private String upload(String appId, String ticket, String contentType, byte[] body) throws Exception {
        StandInServer.Session session = uploads.remove(ticket);
        if (session == null || !session.appId.equals(appId)) {
            throw new IOException("No upload " + ticket);
        }
        String gallery = null;
        for (Map<String, String> row : server.getStore().currentRows(appId, "Gallerys")) {
            if ("1".equals(row.get("acceptsUploads"))) {
                gallery = row.get("galleryId");
            }
        }
        Map<String, byte[]> parts = multipart(contentType, body);
        if (gallery == null || !parts.containsKey("photo")) {
            throw new IOException("No gallery takes photos, or no photo sent");
        }
        String photoId = "U" + ticket.substring(0, 8);
        String path = "files/photos/" + photoId + ".jpg";
        File eventDir = server.getStore().eventDir(appId);
        File file = new File(eventDir, path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(parts.get("photo"));
        }
        String caption = parts.containsKey("caption") ? new String(parts.get("caption"), StandardCharsets.UTF_8) : "";
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        synchronized (server.getStore()) {
            File photos = new File(eventDir, "tables/Photos.csv");
            List<List<String>> records = EventStore.readCsv(photos);
            List<String> header = records.get(0);
            Map<String, String> values = new HashMap<String, String>();
            values.put("photoId", photoId);
            values.put("galleryId", gallery);
            values.put("comment", caption);
            values.put("smallImageUrl", path);
            values.put("mediumImageUrl", path);
            values.put("largeImageUrl", path);
            values.put("modifiedTime", time);
            values.put("sortOrder", "0");
            List<String> record = new ArrayList<String>();
            for (String column : header) {
                record.add(values.containsKey(column) ? values.get(column) : "");
            }
            String line = EventStore.csvLine(record);
            String text = new String(java.nio.file.Files.readAllBytes(photos.toPath()), StandardCharsets.UTF_8);
            java.nio.file.Files.write(photos.toPath(),
                    ((text.endsWith("\n") ? "" : "\n") + line + "\n").getBytes(StandardCharsets.UTF_8),
                    java.nio.file.StandardOpenOption.APPEND);
        }
        return new JSONObject().put("photoId", photoId).put("url", server.getBaseUrl() + "/events/" + appId + "/" + path).toString();
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        byte[] delimiter = ("--" + contentType.substring(b + "boundary=".length()).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                content.write(body, headerEnd + 4, next - 2 - (headerEnd + 4));
                parts.put(name, content.toByteArray());
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- game ----

    private JSONObject gameSubmit(String appId, JSONArray params) throws Exception {
        StandInServer.Session session = session(appId, params);
        String activityId = param(params, 2);
        String code = param(params, 3);
        Map<String, String> activity = null;
        for (Map<String, String> row : server.getStore().currentRows(appId, "GameActivitys")) {
            boolean byCode = activityId.length() == 0 && "checkCode".equals(row.get("actionCode"))
                    && code.trim().equalsIgnoreCase(row.get("code"));
            if (byCode || (activityId.length() > 0 && activityId.equals(row.get("gameActivityId")))) {
                activity = row;
            }
        }
        if (activity == null) {
            return new JSONObject().put("text", activityId.length() == 0 ? "Sorry, " + code + " is not a valid code" : "This activity earns no points")
                    .put("headerNote", "");
        }
        int points = number(activity.get("points"), 1);
        Set<String> codes = rewarded.computeIfAbsent(appId + "/" + session.attendeeId + "/" + activity.get("gameActivityId"),
                key -> new LinkedHashSet<String>());
        synchronized (codes) {
            if (codes.contains(code.trim().toUpperCase()) || codes.size() >= number(activity.get("maxCount"), 1)) {
                return new JSONObject().put("text", "You have reached the max points for this activity").put("headerNote", "");
            }
            codes.add(code.trim().toUpperCase());
            earned.merge(appId + "/" + session.attendeeId, points, Integer::sum);
        }
        String answer = activity.get("answer");
        return new JSONObject().put("text", answer != null && answer.length() > 0 ? answer : "You earned " + points + " points")
                .put("headerNote", "");
    }

    private JSONObject leaderboard(String appId, JSONArray params, String query) throws Exception {
        StandInServer.Session session = session(appId, params);
        Map<String, Integer> scores = new HashMap<String, Integer>();
        File start = new File(server.getStore().eventDir(appId), "gamescores.csv");
        if (start.exists()) {
            for (Map<String, String> row : EventStore.readRows(start)) {
                scores.put(row.get("attendeeId"), number(row.get("points"), 0));
            }
        }
        List<Map<String, String>> attendees = new ArrayList<Map<String, String>>(server.getStore().currentRows(appId, "Attendees"));
        for (Map<String, String> attendee : attendees) {
            String id = attendee.get("attendeeId");
            Integer more = earned.get(appId + "/" + id);
            scores.put(id, (scores.containsKey(id) ? scores.get(id) : 0) + (more == null ? 0 : more));
        }
        Collections.sort(attendees, (a, b) -> scores.get(b.get("attendeeId")) - scores.get(a.get("attendeeId")));
        JSONArray board = new JSONArray();
        String myRank = "";
        int rank = 0;
        for (int i = 0; i < attendees.size(); i++) {
            Map<String, String> attendee = attendees.get(i);
            int score = scores.get(attendee.get("attendeeId"));
            if (i == 0 || score != scores.get(attendees.get(i - 1).get("attendeeId"))) {
                rank = i + 1;
            }
            if (attendee.get("attendeeId").equals(session.attendeeId)) {
                myRank = String.valueOf(rank);
            }
            String name = (attendee.get("firstName") + " " + attendee.get("lastName")).toLowerCase();
            if (name.contains(query.trim().toLowerCase())) {
                board.put(new JSONObject().put("leaderboardAttendeeId", attendee.get("attendeeId")).put("rank", rank)
                        .put("totalGameScore", score).put("firstName", attendee.get("firstName"))
                        .put("lastName", attendee.get("lastName")));
            }
        }
        Integer myScore = scores.get(session.attendeeId);
        return new JSONObject().put("myScore", String.valueOf(myScore == null ? 0 : myScore)).put("myRank", myRank)
                .put("leaderboard", board);
    }

    private static String param(JSONArray params, int index) throws Exception {
        return params.length() > index && !params.isNull(index) ? params.get(index).toString() : "";
    }

    private static int number(String text, int otherwise) {
        return text == null || text.trim().length() == 0 ? otherwise : Integer.parseInt(text.trim());
    }
}
