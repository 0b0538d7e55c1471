/*
 * Weather entry whose drawables are loaded lazily from resource ids through its config manager.
 * Each drawable is held only by a weak reference, so it can be garbage-collected and is reloaded
 * on the next getter call. The package-private fields are filled in by
 * `ResConfigManager.generateWeatherList` before the object is handed out.
 */
package com.calmenex.adiary.domain.conf;

import android.graphics.drawable.Drawable;

import com.calmenex.adiary.domain.Weather;

import java.lang.ref.WeakReference;

public class ConfWeather implements Weather {
	/**
	 * Null until the first getter call; a cleared reference is replaced by a new one wrapping the
	 * freshly loaded drawable.
	 */
	WeakReference<Drawable> thumbnail, wallpaper, background, icon, cellBg;
	/**
	 * Resource ids read from the weather's typed array; -1 marks a missing entry and makes
	 * `loadDrawable` throw when that drawable is requested.
	 */
	int thumbnailId, wallpaperId, backgroundId, iconId, cellBgId;
	/**
	 * Must be set before any getter is called, because every cache miss loads through it.
	 */
	ResConfigManager configManager;
	String key;
	String label;

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public Drawable getThumbnail() {
		// The reference can be cleared at any time, so it is read once and that value returned.
		Drawable dra = thumbnail == null ? null : thumbnail.get();
		if (dra == null) {
			dra = configManager.loadDrawable(thumbnailId);
			thumbnail = new WeakReference<Drawable>(dra);
			return dra;
		}
		return dra;
	}

	@Override
	public Drawable getWallpaper() {
		Drawable dra = wallpaper == null ? null : wallpaper.get();
		if (dra == null) {
			dra = configManager.loadDrawable(wallpaperId);
			wallpaper = new WeakReference<Drawable>(dra);
			return dra;
		}
		return dra;
	}

	@Override
	public Drawable getBackground() {
		Drawable dra = background == null ? null : background.get();
		if (dra == null) {
			dra = configManager.loadDrawable(backgroundId);
			background = new WeakReference<Drawable>(dra);
			return dra;
		}
		return dra;
	}

	@Override
	public Drawable getIcon() {
		Drawable dra = icon == null ? null : icon.get();
		if (dra == null) {
			dra = configManager.loadDrawable(iconId);
			icon = new WeakReference<Drawable>(dra);
			return dra;
		}
		return dra;
	}
	
	@Override
	public Drawable getCellBg() {
		Drawable dra = cellBg == null ? null : cellBg.get();
		if (dra == null) {
			dra = configManager.loadDrawable(cellBgId);
			cellBg = new WeakReference<Drawable>(dra);
			return dra;
		}
		return dra;
	}

	@Override
	public String toString() {
		return "[" + key + "] " + label;
	}

}
