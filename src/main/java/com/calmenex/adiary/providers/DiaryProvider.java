/*
 * Exposes the diary SQLite database as a content provider under one authority, mapping URIs for
 * users, diaries, cells, sites and share requests onto their tables. Each CRUD method resolves the
 * URI through the shared matcher, narrows item URIs to one row id, runs the statement on the
 * single writable database opened in onCreate, and notifies observers of that URI when rows
 * change. Two query URIs return per-category cell statistics instead of rows. One insert URI
 * builds a diary together with its cells in a transaction. A background thread started with the
 * database periodically marks stale share requests as failed.
 */
package com.calmenex.adiary.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.calmenex.adiary.Const;
import com.calmenex.adiary.Util;
import com.calmenex.adiary.domain.ShareManager;
import com.calmenex.adiary.domain.database.DbDiary;
import com.calmenex.adiary.providers.DomainDefine.CellColumn;
import com.calmenex.adiary.providers.DomainDefine.DiaryColumn;
import com.calmenex.adiary.providers.DomainDefine.ShareRequestColumns;
import com.calmenex.adiary.providers.DomainDefine.SiteColumn;
import com.calmenex.adiary.providers.DomainDefine.UserColumn;

public class DiaryProvider extends ContentProvider {
    public static final String AUTHORITY = "com.calmenex.adiary";
    public final static Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * Serves both as the checker thread's sleep interval and as the age after which an in-progress
     * share request counts as timed out: 1000 * 60 * 5 = 300000 ms.
     */
    private long SHARE_REQUEST_TIMEOUT = 1000  * 60 * 5; // 5 minutes

    private static final String EMPTY_VALUE = "";
    private static final String LOG_TAG = "ADiary.DB";

    // matcher related
    private static final int CODE_USERS = 0;
    /**
     * Codes are grouped in tens per table: the tens digit picks the table, 0 is the collection, 1
     * is a single row by id, and higher values are special paths such as the cell statistics.
     */
    private static final int CODE_USER_ID = 1;

    private static final int CODE_DIARIES = 10;
    private static final int CODE_DIARY_ID = 11;
    private static final int CODE_DIARIES_HIDDEN = 12;
    private static final int CODE_DIARY_CREATE_BY_DAY = 13;

    private static final int CODE_CELLS = 20;
    private static final int CODE_CELL_ID = 21;
    private static final int CODE_CELL_COUNT_TEXT = 22;
    private static final int CODE_CELL_COUNT_IMAGE = 23;

    private static final int CODE_SITES = 30;
    private static final int CODE_SITE_ID = 31;

    private static final int CODE_SHARE_REQUESTES = 40 ;
    private static final int CODE_SHARE_REQUESTES_ID = 41;

    /**
     * Directory and item types follow the Android vnd.android.cursor.dir and
     * vnd.android.cursor.item convention and are what getType returns.
     */
    private static final String MIME_TYPE_USERS = "vnd.android.cursor.dir/vnd.adiary.user";
    private static final String MIME_TYPE_USER = "vnd.android.cursor.item/vnd.adiary.user";

    private static final String MIME_TYPE_SITES =
            "vnd.android.cursor.dir/vnd.adiary.sites";
    private static final String MIME_TYPE_SITE =
            "vnd.android.cursor.item/vnd.adiary.site";

    private static final String MIME_TYPE_CELLS =
            "vnd.android.cursor.dir/vnd.adiary.cells";
    private static final String MIME_TYPE_CELL =
            "vnd.android.cursor.item/vnd.adiary.cell";

    private static final String MIME_TYPE_DIARIES =
            "vnd.android.cursor.dir/vnd.adiary.diaries";
    private static final String MIME_TYPE_DIARY =
            "vnd.android.cursor.item/vnd.adiary.diary";

    public interface CDiary extends DiaryColumn {
        String CREATE_BY_DAY = "diary_create_by_day";
        Uri CONTENT_URI =
                Uri.withAppendedPath(BASE_URI, DiaryColumn.TABLE_NAME);
        Uri URI_CREATE_BY_DAY =
                Uri.withAppendedPath(BASE_URI, CDiary.CREATE_BY_DAY);
    }

    public interface CUser extends UserColumn {
        Uri CONTENT_URI =
                Uri.withAppendedPath(BASE_URI, UserColumn.TABLE_NAME);
    }

    /**
     * The two count URIs are query-only and answer with per-category statistics rather than cell
     * rows.
     */
    public interface CCell extends CellColumn {
        String CELL_COUNT_TEXT = "cell_count_text";
        String CELL_COUNT_IMAGE = "cell_count_image";

