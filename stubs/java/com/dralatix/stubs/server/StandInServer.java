/*
 * Stands in for the conference backend the app talks to: the JSON-RPC server at application.xml's
 * baseURL (POST <base>/<appKey or event appID>/<rpcVersion>, dispatched on the "method" of the
 * request), the analytics server, the event package download at each catalogue event's url, the
 * database download at application.xml's downloadDB rpcurl and the host of the files named in the
 * data. It answers from its data folder (see EventStore) and from what the app sends; it runs in a
 * plain JVM on 127.0.0.1.
 *
 * usage: StandInServer [port (8765)] [data folder (stubs/data)] [ConferenceDB schema (src/main/db/ConferenceDB.sql)]
 */
package com.dralatix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import twitter4j.internal.org.json.JSONArray;
import twitter4j.internal.org.json.JSONException;
import twitter4j.internal.org.json.JSONObject;

public class StandInServer {

    public static final int DEFAULT_PORT = 8765;
    public static final String HOST = "127.0.0.1";

    /** One JSON-RPC method: the app or event id of the request's path, its params, its result. */
    public interface Rpc {
        JSONObject call(String appId, JSONArray params) throws Exception;
    }

    /** A plain POST at /events/<appId>/<name>/<rest>: its reply body (JSON text), or an exception for a 400. */
    public interface Post {
        String post(String appId, String rest, String contentType, byte[] body) throws Exception;
    }

    /** A failure the app is told about in the reply's error object. */
    public static class RpcError extends Exception {
        final int code;

        public RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The attendee a login token was given to. */
    public static class Session {
        public final String appId;
        public final String attendeeId;

        Session(String appId, String attendeeId) {
            this.appId = appId;
            this.attendeeId = attendeeId;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final EventStore store;
    private final File schema;
    private final Map<String, Rpc> methods = new HashMap<String, Rpc>();
    private final Map<String, HttpHandler> paths = new ConcurrentHashMap<String, HttpHandler>();
    private final Map<String, Post> posts = new HashMap<String, Post>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private final Map<String, JSONObject> pushRegistrations = new ConcurrentHashMap<String, JSONObject>();
    private final List<JSONObject> analytics = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<JSONObject> passwordRequests = Collections.synchronizedList(new ArrayList<JSONObject>());

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        File schema = new File(args.length > 2 ? args[2] : "src/main/db/ConferenceDB.sql");
        StandInServer server = start(port, data, schema);
        System.out.println("stand-in server on " + server.getBaseUrl() + ", data " + data.getAbsolutePath());
    }

    public static StandInServer start(int port, File dataDir, File schemaFile) throws IOException {
        return new StandInServer(port, dataDir, schemaFile);
    }

    private StandInServer(int port, File dataDir, File schemaFile) throws IOException {
        store = new EventStore(dataDir);
        schema = schemaFile;
        addMethods();
        http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://" + HOST + ":" + getPort();
    }

    public EventStore getStore() {
        return store;
    }

    /** Adds or replaces a JSON-RPC method. */
    public void addMethod(String name, Rpc rpc) {
        methods.put(name, rpc);
    }

    /** Adds a plain POST endpoint at /events/<appId>/<name>/... */
    public void addPost(String name, Post post) {
        posts.put(name, post);
    }

    /** The method registered under the name, or null. */
    /** The JSON-RPC method of that name, or null. */
    public Rpc getMethod(String name) {
        return methods.get(name);
    }

    /** Serves the requests whose path starts with the prefix itself, before any other dispatch. */
    public void addPath(String prefix, HttpHandler handler) {
        paths.put(prefix, handler);
    }

