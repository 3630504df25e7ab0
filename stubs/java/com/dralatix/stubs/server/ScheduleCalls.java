/*
 * Part of the stand-in for the conference backend (see StandInServer): the attendee's own
 * schedule, quick meetings, session attendance codes and the live-poll host of the Join In
 * component. What the app changes is kept in memory per event while the server runs; the data
 * folder gives the starting point:
 *   events/<appID>/tables/AttendeeEventLinks.csv   the sessions put in each attendee's schedule
 *   events/<appID>/meetings.csv                     meetingId,ownerId,title,description,location,
 *                                                   meetingDate,startTime,endTime,status (times
 *                                                   HH:mm in the event's time zone)
 *   events/<appID>/meetinglinks.csv                 attendeeMeetingLinkId,meetingId,attendeeId,
 *                                                   status,response,ownerHasViewedResponse
 *   events/<appID>/attendance.csv                   code,eventId: the code shown at a session
 *
 *   getMySchedule [tok] → {AttendeeEventLinks:[{attendeeEventLinkId, eventId, attendeeId,
 *       qmActive, createdBy}]}: the attendee's links, a removed one with qmActive 0.
 *   AddRemoveMySchedule [tok, eventId, "Add"|"Remove"]
 *   getMyMeetings [tok, vintage] → {Meetings[], AttendeeMeetingLinks[], MySchedule[],
 *       vintageTimestamp}: the meetings the attendee owns or is invited to and their links (all
 *       links for the owner, his own for an invitee) changed after the vintage.
 *   createMeeting [tok, title, start, end, description, location, status, [inviteeIds], ownerType]
 *       start and end as "yyyy-M-d h:mm a" → {Meetings:{..}}; every invitee gets a Pending link.
 *   editMeeting [tok, meetingId, status]                  the owner only
 *   sendMeetingResponse [tok, meetingId, response, message]  an invitee only
 *   ownerHasReadMeetingResponse [tok, attendeeId, meetingId] the owner only
 *   gameSubmit [tok, aid, "", code, locale, ""]: a session's attendance code records the
 *       attendee there once, with the answer {text, headerNote}; other submissions go to the
 *       gameSubmit registered before this one.
 * Meeting times go to the app as seconds since 1970, as its screens read them.
 *
 * Join In: POST <server>/lumi/login with {qmUserId, firstName, lastName} answers 200 and a
 * session cookie (400 without qmUserId); <server>/lumi/poll/<sessionId> is the poll page of a
 * LivePolls row's sessionId for that cookie (403 without it, 404 for an unknown session).
 */
package com.dralatix.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import twitter4j.internal.org.json.JSONArray;
import twitter4j.internal.org.json.JSONObject;

public class ScheduleCalls {

    /** What an event's attendees changed: schedules, meetings and attendance. */
    private static class EventState {
        /** "<attendeeId>/<eventId>" → the link as the attendee left it (qmActive 0 once removed). */
        final Map<String, JSONObject> scheduleChanges = new LinkedHashMap<String, JSONObject>();
        final Map<String, JSONObject> meetings = new LinkedHashMap<String, JSONObject>();
        final Map<String, JSONObject> links = new LinkedHashMap<String, JSONObject>();
        /** Change stamp of each meeting and link, by its id. */
        final Map<String, Long> stamps = new HashMap<String, Long>();
        /** "<attendeeId>/<eventId>" of each attendance recorded. */
        final List<String> attendance = new ArrayList<String>();
        long lastStamp = 1;
        int nextId = 1;
    }

    private final StandInServer server;
    private final StandInServer.Rpc otherGameSubmit;
    private final Map<String, EventState> events = new HashMap<String, EventState>();
    /** Join In session cookies given at login. */
    private final Map<String, String> lumiSessions = new HashMap<String, String>();

    private ScheduleCalls(StandInServer server) {
        this.server = server;
        this.otherGameSubmit = server.getMethod("gameSubmit");
    }

