/*
 * Abstract access point for the diary data: creating diaries and looking them up by day, the user,
 * sharing sites, recent and default categories, category statistics, and weathers for a month.
 */
package com.calmenex.adiary.domain;

import com.calmenex.adiary.DiaryApp;

import java.util.List;
import java.util.Map;

public abstract class DataManager extends SingletonManager {
	protected DataManager(DiaryApp context) {
		super(context);
	}
	
	public abstract Diary newDiary(int day, String weather);
	
	public abstract int getScore();
	
	public abstract Diary findLatestDiary();

	/**
	 * The int argument is a day count like ADate.getInDays; SnsShareMethod passes exactly that
	 * value here.
	 */
	public abstract Diary getDiary(int date);

	public abstract User getUser();
	
	public abstract List<String> getCategoryHotwords(Cell cell);
	
	public abstract Site getSite(String siteKey);
	
	public abstract List<Site> getSites();
	
	public abstract List<String> getRecentCategories();
	
	public abstract void updateDefaultCategory(int day, String category);

	public abstract Map<String, Float> getCategoryStatistics(int lastNMonths);
	
	public abstract String[] getMonthWeathers(int days);
	
}
