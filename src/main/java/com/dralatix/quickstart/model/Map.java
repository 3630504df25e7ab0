package com.dralatix.quickstart.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapBase;

import java.io.File;

/**
 * An interactive map: an image with landmarks. Its image and the html page built over it are kept
 * in files of the current event.
 */
public class Map extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Maps.toString();

    //Column Names
    public static final String MapId = "mapId";
    public static final String Name = "name";

    public Map(Cursor c) {
        super(TABLE_NAME, c);
    }

    public Map(Cursor c, int position) {
        super(TABLE_NAME, c, position);
    }

    public Map(String mapId) {
        super(TABLE_NAME);
        mCursor = query(new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere(MapId + "=?"), mapId);
    }

    public Map(long _id) {
        super(TABLE_NAME);
        mCursor = query(new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere("_id=?"), String.valueOf(_id));
    }

    /**
     * Runs the built query on the conference database with the values bound to its ? marks. A
     * null value matches nothing, as an empty one.
     */
    private static Cursor query(QueryBuilder builder, String... args) {
        for (int i = 0; i < args.length; i++) {
            args[i] = args[i] == null ? "" : args[i];
        }
        return Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).runQuery(builder.buildQueryString(), args);
    }

    public static Cursor getAllMap() {
        return query(new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                .setWhere(TABLE_NAME + ".qmActive = 1")
                .setOrderBy(lowerFunction(Name)));
    }

    /**
     * The map named by the interactiveMapId literal, or else the first active map. The record does
     * not exist when there is no map.
     */
    public static Map getActiveMap() {
        String mapId = Literal.getLiteralStringByKey(Literal.LITERAL_KEY_INTERACTIVE_MAP);
        if (!TextUtils.isEmpty(mapId)) {
            Map map = new Map(mapId);
            if (map.exists()) {
                return map;
            }
            map.invalidate();
        }
        return new Map(getAllMap());
    }

    public String getMapHTMLFilePathName(Context context) {
        return getMapFilePathName(context) + ".html";
    }

    public String getMapImageFilePathName(Context context) {
        return getMapFilePathName(context) + ".png";
    }

    private String getMapFilePathName(Context context) {
        return new File(context.getFilesDir(), "map_" + QMSnapBase.getAppId() + "_" + getString(MapId)).getAbsolutePath();
    }
}
