/*
 * Base class for one piece of cell content, identified by a database id and an owning Cell; each
 * subclass reports TYPE_TEXT or TYPE_IMAGE from getType.
 */
package com.calmenex.adiary.domain;

public abstract class CellContent {
	
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_IMAGE = 1;
	
	protected long mId;
	protected Cell mCell;
	
	protected CellContent(long id, Cell cell) {
		this.mId = id;
		this.mCell = cell;
	}
	
	public abstract int getType();
	
	public long getId() {
		return mId;
	}
	
	public Cell getCell() {
		return mCell;
	}
	
	public void setId(long id) {
		// An id of 0 counts as unassigned. An id can be set only once; after that this throws.
		if(mId != 0) {
			throw new IllegalStateException("The CellContent alreay has ID");
		}
		mId = id;
	}
	
	public void setCell(Cell cell) {
		// The owning cell can be set only while none is set; after that it cannot change.
		if(this.mCell != null) {
			throw new IllegalStateException("Can not change the cell");
		}
		this.mCell = cell;
	}
	
}
