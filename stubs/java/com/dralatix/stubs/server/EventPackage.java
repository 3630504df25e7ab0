/*
 * Part of the stand-in for the conference backend (see StandInServer): builds the event package
 * the app downloads, a zip with application.xml, db/ConferenceDB_<locale>.rdb (a plain SQLite file
 * made from the app's ConferenceDB schema and the event's current rows) and artifacts/.
 * Directory entries come before the files in them, as the app's unzip needs.
 */
package com.dralatix.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.sqlite.SQLiteDataSource;

public class EventPackage {

    /** The zip for the event; locale "" names the database ConferenceDB_Default.rdb. */
    public static byte[] build(EventStore store, String appId, String locale, String server, File schema)
            throws IOException, SQLException {
        String dbName = "ConferenceDB_" + (locale.length() == 0 ? "Default" : locale) + ".rdb";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        addFile(zip, "application.xml", store.applicationXml(appId, server).getBytes(StandardCharsets.UTF_8));
        zip.putNextEntry(new ZipEntry("db/"));
        zip.closeEntry();
        addFile(zip, "db/" + dbName, buildDatabase(store, appId, locale, server, schema));
        addFolder(zip, "artifacts/", new File(store.eventDir(appId), "artifacts"));
        zip.close();
        return bytes.toByteArray();
    }

    /** A SQLite file with every table of the schema, filled with the event's rows in the locale. */
    static byte[] buildDatabase(EventStore store, String appId, String locale, String server, File schema)
            throws IOException, SQLException {
        File file = File.createTempFile("ConferenceDB_" + appId, ".db");
        try {
            SQLiteDataSource source = new SQLiteDataSource();
            source.setUrl("jdbc:sqlite:" + file.getAbsolutePath());
            Connection db = source.getConnection();
            try {
                Statement statement = db.createStatement();
                statement.executeUpdate(new String(Files.readAllBytes(schema.toPath()), StandardCharsets.UTF_8));
                statement.close();
                db.setAutoCommit(false);
                String fileBase = server + "/events/" + appId;
                synchronized (store) {
                    for (EventStore.Table table : store.tables(appId, locale)) {
                        insertRows(db, table, fileBase);
                    }
                }
                db.commit();
            } finally {
                db.close();
            }
            return Files.readAllBytes(file.toPath());
        } finally {
            file.delete();
        }
    }

    private static void insertRows(Connection db, EventStore.Table table, String fileBase) throws SQLException {
        Map<String, String> schemaColumns = columnsOf(db, table.name);
        if (schemaColumns.isEmpty()) {
            System.err.println("stand-in server: the schema has no table " + table.name + ", its rows are left out");
            return;
        }
        for (EventStore.Row row : table.rows.values()) {
            if (row.values == null) {
                continue;
            }
            List<String> names = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            for (Map.Entry<String, String> value : EventStore.published(row.values, fileBase).entrySet()) {
                String column = schemaColumns.get(value.getKey().toLowerCase());
                if (column != null) {
                    names.add("\"" + column + "\"");
                    values.add(value.getValue());
                }
            }
            PreparedStatement insert = db.prepareStatement("INSERT INTO \"" + table.name + "\" ("
                    + String.join(",", names) + ") VALUES (" + String.join(",", Collections.nCopies(names.size(), "?")) + ")");
            for (int i = 0; i < values.size(); i++) {
                insert.setString(i + 1, values.get(i));
            }
            insert.executeUpdate();
            insert.close();
        }
    }

    /** The table's columns by lower-cased name; empty when the schema has no such table. */
    private static Map<String, String> columnsOf(Connection db, String tableName) throws SQLException {
        Map<String, String> columns = new HashMap<String, String>();
        PreparedStatement info = db.prepareStatement("SELECT name FROM pragma_table_info(?)");
        info.setString(1, tableName);
        ResultSet result = info.executeQuery();
        while (result.next()) {
            columns.put(result.getString(1).toLowerCase(), result.getString(1));
        }
        result.close();
        info.close();
        return columns;
    }

    private static void addFile(ZipOutputStream zip, String name, byte[] content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
    }

    private static void addFolder(ZipOutputStream zip, String name, File folder) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.closeEntry();
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile()) {
                addFile(zip, name + file.getName(), Files.readAllBytes(file.toPath()));
            }
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addFolder(zip, name + file.getName() + "/", file);
            }
        }
    }
}
