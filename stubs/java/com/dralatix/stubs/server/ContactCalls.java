/*
 * Part of the stand-in for the conference backend (see StandInServer): the exchanged contacts
 * and the captured leads of each logged-in attendee (getMyContacts, addMyContact,
 * removeMyContact, getMyLeads, addMyLead, removeMyLead), kept per event and owner while the
 * server runs.
 *
 * Params of each call: [token, attendeeId, objectId|"", PIN|"", unixTime, "Add"|"Remove"] (the
 * list calls just [token, attendeeId]). The other attendee is named by objectId, or else by the
 * PIN on their badge (the Attendees pinId). Results: {"Contacts":[{contactId}]} and
 * {"Leads":[{leadId}]}, the owner's list after the call.
 */
package com.dralatix.stubs.server;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import twitter4j.internal.org.json.JSONArray;
import twitter4j.internal.org.json.JSONObject;

public class ContactCalls {

    private final StandInServer server;
    private final String listKey;
    private final String idKey;
    /** "<appId>/<owner attendeeId>" → the other attendees' ids, in the order added. */
    private final Map<String, Set<String>> lists = new ConcurrentHashMap<String, Set<String>>();

    private ContactCalls(StandInServer server, String listKey, String idKey) {
        this.server = server;
        this.listKey = listKey;
        this.idKey = idKey;
    }

    public static void register(StandInServer s) {
        final ContactCalls contacts = new ContactCalls(s, "Contacts", "contactId");
        final ContactCalls leads = new ContactCalls(s, "Leads", "leadId");
        s.addMethod("getMyContacts", (appId, params) -> contacts.list(appId, params));
        s.addMethod("addMyContact", (appId, params) -> contacts.change(appId, params, true));
        s.addMethod("removeMyContact", (appId, params) -> contacts.change(appId, params, false));
        s.addMethod("getMyLeads", (appId, params) -> leads.list(appId, params));
        s.addMethod("addMyLead", (appId, params) -> leads.change(appId, params, true));
        s.addMethod("removeMyLead", (appId, params) -> leads.change(appId, params, false));
    }

    private JSONObject list(String appId, JSONArray params) throws Exception {
        return result(ownList(appId, params));
    }

    private JSONObject change(String appId, JSONArray params, boolean add) throws Exception {
        Set<String> own = ownList(appId, params);
        String other = attendeeId(appId, param(params, 2), param(params, 3));
        synchronized (own) {
            if (add) {
                own.add(other);
            } else {
                own.remove(other);
            }
        }
        return result(own);
    }

    /** The list of the attendee the token was given to. */
    private Set<String> ownList(String appId, JSONArray params) throws Exception {
        StandInServer.Session session = server.getSession(param(params, 0));
        if (session == null || !session.appId.equals(appId)) {
            throw new StandInServer.RpcError(401, "Please log in");
        }
        return lists.computeIfAbsent(appId + "/" + session.attendeeId, key -> new LinkedHashSet<String>());
    }

    /** The published attendee named by id, or else by PIN. */
    private String attendeeId(String appId, String objectId, String pin) throws Exception {
        for (Map<String, String> attendee : server.getStore().currentRows(appId, "Attendees")) {
            boolean named = objectId.length() > 0 ? objectId.equals(attendee.get("attendeeId"))
                    : pin.trim().length() > 0 && pin.trim().equalsIgnoreCase(attendee.get("pinId"));
            if (named && !"0".equals(attendee.get("publish"))) {
                return attendee.get("attendeeId");
            }
        }
        throw new StandInServer.RpcError(404, objectId.length() > 0 ? "No attendee " + objectId : "No attendee with the PIN " + pin);
    }

    private static String param(JSONArray params, int index) throws Exception {
        return params.length() > index && !params.isNull(index) ? params.get(index).toString() : "";
    }

    private JSONObject result(Set<String> own) throws Exception {
        JSONArray entries = new JSONArray();
        synchronized (own) {
            for (String id : own) {
                entries.put(new JSONObject().put(idKey, id));
            }
        }
        return new JSONObject().put(listKey, entries);
    }
}
