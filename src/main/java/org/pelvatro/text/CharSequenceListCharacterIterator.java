/*
 * Presents a list of CharSequences as one continuous text through java.text.CharacterIterator,
 * skipping null and empty pieces. Position is kept in three fields that must stay in step:
 * overIndex is the global index, current is the piece holding it, and currentsIndex is the offset
 * within that piece. The list iterator rests just after current, and setIndex, next and previous
 * walk it piece by piece to keep that true.
 */
package org.pelvatro.text;

import java.text.CharacterIterator;
import java.util.List;
import java.util.ListIterator;

public class CharSequenceListCharacterIterator implements CharacterIterator {

	protected List<? extends CharSequence> list;
	protected ListIterator<? extends CharSequence> iterator;
	protected CharSequence current;
	protected int beginIndex;
	protected int endIndex;
	protected int overIndex;
	protected int currentsIndex;

	public CharSequenceListCharacterIterator(List<? extends CharSequence> o) {
		if (o == null) {
			throw new NullPointerException();
		}
		list = o;
		iterator = list.listIterator();
		beginIndex = 0;
		endIndex = initCurrent();
		overIndex = 0;
		currentsIndex = 0;
	}

	public CharSequenceListCharacterIterator(List<? extends CharSequence> o,
			int index) {
		this(o);
		setIndex(index);
	}

	public CharSequenceListCharacterIterator(List<? extends CharSequence> o,
			int begin, int end) {
		if (o == null) {
			throw new NullPointerException();
		}
		if (begin < 0 || end < 0 || begin > end) {
			throw new IndexOutOfBoundsException();
		}
		list = o;
		iterator = list.listIterator();
		if (end > initCurrent()) {
			throw new IndexOutOfBoundsException();
		}
		beginIndex = begin;
		endIndex = end;
		overIndex = 0;
		currentsIndex = 0;
		setIndex(beginIndex);
	}

	/**
	 * Sums the lengths of the non-empty pieces and sets current to the first of them. For an empty
	 * list, or one whose pieces are all empty, current stays null and 0 is returned.
	 */
	protected int initCurrent() {
		int len;
		int count = 0;
		for (CharSequence csq : list) {
			if (   csq == null
			    || (len = csq.length()) <= 0) {
				continue;
			}
			count += len;
			if (current == null) {
				current = csq;
			}
		}
		// the iterator stays after the current piece
		while (current != null && iterator.next() != current);
		return count;
	}

	@Override
	public int getBeginIndex() {
		return beginIndex;
	}

	@Override
	public int getEndIndex() {
		return endIndex;
	}

	@Override
	public int getIndex() {
		return overIndex;
	}

	@Override
	public char setIndex(int position) {
		if (position < beginIndex || position > endIndex) {
			throw new IllegalArgumentException();
		}
		// The end position lies past the last character, so it is reached via next from the
		// position before it, which keeps current on the last piece.
		if (position == endIndex && position > beginIndex) {
			setIndex(position - 1);
			return next();
		}
		if (overIndex != position) {
			if (overIndex < position) {
				int d = position - overIndex;
				int len = current.length();
				if (len <= currentsIndex + d) {
					current = null;
					// start is the global index where the piece after current begins. For example,
					// with pieces "ab", "", "cde" at index 0, setIndex(3) gives start 2, skips the
					// empty piece, and stops at "cde" with offset 1, since 3 < 2+3.
					int start = overIndex - currentsIndex + len;
					while (iterator.hasNext()) {
						CharSequence csq = iterator.next();
						if (   csq == null
						    || (len = csq.length()) <= 0) {
							continue;
						}
						int nstart = start +len;
						if (position < nstart) {
							current = csq;
							currentsIndex = position - start;
							break;
						}
						start = nstart;
					}
				} else {
					currentsIndex += d;
				}
				overIndex = position;
			} else {
				int d = overIndex - position;
				// The target lies in an earlier piece. The iterator is rewound to just before
				// current, then pieces are walked back, subtracting their lengths from current's
				// global start until one covers the position. next() then leaves the iterator
				// after that piece.
				if (currentsIndex < d) {
					while (iterator.previous() != current);
					current = null;
					int start = overIndex - currentsIndex;
					while(iterator.hasPrevious()) {
						CharSequence csq = iterator.previous();
						int len;
						if (   csq == null
						    || (len = csq.length()) <= 0) {
							continue;
						}
						start -= len;
						if (position >= start) {
							current = csq;
							currentsIndex = position - start;
							iterator.next();
							break;
						}
					}
					assert (current != null);
				} else {
					currentsIndex -= d;
				}
				overIndex = position;
			}
		}
		return current();
	}

	@Override
	public char first() {
		return setIndex(beginIndex);
	}
	
	@Override
	public char last() {
		int index = endIndex - 1;
		if (index < beginIndex) {
			index = beginIndex;
			assert (beginIndex == endIndex);
		}
		return setIndex(index);
	}
	
	@Override
	public char current() {
		if (current == null) {
			return DONE;
		}
		if (overIndex == endIndex) {
			return DONE;
		}
		return current.charAt(currentsIndex);
	}

	@Override
	public char next() {
		if (overIndex < endIndex) {
			overIndex += 1;
			currentsIndex += 1;
			// Past the last piece, the offset equals its length. That happens only when overIndex
			// equals endIndex, so current() returns DONE.
			if (currentsIndex == current.length()) {
				while (iterator.hasNext()) {
					CharSequence csq = iterator.next();
					if (csq == null || csq.length() <= 0) {
						continue;
					}
					current = csq;
					currentsIndex = 0;
					break;
				}
			}
		}
		return current();
	}

	@Override
	public char previous() {
		if (overIndex == beginIndex) {
			return DONE;
		}
		assert (overIndex > beginIndex);

		overIndex -= 1;
		currentsIndex -= 1;
		// Crossing a piece start makes the preceding non-empty piece current at its last
		// character, and the iterator is restored to just after it.
		if (currentsIndex < 0) {
			while (iterator.previous() != current);
			current = null;
			while (iterator.hasPrevious()) {
				CharSequence csq = iterator.previous();
				if (csq == null || csq.length() <= 0) {
					continue;
				}
				current = csq;
				currentsIndex = current.length() - 1;
				iterator.next();
				break;
			}
			assert (current != null);
		}
		return current();
	}

	/**
	 * Create a copy of this iterator
	 */
	@Override
	public Object clone() {
		try {
			CharSequenceListCharacterIterator other =
				(CharSequenceListCharacterIterator) super.clone();
			// Object.clone would share the list iterator, so the copy gets its own at the same
			// position while the list stays shared.
			other.iterator = list.listIterator(iterator.nextIndex());
			return other;

		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
