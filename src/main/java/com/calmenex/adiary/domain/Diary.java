/*
 * Contract for one day's diary entry: its cells by position, weather, location, show and admin
 * URLs, and sync and service status.
 */
package com.calmenex.adiary.domain;

public interface Diary {
	
	/**
	 * Sync stages rise in steps of 10 as the weather, the cell text and the cell images are
	 * uploaded.
	 */
	public static final int SYNC_NOT_YET = 0;
	public static final int SYNC_WEATHER_UPLOADED = 10;
	public static final int SYNC_CELL_TEXT_UPLOADED = 20;
	public static final int SYNC_CELL_IMAGE_UPLOADED = 30;
	
	String getAdminUrl();
	
	String getShowUrl();
	
	void setShowKey(String showKey);
	
	String getShowKey();
	
	Cell getCell(int position);
	
	int getSyncStatus();
	
	int getServiceStatus();
	
	int getDay();

	String getWeather();
	
	void setWeather(String weather);
	
	Location getLocation();
	
	void setLocation(Location loc);
	
	void sync();
	
}
