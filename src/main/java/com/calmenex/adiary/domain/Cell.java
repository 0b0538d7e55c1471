/*
 * Describes one diary cell at a position, with a category, a location and a list of CellContent
 * items. Content is added and removed one item at a time. The deprecated single text and image
 * accessors sit alongside the list, and the interface also inherits the members of Const.Cell.
 */
package com.calmenex.adiary.domain;

import android.net.Uri;

import com.calmenex.adiary.Const;

import java.util.List;

public interface Cell extends Const.Cell {
	
	@Deprecated
	public int getType();
	
	@Deprecated
	public void setType(int type);
	
	public void save();
	
	Diary getDiary();
	
	int getPosition();
	
	String getCategory();
	
	Location getLocation();
	
	void addContent(CellContent content);
	
	void removeContent(CellContent content);
	
	public List<CellContent> getContents();

	@Deprecated
	CharSequence getContent();
	
	@Deprecated
	Uri getImage();
	
	@Deprecated
	void setImage(Uri image);
	
	@Deprecated
	void setContent(CharSequence content);

	@Deprecated
	void setImageSource(Uri uri);

	@Deprecated
	Uri getImageSource();

	public void setCategory(String category);
}
