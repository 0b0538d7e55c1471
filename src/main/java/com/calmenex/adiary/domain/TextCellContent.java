/*
 * Text content of a diary cell; `setText` also copies the text into the owning cell when one is
 * attached.
 */
package com.calmenex.adiary.domain;

public class TextCellContent extends CellContent {
	public TextCellContent() {
		// No id and no cell, so `setText` only updates the local text until a cell exists.
		super(0, null);
	}

	public TextCellContent(long id, Cell cell, String content) {
		super(id, cell);
		this.mText = content;
	}

	private String mText;

	@Override
	public int getType() {
		return TYPE_TEXT;
	}

	public String getText() {
		return mText;
	}

	public void setText(String content) {
		this.mText = content;
		if (mCell != null) {
			this.mCell.setContent(content);
		}
	}
}
