/*
 * Part of the stand-in for the conference backend (see StandInServer): the calls the home screen
 * makes besides the content update, i.e. getMyExhibitorCheckin, the logged-in attendee's exhibitor
 * check-ins. They are read from events/<appID>/checkins.csv (myExhibitorCheckinId, exhibitorId,
 * attendeeId); the file's change time is the vintage, so the app gets the attendee's whole list
 * again (purge=1) only when the file changed since the vintage it sends.
 */
package com.dralatix.stubs.server;

import java.io.File;
import java.util.Map;

import twitter4j.internal.org.json.JSONArray;
import twitter4j.internal.org.json.JSONObject;

public class HomeCalls {

    public static final String CHECKINS = "checkins.csv";

    public static void register(final StandInServer s) {
        // params: token, vintage
        s.addMethod("getMyExhibitorCheckin", new StandInServer.Rpc() {
            public JSONObject call(String appId, JSONArray params) throws Exception {
                StandInServer.Session session = s.getSession(String.valueOf(params.opt(0)));
                if (session == null || !session.appId.equals(appId)) {
                    throw new StandInServer.RpcError(401, "Not logged in");
                }
                String sent = params.length() > 1 ? params.get(1).toString().trim() : "";
                long since = sent.length() == 0 ? 0 : Long.parseLong(sent);
                File file = new File(s.getStore().eventDir(appId), CHECKINS);
                long vintage = file.lastModified();
                JSONObject result = new JSONObject().put("vintage", vintage);
                if (!file.exists() || vintage <= since) {
                    return result.put("purge", 0).put("hasNewData", 0);
                }
                JSONArray checkins = new JSONArray();
                for (Map<String, String> row : EventStore.readRows(file)) {
                    if (session.attendeeId.equals(row.get("attendeeId"))) {
                        checkins.put(new JSONObject(row));
                    }
                }
                return result.put("purge", 1).put("hasNewData", 1).put("MyExhibitorCheckins", checkins);
            }
        });
    }
}
