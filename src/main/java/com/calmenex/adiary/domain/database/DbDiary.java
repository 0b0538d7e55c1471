/*
 * Maps one row of the diaries table to a day's diary with weather, location, hidden flag, share
 * keys and sync state. The row holds a fixed number of cell id columns, and read copies them into
 * cellsIds and drops any loaded cells. getCell asks the manager for all cells on first use and
 * caches the array. needSync and toJSON walk the cell slots through getCell, so calling either one
 * loads the cells. Setters change the field and pass the column to update.
 */
package com.calmenex.adiary.domain.database;

import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;

import com.calmenex.adiary.Const;
import com.calmenex.adiary.ReleaseUtils;
import com.calmenex.adiary.domain.Diary;
import com.calmenex.adiary.domain.Location;
import com.calmenex.adiary.providers.DiaryProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbDiary extends Base implements DiaryProvider.CDiary, Diary {

    /**
     * Slot i lives in the column CELL_PREFIX + i, e.g. cell_2 for slot 2.
     */
    private static final String CELL_PREFIX = "cell_";

    protected int day;
    protected String weather;
    private Location location = new Location();
    protected boolean hidden = false;
    protected String user_id;
    protected String showKey;
    protected String[] cellsIds = new String[Const.Diary.CELL_COUNT];
    private int syncStatus;
    private long syncedAt;
    protected int serviceStatus;
    private String adminKey;
    /**
     * Null until getCell loads it; read resets it so the cells follow the ids just read.
     */
    protected DbCell[] cells = null;

    @Override
    public void read(CursorHelper cursor) {
        super.read(cursor);
        hidden = cursor.getBoolean("hidden");
        user_id = cursor.getString("user_id");
        location.setLatitude(cursor.getInt("latitude"));
        location.setLongitude(cursor.getInt("longitude"));
        location.setAccuracy(cursor.getFloat("accuracy"));
        weather = cursor.getString("weather");
        syncStatus = cursor.getInt("sync_status");

        for (int i = 0; i < cellsIds.length; i++) {
            String cellField = CELL_PREFIX + i;
            String id = cursor.getString(cellField);
            cellsIds[i] = id;
        }
        // Clearing the cache makes the next getCell fetch cells for the new ids instead of
        // returning the previous row's cells.
        cells = null;
        this.day = cursor.getInt("day");
        this.showKey = cursor.getString("show_key");
        this.adminKey = cursor.getString("admin_key");
        this.syncedAt = cursor.getLong("synced_at");
    }

    @Override
    protected String getTableName() {
        return "diaries";
    }

    @Override
    protected Uri getUri() {
        return CONTENT_URI;
    }

    @Override
    public String toString() {
        return "DbDiary{" +
                "day=" + day +
                ", weather='" + weather + '\'' +
                '}';
    }

    @Override
    public String getWeather() {
        return weather;
    }

    @Override
    public void setWeather(String weather) {
        this.weather = weather;
        update("weather", weather);
    }

    @Override
    public DbCell getCell(int pos) {
        // Valid positions run from 0 to cellsIds.length - 1; a position equal to the length throws
        // before any cells are loaded.
        if (pos < 0 || pos >= cellsIds.length) {
            throw new IllegalArgumentException("cell pos must between 0 to " +
                    (cellsIds.length - 1) + " : " + pos);
        }
        if (cells == null) {
            // All cells load at once on the first call; later setCellId calls change cellsIds but
            // not this cached array.
            cells = manager.findCells(this, cellsIds);
        }
        return cells[pos];
    }

    protected DbDiary(ContentManager mgr) {
        super(mgr, true);
    }

    @Override
    public void setLocation(Location loc) {
        // The three location columns are put directly into values, followed by a single check
        // call, instead of three update calls.
        values.put("longitude", loc.getLongitude());
        values.put("latitude", loc.getLatitude());
        values.put("accuracy", loc.getAccuracy());
        this.location = loc;
        check();
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public int getSyncStatus() {
        return syncStatus;
    }

    public boolean needSync() {
        // Example: diary updated_at 200 with syncedAt 100 gives true without touching cells; if
        // the diary itself is not newer, each cell is loaded and the loop stops at the first one
        // updated after syncedAt.
        boolean needSync = updated_at > syncedAt;
        if (!needSync) {
            for (int i = 0; i < cellsIds.length; i++) {
                DbCell cell = getCell(i);
                if (cell.updated_at > syncedAt) {
                    needSync = true;
                    break;
                }
            }
        }
        return needSync;
    }

    @Override
    public void sync() {

    }

    @Override public int getDay() {
        return day;
    }

    public void delete() {
        // Deleting only hides the diary: the row stays, and the hidden flag is passed to update.
        hidden = true;
        update("hidden", hidden);
    }

    public int getCellCount() {
        // Reads the cached array, so it needs getCell, needSync or toJSON to have loaded the cells
        // first.
        return cells.length;
    }

    public JSONObject toJSON(boolean fullUpload) throws JSONException {
        // Cells are emitted in slot order, each with the same fullUpload flag; the diary's own
        // fields and the locale tag are included in both modes.
        JSONArray celljs = new JSONArray();
        for (int i = 0; i < cellsIds.length; i++) {
            DbCell cell = getCell(i);
            celljs.put(i, cell.toJSON(fullUpload));
        }
        JSONObject obj = new JSONObject();
        obj.put("day", day).put("weather", weather)
                .put("longitude", location.getLongitude())
                .put("latitude", location.getLatitude())
                .put("accuracy", location.getAccuracy())
                .put("updated_at", updated_at)
                .put("locale", ReleaseUtils.getLocaleTag())
                .put("cells", celljs);
        return obj;
    }

    public void fillLocation() {
        LocationManager lm = (LocationManager) manager.getApp().getSystemService(
                Context.LOCATION_SERVICE);
        // Unlike DbCell.fillLocation, this only replaces the field; nothing is passed to update.
        location = Location.readFrom(lm);
    }

    @Override
    public String getShowKey() {
        return showKey;
    }

    @Override
    public void setShowKey(String showKey) {
        this.showKey = showKey;
        update("show_key", showKey);
    }

    @Override
    public int getServiceStatus() {
        return serviceStatus;
    }

    @Override
    public String getShowUrl() {
        return "http://diary.example/d/" + showKey;
    }

    @Override
    public String getAdminUrl() {
        // The admin URL is the show URL plus an adm query parameter carrying adminKey.
        return "http://diary.example/d/" + showKey + "?adm=" + adminKey;
    }

    @Override
    public void save() {
        super.save();
    }

    public void setCellId(int i, String cell_id) {
        // An index outside the slot range throws ArrayIndexOutOfBoundsException before update
        // runs.
        cellsIds[i] = cell_id;
        update(CELL_PREFIX + i, cell_id);
    }

    public String getAdminKey() {
        return adminKey;
    }

    public void setAdminKey(String adminKey) {
        // Only the field changes; unlike setShowKey, the key is not passed to update.
        this.adminKey = adminKey;
    }

    public void updateSyncStatus(int newStatus, long time) {
        // Status and time are set together, so needSync then compares against the time of this
        // sync.
        syncStatus = newStatus;
        syncedAt = time;
        update("synced_at", syncedAt);
        update("sync_status", syncStatus);
    }
}
