/*
 * Config manager that hands weathers, colours, hotwords, pictograms, emojis and default categories
 * to a `ResConfigManager` it creates itself. Only categories are handled here: a cached file in
 * app storage is tried first, and the raw `categories` resource is used if that fails.
 * `loadCategoriesData` always yields an empty map, so `getCategories` repeats the load on every
 * call and returns an empty list.
 */
package com.calmenex.adiary.domain.conf;

import android.graphics.Bitmap;
import android.util.Log;

import com.calmenex.adiary.DiaryApp;
import com.calmenex.adiary.R;
import com.calmenex.adiary.ReleaseUtils;
import com.calmenex.adiary.domain.Cell;
import com.calmenex.adiary.domain.ConfigManager;
import com.calmenex.adiary.domain.Weather;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class RemoteConfigManager extends ConfigManager {
   
    private static final String LOG_TAG = "ADiary.Config";
    /**
     * Resource-backed manager that serves every lookup not handled here.
     */
    private ConfigManager localManager;
    
    /**
     * Insertion-ordered, so the category list keeps file order; an empty map means "not loaded
     * yet".
     */
    private LinkedHashMap<String, Integer> categories = new LinkedHashMap<String, Integer>();
    private String localeTag;
    
    public RemoteConfigManager(DiaryApp context) {
        super(context);
        localManager = new ResConfigManager(context);
        localeTag = ReleaseUtils.getLocaleTag();
    }

    @Override
    public Iterable<String> getHotwords(Cell current) {
        return localManager.getHotwords(current);
    }

    private final static String FILE_CATEGORY_CACHE="categories_cache.data";
    @Override
    public List<String> getCategories() {
        // A load is tried only while the map is empty.
        if(categories.size() == 0){
            try {
                // Any Throwable from opening or reading the cache falls back to the raw resource.
                // Exceptions thrown by the fallback itself are not caught.
                InputStream ins = getApp().openFileInput(FILE_CATEGORY_CACHE);
                categories = loadCategoriesData(ins);
            } catch (Throwable ex) {
                Log.w(LOG_TAG, ex);
                InputStream ins = getApp().getResources().openRawResource(R.raw.categories);
                categories = loadCategoriesData(ins);
            }
        }
        // Returns a new list of the keys in insertion order, so changes made by the caller do not
        // reach the map.
        return new ArrayList<String>(categories .keySet());
    }
    
    private LinkedHashMap<String, Integer> loadCategoriesData(InputStream ins) {
        // Returns an empty map whatever the stream holds; the stream is closed.
        IOUtils.closeQuietly(ins);
        return new LinkedHashMap<String, Integer>();
    }

    @Override
    public int getColor(String label) {
        return localManager.getColor(label);
    }

    @Override
    public Weather getWeather(String weatherKey) {
        return localManager.getWeather(weatherKey);
    }

    @Override
    public List<Weather> getWeathers() {
        return localManager.getWeathers();
    }

    @Override
    public int[] getPictogramPages() {
        return localManager.getPictogramPages();
    }

    @Override
    public char[] getPictograms(int page) {
        return localManager.getPictograms(page);
    }

    @Override
    public Bitmap getPictogramBitmap(char c) {
        return localManager.getPictogramBitmap(c);
    }

    @Override
    public String[] getEmojis() {
        return localManager.getEmojis();
    }

    @Override
    public void refreshLocale() {
        localeTag = ReleaseUtils.getLocaleTag();
        
    }

	@Override
	public List<String> getDefaultCategories() {
		return localManager.getDefaultCategories();
	}

}
