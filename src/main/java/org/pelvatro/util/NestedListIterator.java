/*
 * Flattens a list of lists into one read-only list iterator that moves both ways and tracks the
 * flattened position in cursor. The outer iterator sits just after the inner list held in current,
 * so hasNext and hasPrevious step it back or forth when they cross a list boundary. Null inner
 * lists are skipped, and write operations throw.
 */
package org.pelvatro.util;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class NestedListIterator<T> implements ListIterator<T> {

	protected ListIterator<? extends List<? extends T>> iterator;
	protected ListIterator<? extends T> current;
	/**
	 * Flattened index of the next element; next raises it by one and previous lowers it by one.
	 */
	protected int cursor;
	
	public NestedListIterator(List<? extends List<? extends T>> o) {
		if (o == null) {
			throw new NullPointerException();
		}
		iterator = o.listIterator();
		cursor = 0;
	}
	
	/**
	 * Starts at a flattened position. For example, with lists [a,b] and [c] and index 2, this
	 * opens [c] at position 0 and leaves the outer iterator after [c].
	 */
	public NestedListIterator(List<? extends List<? extends T>> o, int index) {
		if (o == null) {
			throw new NullPointerException();
		}
		if (index < 0) {
			throw new IndexOutOfBoundsException();
		}
		iterator = o.listIterator();
		// Find the inner list holding the flattened position index
		int size = 0;
		while (iterator.hasNext()) {
			List<? extends T> list = iterator.next();
			if (list != null) {
				int nsize = size + list.size();
				if (index < nsize) {
					current = list.listIterator(index - size);
					cursor = index;
					return;
				}
				size = nsize;
			}
		}
		// An index equal to the total size is allowed and leaves current null at the end; a larger
		// index throws.
		if (index > size) {
			throw new IndexOutOfBoundsException();
		}
		cursor = index;
	}
	
	public NestedListIterator(ListIterator<? extends List<? extends T>> o) {
		if (o == null) {
			throw new NullPointerException();
		}
		iterator = o;
		cursor = 0;
	}
	
	public boolean hasNext() {
		while (true) {
			if (current == null) {
				if (iterator.hasNext()) {
					List<? extends T> list = iterator.next();
					if (list != null) {
						current = list.listIterator(0);
					}
				} else {
					return false;
				}
			} else if (current.hasNext()) {
				return true;
			} else {
				current = null;
			}
		}
	}

	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		T o = current.next();
		cursor++;
		return o;
	}

	public int nextIndex() {
		return cursor;
	}
	
	public boolean hasPrevious() {
		while (true) {
			if (current == null) {
				if (iterator.hasPrevious()) {
					List<? extends T> list = iterator.previous();
					if (list != null) {
						current = list.listIterator(list.size());
						// Stepping forward again keeps the outer iterator after the list now held
						// in current.
						iterator.next(); // the outer cursor stays after the current list
					}
				} else {
					return false;
				}
			} else if (current.hasPrevious()) {
				return true;
			} else {
				iterator.previous(); // back over the list being left
				current = null;
			}
		}
	}

	public T previous() {
		if (!hasPrevious()) {
			throw new NoSuchElementException();
		}
		// hasPrevious has left current on an inner iterator with a prior element, so this step
		// cannot fail.
		T o = current.previous();
		cursor--;
		return o;
	}

	public int previousIndex() {
		return cursor - 1;
	}
	
	public void add(T o) {
		throw new UnsupportedOperationException();
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}

	public void set(T o) {
		throw new UnsupportedOperationException();
	}

}