        Uri CONTENT_URI =
                Uri.withAppendedPath(BASE_URI, CellColumn.TABLE_NAME);
        Uri URI_CELL_COUNT_TEXT =
                Uri.withAppendedPath(BASE_URI, CCell.CELL_COUNT_TEXT);
        Uri URI_CELL_COUNT_IMAGE =
                Uri.withAppendedPath(BASE_URI, CCell.CELL_COUNT_IMAGE);
    }

    public interface CSite extends SiteColumn{
        Uri CONTENT_URI =
                Uri.withAppendedPath(BASE_URI, SiteColumn.TABLE_NAME);
    }

    public interface CShareRequest extends ShareRequestColumns {
        Uri CONTENT_URI =
                Uri.withAppendedPath(BASE_URI, ShareRequestColumns.TABLE_NAME);
    }

    /**
     * Unmatched URIs yield NO_MATCH (-1), which every switch below sends to its default branch.
     */
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sMatcher.addURI(AUTHORITY, CDiary.CREATE_BY_DAY, CODE_DIARY_CREATE_BY_DAY);
        sMatcher.addURI(AUTHORITY, CCell.CELL_COUNT_TEXT, CODE_CELL_COUNT_TEXT);
        sMatcher.addURI(AUTHORITY, CCell.CELL_COUNT_IMAGE, CODE_CELL_COUNT_IMAGE);

        sMatcher.addURI(AUTHORITY, UserColumn.TABLE_NAME, CODE_USERS);
        // The # wildcard matches only a numeric segment, so item URIs reach the switches with a
        // digit-only last segment, which is spliced into SQL as the row id.
        sMatcher.addURI(AUTHORITY, UserColumn.TABLE_NAME + "/#", CODE_USER_ID);

        sMatcher.addURI(AUTHORITY, DiaryColumn.TABLE_NAME, CODE_DIARIES);
        sMatcher.addURI(AUTHORITY, DiaryColumn.TABLE_NAME + "/#", CODE_DIARY_ID);

        sMatcher.addURI(AUTHORITY, CellColumn.TABLE_NAME, CODE_CELLS);
        sMatcher.addURI(AUTHORITY, CellColumn.TABLE_NAME + "/#", CODE_CELL_ID);

        sMatcher.addURI(AUTHORITY, SiteColumn.TABLE_NAME, CODE_SITES);
        sMatcher.addURI(AUTHORITY, SiteColumn.TABLE_NAME + "/#", CODE_SITE_ID);

