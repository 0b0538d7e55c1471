package com.calmenex.adiary.domain.database;

import android.database.Cursor;

import java.util.Iterator;

/**
 * Iterator over a cursor that closes it when hasNext finds the last row or no rows.
 */
public abstract  class CursorIterator<T> implements Iterator<T> {
	private Cursor cursor;

	public CursorIterator(Cursor cursor) {
		this.cursor = cursor;
	}

	public Cursor getCursor() {
		return cursor;
	}

	@Override
	public boolean hasNext() {
		// isLast is false on an empty cursor, so an empty cursor counts as ended too.
		boolean end = cursor.isLast() || cursor.getCount() == 0;
		if (end) {
			cursor.close();
		}
		return !end;
	}

	@Override
	public T next() {
		cursor.moveToNext();
		return get(cursor);
	}

	public abstract T get(Cursor cursor);

	@Override
	public void remove() {
		throw new UnsupportedOperationException(
				"not allow delete object in a cursor");
	}

	/**
	 * Hands back this same iterator each time, so the result can be walked only once.
	 */
	public Iterable<T> getIterable() {
		return new Iterable<T>() {

			@Override
			public Iterator<T> iterator() {
				return CursorIterator.this;
			}
		};
	}

}
