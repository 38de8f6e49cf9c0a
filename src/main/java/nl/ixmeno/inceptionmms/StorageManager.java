/*
 * Keeps downloaded documents, an offline document list and announcements in a local SQLite
 * database. Each public method opens the database through the helper, does its reads or writes,
 * and closes it again before returning, so no connection is kept between calls. A document is
 * spread over several tables linked by its id. addDocument writes those rows, getDocument
 * reassembles them by type, and deleteDocument removes them. The offline list is separate: rows
 * are added and marked ready, only ready rows are read back, and a full-text keyword table widens
 * the title search. removeOfflineDocument ties the document rows, the list row and the downloaded
 * files together.
 */
package nl.ixmeno.inceptionmms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.ixmeno.inceptionmms.models.Announcement;
import nl.ixmeno.inceptionmms.models.Attachment;
import nl.ixmeno.inceptionmms.models.Document;
import nl.ixmeno.inceptionmms.models.DocumentNavigateItem;
import nl.ixmeno.inceptionmms.models.DocumentTypeEnum;
import nl.ixmeno.inceptionmms.models.Flowchart;
import nl.ixmeno.inceptionmms.models.FlowchartShape;
import nl.ixmeno.inceptionmms.models.Point;
import nl.ixmeno.inceptionmms.utils.FileUtils;

/**
 * One helper serves every table, so all table and column names below are shared by the create,
 * drop, read and write code and must stay in step with each other.
 */