    /** The attendee a token was given to at login, or null. */
    public Session getSession(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** pushRegister params by "<appId>/<registrationid>". */
    public Map<String, JSONObject> getPushRegistrations() {
        return pushRegistrations;
    }

    /** One entry per analytics command received: appId, udid and the command. */
    public List<JSONObject> getAnalytics() {
        return analytics;
    }

    /** One entry per forgetPassword call that named a known attendee. */
    public List<JSONObject> getPasswordRequests() {
        return passwordRequests;
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        for (Map.Entry<String, HttpHandler> handler : paths.entrySet()) {
            if (path.startsWith(handler.getKey())) {
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                handler.getValue().handle(exchange);
                return;
            }
        }
        byte[] body = readAll(exchange.getRequestBody());
        String text = new String(body, StandardCharsets.UTF_8).trim();
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        if (text.startsWith("{")) {
            send(exchange, 200, "application/json; charset=utf-8", rpc(path, new JSONObject(text)).toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] parts = path.split("/", 4);
        if (parts.length == 4 && parts[1].equals("db")) {
            sendDatabase(exchange, parts[2], query(exchange.getRequestURI()));
        } else if (parts.length == 4 && parts[1].equals("events")) {
            String appId = parts[2];
            if (parts[3].equals("package")) {
                sendPackage(exchange, appId, query(exchange.getRequestURI()));
            } else if (parts[3].equals("application.xml") && store.catalogueEntry(appId) != null) {
                send(exchange, 200, "text/xml; charset=utf-8", store.applicationXml(appId, getBaseUrl()).getBytes(StandardCharsets.UTF_8));
            } else if (posts.containsKey(parts[3].split("/", 2)[0]) && parts[3].contains("/")) {
                try {
                    String reply = posts.get(parts[3].split("/", 2)[0]).post(appId, parts[3].split("/", 2)[1],
                            exchange.getRequestHeaders().getFirst("Content-Type"), body);
                    send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    send(exchange, 400, "text/plain; charset=utf-8", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
                }
            } else if (parts[3].startsWith("files/")) {
                sendFile(exchange, new File(store.eventDir(appId), "files"), parts[3].substring("files/".length()));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.startsWith("/files/")) {
            sendFile(exchange, new File(store.getDataDir(), "files"), path.substring("/files/".length()));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** POST <event url>?version=..&snapapp=..&resolution=..[&locale=..][&pwd=..]: the event package. */
    private void sendPackage(HttpExchange exchange, String appId, Map<String, String> query) throws Exception {
        Map<String, String> event = store.catalogueEntry(appId);
        if (event == null) {
            send(exchange, 404, "text/plain", ("No event " + appId).getBytes(StandardCharsets.UTF_8));
        } else if (isLocked(event) && !event.get(EventStore.PASSWORD).equals(query.get("pwd"))) {
            send(exchange, 403, "text/plain", "Wrong event password".getBytes(StandardCharsets.UTF_8));
        } else {
            String locale = query.containsKey("locale") ? query.get("locale") : "";
            send(exchange, 200, "application/zip", EventPackage.build(store, appId, locale, getBaseUrl(), schema));
        }
    }

    /**
     * POST /db/<appId>/<rpcVersion>[?locale=..]: the event's (or an app key's empty) database in
     * the locale, gzipped, its vintage as Last-Modified.
     */
    private void sendDatabase(HttpExchange exchange, String appId, Map<String, String> query) throws Exception {
        String locale = query.containsKey("locale") ? query.get("locale") : "";
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(gzipped);
        gzip.write(EventPackage.buildDatabase(store, appId, locale, getBaseUrl(), schema));
        gzip.close();
        exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                .format(Instant.ofEpochSecond(store.vintage(appId, locale)).atZone(ZoneOffset.UTC)));
        send(exchange, 200, "application/octet-stream", gzipped.toByteArray());
    }

    private void sendFile(HttpExchange exchange, File root, String relativePath) throws IOException {
        File file = new File(root, relativePath).getCanonicalFile();
        if (!file.getPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> query(URI uri) throws IOException {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    // ---- JSON-RPC ----

    /** {"id","result":{..},"error":null}, or the error object when the call fails. */
    private JSONObject rpc(String path, JSONObject request) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("id", request.opt("id"));
        String method = String.valueOf(request.opt("method"));
        Object params = request.opt("params");
        try {
            JSONObject result;
            if (method.contains("://")) {
                // the QR snap-info call: the method is the scanned event url
                result = snapInfo(new URI(method).getPath());
            } else if (methods.containsKey(method)) {
                result = methods.get(method).call(appIdOf(path), params instanceof JSONArray ? (JSONArray) params : new JSONArray());
            } else {
                throw new RpcError(-32601, "Method not found: " + method);
            }
            reply.put("result", result);
            reply.put("error", JSONObject.NULL);
        } catch (Exception e) {
            JSONObject error = new JSONObject();
            error.put("code", e instanceof RpcError ? ((RpcError) e).code : -32603);
            error.put("message", e instanceof RpcError ? e.getMessage() : String.valueOf(e));
            reply.put("result", JSONObject.NULL);
            reply.put("error", error);
        }
        return reply;
    }

    /** The app key or event appID that a path /<base>/<id>/<version> names. */
    private static String appIdOf(String path) {
        String[] parts = path.split("/");
        return parts.length > 2 ? parts[parts.length - 2] : "";
    }

    private void addMethods() {
        addMethod("getSnapEvents", new Rpc() {
            public JSONObject call(String appId, JSONArray params) throws Exception {
                return getSnapEvents(params);
            }
        });
        addMethod("getSnapEventSynopsis", new Rpc() {
            public JSONObject call(String appId, JSONArray params) throws Exception {
                return getSnapEventSynopsis(params.getString(0));
            }
        });
        addMethod("verifySnapEventPwd", new Rpc() {
            public JSONObject call(String appId, JSONArray params) throws Exception {
                return verifySnapEventPwd(params.getString(0), params.getString(1));
            }
        });
        addMethod("login", new Rpc() {
            public JSONObject call(String appId, JSONArray params) throws Exception {
                return login(appId, params.getString(0), params.getString(1));
            }
        });
        addMethod("forgetPassword", new Rpc() {
            public JSONObject call(String appId, JSONArray params) throws Exception {
                return forgetPassword(appId, params.getString(0));
            }
        });
        addMethod("checkDBUpdates", new Rpc() {
            public JSONObject call(String appId, JSONArray params) throws Exception {
                return checkDBUpdates(appId, localeParam(params), vintageParam(params));
            }
        });
        addMethod("downloadDeltaDB", new Rpc() {
            public JSONObject call(String appId, JSONArray params) throws Exception {
                return delta(appId, localeParam(params), vintageParam(params));
            }
        });
        addMethod("getLocaleList", new Rpc() {
            public JSONObject call(String appId, JSONArray params) throws Exception {
                return getLocaleList(appId);
            }
        });
        addMethod("pushRegister", new Rpc() {
            public JSONObject call(String appId, JSONArray params) throws Exception {
                return pushRegister(appId, params.getJSONObject(0));
            }
        });
        addMethod("pushUnregister", new Rpc() {
            public JSONObject call(String appId, JSONArray params) throws Exception {
                return pushUnregister(appId, params.getJSONObject(0).getString("registrationid"));
            }
        });
        addMethod("markBulk", new Rpc() {
            public JSONObject call(String appId, JSONArray params) throws Exception {
                return markBulk(params.getJSONArray(params.length() - 1));
            }
        });
        GalleryGameCalls.register(this);
        ContentCalls.register(this);
        HomeCalls.register(this);
        ContactCalls.register(this);
        ExhibitorCalls.register(this);
        ScheduleCalls.register(this);
        MessagingCalls.register(this);
        FeedbackCalls.register(this);
        com.dralatix.stubs.twitter.TwitterStandIn.register(this);
        ProfileCalls.register(this);
    }

    // ---- event catalogue ----

    private JSONObject getSnapEvents(JSONArray params) throws Exception {
        JSONArray events = new JSONArray();
        for (Map<String, String> event : store.catalogue()) {
            // with an app id just that event, else the public catalogue
            boolean wanted = params.length() > 0 ? event.get("appID").equals(params.getString(0)) : "Public".equals(event.get("access"));
            if (wanted) {
                events.put(snapEvent(event));
            }
        }
        return new JSONObject().put("snapEvents", events);
    }

    private JSONObject getSnapEventSynopsis(String pin) throws Exception {
        for (Map<String, String> event : store.catalogue()) {
            if (pin.trim().length() > 0 && pin.trim().equalsIgnoreCase(event.get("directSelectId"))) {
                return new JSONObject().put("snapEvent", snapEvent(event));
            }
        }
        throw new RpcError(404, "No event with the key " + pin);
    }

    private JSONObject snapInfo(String scannedPath) throws Exception {
        String[] parts = scannedPath.split("/");
        Map<String, String> event = parts.length > 2 && parts[1].equals("events") ? store.catalogueEntry(parts[2]) : null;
        if (event == null) {
            throw new RpcError(404, "No event at " + scannedPath);
        }
        return new JSONObject().put("snapEvent", snapEvent(event));
    }

    private JSONObject verifySnapEventPwd(String appId, String password) throws Exception {
        Map<String, String> event = store.catalogueEntry(appId);
        if (event == null) {
            throw new RpcError(404, "No event " + appId);
        }
        if (isLocked(event) && !event.get(EventStore.PASSWORD).equals(password)) {
            throw new RpcError(403, "Wrong event password");
        }
        return new JSONObject().put("appID", appId).put("verified", true);
    }

    /** A catalogue row as the app's SnapEvents table takes it, with the event's package url. */
    private JSONObject snapEvent(Map<String, String> event) throws JSONException {
        Map<String, String> values = new LinkedHashMap<String, String>(event);
        values.remove(EventStore.PASSWORD);
        values.put("url", getBaseUrl() + "/events/" + event.get("appID") + "/package");
        return new JSONObject(EventStore.published(values, getBaseUrl()));
    }

    private static boolean isLocked(Map<String, String> event) {
        return "Locked".equals(event.get("status"));
    }

    // ---- login ----

    private JSONObject login(String appId, String username, String password) throws Exception {
        String attendeeId = store.checkLogin(appId, username, password);
        if (attendeeId == null) {
            throw new RpcError(401, "Invalid username or password");
        }
        Map<String, String> attendee = null;
        for (Map<String, String> row : store.currentRows(appId, "Attendees")) {
            if (attendeeId.equals(row.get("attendeeId"))) {
                attendee = row;
            }
        }
        if (attendee == null) {
            throw new RpcError(404, "No attendee " + attendeeId);
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(appId, attendeeId));
        String fileBase = getBaseUrl() + "/events/" + appId;
        return new JSONObject()
                .put("attendee", new JSONObject(EventStore.published(attendee, fileBase)))
                .put("token", token)
                .put("MySchedules", mySchedules(appId, attendeeId));
    }

    /** The attendee's sessions (AttendeeEventLinks) as MySchedules rows. */
    private JSONArray mySchedules(String appId, String attendeeId) throws Exception {
        Map<String, Map<String, String>> events = new HashMap<String, Map<String, String>>();
        for (Map<String, String> event : store.currentRows(appId, "Events")) {
            events.put(event.get("eventId"), event);
        }
        JSONArray schedule = new JSONArray();
        for (Map<String, String> link : store.currentRows(appId, "AttendeeEventLinks")) {
            Map<String, String> event = events.get(link.get("eventId"));
            if (attendeeId.equals(link.get("attendeeId")) && event != null) {
                schedule.put(new JSONObject()
                        .put("myScheduleId", link.get("attendeeEventLinkId"))
                        .put("attendeeId", attendeeId)
                        .put("objectId", event.get("eventId"))
                        .put("objectType", "Event")
                        .put("title", event.get("title"))
                        .put("date", event.get("eventDate"))
                        .put("startTime", event.get("startTime"))
                        .put("endTime", event.get("endTime"))
                        .put("createdBy", "admin")
                        .put("qmActive", "1"));
            }
        }
        return schedule;
    }

    private JSONObject forgetPassword(String appId, String email) throws Exception {
        String attendeeId = store.attendeeIdForEmail(appId, email);
        if (attendeeId == null) {
            throw new RpcError(404, "No account for " + email);
        }
        passwordRequests.add(new JSONObject().put("appId", appId).put("attendeeId", attendeeId).put("email", email)
                .put("time", System.currentTimeMillis() / 1000));
        return new JSONObject().put("email", email).put("sent", true);
    }

    // ---- content updates ----

    private static String localeParam(JSONArray params) throws JSONException {
        return params.isNull(0) ? "" : params.getString(0);
    }

    private static long vintageParam(JSONArray params) throws JSONException {
        String vintage = params.length() > 1 ? params.get(1).toString().trim() : "";
        return vintage.length() == 0 ? 0 : Long.parseLong(vintage);
    }

    private JSONObject checkDBUpdates(String appId, String locale, long since) throws Exception {
        Map<String, String> event = store.catalogueEntry(appId);
        JSONObject delta = delta(appId, locale, since);
        JSONObject check = new JSONObject()
                .put("isUpdateAvailable", delta.getInt("count") > 0)
                .put("deltaSize", delta.toString().getBytes(StandardCharsets.UTF_8).length);
        if (event != null) {
            check.put("timezoneId", event.get("timeZone"))
                    .put("packageUpdateTime", store.applicationXmlTime(appId))
                    .put("packageUpdateUrl", getBaseUrl() + "/events/" + appId + "/application.xml");
        }
        return check;
    }

    /** The rows in the locale changed since the vintage, by table (a row gone from the data with qmActive 0). */
    private JSONObject delta(String appId, String locale, long since) throws Exception {
        JSONObject delta = new JSONObject();
        int count = 0;
        long vintage = 0;
        if (store.catalogueEntry(appId) != null) {
            String fileBase = getBaseUrl() + "/events/" + appId;
            synchronized (store) {
                for (EventStore.Table table : store.tables(appId, locale)) {
                    JSONArray rows = new JSONArray();
                    for (Map.Entry<String, EventStore.Row> row : table.rows.entrySet()) {
                        if (row.getValue().stamp > since) {
                            rows.put(row.getValue().values != null
                                    ? new JSONObject(EventStore.published(row.getValue().values, fileBase))
                                    : new JSONObject().put(table.keyColumn, row.getKey()).put("qmActive", "0"));
                        }
                    }
                    if (rows.length() > 0) {
                        delta.put(table.name, rows);
                        count += rows.length();
                    }
                }
                vintage = store.vintage(appId, locale);
            }
        }
        return delta.put("vintage", vintage).put("count", count);
    }

    /** The event's languages, or those of every catalogue event for the app key. */
    private JSONObject getLocaleList(String appId) throws Exception {
        Map<String, String> names = new LinkedHashMap<String, String>();
        for (Map<String, String> event : store.catalogue()) {
            if (event.get("appID").equals(appId) || store.catalogueEntry(appId) == null) {
                JSONArray locales = new JSONArray(event.get("locales"));
                JSONArray languages = new JSONArray(event.get("languages"));
                for (int i = 0; i < locales.length(); i++) {
                    if (!names.containsKey(locales.getString(i))) {
                        names.put(locales.getString(i), i < languages.length() ? languages.getString(i) : locales.getString(i));
                    }
                }
            }
        }
        JSONArray list = new JSONArray();
        Iterator<Map.Entry<String, String>> locales = names.entrySet().iterator();
        for (int i = 0; locales.hasNext(); i++) {
            Map.Entry<String, String> locale = locales.next();
            list.put(new JSONObject().put("name", locale.getValue()).put("locale", locale.getKey()).put("default", i == 0 ? 1 : 0));
        }
        return new JSONObject().put("locales", list);
    }

    // ---- push, analytics ----

    private JSONObject pushRegister(String appId, JSONObject device) throws Exception {
        String registrationId = device.getString("registrationid");
        pushRegistrations.put(appId + "/" + registrationId, device);
        return new JSONObject().put("registrationid", registrationId).put("registered", true);
    }

    private JSONObject pushUnregister(String appId, String registrationId) throws Exception {
        boolean removed = pushRegistrations.remove(appId + "/" + registrationId) != null;
        return new JSONObject().put("registrationid", registrationId).put("unregistered", removed);
    }

    /** params "1234", [appId, UDID, "SILENT", command..]: every command is kept. */
    private JSONObject markBulk(JSONArray bulk) throws Exception {
        int stored = 0;
        for (int i = 3; i < bulk.length(); i++) {
            analytics.add(new JSONObject().put("appId", bulk.getString(0)).put("udid", bulk.getString(1))
                    .put("command", bulk.get(i)));
            stored++;
        }
        return new JSONObject().put("stored", stored);
    }
}
