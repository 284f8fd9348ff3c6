/*
 * Flattens an iterable of iterables into one read-only stream of elements by walking the outer
 * iterator and draining each inner iterator in turn. Null inner iterables are skipped, and removal
 * is refused.
 */
package org.pelvatro.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class NestedIterator<T> implements Iterator<T> {

	protected Iterator<? extends Iterable<? extends T>> iterator;
	/**
	 * Inner iterator being drained, or null when none is open, in which case hasNext fetches the
	 * next inner iterable.
	 */
	protected Iterator<? extends T> current;
	
	public NestedIterator(Iterable<? extends Iterable<? extends T>> o) {
		if (o == null) {
			throw new NullPointerException();
		}
		iterator = o.iterator();
	}
	
	public NestedIterator(Iterator<? extends Iterable<? extends T>> o) {
		if (o == null) {
			throw new NullPointerException();
		}
		iterator = o;
	}
	
	public boolean hasNext() {
		// Advance past null and exhausted inner iterables until an element is found
		while (true) {
			if (current == null) {
				if (iterator.hasNext()) {
					Iterable<? extends T> iterable = iterator.next();
					if (iterable != null) {
						current = iterable.iterator();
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
		// hasNext has left current on an inner iterator with a pending element, so this call
		// cannot fail.
		return current.next();
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}

}
