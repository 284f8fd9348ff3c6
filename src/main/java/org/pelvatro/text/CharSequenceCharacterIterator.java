/*
 * Adapts any CharSequence to java.text.CharacterIterator over the range from begin to end, with a
 * cursor that may sit at end. The bounds are clamped to the sequence's current length on every
 * query. A mutable sequence that shrinks after construction therefore yields DONE instead of an
 * exception.
 */
package org.pelvatro.text;

import java.text.CharacterIterator;

public class CharSequenceCharacterIterator implements CharacterIterator {

	protected CharSequence csq;
	protected int beginIndex;
	protected int endIndex;
	protected int cursor;

	public CharSequenceCharacterIterator(CharSequence c) {
		this(c, 0, c.length(), 0);
	}

	public CharSequenceCharacterIterator(CharSequence c, int pos) {
		this(c, 0, c.length(), pos);
	}

	public CharSequenceCharacterIterator(CharSequence c, int begin, int end,
			int pos) {
		if (c == null) {
			throw new NullPointerException();
		}
		// The cursor may equal end, so for an empty range pos must equal begin.
		if (begin < 0 || end < 0 || begin > end || end > c.length()
				|| pos < begin || pos > end) {
			throw new IndexOutOfBoundsException();
		}
		csq = c;
		beginIndex = begin;
		endIndex = end;
		cursor = pos;
	}

	@Override
	public char current() {
		if (cursor < getBeginIndex() || cursor >= getEndIndex()) {
			return DONE;
		}
		return csq.charAt(cursor);
	}

	@Override
	public char first() {
		cursor = getBeginIndex();
		if (cursor >= getEndIndex()) {
			return DONE;
		}
		return csq.charAt(cursor);
	}

	@Override
	public int getBeginIndex() {
		return Math.min(beginIndex, csq.length());
	}

	@Override
	public int getEndIndex() {
		return Math.min(endIndex, csq.length());
	}

	@Override
	public int getIndex() {
		return cursor;
	}

	@Override
	public char last() {
		int begin = getBeginIndex();
		int end = getEndIndex();
		if (begin == end) {
			cursor = end;
			return DONE;
		}
		cursor = end - 1;
		return csq.charAt(cursor);
	}

	@Override
	public char next() {
		int end = getEndIndex();
		if (cursor >= end) {
			cursor = end;
			return DONE;
		}
		int begin = getBeginIndex();
		// A cursor left below begin, for example after the sequence shrank, is moved to begin
		// before stepping, so next returns the character at begin+1.
		if (cursor < begin) {
			cursor = begin;
		}
		if (cursor < end) {
			cursor += 1;
		}
		if (cursor == end) {
			return DONE;
		}
		return csq.charAt(cursor);
	}

	@Override
	public char previous() {
		int begin = getBeginIndex();
		if (cursor <= begin) {
			cursor = begin;
			return DONE;
		}
		int end = getEndIndex();
		// A cursor beyond a clamped end is pulled back to end first. If that leaves the range
		// empty, DONE is returned.
		if (cursor > end) {
			cursor = end;
			if (cursor == begin) {
				return DONE;
			}
		}
		cursor -= 1;
		return csq.charAt(cursor);
	}

	@Override
	public char setIndex(int position) {
		if (position < getBeginIndex() || position > getEndIndex()) {
			throw new IllegalArgumentException();
		}
		cursor = position;
		return current();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CharSequenceCharacterIterator)) {
			return false;
		}
		CharSequenceCharacterIterator that = (CharSequenceCharacterIterator) obj;
		// Equal hash codes are checked first as a quick rejection, and the CharSequence is then
		// compared with its own equals.
		if (hashCode() == that.hashCode() && csq.equals(that.csq)
				&& beginIndex == that.beginIndex && endIndex == that.endIndex
				&& cursor == that.cursor) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return csq.hashCode() ^ beginIndex ^ endIndex ^ cursor;
	}

	/**
	 * Create a copy of this iterator
	 */
	@Override
	public Object clone() {
		try {
			// Object.clone copies the fields, so the copy shares the CharSequence but has its own
			// cursor.
			return super.clone();

		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
