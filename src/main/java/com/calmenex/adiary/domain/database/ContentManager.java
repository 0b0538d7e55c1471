/*
 * Serves diaries, cells, sites and the user by querying a content resolver and reading each row
 * through CursorHelper into Db* objects. Diaries are cached per day through weak references, and a
 * shared empty sentinel records days already known to have no diary. Sites are cached by key, and
 * default cell categories are kept in a private SharedPreferences file. The public constructor
 * also runs a one-time rewrite of old cell category keys before any other call.
 */
package com.calmenex.adiary.domain.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.calmenex.adiary.Const;
import com.calmenex.adiary.DiaryApp;
import com.calmenex.adiary.R;
import com.calmenex.adiary.Util;
import com.calmenex.adiary.domain.ADate;
import com.calmenex.adiary.domain.Cell;
import com.calmenex.adiary.domain.ConfigManager;
import com.calmenex.adiary.domain.DataManager;
import com.calmenex.adiary.domain.Diary;
import com.calmenex.adiary.domain.JSONUtils;
import com.calmenex.adiary.domain.Site;
import com.calmenex.adiary.domain.User;
import com.calmenex.adiary.providers.DiaryDatabaseHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentManager extends DataManager {

    /**
     * Milliseconds in one day: 1000 * 60 * 60 * 24 = 86,400,000.
     */
    public static final int ADAY = 1000 * 60 * 60 * 24;
    private static final String OLD_CELL_PREFIX = "cell_";
    private static final String DEFAULT_CELL_PREFIX = "default_cell_";

    private static final String PREF_CATEGORY_RELATED = "category_related";
    public static final String LOG_TAG = "DiaryDB";
    private static final String DONE_CATE_CONVERT = "done_cate_conf";
    /**
     * Sentinel stored in the diary cache for days with no diary; being static, its weak reference
     * is never cleared.
     */
    private static DbDiary EMPTY_DIARY = new DbDiary(null);
    /**
     * Old-to-new category key map, loaded lazily from a raw JSON resource during conversion.
     */
    private HashMap<String, String> oldCategoryKeyMap;

    private DiaryApp mApp;
    private ContentResolver mResolver;
    /**
     * Sites keyed by site key, filled by getSites() and getSite().
     */
    private HashMap<String, DbSite> mSnsSites;
    private SharedPreferences mCategoryPref;
    /**
     * Diaries keyed by day; a collected entry reads as a miss and is queried again.
     */
    private SparseArray<WeakReference<DbDiary>> mDiaryCache;

    public ContentManager(DiaryApp app) {
        super(app);
        mApp = app;
        mResolver = mApp.getContentResolver();
        mSnsSites = new HashMap<>();
        mDiaryCache = new SparseArray<>();
        mCategoryPref = app.getSharedPreferences(PREF_CATEGORY_RELATED, Context.MODE_PRIVATE);
        convertCellCategory();
    }

    /**
     * Takes the resolver from the caller instead of the app and, unlike the public constructor,
     * does not run the category conversion.
     */
    ContentManager(DiaryApp application, ContentResolver resolver) {
        super(application);
        mApp = application;
        mResolver = resolver;
        mSnsSites = new HashMap<>();

    }

    public ContentResolver getContentResolver() {
        return mResolver;
    }

    /**
     * Inserts through a uri that carries the day as a query parameter, storing each category key
     * as cell_cate_<index>; three keys give cell_cate_0 to cell_cate_2. The inserted row is then
     * read back through the returned uri, and null comes back if that query finds no row.
     */
    public DbDiary createDiary(int day, String weather, String[] categoryKeys) {
        // create Diary
        Uri createUri = DbDiary.URI_CREATE_BY_DAY.buildUpon()
                .appendQueryParameter("day", String.valueOf(day)).build();

        ContentValues values = new ContentValues();
        values.put("day", day);
        values.put("weather", weather);
        for (int i = 0; i < categoryKeys.length; i++) {
            String categoryKey = categoryKeys[i];
            values.put("cell_cate_" + i, categoryKey);
        }

        Uri uri = mResolver.insert(createUri, values);
        // read back the created diary
        CursorHelper cursorHelper = query(uri, null, null,
                null, null);
        try {
            if (cursorHelper.moveToNext()) {
                DbDiary diary = new DbDiary(this);
                diary.read(cursorHelper);
                return diary;
            }
        } finally {
            cursorHelper.close();
        }
        return null;
    }


    @Override
    public DbDiary findLatestDiary() {
        CursorHelper helper = query(DbDiary.CONTENT_URI, null, null, null,
                "day DESC");
        try {
            if (helper.moveToNext()) {
                DbDiary diary = new DbDiary(this);
                diary.read(helper);
                return diary;
            }
            return null;
        } finally {
            helper.close();
        }
    }

    /**
     * Only diaries whose hidden column is 0 are matched.
     */
    public DbDiary findDiary(int day) {
        Uri uri = DbDiary.CONTENT_URI;
        CursorHelper helper = query(uri, null, "day"
                + "= ? and " + "hidden" + " = ?", new String[]{String.valueOf(day),
                "0"}, null);

        try {
            if (helper.moveToNext()) {
                DbDiary diary = new DbDiary(this);
                diary.read(helper);
                return diary;
            } else {
                return null;
            }
        } finally {
            helper.close();
        }
    }

    private static String tos(long v) {
        return String.valueOf(v);
    }

    /**
     * Returns one slot per day of the inclusive range, indexed by day minus startADay; days
     * without a diary stay null. For 100 to 130 the array has 31 slots and day 105 goes to index
     * 5.
     */
    public String[] findWeathers(int startADay, int endADay) {
        CursorHelper cursor = query(DbDiary.CONTENT_URI, new String[]{"weather",
                "day"}, "day"
                + " between ? and ?", new String[]{tos(startADay),
                tos(endADay)}, null);
        try {
            String[] weathers = new String[endADay - startADay + 1];
            while (cursor.moveToNext()) {
                String weather = cursor.getString(0);
                int aday = cursor.getInt(1);
                weathers[aday - startADay] = weather;
            }
            return weathers;
        } finally {
            cursor.close();
        }
    }

    /**
     * Collects distinct non-null content of other text cells in the same category, newest first,
     * with the limit passed to the provider as a query parameter. Empty strings are dropped after
     * the query, so the list can be shorter than limit.
     */
    public List<String> listRecentTextContent(DbCell cell, int limit) {
        Uri uri = DbCell.CONTENT_URI.buildUpon()
                .appendQueryParameter("limit", String.valueOf(limit)).build();

        String[] projection = new String[]{"DISTINCT content"};
        String selection = "category = ? and _id != ? and "
                + "cell_type = ? and content"
                + " is not NULL";
        String[] selArgs = new String[]{cell.category,
                cell.getId(),
                String.valueOf(Cell.TYPE_TEXT)};
        CursorHelper cursor = query(uri, projection, selection, selArgs,
                "updated_at desc");

        ArrayList<String> words = new ArrayList<String>(limit);
        try {
            while (cursor.moveToNext()) {
                String content = cursor.getString(0);
                if (!TextUtils.isEmpty(content)) {
                    words.add(content);
                }
            }
            return words;
        } finally {
            cursor.close();
        }
    }

    @Override
    public DiaryApp getApp() {
        return mApp;
    }


    /**
     * Returns the first user row, or null when the table is empty.
     */
    public DbUser findUser() {
        CursorHelper helper = query(DbUser.CONTENT_URI, null, null, null,
                null);
        try {
            if (helper.moveToNext()) {
                DbUser user = new DbUser(this);
                user.read(helper);
                return user;
            } else {
                return null;
            }
        } finally {
            helper.close();
        }
    }

    /**
     * The new user has no id, so save() inserts it and takes the new id.
     */
    public DbUser createUser() {
        DbUser user = new DbUser(this);
        user.setServerStatus(User.STATUS_BLANK);
        user.save();
        return user;
    }


    /**
     * Distinct categories of cells, newest update first; empty ones are skipped after the query.
     */
    public List<String> listRecentCategories(int limit) {
        Uri uri = DbCell.CONTENT_URI.buildUpon()
                .appendQueryParameter("limit", String.valueOf(limit)).build();
        String[] projection = new String[]{"DISTINCT category"};
        CursorHelper cursor = query(uri, projection, null, null,
                "updated_at desc");

        ArrayList<String> labels = new ArrayList<String>(limit);
        try {
            while (cursor.moveToNext()) {
                String content = cursor.getString(0);
                if (!TextUtils.isEmpty(content)) {
                    labels.add(content);
                }
            }
            return labels;
        } finally {
            cursor.close();
        }

    }

    public DbDiary findDiaryById(String id) {
        Uri uri = DbDiary.CONTENT_URI;
        CursorHelper helper = query(uri, null, "_id = ?",
                new String[]{id}, null);

        try {
            if (helper.moveToNext()) {
                DbDiary diary = new DbDiary(this);
                diary.read(helper);
                return diary;
            } else {
                return null;
            }
        } finally {
            helper.close();
        }
    }

    protected DbCell findCellById(String id) {
        Uri uri = DbCell.CONTENT_URI;
        CursorHelper helper = query(uri, null, "_id = ?",
                new String[]{id}, null);

        try {
            if (helper.moveToNext()) {
                DbCell cell = new DbCell(this);
                cell.read(helper);
                return cell;
            } else {
                return null;
            }
        } finally {
            helper.close();
        }
    }

    /**
     * Reads every site row and also refreshes the site cache with each one.
     */
    @Override
    public List<Site> getSites() {
        CursorHelper helper = query(DbSite.CONTENT_URI, null, null, null,
                null);
        ArrayList<Site> sites = new ArrayList<>(helper.getCount());

        try {
            while (helper.moveToNext()) {
                DbSite site = new DbSite(this);
                site.read(helper);
                mSnsSites.put(site.getSiteKey(), site);
                sites.add(site);
            }
            return sites;
        } finally {
            helper.close();
        }
    }


    /**
     * The uri's first path segment becomes the CursorHelper cache key for its column mapping.
     */
    protected CursorHelper query(Uri uri, String[] projection, String selection,
                                 String[] selectionArgs, String sortOrder) {
        return query(uri.getPathSegments().get(0), uri, projection, selection, selectionArgs, sortOrder);
    }

    protected CursorHelper query(String tableName, Uri uri, String[] projection, String selection,
                                 String[] selectionArgs, String sortOrder) {
        Cursor cursor = mResolver.query(uri, projection, selection,
                selectionArgs, sortOrder);
        return CursorHelper.getHelper(tableName, cursor);
    }

    /**
     * A cache miss queries by site key; a key with no row returns null and is not cached, so it is
     * queried again next time.
     */
    @Override
    public DbSite getSite(String key) {
        DbSite site = mSnsSites.get(key);
        if (site == null) {
            CursorHelper helper = query(DbSite.CONTENT_URI, null,
                    "site_key = ?", new String[]{key}, null);
            try {
                if (helper.moveToNext()) {
                    site = new DbSite(this);
                    site.read(helper);
                    mSnsSites.put(key, site);
                } else {
                    site = null;
                }
            } finally {
                helper.close();
            }
        }
        return site;
    }

    /**
     * The selection has nine placeholders, so ids is expected to hold nine ids. Each cell found is
     * placed at the index of its id in ids and linked to the diary, and ids with no row leave a
     * null slot.
     */
    public DbCell[] findCells(DbDiary diary, String[] ids) {
        CursorHelper helper = query(DbCell.CONTENT_URI, null, "_id"
                        + " in (?,?,?,?,?,?,?,?,?)", ids,
                null);

        try {
            DbCell[] cells = new DbCell[ids.length];
            while (helper.moveToNext()) {
                DbCell cell = new DbCell(this);
                cell.read(helper);
                int position = Util.indexOf(ids, cell.getId());
                cell.setPosition(position);
                cell.setDiaryId(diary.getId());
                cell.diary = diary;
                cells[position] = cell;

            }
            return cells;
        } finally {
            helper.close();
        }
    }

    /**
     * Scores categories over the last STATISTICS_RANGE days from two provider queries of at most
     * ten categories each. Image rows score count × 35 and text rows score count × 20 plus word
     * count, and a category in both lists adds the two. Each score is then divided by the total,
     * so with image A count 2 (70) and text B count 3 with 40 words (100), A gets 70/170 ≈ 0.41
     * and B 100/170 ≈ 0.59.
     */
    public Map<String, Float> getCategoryStatistics() {
        ADate now = new ADate();
        int endDay = now.getInDays();
        int startDay = endDay - Cell.STATISTICS_RANGE;
        int max_class = 10;

        Uri uri_image = DbCell.URI_CELL_COUNT_IMAGE
                .buildUpon()
                .appendQueryParameter("limit",
                        String.valueOf(max_class))
                .appendQueryParameter("start_day", String.valueOf(startDay))
                .appendQueryParameter("end_day",
                        String.valueOf(endDay)).build();

        Uri uri_text = DbCell.URI_CELL_COUNT_TEXT
                .buildUpon()
                .appendQueryParameter("limit",
                        String.valueOf(max_class))
                .appendQueryParameter("start_day", String.valueOf(startDay))
                .appendQueryParameter("end_day",
                        String.valueOf(endDay)).build();

        Cursor cursor = mResolver.query(
                uri_image, null, null, null,
                null);
        ScoreMap map = new ScoreMap();

        int score_total = 0;

        // Image rows give the category key in column 0 and the item count in column 1.
        while (cursor.moveToNext()) {
            String cateKey = cursor.getString(0);
            int item_count = cursor.getInt(1);
            float score = item_count * 35;
            map.add(cateKey, score);
            score_total += score;
        }

        cursor.close();

        cursor = mResolver.query(uri_text, null, null,
                null, null);


        // Text rows add the word count in column 2.
        while (cursor.moveToNext()) {
            String cateKey = cursor.getString(0);
            int item_count = cursor.getInt(1);
            int word_count = cursor.getInt(2);

            float score = item_count * 20 + word_count;
            map.add(cateKey, score);

            score_total += score;
        }

        cursor.close();

        return map.calculate(score_total);
    }


    @Override
    public DbDiary getDiary(int day) {
        DbDiary diary = getCachedDiary(day);
        if (diary == EMPTY_DIARY) {
            diary = null;
        } else if (diary == null) {
            diary = findDiary(day);
            putCache(day, diary);
        }
        return diary;
    }

    @Override
    public Diary newDiary(int day, String weather) {
        DbDiary diary = getDiary(day);
        if (diary == null) {
            diary = createDiary(day, weather, loadDefaultCategoryKeys());
        } else {
            diary.setWeather(weather);
        }
        putCache(day, diary);
        return diary;
    }

    @Override
    public String[] getMonthWeathers(int aday) {
        ADate date = new ADate(aday);

        ADate base = new ADate(date.getYear(), date.getMonth(), 1);
        ADate end = new ADate(date.getYear(), date.getMonth(),
                date.getMaxDayOfMonth());

        return findWeathers(base.getInDays(), end.getInDays());
    }

    @Override
    public void updateDefaultCategory(int position, String categoryKey) {
        SharedPreferences.Editor editor = mCategoryPref.edit();
        editor.putString(DEFAULT_CELL_PREFIX + position, categoryKey);
        editor.commit();
    }

    @Override
    public List<String> getCategoryHotwords(Cell cell) {
        return listRecentTextContent((DbCell) cell, 10);
    }

    @Override
    public DbUser getUser() {
        DbUser user = findUser();
        if (user == null) {
            user = createUser();
        }
        return user;
    }

    @Override
    public List<String> getRecentCategories() {
        return listRecentCategories(5);
    }

    @Override
    public Map<String, Float> getCategoryStatistics(int day) {
        return getCategoryStatistics();
    }

    @Override
    public int getScore() {
        return getUser().getScore();
    }

    /**
     * Returns null both for days never cached and for collected entries.
     */
    private DbDiary getCachedDiary(int day) {
        WeakReference<DbDiary> diaryRef = mDiaryCache.get(day);
        return diaryRef == null ? null : diaryRef.get();
    }

    private void putCache(int day, DbDiary diary) {
        diary = diary == null ? EMPTY_DIARY : diary;
        mDiaryCache.put(day, new WeakReference<>(diary));
    }

    /**
     * Runs once per install, guarded by a preference flag. Distinct cell categories are read first
     * and then rewritten through the old-key map inside one transaction, so a failure rolls all of
     * them back. A category missing from the map is set to null. The old cell_ preferences are
     * removed and the flag is set only after the database work.
     */
    private void convertCellCategory() {
        //Setting change
        if (mCategoryPref.getBoolean(DONE_CATE_CONVERT, false)) {
            return;
        }

        //cells convert
        if (oldCategoryKeyMap == null)
            oldCategoryKeyMap = loadOldCategoryKeyMap();

        DiaryDatabaseHelper databaseHelper = new DiaryDatabaseHelper(getApp());
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.query("cells",
                new String[]{"distinct category"}, null, null, null, null, null);

        ArrayList<String> categories = new ArrayList<>();
        while (cursor.moveToNext())
            categories.add(cursor.getString(0));
        cursor.close();

        try {
            db.beginTransaction();
            for (String oriCate : categories) {
                ContentValues values = new ContentValues();
                values.put("category", oldCategoryKeyMap.get(oriCate));
                db.update("cells", values, "category = ?",
                        new String[]{oriCate});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();

        //setting converted
        SharedPreferences.Editor editor = mCategoryPref.edit();
        for (int i = 0; i < Const.Diary.CELL_COUNT; i++) {
            editor.remove(OLD_CELL_PREFIX + i);
        }
        editor.putBoolean(DONE_CATE_CONVERT, true);
        editor.commit();
    }


    /**
     * The JSON object's keys are old category keys and its string values the new ones; read or
     * parse errors are rethrown unchecked.
     */
    private HashMap<String, String> loadOldCategoryKeyMap() {
        try {
            JSONObject mapObj = JSONUtils.readJSONObject(mApp.getResources().openRawResource(R.raw.old_category_map));
            HashMap<String, String> map = new HashMap<>();
            Iterator<String> keys = mapObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, mapObj.getString(key));
            }
            return map;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns CELL_COUNT keys, one per cell position.
     */
    public String[] loadDefaultCategoryKeys() {
        String[] categoryKeys = new String[Const.Diary.CELL_COUNT];
        for (int i = 0; i < categoryKeys.length; i++) {
            categoryKeys[i] = getDefaultCategory(i);
        }
        return categoryKeys;
    }

    /**
     * On the first missing position, every position is filled at once and the value is then read
     * again.
     */
    private String getDefaultCategory(int position) {
        String gotKey = mCategoryPref.getString(DEFAULT_CELL_PREFIX + position, null);
        if (gotKey == null) {
            fillDefaultCategory();
            gotKey = mCategoryPref.getString(DEFAULT_CELL_PREFIX + position, null);
        }
        return gotKey;
    }

    /**
     * Copies each position's category from the latest diary if one exists, otherwise from the
     * configured default list, which must hold at least CELL_COUNT entries.
     */
    private void fillDefaultCategory() {
        DbDiary latestDiary = findLatestDiary();
        SharedPreferences.Editor editor = mCategoryPref.edit();
        ConfigManager configManager = getApp().getConfigManager();

        if (latestDiary != null) {
            //copy from the latest diary
            for (int i = 0; i < Const.Diary.CELL_COUNT; i++) {
                editor.putString(DEFAULT_CELL_PREFIX + i, latestDiary.getCell(i).getCategory());
            }
        } else {
            //use the configured defaults
            List<String> labels = configManager.getDefaultCategories();
            for (int i = 0; i < Const.Diary.CELL_COUNT; i++) {
                editor.putString(DEFAULT_CELL_PREFIX + i, labels.get(i));
            }
        }
        editor.commit();
    }


    private static class ScoreMap {
        private HashMap<String, Float> map = new HashMap<String, Float>();

        /**
         * Adds score to the category's running sum, starting from 0 for a new key.
         */
        public float add(String key, float score) {
            Float v = map.get(key);
            if (v == null) {
                v = 0f;
            }
            v = v + score;
            map.put(key, v);
            return v;
        }

        /**
         * Divides each sum by the same total; with no rows the map is empty and so is the result.
         */
        public Map<String, Float> calculate(float total) {
            HashMap<String, Float> result = new HashMap<>();
            for (Map.Entry<String, Float> entry : map.entrySet()) {
                result.put(entry.getKey(), entry.getValue() / total);
            }

            return result;
        }
    }


}
