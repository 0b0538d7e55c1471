/*
 * Tests that each leave the app's database file in an older shape and stamp it with a user
 * version. restart then constructs ContentManager, so the open helper upgrades the file. The file
 * is then reopened to check its schema and rows. setUp deletes the file first, so every test
 * starts with none.
 */
package com.calmenex.adiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.calmenex.adiary.domain.database.ContentManager;
import com.calmenex.adiary.providers.DiaryDatabaseHelper;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An adiary.db left by an older version, opened as the app's start opens it. Surefire runs this
 * class in a JVM of its own: the upgrade reads its rows through CursorHelper, whose column maps
 * live as long as the process, as on a device, where the upgrade comes before any other read.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    private DiaryApp app;
    private File path;

    @Before
    public void setUp() {
        app = (DiaryApp) RuntimeEnvironment.getApplication();
        path = app.getDatabasePath("adiary.db");
        app.deleteDatabase("adiary.db");
    }

    /** The app starts again on the file as it is: ContentManager's first start converts the cells. */
    private SQLiteDatabase restart(SQLiteDatabase old, int version) {
        // The SQLite user version is the number the open helper compares with its own when it
        // opens the file.
        old.setVersion(version);
        old.close();
        // Clearing these preferences makes ContentManager treat this as its first start again.
        app.getSharedPreferences("category_related", 0).edit().clear().commit();
        new ContentManager(app);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Every path ends at version 46, with five sites and an empty share_requests table.
        assertEquals(46, db.getVersion());
        assertEquals(5, DatabaseUtils.queryNumEntries(db, "sites"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "share_requests"));
        return db;
    }

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        // A query that returns no rows still reports its column names.
        try (Cursor c = db.query(table, null, null, null, null, null, null)) {
            return Arrays.asList(c.getColumnNames()).contains(column);
        }
    }

    @Test
    public void version43IsUpgradedStepByStepKeepingDiaries() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        old.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        old.execSQL("CREATE TABLE diaries (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER,"
                + " latitude INTEGER, longitude INTEGER, accuracy FLOAT, weather TEXT, created_at INTEGER,"
                + " updated_at INTEGER, day INTEGER UNIQUE, cell_0 INTEGER, cell_1 INTEGER, cell_2 INTEGER,"
                + " cell_3 INTEGER, cell_4 INTEGER, cell_5 INTEGER, cell_6 INTEGER, cell_7 INTEGER,"
                + " hidden SMALLINT DEFAULT 0)");
        old.execSQL("CREATE TABLE cells (_id INTEGER PRIMARY KEY AUTOINCREMENT, cell_type SMALLINT DEFAULT 0,"
                + " category TEXT, content TEXT, image_uri TEXT, image_source_url TEXT, created_at INTEGER,"
                + " updated_at INTEGER, hidden SMALLINT DEFAULT 0)");
        // Cell 1 is work and the others are mood, each with content "cell i", all referenced from
        // one diary through cell_0 to cell_7.
        for (int i = 1; i <= 8; i++)
            old.execSQL("INSERT INTO cells (_id, category, content) VALUES (?, ?, ?)",
                    new Object[] {i, i == 1 ? "work" : "mood", "cell " + i});
        old.execSQL("INSERT INTO diaries (day, weather, cell_0, cell_1, cell_2, cell_3, cell_4, cell_5,"
                + " cell_6, cell_7) VALUES (15000, 'sunny', 1, 2, 3, 4, 5, 6, 7, 8)");

        SQLiteDatabase db = restart(old, 43);
        assertTrue(hasColumn(db, "diaries", "show_key"));
        assertTrue(hasColumn(db, "users", "ckey"));
        // After the upgrade, the eight cells point at their diary's day, their categories are
        // capitalised, and their contents and the weather are kept.
        assertEquals(8, DatabaseUtils.queryNumEntries(db, "cells", "day = 15000"));
        assertEquals("Work", DatabaseUtils.stringForQuery(db, "SELECT category FROM cells WHERE _id = 1", null));
        assertEquals("Mood", DatabaseUtils.stringForQuery(db, "SELECT category FROM cells WHERE _id = 8", null));
        assertEquals("cell 8", DatabaseUtils.stringForQuery(db, "SELECT content FROM cells WHERE _id = 8", null));
        assertEquals("sunny", DatabaseUtils.stringForQuery(db, "SELECT weather FROM diaries WHERE day = 15000", null));
        // execSQL throws on a constraint violation, so this insert passing shows that day 15000
        // may occur again once hidden is 1.
        db.execSQL("INSERT INTO diaries (day, hidden) VALUES (15000, 1)");
        db.close();
    }

    @Test
    public void version44GainsShareRequests() {
        // The helper builds the current schema. Dropping share_requests and stamping the file as
        // 44 checks that the upgrade creates that table again while the diary row survives.
        SQLiteDatabase old = new DiaryDatabaseHelper(app).getWritableDatabase();
        old.execSQL("INSERT INTO diaries (day, weather) VALUES (15000, 'rain')");
        old.execSQL("DROP TABLE share_requests");

        SQLiteDatabase db = restart(old, 44);
        assertEquals("rain", DatabaseUtils.stringForQuery(db, "SELECT weather FROM diaries WHERE day = 15000", null));
        db.close();
    }

    @Test
    public void olderVersionsAreRebuilt() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE diaries (_id INTEGER PRIMARY KEY, day INTEGER, mood TEXT)");
        old.execSQL("INSERT INTO diaries (day, mood) VALUES (15000, 'fine')");

        // A file at version 30 loses its rows and is rebuilt with the current columns, such as
        // admin_key.
        SQLiteDatabase db = restart(old, 30);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "diaries"));
        assertTrue(hasColumn(db, "diaries", "admin_key"));
        db.close();
    }
}
