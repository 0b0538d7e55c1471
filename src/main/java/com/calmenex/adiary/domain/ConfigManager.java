/*
 * Abstract contract for the application-wide UI configuration. It covers pictograms by page and
 * their bitmaps, emojis, weather entries, categories and their colors, and hotwords suggested for
 * a cell. The application is held through SingletonManager.
 */
package com.calmenex.adiary.domain;

import android.graphics.Bitmap;

import com.calmenex.adiary.DiaryApp;

import java.util.List;

/**
 * <p>Manage the UI configurations in the application,
 * such as the illustration pictograms and the UI styles.</p>
 */
public abstract class ConfigManager  extends SingletonManager{

	public ConfigManager(DiaryApp context) {
		super(context);
	}

	public abstract void refreshLocale();
	
	public abstract char[] getPictograms(int page);
	
	public abstract String[] getEmojis();

	public abstract Bitmap getPictogramBitmap(char c);
	
	public abstract int[] getPictogramPages();
		
	public abstract Weather getWeather(String weather);

	public abstract List<Weather> getWeathers();
	
	public abstract List<String> getDefaultCategories();
	
	public abstract List<String> getCategories();
	
	public abstract int getColor(String category);
	
	public abstract Iterable<String> getHotwords(Cell cell);
}
