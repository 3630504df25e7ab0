/*
 * Part of the stand-in for the conference backend (see StandInServer): the event catalogue and
 * each event's content, read from plain files under a data folder, with a change stamp per row so
 * that content updates carry only the rows changed since the app's vintage.
 *
 * Layout of the data folder:
 *   SnapEvents.csv                   the catalogue, columns of the app's SnapEvents table; a
 *                                    "password" column unlocks a Locked event and is never sent
 *   events/application.xml           application.xml of every event; ${server} and ${<catalogue
 *                                    column>} are filled in per event (an event's own
 *                                    events/<appID>/application.xml is used instead when present)
 *   events/<appID>/tables/<T>.csv    rows of the app's table T (ConferenceDB), key column first
 *   events/<appID>/locales/<locale>/tables/<T>.csv
 *                                    the rows in another locale: the key column and the
 *                                    columns that differ, or whole rows of that locale alone
 *                                    (the catalogue lists the locale)
 *   events/<appID>/logins.csv        attendeeId,username,password (checked, never sent)
 *   events/<appID>/artifacts/        files shipped in the event package's artifacts/ folder
 *   events/<appID>/files/, files/    files served by GET or POST
 * A value of a column whose name ends in "url" that is a relative path names a file: it is sent
 * as this server's URL of that file (under events/<appID>/, or under the data folder for the
 * catalogue).
 */