    public static void register(StandInServer s) {
        final ScheduleCalls calls = new ScheduleCalls(s);
        s.addMethod("getMySchedule", (appId, params) -> calls.getMySchedule(appId, calls.attendee(appId, params)));
        s.addMethod("AddRemoveMySchedule", (appId, params) -> calls.addRemoveMySchedule(appId, calls.attendee(appId, params),
                params.getString(1), params.getString(2)));
        s.addMethod("getMyMeetings", (appId, params) -> calls.getMyMeetings(appId, calls.attendee(appId, params),
                param(params, 1, "0")));
        s.addMethod("createMeeting", (appId, params) -> calls.createMeeting(appId, calls.attendee(appId, params), params));
        s.addMethod("editMeeting", (appId, params) -> calls.editMeeting(appId, calls.attendee(appId, params),
                params.getString(1), params.getString(2)));
        s.addMethod("sendMeetingResponse", (appId, params) -> calls.sendMeetingResponse(appId, calls.attendee(appId, params),
                params.getString(1), params.getString(2), param(params, 3, "")));
        s.addMethod("ownerHasReadMeetingResponse", (appId, params) -> calls.ownerHasRead(appId, calls.attendee(appId, params),
                params.getString(1), params.getString(2)));
        s.addMethod("gameSubmit", (appId, params) -> calls.gameSubmit(appId, params));
        s.addPath("/lumi/", exchange -> calls.lumi(exchange));
    }

    private String attendee(String appId, JSONArray params) throws Exception {
        StandInServer.Session session = server.getSession(param(params, 0, null));
        if (session == null || !session.appId.equals(appId)) {
            throw new StandInServer.RpcError(401, "Please log in");
        }
        return session.attendeeId;
    }

    /** The params value at the index as text, or the fallback when it is missing or null. */
    private static String param(JSONArray params, int index, String fallback) {
        return text(params.opt(index), fallback);
    }

    private static String text(Object value, String fallback) {
        return value == null || value == JSONObject.NULL ? fallback : value.toString();
    }

    private synchronized EventState state(String appId) throws Exception {
        EventState state = events.get(appId);
        if (state == null) {
            state = new EventState();
            events.put(appId, state);
            TimeZone zone = timeZone(appId);
            for (Map<String, String> row : readRows(appId, "meetings.csv")) {
                JSONObject meeting = new JSONObject()
                        .put("meetingId", row.get("meetingId"))
                        .put("attendeeId", row.get("ownerId"))
                        .put("ownerId", row.get("ownerId"))
                        .put("ownerType", "Attendee")
                        .put("title", row.get("title"))
                        .put("description", row.get("description"))
                        .put("location", row.get("location"))
                        .put("meetingDate", row.get("meetingDate"))
                        .put("startTime", seconds(row.get("meetingDate") + " " + row.get("startTime"), "yyyy-MM-dd HH:mm", zone))
                        .put("endTime", seconds(row.get("meetingDate") + " " + row.get("endTime"), "yyyy-MM-dd HH:mm", zone))
                        .put("status", row.get("status"))
                        .put("qmActive", 1);
                state.meetings.put(row.get("meetingId"), meeting);
                state.stamps.put(row.get("meetingId"), 1L);
            }
            for (Map<String, String> row : readRows(appId, "meetinglinks.csv")) {
                JSONObject link = new JSONObject(row).put("qmActive", 1)
                        .put("ownerHasViewedResponse", Integer.parseInt(row.get("ownerHasViewedResponse")));
                state.links.put(row.get("attendeeMeetingLinkId"), link);
                state.stamps.put(row.get("attendeeMeetingLinkId"), 1L);
            }
        }
        return state;
    }

    private List<Map<String, String>> readRows(String appId, String name) throws IOException {
        File file = new File(server.getStore().eventDir(appId), name);
        return file.exists() ? EventStore.readRows(file) : new ArrayList<Map<String, String>>();
    }

    private TimeZone timeZone(String appId) throws IOException {
        Map<String, String> event = server.getStore().catalogueEntry(appId);
        return TimeZone.getTimeZone(event == null ? "UTC" : event.get("timeZone"));
    }

