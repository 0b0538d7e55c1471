/*
 * Maps one row of the users table to the local user: a client key, a server key and secret pair,
 * server status, profile fields and a sync time. read loads the row and setters pass each change
 * to update. getToken builds a ServerToken only from a complete key pair, and getClientKey creates
 * and stores a key on first use.
 */
package com.calmenex.adiary.domain.database;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.calmenex.adiary.ReleaseUtils;
import com.calmenex.adiary.domain.User;
import com.calmenex.adiary.domain.remote.ServerToken;
import com.calmenex.adiary.providers.DiaryProvider;

public class DbUser extends Base implements DiaryProvider.CUser, User {

    public static final String DEFAULT_ID = "0";

    private String clientKey;
    /**
     * Kept in the visited_at column; read and setSyncedAt both use that name.
     */
    private long synced_at;
    private String serverKey;
    private String serverSecret;
    private int serverStatus;
    private String avatarUri;
    private String screenName;
    private int score;

    @Override
    protected String getTableName() {
        return "users";
    }

    @Override
    protected Uri getUri() {
        return CONTENT_URI;
    }

    @Override
    public void read(CursorHelper cursor) {
        super.read(cursor);
        clientKey = cursor.getString("ckey");
        synced_at = cursor.getLong("visited_at");
        serverKey = cursor.getString("server_key");
        serverSecret = cursor.getString("server_secret");
        serverStatus = cursor.getInt("server_status");
        avatarUri = cursor.getString("avatar_uri");
        screenName = cursor.getString("screen_name");
        score = cursor.getInt("score");
    }

    @Override
    public ServerToken getToken() {
        ServerToken token = null;
        // Both parts must be non-empty; if either is missing the result is null, e.g. a key with
        // an empty secret gives no token.
        if (!TextUtils.isEmpty(serverKey) && !TextUtils.isEmpty(serverSecret)) {
            token = new ServerToken(serverKey, serverSecret);
        }
        return token;
    }

    @Override
    public String getClientKey() {
        // A null or empty key triggers reGenClientKey, which also passes the new key to update, so
        // later calls return that same key.
        if (TextUtils.isEmpty(clientKey)) {
            reGenClientKey(manager.getApp());
        }
        return clientKey;
    }

    @Override
    public long getSyncedAt() {
        return synced_at;
    }

    @Override
    public String getAvatarUri() {
        return avatarUri;
    }

    @Override
    public String getScreenName() {
        return screenName;
    }

    @Override
    public void setClientKey(String key) {
        clientKey = key;
        update("ckey", key);
    }

    @Override
    public void setSyncedAt(long time) {
        synced_at = time;
        update("visited_at", time);
    }

    @Override
    public void setAvatarUri(String uri) {
        avatarUri = uri;
        update("avatar_uri", uri);
    }

    @Override
    public void setToken(String key, String secret) {
        serverKey = key;
        serverSecret = secret;
        // Key and secret are put into values directly and followed by a single check call.
        values.put("server_key", key);
        values.put("server_secret", secret);
        check();
    }

    @Override
    public void setToken(ServerToken token) {
        // A null token throws NullPointerException here.
        setToken(token.getKey(),token.getSecret());
    }

    @Override
    public void setScreenName(String name) {
        screenName = name;
        update("screen_name", name);
    }

    @Override
    public int getServerStatus() {
        return serverStatus;
    }

    @Override
    public String reGenClientKey(Context context) {
        // Any existing key is replaced with a fresh one from ReleaseUtils.getUniqueID and passed
        // to update.
        clientKey = ReleaseUtils.getUniqueID(context);
        update("ckey", clientKey);
        return clientKey;
    }

    @Override
    public void setServerStatus(int status) {
        serverStatus = status;
        update("server_status", serverStatus);
    }

    public int getScore() {
        return score;
    }

    protected DbUser(ContentManager mgr) {
        super(mgr, true);
    }
}
