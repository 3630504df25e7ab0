/*
 * Part of the stand-in for the conference backend (see StandInServer): the messaging calls.
 *   getMessages [token, vintage]: the logged-in attendee's outbox and inbox (messages to the
 *     attendee and mass messages) changed after the vintage, and the new vintageTimestamp.
 *   sendInAppMessage and sendEmailMessage [token, [attendeeIds], subject, body]: one message per
 *     recipient, in that recipient's inbox and the sender's outbox; sendEmailMessage also mails it
 *     to the recipient's address (see getEmails).
 * An event's messages.csv (messageId, senderId, recipientId, subject, body, sentTime in Unix seconds,
 * isMassMessage) holds the messages it starts with, and rows added to it later arrive as new;
 * senderId Admin is the organisers.
 */
package com.dralatix.stubs.server;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import twitter4j.internal.org.json.JSONArray;
import twitter4j.internal.org.json.JSONObject;

public class MessagingCalls {

    private static final String ADMIN = "Admin";
    private static final Map<StandInServer, MessagingCalls> CALLS =
            Collections.synchronizedMap(new WeakHashMap<StandInServer, MessagingCalls>());

    private final StandInServer server;
    /** Each event's messages, by appId; a message's "stamp" is when it last changed. */
    private final Map<String, List<Map<String, String>>> messages = new HashMap<String, List<Map<String, String>>>();
    /** The last seen time and size of each event's messages.csv. */
    private final Map<String, String> csvVersions = new HashMap<String, String>();
    private final List<JSONObject> emails = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Stamps are seconds; a new message is stamped above every vintage given out, so none is missed. */
    private long lastStamp;
    private int nextId = 1;

    private MessagingCalls(StandInServer server) {
        this.server = server;
    }

    public static void register(StandInServer s) {
        final MessagingCalls calls = CALLS.computeIfAbsent(s, MessagingCalls::new);
        s.addMethod("getMessages", (appId, params) -> calls.getMessages(params.getString(0), params.length() > 1 ? params.get(1).toString() : ""));
        s.addMethod("sendInAppMessage", (appId, params) -> calls.send(params, false));
        s.addMethod("sendEmailMessage", (appId, params) -> calls.send(params, true));
    }

    /** One entry per e-mail sent by sendEmailMessage: appId, from, to (addresses), subject, body. */
    public static List<JSONObject> getEmails(StandInServer s) {
        return CALLS.get(s).emails;
    }

    private synchronized JSONObject getMessages(String token, String vintage) throws Exception {
        StandInServer.Session session = session(token);
        long since = vintage.trim().length() == 0 ? 0 : Long.parseLong(vintage.trim());
        JSONArray outbox = new JSONArray();
        JSONArray inbox = new JSONArray();
        for (Map<String, String> message : messages(session.appId)) {
            if (Long.parseLong(message.get("stamp")) <= since) {
                continue;
            }
            if (session.attendeeId.equals(message.get("senderId"))) {
                outbox.put(row(message, "1"));
            }
            if (session.attendeeId.equals(message.get("recipientId")) || "1".equals(message.get("isMassMessage"))) {
                inbox.put(row(message, "0"));
            }
        }
        lastStamp = Math.max(lastStamp, System.currentTimeMillis() / 1000);
        return new JSONObject().put("outbox", outbox).put("inbox", inbox).put("vintageTimestamp", String.valueOf(lastStamp));
    }