        sMatcher.addURI(AUTHORITY, ShareRequestColumns.TABLE_NAME, CODE_SHARE_REQUESTES);
        sMatcher.addURI(AUTHORITY, ShareRequestColumns.TABLE_NAME + "/#", CODE_SHARE_REQUESTES_ID);
    }

    /**
     * Single writable connection opened in onCreate and shared by all provider calls and the
     * timeout checker thread.
     */
    private SQLiteDatabase db;

    /**
     * Item cases prepend an id filter to the caller's selection and fall through to the collection
     * case for the same table. For example, /diaries/5 with selection hidden = 1 deletes with _id
     * = 5 AND (hidden = 1). Observers of the exact URI are notified only when at least one row was
     * removed, and unknown URIs throw.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        switch (sMatcher.match(uri)) {
            case CODE_USER_ID:
                selection = appendSelection(UserColumn._ID, uri.getLastPathSegment(), selection);
            case CODE_USERS:
                count = db.delete(UserColumn.TABLE_NAME, selection, selectionArgs);
                break;
            case CODE_DIARY_ID:
                selection = appendSelection(DiaryColumn._ID, uri.getLastPathSegment(), selection);
            case CODE_DIARIES:
                count = db.delete(DiaryColumn.TABLE_NAME, selection, selectionArgs);
                break;
            case CODE_CELL_ID:
                selection = appendSelection(CellColumn._ID, uri.getLastPathSegment(), selection);
            case CODE_CELLS:
                count = db.delete(CellColumn.TABLE_NAME, selection, selectionArgs);
                break;
            case CODE_SITE_ID:
                selection =  appendSelection(SiteColumn._ID, uri.getLastPathSegment(), selection);
            case CODE_SITES:
                count = db.delete(SiteColumn.TABLE_NAME, selection, selectionArgs);
                break;
            case CODE_SHARE_REQUESTES_ID:
                selection =  appendSelection(ShareRequestColumns._ID, uri.getLastPathSegment(), selection);
            case CODE_SHARE_REQUESTES:
                count = db.delete(ShareRequestColumns.TABLE_NAME, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException();
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Builds column = value and, when a selection is given, ANDs it in parentheses so an OR inside
     * the caller's clause cannot escape the id filter. For example, ("_id", "5", "a OR b") gives
     * _id = 5 AND (a OR b), while a null or empty selection leaves just the id clause.
     */
    private static String appendSelection(String column, String value, String selection) {
        StringBuilder so = new StringBuilder();
        so.append(column).append(" = ").append(value);
        if (!TextUtils.isEmpty(selection)) {
            so.append(" AND ").append("(");
            so.append(selection).append(")");
        }
        return so.toString();
    }


    /**
     * Only the cell, user, diary and site URIs have types, and create-by-day reports the
     * single-diary item type. Share requests, cell counts and unmatched URIs return null.
     */
    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (sMatcher.match(uri)) {
            case CODE_CELLS:
                type = MIME_TYPE_CELLS;
                break;
            case CODE_CELL_ID:
                type = MIME_TYPE_CELL;
                break;
            case CODE_USERS:
                type = MIME_TYPE_USERS;
                break;
            case CODE_USER_ID:
                type = MIME_TYPE_USER;
                break;
            case CODE_DIARIES:
                type = MIME_TYPE_DIARIES;
                break;
            case CODE_DIARY_ID:
                type = MIME_TYPE_DIARY;
                break;
            case CODE_SITES:
                type = MIME_TYPE_SITES;
                break;
            case CODE_SITE_ID:
                type = MIME_TYPE_SITE;
                break;
            case CODE_DIARY_CREATE_BY_DAY:
                type = MIME_TYPE_DIARY;
                break;
        }
        return type;
    }

    /**
     * created_at is stamped on the caller's ContentValues in place before dispatch, so every
     * insert records its creation time. A positive row id yields the target URI with the id
     * appended, plus a change notification on that URI; a failed insert returns null without
     * notifying.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        long id;

        Log.d(LOG_TAG, "insert Uri:" + uri.toString());
        values.put(DomainDefine.MyBaseColumn.CREATED_AT, Util.getCurrentTime());
        switch (sMatcher.match(uri)) {
            case CODE_USERS:
                id = db.insert(UserColumn.TABLE_NAME, EMPTY_VALUE, values);
                break;
            case CODE_CELLS:
                id = db.insert(CellColumn.TABLE_NAME, EMPTY_VALUE, values);
                break;
            case CODE_DIARIES:
                id = db.insert(DiaryColumn.TABLE_NAME, EMPTY_VALUE, values);
                break;
            case CODE_DIARY_CREATE_BY_DAY:
                try {
                    db.beginTransaction();
                    // A missing or non-numeric day query parameter throws here. The finally block
                    // then ends the transaction without marking it successful, so nothing is kept.
                    int day = Integer.parseInt(uri.getQueryParameter(DiaryColumn.DAY));
                    long now = System.currentTimeMillis();
                    ContentValues cv = new ContentValues();
                    String key;
                    // Each cell_cate_i entry is moved out of values into a new cell row for the
                    // day, and that cell's row id is put back as cell_i. This way the diary row
                    // references its cells and the cell_cate keys never reach the diaries insert.
                    // The same cv is reused, since every key is overwritten on each pass.
                    for (int i = 0;i < Const.Diary.CELL_COUNT ;i ++) {
                        key = values.getAsString("cell_cate_" + i);
                        values.remove("cell_cate_" + i);
                        cv.put(CellColumn.CATEGORY, key);
                        cv.put(CellColumn.UPDATED_AT, now);
                        cv.put(CellColumn.CREATED_AT, now);
                        cv.put(CellColumn.HIDDEN, 0);
                        cv.put(CellColumn.DAY, day);
                        long cellId = db.insert(CellColumn.TABLE_NAME, null, cv);
                        values.put(DiaryColumn.CELL_PREFIX + i, cellId);
                    }

                    // These overwrite the created_at stamped before the switch, so the diary and
                    // its cells share one timestamp.
                    values.put(DomainDefine.MyBaseColumn.UPDATED_AT, now);
                    values.put(DomainDefine.MyBaseColumn.CREATED_AT, now);
                    values.put(DomainDefine.DiaryColumn.DAY, day);

                    id = db.insert(DiaryColumn.TABLE_NAME, EMPTY_VALUE, values);
                    // The returned id URI and the change notification are built on
                    // DbDiary.CONTENT_URI rather than on the create-by-day path.
                    uri = DbDiary.CONTENT_URI;
                    // Success is marked only after the diary insert, so the cells and the diary
                    // commit together, and an exception before this point rolls all of them back.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_SHARE_REQUESTES:
                id = db.insert(ShareRequestColumns.TABLE_NAME, EMPTY_VALUE, values);
                break;
            case CODE_SITES:
                id = db.insert(SiteColumn.TABLE_NAME, EMPTY_VALUE, values);
                break;
            default:
                throw new UnsupportedOperationException();
        }
        if (id > 0) {
            result = Uri.withAppendedPath(uri, Long.toString(id));
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    /**
     * Opens the database once and starts the share timeout checker, whose loop never exits.
     */
    @Override
    public boolean onCreate() {
        DiaryDatabaseHelper dbHelper = new DiaryDatabaseHelper(getContext());
        db = dbHelper.getWritableDatabase();
        ShareTimeoutCheckerThread thread = new ShareTimeoutCheckerThread();
        thread.start();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor c;

        int code = sMatcher.match(uri);
        // The optional "limit" parameter caps the rows of every query, e.g. recent categories.
        String limit = uri.getQueryParameter("limit");

        switch (code) {
            case CODE_CELLS:
                qb.setTables(CellColumn.TABLE_NAME);
                break;
            case CODE_CELL_COUNT_TEXT:
                return count_cell_content(uri, limit);
            case CODE_CELL_COUNT_IMAGE:
                return count_cell_image(uri, limit);
            case CODE_CELL_ID:
                qb.appendWhere(CellColumn._ID + " = " + uri.getLastPathSegment());
                qb.setTables(CellColumn.TABLE_NAME);
                break;
            case CODE_DIARIES:
                qb.setTables(DiaryColumn.TABLE_NAME);
                break;
            case CODE_DIARIES_HIDDEN:
                qb.setTables(DiaryColumn.TABLE_NAME);
                qb.appendWhere(DiaryColumn.HIDDEN + " = 0");
                break;
            case CODE_DIARY_ID:
                qb.setTables(DiaryColumn.TABLE_NAME);
                qb.appendWhere(DiaryColumn._ID + " = " + uri.getLastPathSegment());
                break;
            case CODE_USERS:
                qb.setTables(UserColumn.TABLE_NAME);
                break;
            case CODE_USER_ID:
                qb.setTables(UserColumn.TABLE_NAME);
                qb.appendWhere(UserColumn._ID + " = " + uri.getLastPathSegment());
                break;
            case CODE_SITES:
                qb.setTables(SiteColumn.TABLE_NAME);
                break;
            case CODE_SITE_ID:
                qb.appendWhere(SiteColumn._ID + " = " +uri.getLastPathSegment());
                qb.setTables(SiteColumn.TABLE_NAME);
                break;
            case CODE_SHARE_REQUESTES:
                qb.setTables(ShareRequestColumns.TABLE_NAME);
                break;
            case CODE_SHARE_REQUESTES_ID:
                qb.appendWhere(ShareRequestColumns._ID + "=" + uri.getLastPathSegment());
                qb.setTables(ShareRequestColumns.TABLE_NAME);
                break;
            default:
                Log.e(LOG_TAG, "Unsupported operation: " + uri);
                throw new UnsupportedOperationException();
        }

        // Logs the built SQL for debugging.
        Log.d(LOG_TAG, qb.buildQuery(projection, selection, selectionArgs, null, null, sortOrder, limit));
        c = qb.query(db, projection, selection,
                selectionArgs, null, null, sortOrder, limit);
        if (c != null) {
            // Registering the request URI lets observers of this cursor receive the notifyChange
            // calls that insert, update and delete make on the same URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;

    }

    /**
     * Counts image and drawing cells with a non-null image_uri per category, over the inclusive
     * range given by the start_day and end_day query parameters. For example, start_day=20 and
     * end_day=26 cover day values 20 through 26, and limit caps the number of category rows
     * returned.
     */
    private Cursor count_cell_image(Uri uri, String limit) {
        String startDay = uri.getQueryParameter("start_day");
        String endDay   = uri.getQueryParameter("end_day");
        return db.query(CellColumn.TABLE_NAME,
                new String[]{CellColumn.CATEGORY, "COUNT(image_uri) as item_count"},
                CellColumn.IMAGE_URI + " is not NULL and " + CellColumn.CELL_TYPE + " in (?,?) and " + CellColumn.DAY + " between ? and ?",
                new String[]{String.valueOf(Const.Cell.TYPE_IMAGE), String.valueOf(Const.Cell.TYPE_DRAWING), startDay, endDay},
                CellColumn.CATEGORY, null, null, limit);
    }

    /**
     * Over the same inclusive day range, counts text cells with non-null content per category and
     * sums their content lengths as word_count. SQLite LENGTH measures text values in characters.
     */
    private Cursor count_cell_content(Uri uri, String limit) {
        String startDay = uri.getQueryParameter("start_day"),
                endDay   = uri.getQueryParameter("end_day");
        return db.query(CellColumn.TABLE_NAME,
                new String[]{CellColumn.CATEGORY, "COUNT(content) as item_count", "SUM(LENGTH(content)) as word_count"},
                CellColumn.CONTENT + " is not NULL and " + CellColumn.CELL_TYPE + " = ? and " + CellColumn.DAY + " between ? and ?",
                new String[] { String.valueOf(Const.Cell.TYPE_TEXT), startDay, endDay}, CellColumn.CATEGORY, null, null, limit);
    }

    /**
     * Same shape as delete: item cases prepend the numeric id filter and fall through to the table
     * update, and the exact URI is notified only when rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        Log.d(LOG_TAG, "update uri: " + uri.toString());

        switch (sMatcher.match(uri)) {
            case CODE_USER_ID:
                selection = appendSelection(UserColumn._ID, uri.getLastPathSegment(), selection);
            case CODE_USERS:
                count = db.update(UserColumn.TABLE_NAME, values, selection, selectionArgs);
                break;
            case CODE_DIARY_ID:
                selection = appendSelection(DiaryColumn._ID, uri.getLastPathSegment(), selection);
            case CODE_DIARIES:
                count = db.update(DiaryColumn.TABLE_NAME, values, selection, selectionArgs);
                break;
            case CODE_CELL_ID:
                selection = appendSelection(CellColumn._ID, uri.getLastPathSegment(), selection);
            case CODE_CELLS:
                count = db.update(CellColumn.TABLE_NAME, values, selection, selectionArgs);
                break;
            case CODE_SITE_ID:
                selection = appendSelection(SiteColumn._ID, uri.getLastPathSegment(), selection);
            case CODE_SITES:
                count = db.update(SiteColumn.TABLE_NAME, values, selection, selectionArgs);
                break;
            case CODE_SHARE_REQUESTES_ID:
                selection = appendSelection(ShareRequestColumns._ID, uri.getLastPathSegment(), selection);
            case CODE_SHARE_REQUESTES:
                count = db.update(ShareRequestColumns.TABLE_NAME, values, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException();
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Marks as STATUS_SHARE_FAILED every share request whose status is strictly between 0 and 100
     * and whose created_at is older than the timeout. With now = 1,000,000 the cutoff is 1,000,000
     * - 300,000 = 700,000, so a pending row created at 650,000 fails and one created at 750,000
     * waits for a later pass. Rows are updated one id at a time from the query cursor, and no
     * change notification is sent.
     */
    private void updateTimeoutShareRequest() {
        long now = System.currentTimeMillis();
        String where = "(" + ShareRequestColumns.STATUS + " > 0 AND " + ShareRequestColumns.STATUS + " < 100 ) AND "
        + ShareRequestColumns.CREATED_AT + "<" + (now - SHARE_REQUEST_TIMEOUT);
        String updateWhere = ShareRequestColumns._ID+"=?";
        Cursor c = db.query(ShareRequestColumns.TABLE_NAME, new String[]{ShareRequestColumns._ID},
                where, null, null, null, null);
        ContentValues values = new ContentValues();
        values.put(ShareRequestColumns.STATUS, ShareManager.STATUS_SHARE_FAILED);
        while (c.moveToNext()) {
            db.update(ShareRequestColumns.TABLE_NAME, values, updateWhere, new String[]{c.getLong(0) + ""});
        }
        c.close();
    }

    /**
     * Sleeps one timeout interval before each check, so the first check runs about five minutes
     * after onCreate. A request can therefore stay pending for up to about twice the timeout
     * before it is failed. An interrupt only cuts the current sleep short.
     */
    private class ShareTimeoutCheckerThread extends Thread {
        @Override
        public void run() {
            while (true) {
                try {
                    sleep(SHARE_REQUEST_TIMEOUT);
                } catch (InterruptedException e) {

                }
                updateTimeoutShareRequest();
            }
        }
    }
}
