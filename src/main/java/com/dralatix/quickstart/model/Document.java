package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;

public class Document extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Documents.toString();

    /**
     * Whether opening a document shows its summary first or downloads it at once.
     */
    public enum DOCUMENT_VIEW_TYPE {
        SHOW_SUMMARY, DOWNLOAD_NOW
    }

    //Column Names
    public static final String DocumentId = "documentId";
    public static final String Title = "title";
    public static final String Description = "description";
    public static final String DocumentUrl = "documentUrl";
    public static final String CategoryType = "categoryType";
    public static final String CategoryTypeOrder = "categoryTypeOrder";
    public static final String SortOrder = "sortOrder";
    public static final String EventId = "eventId";

    public Document() {
        super(TABLE_NAME);
    }

    public Document(Cursor c) {
        super(TABLE_NAME, c);
    }

    public Document(Cursor c, int position) {
        super(TABLE_NAME, c, position);
    }

    public Document(String documentId) {
        super(TABLE_NAME);
        mCursor = query(new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere(DocumentId + "=?"), documentId);
    }

    public Document(long _id) {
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

    /**
     * Active documents grouped by category (in category order), then by sort order and title.
     */
    public static Cursor getDocumentsList() {
        return query(new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                .setWhere(TABLE_NAME + ".qmActive = 1")
                .setOrderBy(CategoryTypeOrder, lowerFunction(CategoryType), SortOrder, lowerFunction(Title)));
    }

    public static Cursor getDocumentsByTitle(String filter) {
        return query(new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                .setWhere(TABLE_NAME + ".qmActive = 1", TABLE_NAME + "." + Title + " LIKE ?")
                .setOrderBy(CategoryTypeOrder, lowerFunction(CategoryType), SortOrder, lowerFunction(Title)),
                "%" + filter + "%");
    }

    public static Cursor getDocumentsByEventId(String eventId) {
        return query(new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                .setWhere(TABLE_NAME + ".qmActive = 1", TABLE_NAME + "." + EventId + " = ?")
                .setOrderBy(SortOrder, lowerFunction(Title)),
                eventId);
    }

    /**
     * The documents linked to an exhibitor through ExhibitorDocumentLinks.
     */
    public static Cursor getDocumentsByExhibitorId(String exhibitorId) {
        return query(new QueryBuilder().setSelect(TABLE_NAME.toLowerCase() + ".*").setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Database.TABLES_INFO.TABLES.ExhibitorDocumentLinks.toString(), DocumentId)
                .setWhere(TABLE_NAME + ".qmActive = 1", "exhibitordocumentlinks.qmActive = 1", "exhibitordocumentlinks.exhibitorId = ?")
                .setOrderBy(SortOrder, lowerFunction(Title)),
                exhibitorId);
    }

    /**
     * Each document is looked up by the row's value in the given column, e.g. the objectId of a
     * MyFavourites row.
     */
    public static ArrayList<Document> getDocuments(Cursor c, String documentIdColumn) {
        ArrayList<Document> documents = new ArrayList<Document>();
        if (c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                documents.add(new Document(c.getString(c.getColumnIndex(documentIdColumn))));
                c.moveToNext();
            }
        }
        return documents;
    }

    /**
     * The event's documents: the content of a session's Documents tab, which is hidden when empty.
     */
    @Override
    public Cursor getFragmentContent(String eventId) {
        return getDocumentsByEventId(eventId);
    }
}
