/*
 * Config manager backed by the app's resources and raw files. Weathers come from nested typed
 * arrays, categories and their colour groups from a JSON file (the downloaded copy, or the raw
 * resource), and emojis from a raw text file. Hotwords are built per call from the current
 * category's words topped up with random common words. Most data is loaded on the first request
 * and kept in fields; pictogram bitmaps sit in a static soft-reference cache shared by all
 * instances.
 */
package com.calmenex.adiary.domain.conf;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import com.calmenex.adiary.DiaryApp;
import com.calmenex.adiary.R;
import com.calmenex.adiary.domain.Cell;
import com.calmenex.adiary.domain.ConfigManager;
import com.calmenex.adiary.domain.JSONUtils;
import com.calmenex.adiary.domain.Weather;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class ResConfigManager extends ConfigManager {

	private static final String LOG_TAG = "ADiary.ConfigManager";
	/**
	 * Positions inside each weather's own typed array; indices 2 and 3 are not read here.
	 */
	private static final int WEATHER_XML_INDEX_LABEL = 1;
	private static final int WEATHER_XML_INDEX_KEY = 0;
	private static final int WEATHER_XML_INDEX_THUMBNAIL = 4;
	private static final int WEATHER_XML_INDEX_WALLPAPER = 5;
	private static final int WEATHER_XML_INDEX_BACKGROUND = 6;
	private static final int WEATHER_XML_INDEX_ICON = 7;
	private static final int WEATHER_XML_INDEX_CELLBG = 8;
	/**
	 * Private file in app storage; when present it takes precedence over the raw `categories`
	 * resource.
	 */
	private static final String DOWNLOAD_CATEGORIES_FILE = "download_categories";

	/**
	 * Category labels in file order; replaced as a whole by `loadCategories`, never edited in
	 * place.
	 */
	private ArrayList<String> sortedCategories = new ArrayList<String>();
	private ArrayList<String> hotCategories = new ArrayList<String>();
	/**
	 * Maps a label to its 1-based group number from the JSON file, or to 0 once the label shows up
	 * among recent categories.
	 */
	private HashMap<String, Integer> cateColorMap = new HashMap<String, Integer>();
	/**
	 * Static, so all instances share it; keyed by the char value and sized to the full pictogram
	 * set.
	 */
	private static SparseArray<SoftReference<Bitmap>> pictoCache = new SparseArray<SoftReference<Bitmap>>(
			SimpleEmojiDefine.ALL_PICTOGRAM_CHARS.length);

	private String[] allHotwords = null;
	/**
	 * The default of 10 is replaced in the constructor by the `hotwords_size` resource.
	 */
	private int hotwordsCount = 10;
	private Random rand = new Random();

	private HashMap<String, String[]> hotwordsMap = new HashMap<String, String[]>();

	public ResConfigManager(DiaryApp context) {
		super(context);
		Log.w(LOG_TAG, "create resource configmanager");
		hotwordsCount = context.getResources().getInteger(R.integer.hotwords_size);
	}

	/**
	 * Built once; an element is null when a preferred key has no entry in the full weather map.
	 */
	private List<Weather> preferedWeathers;
	private HashMap<String, Weather> weathers;

	/**
	 * Keys in `prefered_weathers` are resolved through `getWeather`, so the list follows the
	 * resource order. Every caller receives the same cached list instance.
	 */
	@Override
	public List<Weather> getWeathers() {
		if (preferedWeathers == null) {
			preferedWeathers = new ArrayList<Weather>();
			TypedArray weatherList = getApp().getResources().obtainTypedArray(R.array.prefered_weathers);
			for (int i = 0; i < weatherList.length(); i++) {
				preferedWeathers.add(getWeather(weatherList.getString(i)));
			}
			weatherList.recycle();

		}
		return preferedWeathers;
	}

	@Override
	public Weather getWeather(String weatherCode) {
		generateWeatherList();
		return weathers.get(weatherCode);
	}

	/**
	 * Builds the key-to-weather map once. Each entry of `R.array.weathers` must reference a nested
	 * typed array; entries that reference nothing are skipped. A later entry with a duplicate key
	 * overwrites the earlier one.
	 */
	private void generateWeatherList() {
		if (weathers == null) {
			weathers = new HashMap<String, Weather>();
			Resources res = getApp().getResources();
			final TypedArray weatherList = res.obtainTypedArray(R.array.weathers);
			final TypedValue tv = new TypedValue();
			for (int i = 0; i < weatherList.length(); i++) {
				// Reset before each read so that an entry without a resource reference leaves -1
				// and is skipped, rather than reusing the previous entry's id.
				tv.resourceId = -1;
				weatherList.getValue(i, tv);
				if (-1 != tv.resourceId) {
					final TypedArray weatherRes = res.obtainTypedArray(tv.resourceId);
					ConfWeather weather = new ConfWeather();
					weather.key = weatherRes.getString(WEATHER_XML_INDEX_KEY);
					weather.label = weatherRes.getString(WEATHER_XML_INDEX_LABEL);
					weather.thumbnailId = weatherRes.getResourceId(WEATHER_XML_INDEX_THUMBNAIL, -1);
					weather.wallpaperId = weatherRes.getResourceId(WEATHER_XML_INDEX_WALLPAPER, -1);
					weather.backgroundId = weatherRes.getResourceId(WEATHER_XML_INDEX_BACKGROUND, -1);
					weather.iconId = weatherRes.getResourceId(WEATHER_XML_INDEX_ICON, -1);
					weather.cellBgId = weatherRes.getResourceId(WEATHER_XML_INDEX_CELLBG, -1);
					weatherRes.recycle();
					// Gives the weather a route back to `loadDrawable` for its lazy loads.
					weather.configManager = this;
					weathers.put(weather.key, weather);
				}
			}
			weatherList.recycle();
		}
	}

	/**
	 * -1 is the marker `generateWeatherList` stores for a missing drawable index; an exception is
	 * raised here instead of looking up an invalid id.
	 */
	protected Drawable loadDrawable(int id) {
		if (id == -1) {
			throw new RuntimeException("resource id is -1, which means it dosen't load successfully");
		}
		return getApp().getResources().getDrawable(id);
	}

	@Override
	public int getColor(String label) {
		Integer color = cateColorMap.get(label);
		// Unknown labels give 0, the same value `getCategories` assigns to recent categories.
		return color == null ? 0 : color;
	}

	@Override
	public void refreshLocale() {
		// Reloads categories from the downloaded file or the raw fallback, replacing both the list
		// and the colour map.
		loadDownloadCategories();
	}

	@Override
	public Iterable<String> getHotwords(Cell current) {
		Resources res = getApp().getResources();

		// Load the common hotwords once
		if (allHotwords == null) {
			allHotwords = res.getStringArray(R.array.hotwords_common);
		}

		// Choice current Category relative hotwords
		List<String> hotwords = getApp().getDataManager().getCategoryHotwords(current);
		// The category's own words always come first, in their given order. If there are already
		// `hotwordsCount` or more, the loop below never runs and all of them are returned.
		ArrayList<String> choices = new ArrayList<String>(hotwordsCount);
		choices.addAll(hotwords);
		int index;
		// Runs hotwordsCount - size times; duplicates are skipped, so the list can end up
		// shorter than hotwordsCount. With 3 category words and a count of 10, 7 random draws
		// are made.
		for (int i = 0; i < hotwordsCount - hotwords.size(); i++) {
			// Throws if `hotwords_common` is empty and at least one draw is made.
			index = rand.nextInt(allHotwords.length);
			String randGet = allHotwords[index];
			if (!choices.contains(randGet)) {
				choices.add(randGet);
			}
		}
		return choices;
	}

	/**
	 * Looks up the string array named "hotwords_" plus the key and caches it under that name. A
	 * missing name gives id 0, which `getStringArray` rejects with a not-found exception.
	 */
	private String[] getCategoryHotwords(String categoryKey, Resources res) {
		String dynamicKey = "hotwords_" + categoryKey;
		String[] strs;
		if (!hotwordsMap.containsKey(dynamicKey)) {
			int id = res.getIdentifier(dynamicKey, "array", getApp().getPackageName());
			strs = getApp().getResources().getStringArray(id);
			hotwordsMap.put(dynamicKey, strs);
		} else {
			strs = hotwordsMap.get(dynamicKey);
		}
		return strs;

	}

	@Override
	public int[] getPictogramPages() {
		// Page numbers are simply 0 to n-1, one per selected group; `getPictograms` indexes the
		// groups directly, so any other page number throws.
		int[] result = new int[SimpleEmojiDefine.SELECTED_PICTOGRAM_GROUP.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = i;
		}
		return result;
	}

	@Override
	public char[] getPictograms(int page) {
		return SimpleEmojiDefine.SELECTED_PICTOGRAM_GROUP[page];
	}

	private Bitmap loadPictogramBitmap(char c) {
		final Integer id = SimpleEmojiDefine.CHAR_RES_MAP.get(c);
		// Returns null for a char with no mapped image resource.
		if (id == null) {
			return null;
		}
		return BitmapFactory.decodeResource(getApp().getResources(), id);
	}

	@Override
	public Bitmap getPictogramBitmap(char c) {
		Bitmap wanted = null;
		// A soft reference may be cleared under memory pressure, and the bitmap is then decoded
		// again. For an unmapped char, a reference to null is stored, so the lookup repeats on
		// every call.
		SoftReference<Bitmap> got = pictoCache.get(c);
		if (got != null) {
			wanted = got.get();
		}
		if (wanted == null) {
			final Bitmap image = loadPictogramBitmap(c);
			pictoCache.put(c, new SoftReference<Bitmap>(image));
			wanted = image;
		}
		return wanted;
	}

	private String[] emojis;

	@Override
	public String[] getEmojis() {
		// If reading fails, `emojis` stays null: null is returned and the read is retried on the
		// next call.
		if (emojis == null) {
			ArrayList<String> list = new ArrayList<String>();
			try {
				List<String[]> cateEmojis = readEmojisFromRaw();
				for (String[] cateEmoji : cateEmojis) {
					for (String emoji : cateEmoji) {
						String filter = emoji.trim();
						if (!TextUtils.isEmpty(filter)) {
							// The untrimmed line is what gets stored; trimming only decides
							// whether a line is blank, so a line like "abc\r" keeps its trailing
							// carriage return.
							list.add(emoji);
						}
					}
				}
				String[] data = new String[list.size()];
				emojis = list.toArray(data);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return emojis;
	}

	@Override
	public List<String> getCategories() {
		// A reload happens if either collection is empty.
		if (sortedCategories.isEmpty() || cateColorMap.isEmpty()) {
			loadDownloadCategories();
		}
		List<String> recent = getApp().getDataManager().getRecentCategories();
		// Recent categories get colour 0, which overwrites their group number in the shared map
		// until the next reload.
		batchPut(cateColorMap, recent, 0);
		ArrayList<String> all = new ArrayList<String>(sortedCategories.size() + recent.size());
		// Recent categories go first, then the rest in file order without repeats. For example,
		// sorted [A, B, C] with recent [C] gives [C, A, B].
		all.addAll(recent);
		for (String category : sortedCategories) {
			if (!recent.contains(category)) {
				all.add(category);
			}
		}
		
		return all;
	}
	
	private void batchPut(Map<String, Integer> map, Collection<? extends String> keys, Integer value) {
		for (String key : keys) {
			map.put(key, value);
		}
	}

	public void loadDownloadCategories() {
		try {
			// Only a missing file triggers the fallback; a downloaded file that fails to parse
			// surfaces as a RuntimeException from `loadCategories`.
			loadCategories(getApp().openFileInput(DOWNLOAD_CATEGORIES_FILE));
		} catch (FileNotFoundException fex) {
			Log.w(LOG_TAG, "no download file exist");
			loadCategories(getApp().getResources().openRawResource(R.raw.categories));
		}
	}

	/**
	 * 载入分类信息
	 */
	private void loadCategories(InputStream ins) {
		// Parses into local collections and assigns the fields only after the whole file has been
		// read, so a failure keeps the previous data. The expected shape is an object whose
		// "value" is an array of label arrays, and the outer index i sets colour i + 1:
		// {"value":[["Work","Study"],["Life"]]} gives Work=1, Study=1, Life=2.
		try {
			ArrayList<String> sortedCategories = new ArrayList<String>();
			HashMap<String, Integer> cateColorMap = new HashMap<String, Integer>();

			final JSONArray array = JSONUtils.readJSONObject(ins).getJSONArray("value");
			for (int i = 0; i < array.length(); i++) {
				JSONArray items = array.getJSONArray(i);
				for (int j = 0; j < items.length(); j++) {
					String label = items.getString(j);
					sortedCategories.add(label);
					cateColorMap.put(label, i + 1);
				}
			}

			this.sortedCategories = sortedCategories;
			this.cateColorMap = cateColorMap;
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}

	}

	@Override
	public List<String> getDefaultCategories() {
		// Reads and parses the raw file on every call, with no caching; I/O and JSON errors are
		// rethrown unchecked.
		final InputStream ins = getApp().getResources().openRawResource(R.raw.default_categories);
		try {
			JSONArray array = JSONUtils.readJSONArray(ins);
			return JSONUtils.toStringList(array);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	private List<String[]> readEmojisFromRaw() throws IOException {
		ArrayList<String[]> list = new ArrayList<String[]>();
		InputStream ins = getApp().getResources().openRawResource(R.raw.smily_text);

		// The whole file is read with the platform's default charset, then split into groups on
		// "=====" and each group into lines on "\n".
		String content = IOUtils.toString(ins);
		IOUtils.closeQuietly(ins);
		String[] groups = content.split("=====");
		for (int i = 0; i < groups.length; i++) {
			String[] values = groups[i].split("\\n");
			list.add(values);
		}

		return list;
	}

	/**
	 * Returns the internal list itself, so any change a caller makes affects this instance.
	 */
	public ArrayList<String> getHotCategories() {
		return hotCategories;
	}
}
