/*
 * Holds one row's id and timestamps and buffers column changes in a ContentValues until they are
 * written through the ContentManager's content resolver. Each update overload puts a value into
 * the buffer, and check() decides whether to save at once. save() inserts when no id is known yet
 * and updates by id otherwise. Calling prepare() first holds those immediate saves back, so
 * several changes go out in one save().
 */
package com.calmenex.adiary.domain.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.calmenex.adiary.providers.DomainDefine;

public abstract class Base implements DomainDefine.MyBaseColumn {
    protected String _id;
    protected long updated_at = 0;
    protected long created_at = 0;

    /**
     * Pending column changes; cleared by prepare() and after every save().
     */
    protected ContentValues values = new ContentValues();
    /**
     * Set by prepare() and reset by save(); while true, needUpdate() returns false.
     */
    private boolean inPrepare = false;
    protected ContentManager manager;
    protected boolean directUpdate;

    protected Base(ContentManager manager, boolean immeUpdate) {
        this.manager = manager;
        this.directUpdate = immeUpdate;
    }

    public void prepare() {
        values.clear();
        inPrepare = true;
    }


    protected CursorHelper getHelper(Cursor cursor) {
        return CursorHelper.getHelper(getTableName(), cursor);
    }

    protected void update(String field, Integer value) {
        values.put(field, value);
        check();
    }

    protected void update(String field, boolean value) {
        // Stored as 1 or 0, which CursorHelper.getBoolean reads back as true only for 1.
        values.put(field, value ? 1 : 0);
        check();
    }

    protected void update(String field, String value) {
        values.put(field, value);
        check();
    }

    protected void update(String field, float value) {
        values.put(field, value);
        check();
    }

    protected void update(String field, Long value) {
        values.put(field, value);
        check();
    }

    /**
     * Rows without an id are never saved from here, so changes to a new object wait until an
     * explicit save() inserts it.
     */
    protected void check() {
        if (needUpdate() && getId() != null) {
            save();
        }
    }

    protected abstract String getTableName();

    protected boolean needUpdate() {
        return inPrepare ? false : directUpdate;
    }

    protected abstract Uri getUri();


    public void read(CursorHelper cursor) {
        _id = cursor.getString("_id");
        created_at = cursor.getLong("created_at");
        updated_at = cursor.getLong("updated_at");
    }

    public String getId() {
        return _id;
    }


    public long getUpdatedAt() {
        return updated_at;
    }

    public long getCreatedAt() {
        return created_at;
    }


    public void save(boolean updateTimeMillis) {
        if (updateTimeMillis) {
            updated_at = System.currentTimeMillis();
            values.put("updated_at", updated_at);
        }

        if (_id == null) {
            created_at = System.currentTimeMillis();
            values.put("created_at", created_at);
            Uri insert = manager.getContentResolver().insert(getUri(), values);
            // The id is taken from the last path segment of the uri returned by the provider's
            // insert.
            this._id = insert.getLastPathSegment();
        } else {
            manager.getContentResolver().update(getUri(), values, "_id = ?", new String[]{getId()});
        }
        // Ends any prepare() batch, so later update calls save immediately again when directUpdate
        // is set.
        inPrepare = false;
        values.clear();

    }

    public void save() {
        save(true);
    }


}
