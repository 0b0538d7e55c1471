/*
 * Holds one share request, a diary day sent to a site key with a status and an error code and
 * message, and moves it between the share request provider and memory. fromCursor reads a row by
 * column index, save inserts or updates through a ContentResolver, and getShortDisplayableError
 * turns the error code into a short localized message.
 */
package com.calmenex.adiary.domain.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.calmenex.adiary.R;
import com.calmenex.adiary.providers.DiaryProvider;
import com.calmenex.adiary.providers.DomainDefine;

public class DbShareRequest implements DomainDefine.ShareRequestColumns {

    private long mId;
    private int mDay;
    private String mSite;
    private int mStatus;
    private int mErrCode;
    private String mErrMsg;

    /**
     * The order must match the COLUMN_ indexes below, because fromCursor reads by position;
     * cursors passed to it must be queried with this projection.
     */
    public static final String[] PROJECTION = new String[] {
            "_id",
            "diary_day",
            "site_key",
            "status",
            "errCode",
            "errMsg"
    };

    public static final int COLUMN_ID = 0;
    public static final int COLUMN_DIARY_DAY = 1;
    public static final int COLUMN_SITE = 2;
    public static final int COLUMN_STATUS = 3;
    public static final int COLUMN_ERROR_CODE = 4;
    public static final int COLUMN_ERROR_MSG = 5;

    public static DbShareRequest fromCursor(Cursor c) {
        long id = c.getLong(COLUMN_ID);
        int day = c.getInt(COLUMN_DIARY_DAY);
        String site = c.getString(COLUMN_SITE);
        int status = c.getInt(COLUMN_STATUS);
        int errCode = c.getInt(COLUMN_ERROR_CODE);
        String errMsg = c.getString(COLUMN_ERROR_MSG);
        return new DbShareRequest(id, day, site, status, errCode, errMsg);
    }

    public DbShareRequest(int day, String site, int status) {
        // An id of 0 marks the request as unsaved, so its first save inserts a row.
        this (0, day, site, status, 0, null);
    }

    private DbShareRequest(long id, int day, String site, int status, int errCode, String errMsg) {
        mId = id;
        mDay = day;
        mSite = site;
        mStatus = status;
        mErrCode = errCode;
        mErrMsg = errMsg;
    }

    public Uri save(ContentResolver cr) {
        ContentValues values = toContentValues();
        Uri newUri;
        // An id of 0 inserts and takes the new row id from the returned URI; any other id updates
        // the row at the id-appended URI, which is also returned.
        if (mId == 0) {
            newUri = cr.insert(DiaryProvider.CShareRequest.CONTENT_URI, values);
            mId = ContentUris.parseId(newUri);
        } else {
            newUri = ContentUris.withAppendedId(DiaryProvider.CShareRequest.CONTENT_URI, mId);
            cr.update(newUri, values, null, null);
        }
        return newUri;
    }

    public ContentValues toContentValues() {
        // The _id column is left out, so the same values serve both insert and update.
        ContentValues values = new ContentValues(3);
        values.put("diary_day", mDay);
        values.put("site_key", mSite);
        values.put("status", mStatus);
        values.put("errCode", mErrCode);
        values.put("errMsg", mErrMsg);
        return values;
    }

    public int getDay() {
        return mDay;
    }

    public String getSite() {
        return mSite;
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean isOngoing() {
        // Ongoing means strictly between 0 and 100: a status of 50 is ongoing, while 0 and 100 are
        // not.
        return mStatus > 0 && mStatus < 100;
    }

    public void setStatus(int status) {
        // Setters change only the fields; save must be called to write them out.
        mStatus = status;
    }

    public void setError(int errCode, String errMsg) {
        mErrCode = errCode;
        mErrMsg = errMsg;
    }

    public String getShortDisplayableError(Resources res) {
        String error;
        // Codes 50, 1 and 100 pick specific messages, and 100 also formats mErrMsg into its text;
        // any other code, including 0, falls back to the generic message.
        switch (mErrCode) {
            case 50:
                error = res.getString(R.string.short_error_network);
                break;
            case 1:
                error = res.getString(R.string.short_error_server);
                break;
            case 100:
                error = res.getString(R.string.short_sns_error, mErrMsg);
                break;
            default:
                error = res.getString(R.string.short_generic_error);
                break;
        }
        return error;
    }
}
