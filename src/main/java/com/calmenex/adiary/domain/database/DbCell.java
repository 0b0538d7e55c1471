/*
 * Maps one row of the cells table to a diary cell that holds either text or an image URI, along
 * with category, location, hidden flag and sync fields. read fills the fields from a cursor row.
 * Each setter changes its field and passes the column name and new value to update, so the object
 * and its pending column values stay in step. getContents and addContent translate between the
 * single stored text or image and CellContent objects. toJSON serializes the cell, and
 * fillLocation stamps it with the device's current position.
 */
package com.calmenex.adiary.domain.database;

import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;
import android.text.TextUtils;

import com.calmenex.adiary.domain.Cell;
import com.calmenex.adiary.domain.CellContent;
import com.calmenex.adiary.domain.Diary;
import com.calmenex.adiary.domain.ImageCellContent;
import com.calmenex.adiary.domain.Location;
import com.calmenex.adiary.domain.TextCellContent;
import com.calmenex.adiary.providers.DiaryProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DbCell extends Base implements DiaryProvider.CCell, Cell {

    /**
     * Compared against TYPE_TEXT, TYPE_IMAGE and TYPE_DRAWING to decide whether content or
     * imageUri is the meaningful value.
     */
    protected int cellType;
    protected String category;
    /**
     * Starts as a default object, so getLocation returns it until read fills it or fillLocation
     * replaces it.
     */
    protected Location location = new Location();
    protected Uri imageUri;
    protected Uri imageSourceUri;
    protected String content;
    protected boolean hidden = false;
    protected String diaryId;
    protected int day;
    protected int syncStatus;
    protected long synced_at;
    protected DbDiary diary;

    protected DbCell(ContentManager mgr) {
        super(mgr, false);
    }

    @Override
    protected String getTableName() {
        return "cells";
    }

    @Override
    protected Uri getUri() {
        return CONTENT_URI;
    }

    @Override
    public String toString() {
        return "DbCell{" +
                ", content='" + content + '\'' +
                ", category='" + category + '\'' +
                '}';
    }

    @Override
    public void read(CursorHelper cursor) {
        super.read(cursor);
        day = cursor.getInt("day");
        cellType = cursor.getInt("cell_type");
        category = cursor.getString("category");
        location.setLatitude(cursor.getInt("latitude"));
        location.setLongitude(cursor.getInt("longitude"));
        location.setAccuracy(cursor.getFloat("accuracy"));
        // A null or empty column leaves imageUri unset, which is how setImage's empty-string
        // encoding of a null URI reads back.
        String image_uri_string = cursor.getString("image_uri");
        if (!TextUtils.isEmpty(image_uri_string)) {
            imageUri = Uri.parse(image_uri_string);
        }
        String image_src_string = cursor.getString("image_source_url");
        if (!TextUtils.isEmpty(image_src_string)) {
            imageSourceUri = Uri.parse(image_src_string);
        }
        content = cursor.getString("content");
        // Only the stored value 1 counts as hidden; any other integer reads as visible.
        hidden = cursor.getInt("hidden") == 1;
        synced_at = cursor.getLong("synced_at");
        syncStatus = cursor.getInt("sync_status");
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public void setCategory(String category) {
        this.category = category;
        update("category", category);
    }

    @Override
    public List<CellContent> getContents() {
        // Yields at most one entry, always with index 0: a text cell wraps content, an image cell
        // wraps imageUri, and any other type gives an empty list.
        ArrayList<CellContent> list = new ArrayList<CellContent>();
        if (cellType == TYPE_TEXT) {
            // content can be null here
            list.add(new TextCellContent(0, this, content));
        } else if (cellType == TYPE_IMAGE) {
            list.add(new ImageCellContent(0, this, imageUri));
        }
        return list;
    }

    @Override
    public void addContent(CellContent content) {
        // The back-reference is set for every content, but only text and image types change the
        // stored value; the casts rely on the reported type matching the content's class.
        content.setCell(this);
        int type = content.getType();
        if (type == CellContent.TYPE_TEXT) {
            setContent(((TextCellContent) content).getText());
        } else if (type == CellContent.TYPE_IMAGE) {
            setImage(((ImageCellContent) content).getImage());
        }
    }

    @Override
    public void removeContent(CellContent content) {
    }

    @Override
    public CharSequence getContent() {
        return content;
    }

    @Override
    public void setContent(CharSequence text) {
        // A null text throws NullPointerException here, before the field or column changes.
        this.content = text.toString();
        update("content", text.toString());
    }

    @Override
    public int getType() {
        return cellType;
    }

    @Override
    public void setType(int type) {
        this.cellType = type;
        update("cell_type", type);
    }

    @Override
    public void setImage(Uri uri) {
        this.imageUri = uri;
        // A null URI is written as an empty string rather than null, and read turns that empty
        // string back into no URI.
        this.update("image_uri", imageUri == null ? "" : imageUri.toString());
    }

    public String getImageSourceString() {
        return imageSourceUri == null ? "" : imageSourceUri.toString();
    }

    @Override
    public Uri getImage() {
        return imageUri;
    }

    @Override
    public Uri getImageSource() {
        return imageSourceUri;
    }

    @Override
    public void setImageSource(Uri uri) {
        this.imageSourceUri = uri;
        this.update("image_source_url", imageSourceUri == null ? "" : imageSourceUri.toString());
    }

    @Override
    public void save() {
        super.save();
    }

    @Override
    public Diary getDiary() {
        return diary;
    }

    public long getSyncedAt() {
        return synced_at;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    /**
     * Held only in memory: read does not load it and setPosition does not pass it to update, so
     * toJSON reports whatever setPosition last set, or 0.
     */
    private int position;

    @Override
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    public String getDiaryId() {
        return diaryId;
    }

    /**
     * Only the field changes; the value is not passed to update.
     */
    public void setDiaryId(String diaryId) {
        this.diaryId = diaryId;
    }

    /**
     * With full false only category and position are written, so a partial upload of a text cell
     * yields just those two keys; with full true the type, text, location and updated_at are
     * added.
     */
    public JSONObject toJSON(boolean full) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("category", category);
        obj.put("position", position);
        if (full) {
            obj.put("cell_type", cellType).put("content", content)
                    .put("longitude", location.getLongitude())
                    .put("latitude", location.getLatitude())
                    .put("accuracy", location.getAccuracy())
                    .put("updated_at", updated_at);
        }
        return obj;
    }

    public void fillLocation() {
        // Replaces the whole location object with a fresh reading from the system location
        // service, then passes all three columns to update.
        LocationManager lm = (LocationManager) manager.getApp().getSystemService(
                Context.LOCATION_SERVICE);
        location = Location.readFrom(lm);
        update("latitude", location.getLatitude());
        update("longitude", location.getLongitude());
        update("accuracy", location.getAccuracy());
    }

    public boolean isImage() {
        // Drawings count as images here, although getContents wraps imageUri only for TYPE_IMAGE.
        return cellType == TYPE_IMAGE || cellType == TYPE_DRAWING;
    }
}
