package com.calmenex.adiary.domain.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads every row of a cursor into a list and closes the cursor.
 */
public abstract class ListCursor<T> {

    /**
     * Filled from the superclass constructor, before a subclass's own field initializers run, so
     * get() must not depend on subclass fields.
     */
    private List<T> list = new ArrayList<T>();

    public ListCursor(Cursor cursor) {
        // Reads from the cursor's current position to the end and closes the cursor after the last
        // row.
        while (cursor.moveToNext()) {
            list.add(get(cursor));
        }
        cursor.close();
    }

    public abstract T get(Cursor cursor);

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<T> getIterable() {
        return list;
    }
}