final public class StorageManager extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper calls onUpgrade when the stored schema version is lower than this value,
     * and onUpgrade drops and rebuilds every table. Raising it therefore wipes all stored
     * documents, list rows and announcements on the next open.
     */
    private static final int DATABASE_VERSION = 29;
    private static final String DATABASE_NAME = "inception";

    // DOCUMENT FIELD
    private final String DOCUMENT_TABLE = "document";
    /**
     * Declared INTEGER PRIMARY KEY, so this column is the SQLite rowid: it holds at most one row
     * per document id, and insert() returns that same id.
     */
    private final String DOCUMENT_ID_FIELD = "id";
    private final String DOCUMENT_VERSION_FIELD = "version";
    private final String DOCUMENT_TITLE_FIELD = "title";
    private final String DOCUMENT_TYPE_FIELD = "type";
    private final String DOCUMENT_CHILDCOUNT_FIELD = "child_count";

    // DOCUMENT METADATA FIELD
    private final String METADATA_TABLE = "document_metadata";
    private final String METADATA_PK_FIELD = "pk_id";
    private final String METADATA_DOCUMENT_ID_FIELD = "document_id";
    private final String METADATA_NAME_FIELD = "name";
    private final String METADATA_VALUE_FIELD = "value";

    // DOCUMENT KEYWORDS FIELD
    private final String DOCUMENT_KEYWORDS_TABLE = "document_keywords";
    private final String DOCUMENT_KEYWORDS_PK_FIELD = "pk_id";
    private final String DOCUMENT_KEYWORDS_DOCUMENT_ID_FIELD = "document_id";
    private final String DOCUMENT_KEYWORDS_KEYWORDS_FIELD = "keywords";

    // ATTACHMENT FIELDS
    private final String ATTACHMENT_TABLE = "document_attachment";
    private final String ATTACHMENT_PK_FIELD = "pk_id";
    private final String ATTACHMENT_DOCUMENT_ID_FIELD = "document_id";
    private final String ATTACHMENT_FILE_NAME_FIELD = "file_name";
    private final String ATTACHMENT_DESCRIPTION_FIELD = "description";
    private final String ATTACHMENT_FILE_URL_FIELD = "file_url";

    // HTML FIELDS
    private final String HTML_TABLE = "document_html";
    private final String HTML_PK_FIELD = "pk_id";
    private final String HTML_DOCUMENT_ID_FIELD = "document_id";
    private final String HTML_HTML_FIELD = "html";

    // FLOWCHART FIELDS
    private final String FLOWCHART_TABLE = "document_flowchart";
    private final String FLOWCHART_PK_FIELD = "pk_id";
    private final String FLOWCHART_DOCUMENT_ID_FIELD = "document_id";
    private final String FLOWCHART_IMAGE_NAME_FIELD = "image_name";
    private final String FLOWCHART_DESCRIPTION_FIELD = "description";
    private final String FLOWCHART_IMAGE_URL_FIELD = "image_url";

    // FLOWCHART NODE FIELDS
    private final String FLOWCHART_NODE_TABLE = "document_flowchart_node";
    private final String FLOWCHART_NODE_ID_FIELD = "pk_id";
    private final String FLOWCHART_NODE_FLOWCHART_ID_FIELD = "flowchart_id";
    private final String FLOWCHART_NODE_DOCUMENT_ID_FIELD = "document_id";
    private final String FLOWCHART_NODE_TITLE_FIELD = "title";
    private final String FLOWCHART_NODE_TYPE_FIELD = "type";
    private final String FLOWCHART_NODE_START_X_FIELD = "start_x";
    private final String FLOWCHART_NODE_START_Y_FIELD = "start_y";
    private final String FLOWCHART_NODE_END_X_FIELD = "end_x";
    private final String FLOWCHART_NODE_END_Y_FIELD = "end_y";
    private final String FLOWCHART_NODE_DESCRIPTION_FIELD = "description";

    // OFFLINE DOCUMENT LIST FIELD
    private final String OFFLINE_LIST_TABLE = "document_list_offline";
    private final String OFFLINE_LIST_PK_FIELD = "pk_id";
    private final String OFFLINE_LIST_ID_FIELD = "id";
    private final String OFFLINE_LIST_TITLE_FIELD = "title";
    private final String OFFLINE_LIST_TYPE_FIELD = "type";
    private final String OFFLINE_LIST_DATE_FIELD = "date";
    private final String OFFLINE_LIST_URL_FIELD = "url";
    private final String OFFLINE_LIST_VERSION_FIELD = "version";
    /**
     * Only rows holding 1 here are returned by the list queries. addOfflineDocumentNavigateItem
     * leaves it NULL, so a new row stays hidden until setDocumentNavigateItemReady(id, true) is
     * called.
     */
    private final String OFFLINE_LIST_IS_READY_FIELD = "is_ready";
    private final String OFFLINE_LIST_LEFT_TAG_FIELD = "left_tag";
    private final String OFFLINE_LIST_RIGHT_TAG_FIELD = "right_tag";

    // ANNOUNCEMENT FIELDS
    private final String ANNOUNCEMENTS_TABLE = "announcments";
    private final String ANNOUNCEMENTS_PK_FIELD = "pk_id";
    private final String ANNOUNCEMENTS_ID_FIELD = "id";
    private final String ANNOUNCEMENTS_DATE_FIELD = "publication_date";
    private final String ANNOUNCEMENTS_TITLE_FIELD = "title";
    private final String ANNOUNCEMENTS_TEXT_FIELD = "content";
    private final String ANNOUNCEMENTS_TAG_FIELD = "tag";

    /**
     * Used only by removeOfflineDocument, which casts it to InceptionApplication to find the
     * download directory.
     */
    private Context context;

    /**
     * Opens or creates the database named DATABASE_NAME at DATABASE_VERSION. The tables are built
     * lazily by onCreate on the first getReadableDatabase or getWritableDatabase call, not here.
     */
    public StorageManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Builds all nine tables from the name constants with one reused StringBuilder, cleared by
     * setLength(0) before each statement. Child tables hold a document_id column, but no foreign
     * keys are declared, so the links are kept only by the add and delete methods.
     */
    @Override
    public final void onCreate(SQLiteDatabase dB) {
        StringBuilder sb = new StringBuilder();

        // CREATE DOCUMENT TABLE
        sb.append("CREATE TABLE ").append(DOCUMENT_TABLE).append(" (").append(DOCUMENT_ID_FIELD)
                .append(" INTEGER PRIMARY KEY, ").append(DOCUMENT_VERSION_FIELD).append(" INTEGER,")
                .append(DOCUMENT_TITLE_FIELD).append(" TEXT,").append(DOCUMENT_TYPE_FIELD)
                .append(" TEXT, ").append(DOCUMENT_CHILDCOUNT_FIELD).append(" INTEGER)");
        dB.execSQL(sb.toString());

        // CREATE ANNOUNCEMENTS TABLE
        sb.setLength(0);
        sb.append("CREATE TABLE ").append(ANNOUNCEMENTS_TABLE).append(" (").append(ANNOUNCEMENTS_PK_FIELD)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").append(ANNOUNCEMENTS_ID_FIELD)
                .append(" INTEGER, ").append(ANNOUNCEMENTS_DATE_FIELD).append(" TEXT, ").append(ANNOUNCEMENTS_TITLE_FIELD).append(" TEXT, ")
                .append(ANNOUNCEMENTS_TEXT_FIELD).append(" TEXT,").append(ANNOUNCEMENTS_TAG_FIELD).append(" TEXT)");
        dB.execSQL(sb.toString());

        // CREATE DOCUMENT LIST OFFLINE TABLE
        sb.setLength(0);
        sb.append("CREATE TABLE ").append(OFFLINE_LIST_TABLE).append("(")
                .append(OFFLINE_LIST_PK_FIELD).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(OFFLINE_LIST_ID_FIELD).append(" INTEGER, ")
                .append(OFFLINE_LIST_VERSION_FIELD).append(" INTEGER, ")
                .append(OFFLINE_LIST_TITLE_FIELD).append(" TEXT, ")
                .append(OFFLINE_LIST_TYPE_FIELD).append(" TEXT, ")
                .append(OFFLINE_LIST_DATE_FIELD).append(" TEXT, ")
                .append(OFFLINE_LIST_URL_FIELD).append(" TEXT, ")
                .append(OFFLINE_LIST_IS_READY_FIELD).append(" INTEGER ,")
                .append(OFFLINE_LIST_RIGHT_TAG_FIELD).append(" TEXT ,")
                .append(OFFLINE_LIST_LEFT_TAG_FIELD).append(" TEXT)");
        dB.execSQL(sb.toString());

        // CREATE KEYWORDS TABLE
        sb.setLength(0);
        // An FTS3 virtual table, so its keywords column can be searched with MATCH in
        // getDocumentNavigateItems.
        sb.append("CREATE VIRTUAL TABLE ").append(DOCUMENT_KEYWORDS_TABLE)
                .append(" USING fts3(").append(DOCUMENT_KEYWORDS_PK_FIELD).append(" INTEGER PRIMARY KEY, ")
                .append(DOCUMENT_KEYWORDS_DOCUMENT_ID_FIELD).append(" INTEGER, ")
                .append(DOCUMENT_KEYWORDS_KEYWORDS_FIELD).append(" TEXT)");
        dB.execSQL(sb.toString());

        // CREATE ATTACHMENTS TABLE
        sb.setLength(0);
        sb.append("CREATE TABLE ").append(ATTACHMENT_TABLE).append("(").append(ATTACHMENT_PK_FIELD)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").append(ATTACHMENT_DOCUMENT_ID_FIELD)
                .append(" INTEGER, ").append(ATTACHMENT_FILE_NAME_FIELD).append(" TEXT, ")
                .append(ATTACHMENT_DESCRIPTION_FIELD).append(" TEXT, ").append(ATTACHMENT_FILE_URL_FIELD)
                .append(" TEXT)");
        dB.execSQL(sb.toString());

        // CREATE FLOWCHART TABLE
        sb.setLength(0);
        sb.append("CREATE TABLE ").append(FLOWCHART_TABLE).append("(").append(FLOWCHART_PK_FIELD)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").append(FLOWCHART_DOCUMENT_ID_FIELD)
                .append(" INTEGER, ").append(FLOWCHART_IMAGE_NAME_FIELD).append(" TEXT, ")
                .append(FLOWCHART_DESCRIPTION_FIELD).append(" TEXT, ").append(FLOWCHART_IMAGE_URL_FIELD)
                .append(" TEXT)");
        dB.execSQL(sb.toString());

        // CREATE FLOWCHART NODE TABLE
        sb.setLength(0);
        // Unlike the other child tables, this key is not autoincremented. addDocument stores the
        // shape's own id here, so shape ids must be unique across all stored flowcharts, or the
        // later insert for a repeated id fails.
        sb.append("CREATE TABLE ").append(FLOWCHART_NODE_TABLE).append("(").append(FLOWCHART_NODE_ID_FIELD)
                .append(" INTEGER PRIMARY KEY ,").append(FLOWCHART_NODE_FLOWCHART_ID_FIELD)
                .append(" INTEGER, ").append(FLOWCHART_NODE_DOCUMENT_ID_FIELD)
                .append(" INTEGER, ").append(FLOWCHART_NODE_TITLE_FIELD)
                .append(" TEXT, ").append(FLOWCHART_NODE_TYPE_FIELD)
                .append(" TEXT, ").append(FLOWCHART_NODE_START_X_FIELD)
                .append(" INTEGER, ").append(FLOWCHART_NODE_START_Y_FIELD)
                .append(" INTEGER, ").append(FLOWCHART_NODE_END_X_FIELD)
                .append(" INTEGER, ").append(FLOWCHART_NODE_END_Y_FIELD)
                .append(" INTEGER, ").append(FLOWCHART_NODE_DESCRIPTION_FIELD).append(" TEXT)");
        dB.execSQL(sb.toString());

        // CREATE HTML TABLE
        sb.setLength(0);
        sb.append("CREATE TABLE ").append(HTML_TABLE).append("(").append(HTML_PK_FIELD)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").append(HTML_DOCUMENT_ID_FIELD)
                .append(" INTEGER, ").append(HTML_HTML_FIELD).append(" TEXT)");
        dB.execSQL(sb.toString());

        // CREATE METADATA TABLE
        sb.setLength(0);
        sb.append("CREATE TABLE ").append(METADATA_TABLE).append("(").append(METADATA_PK_FIELD)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").append(METADATA_DOCUMENT_ID_FIELD)
                .append(" INTEGER, ").append(METADATA_NAME_FIELD).append(" TEXT, ")
                .append(METADATA_VALUE_FIELD).append(" TEXT)");
        dB.execSQL(sb.toString());
    }

    /**
     * Reads every stored announcement. The query has no WHERE or ORDER BY, so the list holds the
     * whole table in whatever order SQLite returns it.
     */
    public final List<Announcement> getLastAnnouncements() {
        List<Announcement> announcements;
        SQLiteDatabase reader = this.getReadableDatabase();
        String sql = "SELECT * FROM " + ANNOUNCEMENTS_TABLE;
        Cursor cursor = reader.rawQuery(sql, null);

        // The list is sized from the cursor's row count. An empty table gives an empty list, not
        // null.
        announcements = new ArrayList<Announcement>(cursor.getCount());
        while (cursor.moveToNext()){
            announcements.add(new Announcement(cursor.getLong(cursor.getColumnIndexOrThrow(ANNOUNCEMENTS_ID_FIELD)),
                    cursor.getString(cursor.getColumnIndexOrThrow(ANNOUNCEMENTS_DATE_FIELD)),
                    cursor.getString(cursor.getColumnIndexOrThrow(ANNOUNCEMENTS_TITLE_FIELD)),
                    cursor.getString(cursor.getColumnIndexOrThrow(ANNOUNCEMENTS_TEXT_FIELD)),
                    cursor.getString(cursor.getColumnIndexOrThrow(ANNOUNCEMENTS_TAG_FIELD)),
                    false));
        }
        cursor.close();
        reader.close();
        return announcements;
    }

    /**
     * Replaces the stored list with the given one. A null list writes nothing and returns true. A
     * failed insert returns false at once, and the rows inserted before it stay.
     */
    public final boolean saveAnnouncementsList(List<Announcement> announcements) {
        if (announcements != null) {
            SQLiteDatabase writer = this.getWritableDatabase();
            // The old rows are removed before the new ones are inserted. No transaction wraps
            // these steps, so a reader can see an empty or partly filled table in between.
            writer.delete(ANNOUNCEMENTS_TABLE, null, null);

            for (Announcement a : announcements) {
                ContentValues values = new ContentValues();
                values.put(ANNOUNCEMENTS_ID_FIELD, a.getId());
                // The date is stored as its ISO text form, which getLastAnnouncements passes back
                // to the Announcement constructor unchanged.
                values.put(ANNOUNCEMENTS_DATE_FIELD, a.getISODate());
                values.put(ANNOUNCEMENTS_TITLE_FIELD, a.getTitle());
                values.put(ANNOUNCEMENTS_TEXT_FIELD, a.getDescription());
                values.put(ANNOUNCEMENTS_TAG_FIELD, a.getTag());


                long rowId = writer.insert(ANNOUNCEMENTS_TABLE, null, values);
                if (rowId < 0) {
                    return false;
                }
            }
            writer.close();
        }
        return true;
    }

    /**
     * Rebuilds one document from its base row, the content table matching its type, and its
     * metadata rows. Returns null when no document row has this id. Keywords and the flowchart
     * image name are stored by addDocument but not read back here.
     */
    public final Document getDocument(long id) {
        Document document = null;
        SQLiteDatabase reader = this.getReadableDatabase();
        String sql = "SELECT * FROM " + DOCUMENT_TABLE + " WHERE " + DOCUMENT_ID_FIELD + " = ?";
        Cursor cursor = reader.rawQuery(sql, new String[]{String.valueOf(id)});

        // Only the first row is used; the id is the primary key, so there is at most one.
        if (cursor.moveToFirst()) {
            document = new Document(cursor.getLong(cursor.getColumnIndex(DOCUMENT_ID_FIELD)),
                    cursor.getInt(cursor.getColumnIndex(DOCUMENT_VERSION_FIELD)),
                    cursor.getString(cursor.getColumnIndex(DOCUMENT_TITLE_FIELD)),
                    DocumentTypeEnum.getTypeForString(cursor.getString(cursor.getColumnIndex(DOCUMENT_TYPE_FIELD))),
                    cursor.getInt(cursor.getColumnIndexOrThrow(DOCUMENT_CHILDCOUNT_FIELD)),
                    "");
            // Types other than HTML, ATTACHED and FLOWCHART get only the base fields and metadata.
            // For each listed type, only the first content row for the id is used, and a missing
            // row leaves that content unset.
            switch (document.getType()) {
                case HTML:
                    sql = "SELECT * FROM " + HTML_TABLE + " WHERE " + HTML_DOCUMENT_ID_FIELD
                            + " = ?";
                    Cursor htmlCursor = reader.rawQuery(sql, new String[]{String.valueOf(id)});
                    if (htmlCursor.moveToFirst()) {
                        document.setHtmlContent(htmlCursor.getString(htmlCursor
                                .getColumnIndex(HTML_HTML_FIELD)));
                    }
                    htmlCursor.close();
                    break;
                case ATTACHED:
                    sql = "SELECT * FROM " + ATTACHMENT_TABLE + " WHERE "
                            + ATTACHMENT_DOCUMENT_ID_FIELD + " = ?";
                    Cursor attachedCursor = reader.rawQuery(sql, new String[]{String.valueOf(id)});
                    if (attachedCursor.moveToFirst()) {
                        document.setAttachmentContent(new Attachment(attachedCursor
                                .getString(attachedCursor
                                        .getColumnIndex(ATTACHMENT_FILE_NAME_FIELD)), attachedCursor
                                .getString(attachedCursor
                                        .getColumnIndex(ATTACHMENT_DESCRIPTION_FIELD)),
                                attachedCursor.getString(attachedCursor
                                        .getColumnIndex(ATTACHMENT_FILE_URL_FIELD))));
                    }
                    attachedCursor.close();
                    break;
                case FLOWCHART:
                    sql = "SELECT * FROM " + FLOWCHART_TABLE + " WHERE "
                            + FLOWCHART_DOCUMENT_ID_FIELD + " = ?";
                    Cursor flowchartCursor = reader.rawQuery(sql, new String[]{String.valueOf(id)});
                    if (flowchartCursor.moveToFirst()) {
                        Flowchart flowchart = new Flowchart(flowchartCursor.getString(flowchartCursor
                                .getColumnIndex(FLOWCHART_DESCRIPTION_FIELD)), flowchartCursor
                                .getString(flowchartCursor
                                                .getColumnIndex(FLOWCHART_IMAGE_URL_FIELD))
                        );

                        // Shapes are looked up by document id, not by the flowchart row's key, so
                        // every node row stored for this document is attached to the first
                        // flowchart.
                        sql = "SELECT * FROM " + FLOWCHART_NODE_TABLE + " WHERE "
                                + FLOWCHART_NODE_DOCUMENT_ID_FIELD + " = ?";
                        Cursor flowchartNodes = reader.rawQuery(sql, new String[]{String.valueOf(id)});
                        while (flowchartNodes.moveToNext()) {
                            // Each shape carries two points, start at index 0 and end at index 1,
                            // read from the four coordinate columns as longs.
                            Point[] points = new Point[2];
                            points[0] = new Point(flowchartNodes.getLong(flowchartNodes
                                    .getColumnIndex(FLOWCHART_NODE_START_X_FIELD)), flowchartNodes
                                    .getLong(flowchartNodes
                                            .getColumnIndex(FLOWCHART_NODE_START_Y_FIELD)));
                            points[1] = new Point(flowchartNodes.getLong(flowchartNodes
                                    .getColumnIndex(FLOWCHART_NODE_END_X_FIELD)), flowchartNodes
                                    .getLong(flowchartNodes
                                            .getColumnIndex(FLOWCHART_NODE_END_Y_FIELD)));
                            FlowchartShape shape = new FlowchartShape(flowchartNodes.getInt(flowchartNodes
                                    .getColumnIndex(FLOWCHART_NODE_ID_FIELD)), flowchartNodes
                                    .getString(flowchartNodes
                                            .getColumnIndex(FLOWCHART_NODE_TITLE_FIELD)), flowchartNodes
                                    .getString(flowchartNodes
                                            .getColumnIndex(FLOWCHART_NODE_TYPE_FIELD)), flowchartNodes
                                    .getString(flowchartNodes
                                            .getColumnIndex(FLOWCHART_NODE_DESCRIPTION_FIELD)), points
                            );
                            flowchart.addShape(shape);
                        }
                        flowchartNodes.close();
                        document.setFlowchartContent(flowchart);
                    }
                    flowchartCursor.close();
                    break;
            }

            // METADATA
            sql = "SELECT * FROM " + METADATA_TABLE + " WHERE " + METADATA_DOCUMENT_ID_FIELD + " = ?";
            // Metadata is filled from name and value rows in table order. Whether a repeated name
            // overwrites or adds is up to addMetadataValue.
            Cursor metadataCursor = reader.rawQuery(sql, new String[]{String.valueOf(document.getId())});
            while (metadataCursor.moveToNext()) {
                document.addMetadataValue(metadataCursor.getString(metadataCursor.getColumnIndex(METADATA_NAME_FIELD)),
                        metadataCursor.getString(metadataCursor.getColumnIndex(METADATA_VALUE_FIELD)));
            }
            metadataCursor.close();
        }
        cursor.close();
        reader.close();
        return document;
    }

    /**
     * Writes a document and all its child rows and returns the new document row id, or a negative
     * value when the base insert fails, in which case no child rows are written. Callers must
     * supply non-null keywords and metadata, and content of the matching type, because each is
     * dereferenced without a check.
     */
    public final long addDocument(Document document) {
        // Makes the call a replace: without it a second insert of the same id would collide on the
        // primary key. It must run before getWritableDatabase below, since deleteDocument closes
        // the shared database when it finishes.
        deleteDocument(document.getId());
        long documentId;
        SQLiteDatabase writer = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        long flowchartId;

        values.put(DOCUMENT_ID_FIELD, document.getId());
        values.put(DOCUMENT_VERSION_FIELD, document.getVersion());
        values.put(DOCUMENT_TITLE_FIELD, document.getTitle());
        values.put(DOCUMENT_TYPE_FIELD, document.getType().key());
        values.put(DOCUMENT_CHILDCOUNT_FIELD, document.getChildCount());

        // Because the id column aliases the rowid, documentId equals document.getId() on success.
        // That is why the HTML row can use documentId while the other child rows use getId().
        documentId = writer.insert(DOCUMENT_TABLE, null, values);
        if (documentId >= 0) {
            switch (document.getType()) {
                case HTML:
                    ContentValues htmlValues = new ContentValues();
                    htmlValues.put(HTML_DOCUMENT_ID_FIELD, documentId);
                    htmlValues.put(HTML_HTML_FIELD, document.getHtmlContent());
                    writer.insert(HTML_TABLE, null, htmlValues);
                    break;
                case ATTACHED:
                    values = new ContentValues();
                    values.put(ATTACHMENT_DOCUMENT_ID_FIELD, document.getId());
                    values.put(ATTACHMENT_FILE_NAME_FIELD, document.getAttachmentContent()
                            .getFilename());
                    values.put(ATTACHMENT_DESCRIPTION_FIELD, document.getAttachmentContent()
                            .getDescription());
                    values.put(ATTACHMENT_FILE_URL_FIELD, document.getAttachmentContent()
                            .getUrl());
                    writer.insert(ATTACHMENT_TABLE, null, values);
                    break;
                case FLOWCHART:
                    values = new ContentValues();
                    values.put(FLOWCHART_DOCUMENT_ID_FIELD, document.getId());
                    values.put(FLOWCHART_IMAGE_NAME_FIELD, document.getFlowchartContent()
                            .getImageName());
                    values.put(FLOWCHART_DESCRIPTION_FIELD, document.getFlowchartContent()
                            .getObjective());
                    values.put(FLOWCHART_IMAGE_URL_FIELD, document.getFlowchartContent()
                            .getImageUrl());
                    // The flowchart row's generated key is kept in every node's flowchart_id.
                    // getDocument does not read that column; it matches nodes by document_id.
                    flowchartId = writer.insert(FLOWCHART_TABLE, null, values);

                    // The shapes are iterated from a new list copied from getShapes().
                    List<FlowchartShape> shapes = new ArrayList<FlowchartShape>(document
                            .getFlowchartContent().getShapes());
                    ContentValues flowchartValues;
                    for (FlowchartShape shape : shapes) {
                        flowchartValues = new ContentValues();
                        flowchartValues.put(FLOWCHART_NODE_ID_FIELD, shape.getId());
                        flowchartValues.put(FLOWCHART_NODE_FLOWCHART_ID_FIELD, flowchartId);
                        flowchartValues.put(FLOWCHART_NODE_DOCUMENT_ID_FIELD, document.getId());
                        flowchartValues.put(FLOWCHART_NODE_TITLE_FIELD, shape.getTitle());
                        flowchartValues.put(FLOWCHART_NODE_TYPE_FIELD, shape.getType());
                        flowchartValues.put(FLOWCHART_NODE_DESCRIPTION_FIELD,
                                shape.getHtmlContent());
                        flowchartValues.put(FLOWCHART_NODE_START_X_FIELD, shape.getPointStart().getX());
                        flowchartValues.put(FLOWCHART_NODE_START_Y_FIELD, shape.getPointStart().getY());
                        flowchartValues.put(FLOWCHART_NODE_END_X_FIELD, shape.getPointEnd().getX());
                        flowchartValues.put(FLOWCHART_NODE_END_Y_FIELD, shape.getPointEnd().getY());
                        writer.insert(FLOWCHART_NODE_TABLE, null, flowchartValues);
                    }
                    break;
            }

            // METADATA
            Set<Map.Entry<String, String>> metadataKeys = document.getMetadata().entrySet();
            for (Map.Entry<String, String> key : metadataKeys) {
                values = new ContentValues();
                values.put(METADATA_DOCUMENT_ID_FIELD, document.getId());
                values.put(METADATA_NAME_FIELD, key.getKey());
                values.put(METADATA_VALUE_FIELD, key.getValue());
                writer.insert(METADATA_TABLE, null, values);
            }

            // KEYWORDS
            if (document.getKeywords().trim().length() > 0) {
                values = new ContentValues();
                values.put(DOCUMENT_KEYWORDS_DOCUMENT_ID_FIELD, document.getId());
                values.put(DOCUMENT_KEYWORDS_KEYWORDS_FIELD, document.getKeywords());
                writer.insert(DOCUMENT_KEYWORDS_TABLE, null, values);
            }
        }
        writer.close();
        return documentId;
    }

    /**
     * Appends a list row without checking for an existing one, so calling this twice for one id
     * leaves two rows, and both appear in the list once marked ready. The is_ready column is not
     * set here.
     */
    public final void addOfflineDocumentNavigateItem(DocumentNavigateItem document) {
        SQLiteDatabase writer = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(OFFLINE_LIST_ID_FIELD, document.getId());
        values.put(OFFLINE_LIST_TITLE_FIELD, document.getTitle());
        values.put(OFFLINE_LIST_VERSION_FIELD, document.getVersion());
        values.put(OFFLINE_LIST_TYPE_FIELD, document.getType().key());
        values.put(OFFLINE_LIST_DATE_FIELD, document.getISODate());
        values.put(OFFLINE_LIST_URL_FIELD, document.getUrl());
        values.put(OFFLINE_LIST_LEFT_TAG_FIELD, document.getLeftTag());
        values.put(OFFLINE_LIST_RIGHT_TAG_FIELD, document.getRightTag());
        writer.insert(OFFLINE_LIST_TABLE, null, values);
        writer.close();
    }

    /**
     * Returns the first ready list row with this document id, or null when none exists or the row
     * is not yet marked ready.
     */
    public final DocumentNavigateItem getDocumentNavigateItem(long documentId) {
        DocumentNavigateItem documentNavigateItem = null;

        SQLiteDatabase reader = this.getReadableDatabase();
        String sql = "SELECT * FROM " + OFFLINE_LIST_TABLE + " WHERE " + OFFLINE_LIST_ID_FIELD + " = ? AND " + OFFLINE_LIST_IS_READY_FIELD + " = 1";
        Cursor cursor = reader.rawQuery(sql, new String[]{String.valueOf(documentId)});
        if (cursor.moveToFirst()) {
            documentNavigateItem = new DocumentNavigateItem(cursor.getInt(cursor.getColumnIndex(OFFLINE_LIST_ID_FIELD)),
                    cursor.getInt(cursor.getColumnIndex(OFFLINE_LIST_VERSION_FIELD)),
                    cursor.getString(cursor.getColumnIndex(OFFLINE_LIST_TITLE_FIELD)),
                    0,
                    DocumentTypeEnum.getTypeForString(cursor.getString(cursor
                            .getColumnIndex(OFFLINE_LIST_TYPE_FIELD))),
                    cursor.getString(cursor.getColumnIndex(OFFLINE_LIST_DATE_FIELD)),
                    cursor.getString(cursor.getColumnIndex(OFFLINE_LIST_URL_FIELD)),
                    cursor.getString(cursor.getColumnIndex(OFFLINE_LIST_LEFT_TAG_FIELD)),
                    cursor.getString(cursor.getColumnIndex(OFFLINE_LIST_RIGHT_TAG_FIELD)));
        }
        cursor.close();
        reader.close();
        return documentNavigateItem;
    }

    /**
     * Returns ready list rows sorted by title. A null or blank filter returns all of them.
     * Otherwise a row is kept when its title contains the filter or its id is among the documents
     * whose keywords match it.
     */
    public final List<DocumentNavigateItem> getDocumentNavigateItems(String filter) {
        String query;
        String[] queryArgs = null;
        StringBuilder stringBuilder=new StringBuilder();
        List<DocumentNavigateItem> documentNavigateItems = new ArrayList<DocumentNavigateItem>();

        SQLiteDatabase reader = this.getReadableDatabase();
        // A null filter is treated like an empty one, and surrounding whitespace is removed before
        // both the emptiness test and the searches.
        filter = filter != null ? filter.trim() : "";
        if (filter.isEmpty()) {
            query = "SELECT * FROM " + OFFLINE_LIST_TABLE + " WHERE " + OFFLINE_LIST_IS_READY_FIELD + " = 1 ORDER BY " + OFFLINE_LIST_TITLE_FIELD;
        } else {
            // The filter is passed to MATCH as a full-text query, so its own operators and quoting
            // apply; a malformed one matches no keyword row. The same text is used below as a plain
            // LIKE substring on the title.
            String sql = "SELECT " + DOCUMENT_KEYWORDS_DOCUMENT_ID_FIELD + " FROM " + DOCUMENT_KEYWORDS_TABLE + " WHERE " + DOCUMENT_KEYWORDS_TABLE + "." + DOCUMENT_KEYWORDS_KEYWORDS_FIELD + " MATCH ?";
            Cursor cursor = reader.rawQuery(sql, new String[]{filter});

            try {
                // The ids are collected as a comma-separated text list. For example, keyword rows
                // for documents 12 and 40 give "12,40," and, once the trailing comma is dropped,
                // the clause IN (12,40).
                while (cursor.moveToNext()) {
                    stringBuilder.append(cursor.getLong(cursor.getColumnIndex(DOCUMENT_KEYWORDS_DOCUMENT_ID_FIELD))).append(",");
                }
            } catch (SQLiteException ex) {
                stringBuilder.setLength(0);
            }

            cursor.close();
            queryArgs = new String[]{filter};
            // With no keyword hits, only the title test remains. Since the filter is placed inside
            // a LIKE pattern, any % or _ it contains acts as a wildcard.
            if (stringBuilder.length() == 0) {
                query = "SELECT * FROM " + OFFLINE_LIST_TABLE + " WHERE " + OFFLINE_LIST_TABLE + "." + OFFLINE_LIST_IS_READY_FIELD + " = 1" + " AND " + OFFLINE_LIST_TABLE + "." + OFFLINE_LIST_TITLE_FIELD + " LIKE '%' || ? || '%' ORDER BY " + OFFLINE_LIST_TITLE_FIELD;
            } else {
                // Drop the trailing comma of the id list
                stringBuilder.setLength(stringBuilder.length() - 1);
                // The id list is built from cursor longs, so it holds only digits and commas; the
                // title text is still passed as the bound argument.
                query = "SELECT * FROM " + OFFLINE_LIST_TABLE + " WHERE " + OFFLINE_LIST_TABLE + "." + OFFLINE_LIST_IS_READY_FIELD + " = 1" + " AND (" + OFFLINE_LIST_TABLE + "." + OFFLINE_LIST_TITLE_FIELD + " LIKE '%' || ? || '%'" + " OR " + OFFLINE_LIST_TABLE + "." + OFFLINE_LIST_ID_FIELD + " IN (" + stringBuilder.toString() + ")) ORDER BY " + OFFLINE_LIST_TITLE_FIELD;
            }
        }
        // queryArgs is null for the unfiltered query, which has no placeholder, and holds the
        // single filter otherwise.
        Cursor cursor = reader.rawQuery(query, queryArgs);
        while (cursor.moveToNext()) {
            documentNavigateItems.add(new DocumentNavigateItem(cursor.getInt(cursor.getColumnIndex(OFFLINE_LIST_ID_FIELD)),
                    cursor.getInt(cursor.getColumnIndex(OFFLINE_LIST_VERSION_FIELD)),
                    cursor.getString(cursor.getColumnIndex(OFFLINE_LIST_TITLE_FIELD)),
                    0,
                    DocumentTypeEnum.getTypeForString(cursor.getString(cursor
                            .getColumnIndex(OFFLINE_LIST_TYPE_FIELD))),
                    cursor.getString(cursor.getColumnIndex(OFFLINE_LIST_DATE_FIELD)),
                    cursor.getString(cursor.getColumnIndex(OFFLINE_LIST_URL_FIELD)),
                    cursor.getString(cursor.getColumnIndex(OFFLINE_LIST_LEFT_TAG_FIELD)),
                    cursor.getString(cursor.getColumnIndex(OFFLINE_LIST_RIGHT_TAG_FIELD)))
            );
        }
        cursor.close();
        reader.close();
        return documentNavigateItems;
    }

    /**
     * Drops every table, including the FTS table, and rebuilds the current schema through
     * onCreate, whatever the old and new version numbers are. Nothing is migrated.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase dB, int oldVersion, int newVersion) {
        dB.execSQL("DROP TABLE IF EXISTS " + DOCUMENT_TABLE);
        dB.execSQL("DROP TABLE IF EXISTS " + DOCUMENT_KEYWORDS_TABLE);
        dB.execSQL("DROP TABLE IF EXISTS " + ATTACHMENT_TABLE);
        dB.execSQL("DROP TABLE IF EXISTS " + FLOWCHART_TABLE);
        dB.execSQL("DROP TABLE IF EXISTS " + FLOWCHART_NODE_TABLE);
        dB.execSQL("DROP TABLE IF EXISTS " + HTML_TABLE);
        dB.execSQL("DROP TABLE IF EXISTS " + METADATA_TABLE);
        dB.execSQL("DROP TABLE IF EXISTS " + OFFLINE_LIST_TABLE);
        dB.execSQL("DROP TABLE IF EXISTS " + ANNOUNCEMENTS_TABLE);
        onCreate(dB);
    }

    /**
     * Empties all nine tables but keeps their structure. Child tables are cleared before the
     * document table, and since no foreign keys are declared, that order is not enforced by
     * SQLite.
     */
    public final void clearStorage() {
        SQLiteDatabase writer = this.getWritableDatabase();
        writer.execSQL("DELETE FROM " + DOCUMENT_KEYWORDS_TABLE);
        writer.execSQL("DELETE FROM " + METADATA_TABLE);
        writer.execSQL("DELETE FROM " + HTML_TABLE);
        writer.execSQL("DELETE FROM " + ATTACHMENT_TABLE);
        writer.execSQL("DELETE FROM " + FLOWCHART_NODE_TABLE);
        writer.execSQL("DELETE FROM " + FLOWCHART_TABLE);
        writer.execSQL("DELETE FROM " + DOCUMENT_TABLE);
        writer.execSQL("DELETE FROM " + OFFLINE_LIST_TABLE);
        writer.execSQL("DELETE FROM " + ANNOUNCEMENTS_TABLE);
        writer.close();
    }

    /**
     * Marking ready sets only the flag. Marking not ready also sets the stored version to -1, so
     * the row drops out of both list queries and will differ from any real version a caller
     * compares against. Every list row with this id is updated.
     */
    public final void setDocumentNavigateItemReady(long id, boolean ready) {
        SQLiteDatabase writer = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (ready) {
            values.put(OFFLINE_LIST_IS_READY_FIELD, 1);
        } else {
            values.put(OFFLINE_LIST_VERSION_FIELD, -1);
            values.put(OFFLINE_LIST_IS_READY_FIELD, 0);
        }
        writer.update(OFFLINE_LIST_TABLE, values, OFFLINE_LIST_ID_FIELD + " = " + id, null);
        writer.close();
    }

    /**
     * Sets the stored version to -1 while keeping the content. A later refreshDocument then sees a
     * version mismatch, unless the incoming version is also -1, and rewrites the document.
     */
    public void resetDocument(long id) {
        SQLiteDatabase writer = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DOCUMENT_VERSION_FIELD, -1);
        writer.update(DOCUMENT_TABLE, values, DOCUMENT_ID_FIELD + " = " + id, null);
        writer.close();
    }

    /**
     * Changes only the title and type of the base row and returns the number of rows changed, 0
     * when the id is not stored. Content rows stay where they are, so after a type change
     * getDocument looks in the new type's table.
     */
    public int updateDocument(Document document) {
        SQLiteDatabase writer = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DOCUMENT_TITLE_FIELD, document.getTitle());
        values.put(DOCUMENT_TYPE_FIELD, document.getType().key());
        int updated = writer.update(DOCUMENT_TABLE, values, DOCUMENT_ID_FIELD + " = ?", new String[]{String.valueOf(document.getId())});
        writer.close();
        return updated;
    }

    /**
     * Removes the child rows first and the document row last, across every content table whatever
     * the document's type. The result counts only the document row, so it is 0 or 1. The offline
     * list row is left alone.
     */
    public int deleteDocument(long id) {
        SQLiteDatabase writer = this.getWritableDatabase();
        writer.delete(FLOWCHART_NODE_TABLE, FLOWCHART_NODE_DOCUMENT_ID_FIELD + " = " + id, null);
        writer.delete(FLOWCHART_TABLE, FLOWCHART_DOCUMENT_ID_FIELD + " = " + id, null);
        writer.delete(HTML_TABLE, HTML_DOCUMENT_ID_FIELD + " = " + id, null);
        writer.delete(ATTACHMENT_TABLE, ATTACHMENT_DOCUMENT_ID_FIELD + " = " + id, null);
        writer.delete(METADATA_TABLE, METADATA_DOCUMENT_ID_FIELD + " = " + id, null);
        writer.delete(DOCUMENT_KEYWORDS_TABLE, DOCUMENT_KEYWORDS_DOCUMENT_ID_FIELD + " = " + id, null);
        int removed = writer.delete(DOCUMENT_TABLE, DOCUMENT_ID_FIELD + " = " + id, null);
        writer.close();
        return removed;
    }

    /**
     * Removes every list row with this id, including duplicates, and returns how many were
     * removed. The stored document itself is not touched.
     */
    public int deleteDocumentListItem(long id) {
        SQLiteDatabase writer = this.getWritableDatabase();
        int removed = writer.delete(OFFLINE_LIST_TABLE, OFFLINE_LIST_ID_FIELD + " = " + id, null);
        writer.close();
        return removed;
    }

    /**
     * Rewrites the stored document only when it is missing or its version differs from the given
     * one. For example, stored version 3 against incoming version 4 causes a delete and re-add,
     * while 4 against 4 leaves it as it is. Loading through getDocument reads the whole document
     * just to compare versions.
     */
    public void refreshDocument(Document document) {
        // Check when the document is updated
        Document storedDocument = this.getDocument(document.getId());
        //If is a new document or not the same version add it to storage
        if (storedDocument == null || storedDocument.getVersion() != document.getVersion()) {
            // If not having the same version delete it
            if(storedDocument!=null){
                this.deleteDocument(document.getId());
            }
            // addDocument also deletes by id before inserting, so the earlier delete only repeats
            // that work.
            this.addDocument(document);
        }
    }

    /**
     * Clears a document from the database, the offline list and the file system, in that order.
     * The database deletes run first and stay done even if the file removal fails.
     */
    public void removeOfflineDocument(long documentId) {
        // Remove from database
        deleteDocument(documentId);
        // Remove from list
        deleteDocumentListItem(documentId);
        // Remove from files system
        try {
            // The folder path is built from the document id, an empty name and the documents
            // directory under the application's external files directory. The context must be an
            // InceptionApplication; otherwise the cast fails here.
            FileUtils.deleteDocumentFolder(FileUtils.getDocumentDownloadFilePath(documentId, "",
                    ((InceptionApplication) this.context).getApplicationExternalFilesDir() + "/documents/"));
        } catch (Exception e) {
            // Any failure while removing files, including the cast, is only logged as a warning
            // and never rethrown, so callers cannot tell whether the files were removed.
            Logger.getLogger(StorageManager.class.getName()).log(Level.WARNING, "Unable to removed data from storage.", e);
        }
    }
}
