package com.calmenex.adiary.domain.conf;

import android.graphics.drawable.Drawable;

import com.calmenex.adiary.domain.Weather;

import java.lang.ref.WeakReference;

/**
 * Weather loaded from resources; drawables are held weakly and reloaded from their ids once
 * collected.
 */
public class ConfWeather implements Weather {
	WeakReference<Drawable> thumbnail, wallpaper, background, icon, cellBg;
	/**
	 * An id is -1 when the resource entry was missing, and loadDrawable throws for it.
	 */
	int thumbnailId, wallpaperId, backgroundId, iconId, cellBgId;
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
	public Drawable getThumbnnail() {
		// The reference can be cleared between the check and get(), so the loaded drawable is
		// returned directly rather than read back.
		if (thumbnail == null || thumbnail.get() == null) {
			Drawable dra = configManager.loadDrawable(thumbnailId);
			thumbnail = new WeakReference<Drawable>(dra);
			return dra;
		}
		return thumbnail.get();
	}

	@Override
	public Drawable getWallpaper() {
		if (wallpaper == null || wallpaper.get() == null) {
			Drawable dra = configManager.loadDrawable(wallpaperId);
			wallpaper = new WeakReference<Drawable>(dra);
			return dra;
		}
		return wallpaper.get();
	}

	@Override
	public Drawable getBackground() {
		if (background == null || background.get() == null) {
			Drawable dra = configManager.loadDrawable(backgroundId);
			background = new WeakReference<Drawable>(dra);
			return dra;
		}
		return background.get();
	}

	@Override
	public Drawable getIcon() {
		if (icon == null || icon.get() == null) {
			Drawable dra = configManager.loadDrawable(iconId);
			icon = new WeakReference<Drawable>(dra);
			return dra;
		}
		return icon.get();
	}
	
	@Override
	public Drawable getCellBg() {
		if (cellBg == null || cellBg.get() == null) {
			Drawable dra = configManager.loadDrawable(cellBgId);
			cellBg = new WeakReference<Drawable>(dra);
			return dra;
		}
		return cellBg.get();
	}

	@Override
	public String toString() {
		return "[" + key + "] " + label;
	}

}
