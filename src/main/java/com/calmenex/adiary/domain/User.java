/*
 * Contract for the local user account: profile name and avatar, client key, server token and last
 * sync time, all written back by `save`.
 */
package com.calmenex.adiary.domain;

import android.content.Context;

import com.calmenex.adiary.domain.remote.ServerToken;

public interface User {
    /**
     * Status codes for the deprecated `getServerStatus` and `setServerStatus` pair.
     */
    public final static int STATUS_TOKEN_OK = 0;
    public final static int STATUS_INVALID_KEY = 10;
    public final static int STATUS_INVALID_TOKEN = 20;
    public final static int STATUS_BLANK = 30;

    String getAvatarUri();

    String getClientKey();

    String reGenClientKey(Context context);

    String getScreenName();

    void setAvatarUri(String avatarUri);

    void setScreenName(String screenName);

    @Deprecated
    int getServerStatus();

    @Deprecated
    void setServerStatus(int serverStatus);

    ServerToken getToken();

    void setToken(String tokenStr, String source);

    void setToken(ServerToken token);

    long getSyncedAt();

    void setSyncedAt(long syncedAt);

    void setClientKey(String clientKey);
    
    void save();

}