package com.dralatix.stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EventStore {

    public static final String CATALOGUE = "SnapEvents.csv";
    public static final String PASSWORD = "password";

    /** One row of a table; values is null once the row has left the data (a deletion). */
    public static class Row {
        public final Map<String, String> values;
        public final long stamp;

        Row(Map<String, String> values, long stamp) {
            this.values = values;
            this.stamp = stamp;
        }
    }

    public static class Table {
        public final String name;
        public final String keyColumn;
        public final LinkedHashMap<String, Row> rows = new LinkedHashMap<String, Row>();
        long modified;
        long length;

        Table(String name, String keyColumn) {
            this.name = name;
            this.keyColumn = keyColumn;
        }
    }

    private final File dataDir;
    private final Map<String, Map<String, Table>> eventTables = new HashMap<String, Map<String, Table>>();
    private long lastStamp;

    public EventStore(File dataDir) {
        this.dataDir = dataDir;
    }

    public File getDataDir() {
        return dataDir;
    }

    public File eventDir(String appId) {
        return new File(new File(dataDir, "events"), appId);
    }

    // ---- catalogue ----

    public synchronized List<Map<String, String>> catalogue() throws IOException {
        return readRows(new File(dataDir, CATALOGUE));
    }

    /** The catalogue row of the event, or null when there is none. */
    public synchronized Map<String, String> catalogueEntry(String appId) throws IOException {
        for (Map<String, String> entry : catalogue()) {
            if (entry.get("appID").equals(appId)) {
                return entry;
            }
        }
        return null;
    }

    /** The attendeeId whose username (case ignored) and password match, or null. */
    public synchronized String checkLogin(String appId, String username, String password) throws IOException {
        File logins = new File(eventDir(appId), "logins.csv");
        if (logins.exists()) {
            for (Map<String, String> login : readRows(logins)) {
                if (login.get("username").equalsIgnoreCase(username.trim()) && login.get(PASSWORD).equals(password)) {
                    return login.get("attendeeId");
                }
            }
        }
        return null;
    }

    /** The attendeeId whose username or Attendees email is the given address, or null. */
    public synchronized String attendeeIdForEmail(String appId, String email) throws IOException {
        File logins = new File(eventDir(appId), "logins.csv");
        if (logins.exists()) {
            for (Map<String, String> login : readRows(logins)) {
                if (login.get("username").equalsIgnoreCase(email.trim())) {
                    return login.get("attendeeId");
                }
            }
        }
        for (Map<String, String> attendee : currentRows(appId, "Attendees")) {
            if (email.trim().equalsIgnoreCase(attendee.get("email"))) {
                return attendee.get("attendeeId");
            }
        }
        return null;
    }

    /** The event's application.xml with ${server} and the catalogue columns filled in. */
    public synchronized String applicationXml(String appId, String server) throws IOException {
        Map<String, String> entry = catalogueEntry(appId);
        String xml = new String(Files.readAllBytes(applicationXmlFile(appId).toPath()), StandardCharsets.UTF_8);
        xml = xml.replace("${server}", server);
        for (Map.Entry<String, String> column : entry.entrySet()) {
            xml = xml.replace("${" + column.getKey() + "}", escapeXml(column.getValue()));
        }
        return xml;
    }

    /** Last change of the event's application.xml, in seconds. */
    public synchronized long applicationXmlTime(String appId) {
        return applicationXmlFile(appId).lastModified() / 1000;
    }

    private File applicationXmlFile(String appId) {
        File own = new File(eventDir(appId), "application.xml");
        return own.exists() ? own : new File(new File(dataDir, "events"), "application.xml");
    }

    // ---- content tables ----

    /** The event's tables, re-read where their files changed since the last call. */
    public synchronized Collection<Table> tables(String appId) throws IOException {
        return tablesIn(appId, new File(eventDir(appId), "tables"));
    }

    /**
     * The event's tables in the locale: a row of the locale's table takes the place of the
     * columns it holds, and the later of the two change stamps; its other rows are added. A
     * locale without rows of its own gives the event's tables.
     */
    public synchronized Collection<Table> tables(String appId, String locale) throws IOException {
        File folder = new File(eventDir(appId), "locales/" + locale + "/tables");
        if (locale.length() == 0 || !folder.isDirectory()) {
            return tables(appId);
        }
        Map<String, Table> translated = new HashMap<String, Table>();
        for (Table table : tablesIn(appId + "/" + locale, folder)) {
            translated.put(table.name, table);
        }
        List<Table> tables = new ArrayList<Table>();
        for (Table table : tables(appId)) {
            Table own = translated.get(table.name);
            if (own == null) {
                tables.add(table);
                continue;
            }
            Table merged = new Table(table.name, table.keyColumn);
            for (Map.Entry<String, Row> row : table.rows.entrySet()) {
                Row base = row.getValue();
                Row local = own.rows.get(row.getKey());
                if (local == null || base.values == null) {
                    merged.rows.put(row.getKey(), base);
                } else {
                    Map<String, String> values = new LinkedHashMap<String, String>(base.values);
                    if (local.values != null) {
                        values.putAll(local.values);
                    }
                    merged.rows.put(row.getKey(), new Row(values, Math.max(base.stamp, local.stamp)));
                }
            }
            for (Map.Entry<String, Row> row : own.rows.entrySet()) {
                if (!merged.rows.containsKey(row.getKey())) {
                    merged.rows.put(row.getKey(), row.getValue());
                }
            }
            tables.add(merged);
        }
        return tables;
    }

    private Collection<Table> tablesIn(String cacheKey, File folder) throws IOException {
        Map<String, Table> tables = eventTables.get(cacheKey);
        boolean firstRead = tables == null;
        if (firstRead) {
            tables = new TreeMap<String, Table>();
            eventTables.put(cacheKey, tables);
        }
        File[] files = folder.listFiles();
        Map<String, File> present = new TreeMap<String, File>();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".csv")) {
                    present.put(file.getName().substring(0, file.getName().length() - 4), file);
                }
            }
        }
        for (Map.Entry<String, File> file : present.entrySet()) {
            tables.put(file.getKey(), refresh(tables.get(file.getKey()), file.getKey(), file.getValue(), firstRead));
        }
        for (Table table : tables.values()) {
            if (!present.containsKey(table.name)) {
                markAllDeleted(table);
            }
        }
        return tables.values();
    }

    /** The rows of one table that are in the data now. */
    public synchronized List<Map<String, String>> currentRows(String appId, String tableName) throws IOException {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Table table : tables(appId)) {
            if (table.name.equals(tableName)) {
                for (Row row : table.rows.values()) {
                    if (row.values != null) {
                        rows.add(row.values);
                    }
                }
            }
        }
        return rows;
    }

    /** The newest change stamp of the event's content in the locale: the vintage an update brings the app to. */
    public synchronized long vintage(String appId, String locale) throws IOException {
        long vintage = 0;
        for (Table table : tables(appId, locale)) {
            for (Row row : table.rows.values()) {
                vintage = Math.max(vintage, row.stamp);
            }
        }
        return vintage;
    }

    private Table refresh(Table old, String name, File file, boolean firstRead) throws IOException {
        if (old != null && old.modified == file.lastModified() && old.length == file.length()) {
            return old;
        }
        List<List<String>> records = readCsv(file);
        Table table = new Table(name, records.isEmpty() ? "" : records.get(0).get(0));
        table.modified = file.lastModified();
        table.length = file.length();
        long fileStamp = file.lastModified() / 1000;
        for (Map<String, String> values : toRows(records)) {
            String key = values.get(table.keyColumn);
            Row before = old == null ? null : old.rows.get(key);
            if (before != null && values.equals(before.values)) {
                table.rows.put(key, before);
            } else {
                // Rows read at start carry their file's time; later changes the next stamp.
                table.rows.put(key, new Row(values, firstRead ? raiseStamp(fileStamp) : nextStamp()));
            }
        }
        if (old != null) {
            for (Map.Entry<String, Row> row : old.rows.entrySet()) {
                if (!table.rows.containsKey(row.getKey())) {
                    table.rows.put(row.getKey(), row.getValue().values == null ? row.getValue() : new Row(null, nextStamp()));
                }
            }
        }
        return table;
    }

    private void markAllDeleted(Table table) {
        for (Map.Entry<String, Row> row : table.rows.entrySet()) {
            if (row.getValue().values != null) {
                row.setValue(new Row(null, nextStamp()));
            }
        }
    }

    private long raiseStamp(long stamp) {
        lastStamp = Math.max(lastStamp, stamp);
        return stamp;
    }

    /** Seconds since 1970, always above every stamp given before (the app keeps it as an int). */
    private long nextStamp() {
        lastStamp = Math.max(System.currentTimeMillis() / 1000, lastStamp + 1);
        return lastStamp;
    }

    // ---- values as sent ----

    /** A row as the app gets it: file paths in url columns as this server's URLs, qmActive set. */
    public static Map<String, String> published(Map<String, String> values, String fileBase) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> value : values.entrySet()) {
            String text = value.getValue();
            if (value.getKey().toLowerCase().endsWith("url") && text.length() > 0 && !text.contains("://")) {
                text = fileBase + "/" + text;
            }
            row.put(value.getKey(), text);
        }
        if (!row.containsKey("qmActive")) {
            row.put("qmActive", "1");
        }
        return row;
    }

    // ---- plain files ----

    static List<Map<String, String>> readRows(File file) throws IOException {
        return toRows(readCsv(file));
    }

    private static List<Map<String, String>> toRows(List<List<String>> records) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (int i = 1; i < records.size(); i++) {
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (int c = 0; c < records.get(0).size(); c++) {
                row.put(records.get(0).get(c), c < records.get(i).size() ? records.get(i).get(c) : "");
            }
            rows.add(row);
        }
        return rows;
    }

    /** Comma-separated records; a field in double quotes may hold commas, line breaks and "". */
    public static List<List<String>> readCsv(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        List<List<String>> records = new ArrayList<List<String>>();
        List<String> record = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c != '"') {
                    field.append(c);
                } else if (i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else {
                    quoted = false;
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                record.add(field.toString());
                field.setLength(0);
            } else if (c == '\n' || c == '\r') {
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    i++;
                }
                record.add(field.toString());
                field.setLength(0);
                if (record.size() > 1 || record.get(0).length() > 0) {
                    records.add(record);
                }
                record = new ArrayList<String>();
            } else {
                field.append(c);
            }
        }
        if (field.length() > 0 || !record.isEmpty()) {
            record.add(field.toString());
            records.add(record);
        }
        return records;
    }

    /** One record as a line of quoted values (no line break), as readCsv reads it back. */
    static String csvLine(List<String> values) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            line.append(i > 0 ? "," : "").append('"').append(values.get(i).replace("\"", "\"\"")).append('"');
        }
        return line.toString();
    }

    private static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
