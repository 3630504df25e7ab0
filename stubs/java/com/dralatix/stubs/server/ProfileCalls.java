/*
 * Part of the stand-in for the conference backend (see StandInServer): the logged-in attendee's
 * own profile and sharing settings, written into the event's Attendees table (tables/Attendees.csv),
 * so that other attendees get the change with their next content update.
 *
 * saveSettings [token, [allowEmail, allowMessage, allowPhone]] sets those three columns (1/0).
 * updateAttendeeProfile [token, {column: value}] sets each given Attendees column.
 * removeAttendeeProfilePhoto [token] clears the small, medium and large image URLs.
 * Each result is the attendee's row after the change.
 *
 * The profile photo upload (the Attendees component's uploadUrl, /events/<appID>/profilePhoto/upload):
 * a multipart/form-data POST with the field authenticationToken and the JPEG as part "photo"
 * stores the photo under the event's files/photos/, points the attendee's three image URLs at it
 * and answers {url} with its address.
 */
package com.dralatix.stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import twitter4j.internal.org.json.JSONArray;
import twitter4j.internal.org.json.JSONObject;

public class ProfileCalls {

    private final StandInServer server;

    private ProfileCalls(StandInServer server) {
        this.server = server;
    }

    public static void register(StandInServer s) {
        final ProfileCalls calls = new ProfileCalls(s);
        s.addMethod("saveSettings", (appId, params) -> {
            JSONArray settings = params.getJSONArray(1);
            Map<String, String> changes = new LinkedHashMap<String, String>();
            changes.put("allowEmail", settings.get(0).toString());
            changes.put("allowMessage", settings.get(1).toString());
            changes.put("allowPhone", settings.get(2).toString());
            return calls.change(appId, params, changes);
        });
        s.addMethod("updateAttendeeProfile", (appId, params) -> {
            JSONObject profile = params.getJSONObject(1);
            Map<String, String> changes = new LinkedHashMap<String, String>();
            for (Iterator<?> keys = profile.keys(); keys.hasNext();) {
                String key = keys.next().toString();
                changes.put(key, profile.isNull(key) ? "" : profile.get(key).toString());
            }
            return calls.change(appId, params, changes);
        });
        s.addMethod("removeAttendeeProfilePhoto", (appId, params) -> {
            Map<String, String> changes = new LinkedHashMap<String, String>();
            changes.put("smallImageUrl", "");
            changes.put("mediumImageUrl", "");
            changes.put("largeImageUrl", "");
            return calls.change(appId, params, changes);
        });
        s.addPost("profilePhoto", (appId, rest, contentType, body) -> calls.uploadPhoto(appId, contentType, body));
    }

    private String uploadPhoto(String appId, String contentType, byte[] body) throws Exception {
        Map<String, byte[]> parts = GalleryGameCalls.multipart(contentType, body);
        String token = parts.containsKey("authenticationToken") ? new String(parts.get("authenticationToken"), StandardCharsets.UTF_8) : "";
        String attendeeId = session(appId, token).attendeeId;
        if (!parts.containsKey("photo")) {
            throw new IOException("No photo sent");
        }
        String path = "files/photos/profile-" + attendeeId + "-" + System.currentTimeMillis() + ".jpg";
        File file = new File(server.getStore().eventDir(appId), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), parts.get("photo"));
        Map<String, String> changes = new LinkedHashMap<String, String>();
        changes.put("smallImageUrl", path);
        changes.put("mediumImageUrl", path);
        changes.put("largeImageUrl", path);
        changeAttendee(appId, attendeeId, changes);
        return new JSONObject().put("url", server.getBaseUrl() + "/events/" + appId + "/" + path).toString();
    }

    /** The attendee the token was given to. */
    StandInServer.Session session(String appId, String token) throws Exception {
        StandInServer.Session session = server.getSession(token);
        if (session == null || !session.appId.equals(appId)) {
            throw new StandInServer.RpcError(401, "Please log in");
        }
        return session;
    }

    private JSONObject change(String appId, JSONArray params, Map<String, String> changes) throws Exception {
        return new JSONObject(changeAttendee(appId, session(appId, params.getString(0)).attendeeId, changes));
    }

    /** Sets the given columns (those the table has) on the attendee's row; the row after the change. */
    Map<String, String> changeAttendee(String appId, String attendeeId, Map<String, String> changes) throws Exception {
        synchronized (server.getStore()) {
            File file = new File(server.getStore().eventDir(appId), "tables/Attendees.csv");
            List<List<String>> records = EventStore.readCsv(file);
            List<String> header = records.get(0);
            for (List<String> record : records.subList(1, records.size())) {
                if (!record.get(0).equals(attendeeId)) {
                    continue;
                }
                Map<String, String> row = new LinkedHashMap<String, String>();
                for (int c = 0; c < header.size(); c++) {
                    String value = c < record.size() ? record.get(c) : "";
                    if (changes.containsKey(header.get(c))) {
                        value = changes.get(header.get(c));
                    }
                    row.put(header.get(c), value);
                }
                record.clear();
                record.addAll(row.values());
                StringBuilder text = new StringBuilder();
                for (List<String> line : records) {
                    text.append(EventStore.csvLine(line)).append('\n');
                }
                Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
                return row;
            }
        }
        throw new StandInServer.RpcError(404, "No attendee " + attendeeId);
    }
}
