/*
 * Base for a way of sharing a day's diary thumbnail. Subclasses supply the id, name, icon and
 * share behavior, and can call saveThumbnail to write the bitmap as a JPEG in the picture
 * directory.
 */
package com.calmenex.adiary.domain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.calmenex.adiary.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class ShareMethod {

	public abstract String getId();
	
	public abstract CharSequence getName();
	
	public abstract Drawable getIcon();
	
	public abstract void share(Context context, ADate day, Bitmap thumbnail);
	
	/**
	 * Where the day's thumbnail is kept, named by day count.
	 */
	public static File getThumbnailFile(int day) {
		// Example: day 14975 maps to the file 9diary14975.jpeg.
		return new File(Util.getPictureDirectory(), "9diary" + day + ".jpeg");
	}

	protected Uri saveThumbnail(ADate day, Bitmap thumbnail)
	{
		// Stays null when writing fails, so every caller has to check for null.
		Uri thumbnailUri = null;
		File outputFile = getThumbnailFile(day.getInDays());
		
		try
		{
			FileOutputStream fouts = new FileOutputStream(outputFile);
			// Quality 100 is the highest JPEG quality.
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fouts);
			fouts.close();
			// The Uri is set only after the stream closes without an IOException.
			thumbnailUri = Uri.fromFile(outputFile);
		} catch (IOException e) {
			Log.e("ShareMethod", "Can not store thumbnail", e);
		}
		return thumbnailUri;
	}
	
}
