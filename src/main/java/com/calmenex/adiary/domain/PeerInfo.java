/*
 * Read-only view of another user: screen name, avatar URL, server id, match point, integer
 * coordinates and weather.
 */
package com.calmenex.adiary.domain;

public interface PeerInfo {
	
	String getScreenName();
	
	String getAvatarUrl();
	
	String getServerUID();
	
	byte getMatchPoint();
	
	int getLatitude();
	
	int getLongitude();
	
	String getWeather();
}
