/*
 * Maps one row of the sites table to an account binding for a social site, identified by a site
 * key. read loads a row, readJSON copies a server item into the object, and the setters keep
 * fields and columns in step through update. getSiteName and getLogo turn the key into a localized
 * name and a drawable through the app context taken from the manager.
 */
package com.calmenex.adiary.domain.database;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.calmenex.adiary.R;
import com.calmenex.adiary.domain.Site;
import com.calmenex.adiary.providers.DiaryProvider;

import org.json.JSONObject;

public class DbSite extends Base implements DiaryProvider.CSite, Site {

    protected String userName;
    protected String siteKey;
    protected String avatarUrl;
    protected String personUrl;
    protected int bindStatus;
    protected String latestInfo;
    protected String remoteUid;
    private long bindAt;

    /**
     * Taken from the manager in the constructor and left null when the manager is null;
     * getSiteName and getLogo read resources through it.
     */
    private Context context;

    protected DbSite(ContentManager manager) {
        super(manager, true);
        if (manager != null) {
            context = manager.getApp();
        }
    }

    @Override
    protected String getTableName() {
        return "sites";
    }

    @Override
    protected Uri getUri() {
        return CONTENT_URI;
    }

    @Override
    public void read(CursorHelper helper) {
        super.read(helper);
        siteKey = helper.getString("site_key");
        avatarUrl = helper.getString("avatar_url");
        userName = helper.getString("user_name");
        bindStatus = helper.getInt("bind_status");
        personUrl = helper.getString("person_url");
        latestInfo = helper.getString("latest_info");
        remoteUid = helper.getString("remote_uid");
        bindAt = helper.getLong("bind_at");
    }

    public void setSiteKey(String key) {
        this.siteKey = key;
        update("site_key", key);
    }

    @Override
    public String getRemoteUid() {
        return remoteUid;
    }

    @Override
    public String getSiteName() {
        // Five keys are recognized: sina_weibo, twitter, facebook, tencent_weibo and douban; any
        // other key, including null, returns null.
        return "sina_weibo".equals(siteKey) ? context.getResources().getString(
                R.string.site_sina_weibo) : "twitter".equals(siteKey) ? context.getResources()
                .getString(R.string.site_twitter) : "facebook".equals(siteKey) ? context
                .getResources().getString(R.string.site_facebook) : "tencent_weibo".equals(siteKey)
                ? context.getResources().getString(R.string.site_tencent_weibo) : "douban".equals(
                siteKey) ? context.getResources().getString(R.string.site_douban) : null;
    }

    @Override
    public String getSiteKey() {
        return siteKey;
    }

    @Override
    public String getPersonUrl() {
        return personUrl;
    }

    @Override
    public Drawable getLogo() {
        Resources res = context.getResources();
        // Uses the same five keys as getSiteName; an unknown key returns null rather than a
        // default icon.
        return "sina_weibo".equals(siteKey) ? res.getDrawable(
                R.drawable.send_sina) : "twitter".equals(siteKey) ? res.getDrawable(
                R.drawable.send_twitter) : "facebook".equals(siteKey) ? res.getDrawable(
                R.drawable.send_facebook) : "tencent_weibo".equals(siteKey) ? res.getDrawable(
                R.drawable.send_tencent) : "douban".equals(siteKey) ? res.getDrawable(
                R.drawable.send_douban) : null;
    }

    @Override
    public boolean isBinded() {
        // Bound only when the stored status equals STATUS_BINDED; any other value counts as
        // unbound.
        return bindStatus == STATUS_BINDED;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
        update("bind_status", bindStatus);
    }

    public void readJSON(JSONObject item) {
        // The key is assigned directly, not through setSiteKey, so it is not passed to update,
        // while the fields below go through their setters and are.
        siteKey = item.optString("site_key");
        // A missing or false subscribed flag leaves bindStatus as it was rather than clearing it.
        boolean subscribed = item.optBoolean("subscribed", false);
        if (subscribed) {
            setBindStatus(STATUS_BINDED);
        }
        // optString returns an empty string for an absent key, so missing fields overwrite earlier
        // values with empty strings.
        setUserName(item.optString("user_name"));
        setAvatarUrl(item.optString("avatar_url"));
        setRemoteUid(item.optString("remote_uid"));
        setPersonUrl(item.optString("person_url"));
    }

    @Override
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        update("user_name", userName);
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        update("avatar_url", avatarUrl);
    }

    public void setPersonUrl(String personUrl) {
        this.personUrl = personUrl;
        update("person_url", personUrl);
    }

    public void setRemoteUid(String remoteUid) {
        this.remoteUid = remoteUid;
        update("remote_uid", remoteUid);
    }

    public void setBindAt(long bindAt) {
        this.bindAt = bindAt;
        update("bind_at", bindAt);
    }
}
