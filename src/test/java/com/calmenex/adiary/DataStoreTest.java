/*
 * Tests that use the application's DataManager as a ContentManager. They write through it and read
 * back, and use the ContentResolver directly for share requests. Days are the integers from
 * ADate.getInDays, so today - 2 is two days back.
 */
package com.calmenex.adiary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.calmenex.adiary.domain.ADate;
import com.calmenex.adiary.domain.database.ContentManager;
import com.calmenex.adiary.domain.database.DbDiary;
import com.calmenex.adiary.domain.database.DbShareRequest;
import com.calmenex.adiary.providers.DiaryProvider;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The data store: DiaryProvider as ContentManager drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    private DiaryApp app;
    private ContentManager data;
    private final int today = new ADate().getInDays();

    @Before
    public void setUp() {
        app = (DiaryApp) RuntimeEnvironment.getApplication();
        data = (ContentManager) app.getDataManager();
    }

    @Test
    public void createByDayWritesDiaryAndCellsAndReadsThemBack() {
        // Each new cell takes the category at its position in the array.
        DbDiary created = data.createDiary(today - 2, "sunny", DailyPageTest.CATEGORIES);
        for (int i = 0; i < 8; i++)
            assertEquals(DailyPageTest.CATEGORIES[i], created.getCell(i).getCategory());
        created.getCell(3).setContent("a walk");
        created.getCell(3).save();
        // No save follows setWeather, yet the findDiary below returns rain.
        created.setWeather("rain");

        DbDiary read = data.findDiary(today - 2);
        assertEquals("rain", read.getWeather());
        assertEquals("a walk", read.getCell(3).getContent().toString());
        // Both ends are inclusive: days today-3 to today-1 give three entries, with null where
        // there is no diary.
        assertArrayEquals(new String[] {null, "rain", null}, data.findWeathers(today - 3, today - 1));
        assertNull(data.getDiary(today - 1));
        assertEquals(created.getId(), data.findLatestDiary().getId());

        read.delete();
        assertNull(data.findDiary(today - 2));
        // After the delete, a diary can be created again on the same day.
        assertEquals("sunny", data.createDiary(today - 2, "sunny", DailyPageTest.CATEGORIES).getWeather());
    }

    @Test
    public void categoryCountsAndRememberedDefaults() {
        DbDiary diary = data.createDiary(today, null, DailyPageTest.CATEGORIES);
        diary.getCell(0).setContent("12345");
        diary.getCell(0).save();
        diary.getCell(1).setContent("123456789012345");
        diary.getCell(1).save();
        // Type 10 with an image counts as 35 in the statistics below, against 20 plus the length
        // for text.
        diary.getCell(2).setType(10);
        diary.getCell(2).setImage(Uri.parse("file:///pictures/1.jpg"));
        diary.getCell(2).save();
        // This diary is forty days back. None of its Old entries appear among the results for 8.
        DbDiary old = data.createDiary(today - 40, null,
                new String[] {"Old", "Old", "Old", "Old", "Old", "Old", "Old", "Old"});
        old.getCell(0).setContent("long ago");
        old.getCell(0).save();

        // The values are shares of the total, so 25 + 35 + 35 = 95 makes them add up to 1.
        Map<String, Float> shares = data.getCategoryStatistics(8);
        // Work 20 + 5, Study 20 + 15, Family 35 of 95
        assertEquals(3, shares.size());
        assertEquals(25f / 95, shares.get("Work"), 1e-6);
        assertEquals(35f / 95, shares.get("Study"), 1e-6);
        assertEquals(35f / 95, shares.get("Family"), 1e-6);

        assertArrayEquals(DailyPageTest.CATEGORIES, data.loadDefaultCategoryKeys());
        // updateDefaultCategory changes only the key at position 5.
        data.updateDefaultCategory(5, "Travel");
        assertEquals("Travel", data.loadDefaultCategoryKeys()[5]);
    }

    @Test
    public void pendingShareRequestsExpireAfterFiveMinutes() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        // Two requests get status 10 and one gets status 100. Only the aged request with status 10
        // must become -1.
        Uri old = new DbShareRequest(today, "twitter", 10).save(resolver);
        Uri fresh = new DbShareRequest(today, "douban", 10).save(resolver);
        Uri done = new DbShareRequest(today, "facebook", 100).save(resolver);
        ContentValues aged = new ContentValues();
        // Six minutes is 360000 ms, one minute past the five-minute limit.
        aged.put("created_at", System.currentTimeMillis() - 6 * 60 * 1000);
        resolver.update(old, aged, null, null);
        resolver.update(done, aged, null, null);

        // The provider's checker wakes every five minutes; waking it early runs the same check.
        Thread checker = null;
        // Thread ids grow as threads are made, so if several checker threads exist, the one with
        // the highest id is the newest.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().endsWith("ShareTimeoutCheckerThread")
                    && (checker == null || t.getId() > checker.getId()))
                checker = t;
        checker.interrupt();
        // The check runs on the checker's own thread, so the test polls every 20 ms for up to five
        // seconds.
        long until = System.currentTimeMillis() + 5000;
        while (status(resolver, old) != -1 && System.currentTimeMillis() < until)
            Thread.sleep(20);

        assertEquals(-1, status(resolver, old));
        assertEquals(10, status(resolver, fresh));
        assertEquals(100, status(resolver, done));
    }

    /**
     * The row is queried by its own URI, and the first row must exist.
     */
    private static int status(ContentResolver resolver, Uri request) {
        try (Cursor c = resolver.query(request, DbShareRequest.PROJECTION, null, null, null)) {
            assertTrue(c.moveToNext());
            return DbShareRequest.fromCursor(c).getStatus();
        }
    }
}
