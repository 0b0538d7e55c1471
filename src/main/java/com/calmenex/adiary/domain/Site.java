/*
 * Contract for a social site account used for sharing: binding state, key, display name, user
 * name, remote uid, logo, and profile and avatar URLs.
 */
package com.calmenex.adiary.domain;

import android.graphics.drawable.Drawable;

public interface Site {
	
	/**
	 * Binding states: 0 not bound, 10 bound.
	 */
	public static final int STATUS_NOT_BIND = 0;
	public static final int STATUS_BINDED = 10;
	
	/**
	 * Site keys. SnsShareMethod uses getSiteKey both as its method id and as the site value stored
	 * in share requests.
	 */
	public static final String SITE_TWITTER = "twitter";
	public static final String SITE_FACEBOOK = "facebook";
	public static final String SITE_SINA_WEIBO = "sina_weibo";
	public static final String SITE_TENCENT_WEIBO = "tencent_weibo";
	public static final String SITE_DOUBAN = "douban";
	
	boolean isBinded();

	String getSiteKey();
	
	String getSiteName();
	
	String getUserName();
	
	String getRemoteUid();
	
	Drawable getLogo();
	
	String getPersonUrl();

	String getAvatarUrl();
	
}