    private synchronized JSONObject send(JSONArray params, boolean email) throws Exception {
        StandInServer.Session session = session(params.getString(0));
        JSONArray to = params.getJSONArray(1);
        Map<String, Map<String, String>> attendees = attendees(session.appId);
        Map<String, String> sender = attendees.get(session.attendeeId);
        List<Map<String, String>> sent = new ArrayList<Map<String, String>>();
        for (int i = 0; i < to.length(); i++) {
            Map<String, String> recipient = attendees.get(to.getString(i));
            if (recipient == null) {
                throw new StandInServer.RpcError(404, "No attendee " + to.getString(i));
            }
            Map<String, String> message = new LinkedHashMap<String, String>();
            message.put("messageId", "S" + nextId++);
            message.put("senderId", session.attendeeId);
            message.put("senderName", name(sender));
            message.put("recipientId", recipient.get("attendeeId"));
            message.put("recipientName", name(recipient));
            message.put("subject", params.getString(2));
            message.put("body", params.getString(3));
            message.put("sentTime", String.valueOf(System.currentTimeMillis() / 1000));
            message.put("isMassMessage", "0");
            message.put("stamp", String.valueOf(nextStamp()));
            sent.add(message);
        }
        JSONArray ids = new JSONArray();
        for (Map<String, String> message : sent) {
            messages(session.appId).add(message);
            ids.put(message.get("messageId"));
            if (email) {
                emails.add(new JSONObject().put("appId", session.appId)
                        .put("from", sender == null ? "" : sender.get("email"))
                        .put("to", attendees.get(message.get("recipientId")).get("email"))
                        .put("subject", message.get("subject")).put("body", message.get("body")));
            }
        }
        return new JSONObject().put("messageIds", ids);
    }

    private StandInServer.Session session(String token) throws StandInServer.RpcError {
        StandInServer.Session session = server.getSession(token);
        if (session == null) {
            throw new StandInServer.RpcError(401, "Not logged in");
        }
        return session;
    }

    /** The event's messages: those of its messages.csv (re-read when it changes) and those sent. */
    private List<Map<String, String>> messages(String appId) throws Exception {
        List<Map<String, String>> list = messages.get(appId);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            messages.put(appId, list);
        }
        File file = new File(server.getStore().eventDir(appId), "messages.csv");
        String version = file.lastModified() + "/" + file.length();
        String before = csvVersions.put(appId, version);
        if (file.exists() && !version.equals(before)) {
            boolean firstRead = before == null;
            Map<String, Map<String, String>> attendees = attendees(appId);
            for (Map<String, String> row : EventStore.readRows(file)) {
                boolean known = false;
                for (Map<String, String> message : list) {
                    known |= message.get("messageId").equals(row.get("messageId"));
                }
                if (!known) {
                    Map<String, String> message = new LinkedHashMap<String, String>(row);
                    message.put("senderName", ADMIN.equals(row.get("senderId")) ? "" : name(attendees.get(row.get("senderId"))));
                    message.put("recipientName", name(attendees.get(row.get("recipientId"))));
                    // rows there at start count from their sending, rows added later from now
                    message.put("stamp", firstRead ? row.get("sentTime") : String.valueOf(nextStamp()));
                    list.add(message);
                }
            }
        }
        return list;
    }

    private long nextStamp() {
        lastStamp = Math.max(System.currentTimeMillis() / 1000, lastStamp + 1);
        return lastStamp;
    }

    private Map<String, Map<String, String>> attendees(String appId) throws Exception {
        Map<String, Map<String, String>> attendees = new HashMap<String, Map<String, String>>();
        for (Map<String, String> attendee : server.getStore().currentRows(appId, "Attendees")) {
            attendees.put(attendee.get("attendeeId"), attendee);
        }
        return attendees;
    }

    private static String name(Map<String, String> attendee) {
        return attendee == null ? "" : attendee.get("firstName") + " " + attendee.get("lastName");
    }

    /** A message as the app's Messages table takes it. */
    private static JSONObject row(Map<String, String> message, String isRead) throws Exception {
        JSONObject row = new JSONObject();
        for (String column : new String[] {"messageId", "senderId", "senderName", "recipientId", "recipientName",
                "subject", "body", "sentTime", "isMassMessage"}) {
            row.put(column, message.get(column));
        }
        return row.put("isRead", isRead).put("qmActive", "1").put("sortOrder", "0");
    }
}
