/*
 * A selectable weather, identified by a key, with a label and separate drawables for each place it
 * is shown.
 */
package com.calmenex.adiary.domain;

import android.graphics.drawable.Drawable;

public interface Weather {

	String getKey();

	String getLabel();

	Drawable getThumbnail();

	public Drawable getWallpaper();

	public Drawable getBackground();

	public Drawable getIcon();
	
	public Drawable getCellBg();

}
