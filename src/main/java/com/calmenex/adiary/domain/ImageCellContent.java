/*
 * Cell content that holds an image Uri.
 */
package com.calmenex.adiary.domain;

import android.net.Uri;

public class ImageCellContent extends CellContent {
	
	private Uri mImage;

	/**
	 * Creates content with id 0 and no cell, so setId and setCell can each be called once later.
	 */
	public ImageCellContent() {
		this(0, null, null);
	}
	
	public ImageCellContent(long id, Cell cell, Uri content) {
		super(id, cell);
		this.mImage = content;
	}
	
	@Override
	public int getType() {
		return TYPE_IMAGE;
	}

	public Uri getImage() {
		return mImage;
	}

	public void setImage(Uri image) {
		this.mImage = image;
		// When attached to a cell, the image is also written to the cell's deprecated single-image
		// field, so the two stay in step.
		if(this.mCell != null) {
			this.mCell.setImage(image);
		}
	}
}
