/*
 * Stands in for Twitter's OAuth 1.0a sign-in and the REST API 1.1 calls the app makes through
 * twitter4j 3.0.6 (search/tweets, statuses/show, statuses/retweet, statuses/update,
 * favorites/create and destroy, friendships/create), answering in Twitter's JSON. It is served
 * under /twitter/ on the stand-in server. Whoever signs in is granted a token and acts as one
 * user. It keeps the tweets of twitter/tweets.csv in the data folder and the ones posted to it.
 */
package com.dralatix.stubs.twitter;

import com.dralatix.stubs.server.EventStore;
import com.dralatix.stubs.server.StandInServer;
import com.sun.net.httpserver.HttpExchange;

import twitter4j.internal.org.json.JSONArray;
import twitter4j.internal.org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class TwitterStandIn {

    /** The user every signed-in token acts as. */
    private static final long USER_ID = 3001;
    private static final String USER_NAME = "Summit Attendee";
    private static final String USER_SCREEN_NAME = "summitattendee";

    /** Tweets, newest last; each is id, createdAt (Date), userId, name, screenName, text, retweetOf. */
    private final List<Map<String, Object>> tweets = new ArrayList<Map<String, Object>>();
    private final Set<Long> favorites = new HashSet<Long>();
    private final Set<Long> retweeted = new HashSet<Long>();
    private final Set<Long> following = new HashSet<Long>();
    /** Request token to the callback address it was asked with. */
    private final Map<String, String> callbacks = new HashMap<String, String>();
    private final Set<String> accessTokens = new HashSet<String>();
    private long nextId = 9000;

    public static void register(StandInServer s) {
        final TwitterStandIn twitter = new TwitterStandIn(new File(s.getStore().getDataDir(), "twitter/tweets.csv"));
        s.addPath("/twitter/", exchange -> twitter.serve(exchange));
    }

    private TwitterStandIn(File csv) {
        if (!csv.exists()) {
            return;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            List<List<String>> rows = EventStore.readCsv(csv);
            for (List<String> row : rows.subList(1, rows.size())) {
                tweets.add(tweet(Long.parseLong(row.get(0)), format.parse(row.get(1)), Long.parseLong(row.get(2)), row.get(3), row.get(4), row.get(5), null));
                nextId = Math.max(nextId, Long.parseLong(row.get(0)) + 1);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + csv, e);
        }
    }

    private static Map<String, Object> tweet(long id, Date createdAt, long userId, String name, String screenName, String text, Long retweetOf) {
        Map<String, Object> t = new HashMap<String, Object>();
        t.put("id", id);
        t.put("createdAt", createdAt);
        t.put("userId", userId);
        t.put("name", name);
        t.put("screenName", screenName);
        t.put("text", text);
        t.put("retweetOf", retweetOf);
        return t;
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/twitter/".length());
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(params(new String(StandInServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        // twitter4j sends oauth_callback and oauth_verifier as parameters or in the header.
        Map<String, String> oauth = oauthHeader(exchange.getRequestHeaders().getFirst("Authorization"));
        for (String key : new String[] {"oauth_callback", "oauth_verifier"}) {
            if (params.containsKey(key)) {
                oauth.put(key, params.get(key));
            }
        }
        try {
            if (path.equals("oauth/request_token")) {
                String token = "request" + (nextId++);
                callbacks.put(token, oauth.get("oauth_callback"));
                send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + token + "secret&oauth_callback_confirmed=true");
            } else if (path.equals("oauth/authenticate") || path.equals("oauth/authorize")) {
                // Signing in: the browser is sent back to the app's callback with a verifier.
                String token = params.get("oauth_token");
                if (!callbacks.containsKey(token)) {
                    send(exchange, 401, "text/plain", "Invalid request token");
                    return;
                }
                // The redirect goes out at once. Its verifier is built from the token, and the
                // user never sees a page to sign in or approve the app, unlike Twitter, which
                // shows one and issues an unrelated verifier.
                exchange.getResponseHeaders().add("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=verified" + token);
                send(exchange, 302, "text/plain", "");
            } else if (path.equals("oauth/access_token")) {
                String token = oauth.get("oauth_token");
                if (!callbacks.containsKey(token) || !("verified" + token).equals(oauth.get("oauth_verifier"))) {
                    send(exchange, 401, "text/plain", "Invalid verifier");
                    return;
                }
                callbacks.remove(token);
                String access = USER_ID + "-access" + (nextId++);
                accessTokens.add(access);
                send(exchange, 200, "text/plain", "oauth_token=" + access + "&oauth_token_secret=" + access + "secret&user_id=" + USER_ID + "&screen_name=" + USER_SCREEN_NAME);
            } else if (!accessTokens.contains(oauth.get("oauth_token"))) {
                error(exchange, 401, 89, "Invalid or expired token");
            } else if (path.equals("1.1/search/tweets.json")) {
                search(exchange, params.get("q"), params.containsKey("count") ? Integer.parseInt(params.get("count")) : 15);
            } else if (path.startsWith("1.1/statuses/show/")) {
                showOrFail(exchange, idIn(path));
            } else if (path.startsWith("1.1/statuses/retweet/")) {
                long id = idIn(path);
                Map<String, Object> original = find(id);
                if (original == null) {
                    error(exchange, 404, 34, "Sorry, that page does not exist");
                } else if (!retweeted.add(id)) {
                    error(exchange, 403, 327, "You have already retweeted this tweet.");
                } else {
                    Map<String, Object> retweet = tweet(nextId++, new Date(), USER_ID, USER_NAME, USER_SCREEN_NAME,
                            "RT @" + original.get("screenName") + ": " + original.get("text"), id);
                    tweets.add(retweet);
                    send(exchange, 200, "application/json", json(retweet).toString());
                }
            } else if (path.equals("1.1/favorites/create.json") || path.equals("1.1/favorites/destroy.json")) {
                long id = Long.parseLong(params.get("id"));
                boolean create = path.endsWith("create.json");
                if (find(id) == null) {
                    error(exchange, 404, 34, "Sorry, that page does not exist");
                } else if (create ? !favorites.add(id) : !favorites.remove(id)) {
                    error(exchange, 403, create ? 139 : 144, create ? "You have already favorited this status." : "No status found with that ID.");
                } else {
                    showOrFail(exchange, id);
                }
            } else if (path.equals("1.1/statuses/update.json")) {
                // The status is stored as given, even if it is null, overlong or the same as an
                // earlier one. Twitter, by contrast, rejects text over its length limit and a
                // duplicate status (error 187).
                Map<String, Object> posted = tweet(nextId++, new Date(), USER_ID, USER_NAME, USER_SCREEN_NAME, params.get("status"), null);
                tweets.add(posted);
                send(exchange, 200, "application/json", json(posted).toString());
            } else if (path.equals("1.1/friendships/create.json")) {
                // Only users who have at least one kept tweet can be followed, and the reply
                // describes the user of the last such tweet. Twitter, by contrast, can follow any
                // existing account.
                long userId = Long.parseLong(params.get("user_id"));
                Map<String, Object> byUser = null;
                for (Map<String, Object> t : tweets) {
                    if (t.get("userId").equals(userId)) {
                        byUser = t;
                    }
                }
                if (byUser == null) {
                    error(exchange, 404, 108, "Cannot find specified user.");
                } else if (!following.add(userId)) {
                    error(exchange, 403, 160, "You've already requested to follow this user.");
                } else {
                    send(exchange, 200, "application/json", user(byUser).toString());
                }
            } else {
                error(exchange, 404, 34, "Sorry, that page does not exist");
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Tweets whose text holds any of the query's words, newest first. */
    private void search(HttpExchange exchange, String q, int count) throws Exception {
        JSONArray statuses = new JSONArray();
        for (int i = tweets.size() - 1; i >= 0 && statuses.length() < count; i--) {
            String text = ((String) tweets.get(i).get("text")).toLowerCase(Locale.US);
            // A tweet counts as a match if it holds any single word, and only "OR" is treated as
            // an operator. Every kept tweet is searched and count has no upper bound. Twitter's
            // search differs on each point: by default it requires all the words, it covers only
            // recent tweets, and it returns at most 100 results.
            for (String word : q.split("\\s+")) {
                if (!word.equals("OR") && word.length() > 0 && text.contains(word.toLowerCase(Locale.US))) {
                    statuses.put(json(tweets.get(i)));
                    break;
                }
            }
        }
        JSONObject metadata = new JSONObject().put("completed_in", 0.01).put("count", count).put("max_id", nextId - 1)
                .put("since_id", 0).put("query", URLEncoder.encode(q, "UTF-8")).put("refresh_url", "?q=" + URLEncoder.encode(q, "UTF-8"));
        send(exchange, 200, "application/json", new JSONObject().put("statuses", statuses).put("search_metadata", metadata).toString());
    }

    private void showOrFail(HttpExchange exchange, long id) throws Exception {
        Map<String, Object> t = find(id);
        if (t == null) {
            error(exchange, 404, 144, "No status found with that ID.");
        } else {
            send(exchange, 200, "application/json", json(t).toString());
        }
    }

    private Map<String, Object> find(long id) {
        for (Map<String, Object> t : tweets) {
            if (t.get("id").equals(id)) {
                return t;
            }
        }
        return null;
    }

    private static long idIn(String path) {
        return Long.parseLong(path.substring(path.lastIndexOf('/') + 1, path.length() - ".json".length()));
    }

    private JSONObject json(Map<String, Object> t) throws Exception {
        long id = (Long) t.get("id");
        JSONObject status = new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("text", t.get("text"))
                .put("created_at", twitterDate((Date) t.get("createdAt"))).put("source", "web")
                .put("favorited", favorites.contains(id)).put("retweeted", retweeted.contains(id))
                .put("retweet_count", retweetCount(id)).put("user", user(t));
        if (t.get("retweetOf") != null) {
            status.put("retweeted_status", json(find((Long) t.get("retweetOf"))));
        }
        return status;
    }

    private int retweetCount(long id) {
        int count = 0;
        for (Map<String, Object> t : tweets) {
            if (Long.valueOf(id).equals(t.get("retweetOf"))) {
                count++;
            }
        }
        return count;
    }

    private JSONObject user(Map<String, Object> t) throws Exception {
        long userId = (Long) t.get("userId");
        // Every user gets the epoch as created_at, unlike Twitter, which gives the account's real
        // creation time.
        return new JSONObject().put("id", userId).put("id_str", String.valueOf(userId)).put("name", t.get("name"))
                .put("screen_name", t.get("screenName")).put("following", following.contains(userId))
                .put("created_at", twitterDate(new Date(0)));
    }

    private static String twitterDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static void error(HttpExchange exchange, int status, int code, String message) throws Exception {
        send(exchange, status, "application/json", new JSONObject().put("errors",
                new JSONArray().put(new JSONObject().put("message", message).put("code", code))).toString());
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    /** The oauth_* values of an "OAuth k="v", ..." header. */
    private static Map<String, String> oauthHeader(String header) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (header != null && header.startsWith("OAuth ")) {
            for (String part : header.substring("OAuth ".length()).split(",")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2) {
                    values.put(kv[0], URLDecoder.decode(kv[1].replace("\"", ""), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static Map<String, String> params(String encoded) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (encoded != null) {
            for (String part : encoded.split("&")) {
                String[] kv = part.split("=", 2);
                if (kv[0].length() > 0) {
                    values.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length == 2 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
        }
        return values;
    }
}
