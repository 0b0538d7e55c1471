/*
 * Gives name-based access to a cursor's columns by mapping column names to indexes. The mapping is
 * built from the first cursor seen for a table key and kept in a static map. Later calls reuse
 * that same instance and only rebind it to the new cursor. Because one instance is shared per
 * table, a helper is read and closed before the next query on that table, as ContentManager does.
 */
package com.calmenex.adiary.domain.database;

import android.database.Cursor;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;

public class CursorHelper {

    /**
     * Shared helpers keyed by table name, holding one instance and one column mapping each.
     */
    private static HashMap<String, CursorHelper> cache = new HashMap<String, CursorHelper>();

    private Cursor cursor;
    private HashMap<String, Integer> fieldMapping = new HashMap<String, Integer>();
    private String table;

    protected CursorHelper() {
    }

    /**
     * Names missing from the mapping raise a RuntimeException naming the field and table.
     */
    protected Integer getIndex(String key) {
        Integer index = fieldMapping.get(key);
        if (index == null) {
            throw new RuntimeException(" field '" + key
                    + "' not exist in table '" + table + "'");
        }
        return index;
    }

    /**
     * For a new table, column names are numbered in cursor order, so [_id, day, weather] maps to
     * 0, 1, 2. Table and cursor are reset on every call, cached or not.
     */
    public static CursorHelper getHelper(String table, Cursor cursor) {
        CursorHelper helper;
        if (cache.containsKey(table)) {
            helper = cache.get(table);
        } else {
            helper = new CursorHelper();
            String[] names = cursor.getColumnNames();
            helper.fill(names);

            cache.put(table, helper);
        }

        helper.table = table;
        helper.bind(cursor);
        return helper;
    }

    private void bind(Cursor cursor) {
        this.cursor = cursor;
    }

    private void fill(String[] names) {
        int i = 0;
        for (String name : names) {
            fieldMapping.put(name, i);
            i++;
        }
    }

    /**
     * Reads by position, as callers with an explicit projection do.
     */
    public String getString(int index) {
        return cursor.getString(index);
    }

    public String getString(String field) {
        return cursor.getString(getIndex(field));
    }

    public long getLong(String field) { 
        return cursor.getLong(getIndex(field));
    }

    public int getInt(String field) {
        try {
        return cursor.getInt(getIndex(field));
        } catch (Exception ex) {
            // Logs the mapping and the cursor's real columns before rethrowing, to show
            // mismatches.
            Log.w("DBTEST", fieldMapping.toString()
                    +" "+cursor.getColumnCount()+
                    " "+ Arrays.asList(cursor.getColumnNames()));
            throw new RuntimeException(ex);
        }
    }

    public double getDouble(String field) {
        return cursor.getDouble(getIndex(field));
    }

    public boolean getBoolean(String field) {
        // Only the stored value 1 counts as true, matching how Base writes booleans.
        return cursor.getInt(getIndex(field)) == 1;
    }

    public float getFloat(String field) {
        return cursor.getFloat(getIndex(field));
    }

    public boolean moveToNext() {
        // A null cursor reads as having no rows.
        return cursor == null ? false : cursor.moveToNext();
    }

    public int getCount() {
        return cursor.getCount();
    }

    public void close() {
        // Throws when no cursor is bound, so callers always get a helper that has one.
        if (cursor == null) {
            throw new RuntimeException("close a null cursor helper");
        }

        cursor.close();
        cursor.close();
    }

    public int getInt(int i) {
        return cursor.getInt(i);
    }
}
