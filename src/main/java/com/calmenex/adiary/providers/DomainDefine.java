/*
 * Defines the table and column name constants that the provider and its callers share, with one
 * nested interface per table. Every table interface extends MyBaseColumn, so each gets _ID from
 * BaseColumns plus created_at and updated_at. The provider stamps created_at on every insert.
 */
package com.calmenex.adiary.providers;

import android.provider.BaseColumns;

public interface DomainDefine {
    interface MyBaseColumn extends BaseColumns {
        String CREATED_AT = "created_at";
        String UPDATED_AT = "updated_at";
    }

    interface UserColumn extends MyBaseColumn {
        String TABLE_NAME = "users";
        /**
         * The constant is named SYNCED_AT but holds the column name visited_at.
         */
        String SYNCED_AT = "visited_at";
        String CLIENT_KEY = "ckey";
        String SERVER_KEY = "server_key";
        String SERVER_SECRET = "server_secret";
        String SERVER_STATUS = "server_status";
        String SCREEN_NAME = "screen_name";
        String AVATAR_URI = "avatar_uri";
        String SCORE = "score";
    }

    interface CellColumn extends MyBaseColumn {
        String TABLE_NAME = "cells";
        String CATEGORY = "category";
        String CELL_TYPE = "cell_type";
        String SYNCED_AT = "synced_at";
        String SYNC_STATUS = "sync_status";
        String DAY = "day";
        String CONTENT = "content";
        String IMAGE_URI = "image_uri";
        String IMAGE_SOURCE_URI = "image_source_url";
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
        String ACCURACY = "accuracy";
        String HIDDEN = "hidden";
    }

    interface DiaryColumn extends MyBaseColumn {
        String TABLE_NAME = "diaries";
        String USER_ID = "user_id";
        String SYNCED_AT = "synced_at";
        // sync_state was deprecated, use SYNC_STATUS instead
        String DEP_SYNC_STATE = "sync_state";
        String SYNC_STATUS = "sync_status";
        /**
         * Diary rows hold their cells' row ids in the columns cell_0, cell_1 and so on, each named
         * by appending the cell index to this prefix. The provider's create-by-day insert writes
         * them by index.
         */
        String CELL_PREFIX = "cell_";

        String DAY = "day";

        String CELL_0 = CELL_PREFIX + "0";
        String CELL_1 = CELL_PREFIX + "1";
        String CELL_2 = CELL_PREFIX + "2";
        String CELL_3 = CELL_PREFIX + "3";
        String CELL_4 = CELL_PREFIX + "4";
        String CELL_5 = CELL_PREFIX + "5";
        String CELL_6 = CELL_PREFIX + "6";
        String CELL_7 = CELL_PREFIX + "7";
        String WEATHER = "weather";
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
        String ACCURACY = "accuracy";
        String HIDDEN = "hidden";
        String ADMIN_KEY = "admin_key";
        String SHOW_KEY = "show_key";

    }

    interface SiteColumn extends MyBaseColumn {
        String TABLE_NAME = "sites";
        String REMOTE_UID = "remote_uid";
        String SITE_KEY = "site_key";
        String USER_NAME = "user_name";
        String AVATAR_URL = "avatar_url";
        String PERSON_URL = "person_url";
        String BIND_AT = "bind_at";
        String BIND_STATUS = "bind_status";
        String LATEST_INFO = "latest_info";
    }

    interface AccountColumn extends MyBaseColumn {
        String TABLE_NAME = "accounts";
    }

    interface ShareRequestColumns extends MyBaseColumn {
        String TABLE_NAME = "share_requests";
        /**
         * A share request refers to its diary by day value and to its site by site_key.
         */
        String DIARY_DAY = "diary_day";
        String SITE_KEY = "site_key";
        /**
         * The provider's timeout checker treats status values 1 through 99 as in progress and sets
         * stale ones to the share-failed status.
         */
        String STATUS = "status";
        String ERROR_MESSAGE = "errMsg";
        String ERROR_CODE = "errCode";
    }
};