    private static long seconds(String text, String pattern, TimeZone zone) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat(pattern, java.util.Locale.US);
        format.setTimeZone(zone);
        format.setLenient(false);
        return format.parse(text).getTime() / 1000;
    }

    private static void stamp(EventState state, String id) {
        state.lastStamp = Math.max(System.currentTimeMillis() / 1000, state.lastStamp + 1);
        state.stamps.put(id, state.lastStamp);
    }

    private Map<String, String> eventRow(String appId, String eventId) throws IOException {
        for (Map<String, String> row : server.getStore().currentRows(appId, "Events")) {
            if (row.get("eventId").equals(eventId)) {
                return row;
            }
        }
        return null;
    }

    // ---- My Schedule ----

    private synchronized JSONObject getMySchedule(String appId, String attendeeId) throws Exception {
        EventState state = state(appId);
        Map<String, JSONObject> links = new LinkedHashMap<String, JSONObject>();
        for (Map<String, String> row : server.getStore().currentRows(appId, "AttendeeEventLinks")) {
            if (attendeeId.equals(row.get("attendeeId"))) {
                links.put(attendeeId + "/" + row.get("eventId"), new JSONObject()
                        .put("attendeeEventLinkId", row.get("attendeeEventLinkId"))
                        .put("eventId", row.get("eventId"))
                        .put("attendeeId", attendeeId)
                        .put("qmActive", 1)
                        .put("createdBy", "admin"));
            }
        }
        for (Map.Entry<String, JSONObject> change : state.scheduleChanges.entrySet()) {
            if (change.getKey().startsWith(attendeeId + "/")) {
                JSONObject before = links.get(change.getKey());
                // a session the organisers scheduled keeps its link and who made it
                links.put(change.getKey(), before == null ? change.getValue()
                        : before.put("qmActive", change.getValue().getInt("qmActive")));
            }
        }
        return new JSONObject().put("AttendeeEventLinks", new JSONArray(links.values()));
    }

    private synchronized JSONObject addRemoveMySchedule(String appId, String attendeeId, String eventId, String action) throws Exception {
        if (eventRow(appId, eventId) == null) {
            throw new StandInServer.RpcError(404, "No session " + eventId);
        }
        if (!action.equals("Add") && !action.equals("Remove")) {
            throw new StandInServer.RpcError(400, "Unknown action " + action);
        }
        String key = attendeeId + "/" + eventId;
        JSONObject link = new JSONObject()
                .put("attendeeEventLinkId", "AE-" + attendeeId + "-" + eventId)
                .put("eventId", eventId)
                .put("attendeeId", attendeeId)
                .put("qmActive", action.equals("Add") ? 1 : 0)
                .put("createdBy", "user");
        state(appId).scheduleChanges.put(key, link);
        return new JSONObject().put("eventId", eventId).put("action", action);
    }

    // ---- quick meetings ----

    private synchronized JSONObject getMyMeetings(String appId, String attendeeId, String vintage) throws Exception {
        EventState state = state(appId);
        long since = vintage.trim().length() == 0 ? 0 : Long.parseLong(vintage.trim());
        JSONArray meetings = new JSONArray();
        JSONArray links = new JSONArray();
        for (JSONObject meeting : state.meetings.values()) {
            String meetingId = meeting.getString("meetingId");
            boolean owner = attendeeId.equals(meeting.getString("ownerId"));
            boolean invited = false;
            for (JSONObject link : state.links.values()) {
                if (link.getString("meetingId").equals(meetingId) && (owner || attendeeId.equals(link.getString("attendeeId")))) {
                    invited = true;
                    if (state.stamps.get(link.getString("attendeeMeetingLinkId")) > since) {
                        links.put(link);
                    }
                }
            }
            if ((owner || invited) && state.stamps.get(meetingId) > since) {
                meetings.put(meeting);
            }
        }
        return new JSONObject().put("Meetings", meetings).put("AttendeeMeetingLinks", links)
                .put("MySchedule", new JSONArray()).put("vintageTimestamp", String.valueOf(state.lastStamp));
    }

    private synchronized JSONObject createMeeting(String appId, String ownerId, JSONArray params) throws Exception {
        EventState state = state(appId);
        String title = params.getString(1);
        if (title.trim().length() == 0) {
            throw new StandInServer.RpcError(400, "A meeting needs a title");
        }
        TimeZone zone = timeZone(appId);
        long start;
        long end;
        try {
            start = seconds(params.getString(2), "yyyy-M-d h:mm a", zone);
            end = seconds(params.getString(3), "yyyy-M-d h:mm a", zone);
        } catch (java.text.ParseException e) {
            throw new StandInServer.RpcError(400, "Unreadable time " + e.getMessage());
        }
        if (end < start) {
            throw new StandInServer.RpcError(400, "A meeting cannot end before it starts");
        }
        JSONArray invitees = params.getJSONArray(7);
        for (int i = 0; i < invitees.length(); i++) {
            if (!attendeeExists(appId, invitees.getString(i))) {
                throw new StandInServer.RpcError(404, "No attendee " + invitees.getString(i));
            }
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(zone);
        String meetingId = "M" + (state.nextId++);
        JSONObject meeting = new JSONObject()
                .put("meetingId", meetingId)
                .put("attendeeId", ownerId)
                .put("ownerId", ownerId)
                .put("ownerType", param(params, 8, "Attendee"))
                .put("title", title)
                .put("description", params.getString(4))
                .put("location", params.getString(5))
                .put("meetingDate", day.format(new java.util.Date(start * 1000)))
                .put("startTime", start)
                .put("endTime", end)
                .put("status", params.getString(6))
                .put("qmActive", 1);
        state.meetings.put(meetingId, meeting);
        stamp(state, meetingId);
        for (int i = 0; i < invitees.length(); i++) {
            String linkId = "ML" + (state.nextId++);
            state.links.put(linkId, new JSONObject()
                    .put("attendeeMeetingLinkId", linkId)
                    .put("meetingId", meetingId)
                    .put("attendeeId", invitees.getString(i))
                    .put("status", "Pending")
                    .put("response", "")
                    .put("ownerHasViewedResponse", 0)
                    .put("qmActive", 1));
            stamp(state, linkId);
        }
        return new JSONObject().put("Meetings", meeting);
    }

    private boolean attendeeExists(String appId, String attendeeId) throws IOException {
        for (Map<String, String> row : server.getStore().currentRows(appId, "Attendees")) {
            if (row.get("attendeeId").equals(attendeeId)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject meeting(EventState state, String meetingId) throws Exception {
        JSONObject meeting = state.meetings.get(meetingId);
        if (meeting == null) {
            throw new StandInServer.RpcError(404, "No meeting " + meetingId);
        }
        return meeting;
    }

    private JSONObject link(EventState state, String meetingId, String attendeeId) throws Exception {
        for (JSONObject link : state.links.values()) {
            if (link.getString("meetingId").equals(meetingId) && link.getString("attendeeId").equals(attendeeId)) {
                return link;
            }
        }
        throw new StandInServer.RpcError(404, attendeeId + " is not invited to " + meetingId);
    }

    private synchronized JSONObject editMeeting(String appId, String attendeeId, String meetingId, String status) throws Exception {
        EventState state = state(appId);
        JSONObject meeting = meeting(state, meetingId);
        if (!attendeeId.equals(meeting.getString("ownerId"))) {
            throw new StandInServer.RpcError(403, "Only the owner can change " + meetingId);
        }
        if (!status.equals("Activated") && !status.equals("Cancelled")) {
            throw new StandInServer.RpcError(400, "Unknown status " + status);
        }
        meeting.put("status", status);
        stamp(state, meetingId);
        return new JSONObject().put("meetingId", meetingId).put("status", status);
    }

    private synchronized JSONObject sendMeetingResponse(String appId, String attendeeId, String meetingId, String response,
            String message) throws Exception {
        EventState state = state(appId);
        meeting(state, meetingId);
        JSONObject link = link(state, meetingId, attendeeId);
        if (!response.equals("Accepted") && !response.equals("Declined") && !response.equals("Acknowledged")) {
            throw new StandInServer.RpcError(400, "Unknown response " + response);
        }
        link.put("status", response).put("response", message).put("ownerHasViewedResponse", 0);
        stamp(state, link.getString("attendeeMeetingLinkId"));
        return new JSONObject().put("meetingId", meetingId).put("status", response);
    }

    private synchronized JSONObject ownerHasRead(String appId, String ownerId, String attendeeId, String meetingId) throws Exception {
        EventState state = state(appId);
        if (!ownerId.equals(meeting(state, meetingId).getString("ownerId"))) {
            throw new StandInServer.RpcError(403, "Only the owner reads the responses to " + meetingId);
        }
        JSONObject link = link(state, meetingId, attendeeId);
        link.put("ownerHasViewedResponse", 1);
        stamp(state, link.getString("attendeeMeetingLinkId"));
        return new JSONObject().put("meetingId", meetingId).put("attendeeId", attendeeId);
    }

    // ---- session attendance ----

    private JSONObject gameSubmit(String appId, JSONArray params) throws Exception {
        String code = param(params, 3, "").trim();
        String eventId = null;
        if (param(params, 2, "").length() == 0) {
            for (Map<String, String> row : readRows(appId, "attendance.csv")) {
                if (row.get("code").equalsIgnoreCase(code)) {
                    eventId = row.get("eventId");
                }
            }
        }
        if (eventId == null) {
            if (otherGameSubmit != null) {
                return otherGameSubmit.call(appId, params);
            }
            attendee(appId, params);
            return new JSONObject().put("text", "The code " + code + " is not known.").put("headerNote", "");
        }
        String attendeeId = attendee(appId, params);
        Map<String, String> event = eventRow(appId, eventId);
        String title = event == null ? eventId : event.get("title");
        EventState state = state(appId);
        synchronized (this) {
            if (state.attendance.contains(attendeeId + "/" + eventId)) {
                return new JSONObject().put("text", "Your attendance at " + title + " is already recorded.").put("headerNote", "");
            }
            state.attendance.add(attendeeId + "/" + eventId);
        }
        return new JSONObject().put("text", "Attendance recorded: " + title).put("headerNote", "");
    }

    // ---- Join In ----

    private void lumi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/lumi/login") && exchange.getRequestMethod().equals("POST")) {
                JSONObject login = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                String userId = text(login.opt("qmUserId"), "");
                if (userId.length() == 0) {
                    send(exchange, 400, "application/json", "{\"error\":\"qmUserId missing\"}");
                    return;
                }
                String cookie = UUID.randomUUID().toString();
                synchronized (this) {
                    lumiSessions.put(cookie, (text(login.opt("firstName"), "") + " " + text(login.opt("lastName"), "")).trim());
                }
                exchange.getResponseHeaders().add("Set-Cookie", "lumiSession=" + cookie + "; Path=/");
                send(exchange, 200, "application/json", new JSONObject().put("qmUserId", userId).put("loggedIn", true).toString());
            } else if (path.startsWith("/lumi/poll/")) {
                String sessionId = path.substring("/lumi/poll/".length());
                String name = null;
                String cookies = exchange.getRequestHeaders().getFirst("Cookie");
                synchronized (this) {
                    for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
                        String[] pair = cookie.trim().split("=", 2);
                        if (pair[0].equals("lumiSession") && pair.length == 2 && lumiSessions.containsKey(pair[1])) {
                            name = lumiSessions.get(pair[1]);
                        }
                    }
                }
                String title = pollTitle(sessionId);
                if (name == null) {
                    send(exchange, 403, "text/plain", "Please join first");
                } else if (title == null) {
                    send(exchange, 404, "text/plain", "No poll " + sessionId);
                } else {
                    send(exchange, 200, "text/html; charset=utf-8", "<html><body><div id=\"quickMobileHeader\"></div>"
                            + "<h2>Live poll: " + title + "</h2><p>Welcome, " + name + ". Voting opens when the speaker starts the poll.</p>"
                            + "</body></html>");
                }
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /** The title of the session whose LivePolls row has the sessionId, or null. */
    private String pollTitle(String sessionId) throws Exception {
        for (String appId : lumiEvents()) {
            for (Map<String, String> poll : server.getStore().currentRows(appId, "LivePolls")) {
                if (poll.get("sessionId").equals(sessionId)) {
                    Map<String, String> event = eventRow(appId, poll.get("eventId"));
                    return event == null ? sessionId : event.get("title");
                }
            }
        }
        return null;
    }

    private List<String> lumiEvents() throws IOException {
        List<String> appIds = new ArrayList<String>();
        for (Map<String, String> event : server.getStore().catalogue()) {
            appIds.add(event.get("appID"));
        }
        return appIds;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
