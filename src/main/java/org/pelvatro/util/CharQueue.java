/*
 * First-in, first-out queue of chars held in a circular array: pos is the head slot and count the
 * number of queued characters, so logical index i lives at (pos + i) modulo the capacity. Each
 * offer variant first grows the array, finds the tail slot and writes in one piece or, when the
 * run passes the array's end, in two pieces; removal only moves pos and count. Growth and trimming
 * go through copy, which unrolls the ring into a new array from index 0, so each of them resets
 * pos to 0. The same contents are reachable as a Queue<Character>, a CharSequence, an Appendable
 * and a Readable.
 */
package org.pelvatro.util;

import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.ReadOnlyBufferException;
import java.util.AbstractQueue;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class CharQueue extends AbstractQueue<Character> implements
		CharSequence, Appendable, Readable {

	protected char[] buffer;
	/**
	 * Head index; it stays below buffer.length whenever the array is non-empty, which lets each
	 * wrap step below use one subtraction instead of a modulo.
	 */
	protected int pos;
	protected int count;

	public CharQueue() {
		this(4);
	}
	
	public CharQueue(int initCapacity) throws IllegalArgumentException {
		if (initCapacity < 0)
			throw new IllegalArgumentException("Illegal Capacity: " + initCapacity);
		this.buffer = new char[initCapacity];
		pos = 0;
		count = 0;
	}

	public CharQueue(char[] cbuf, int off, int len)
			throws NullPointerException, IndexOutOfBoundsException {
        if (off >= 0 && len >= 0 && off + len <= cbuf.length && off + len >= 0) {
			this.buffer = new char[len];
			pos = 0;
			count = 0;
			// Capacity is exactly len, so offer copies without growing.
			offer(cbuf, off, len);
        }
        else
            throw new IndexOutOfBoundsException();
	}

	public boolean offerc(char c) {
		ensureCapacity(count+1);
		// Tail slot: pos + count is below twice the capacity, so one subtraction wraps it. E.g.
		// capacity 4, pos 3, count 1 gives next 4, wrapped to 0.
		int next = pos + count;
		if (next >= buffer.length)
			next -= buffer.length;
		buffer[next] = c;
		count++;
		return true;
	}
	
    public boolean offer(char[] cbuf, int off, int len)
            throws NullPointerException, IndexOutOfBoundsException {
        if (off >= 0 && len >= 0 && off + len <= cbuf.length && off + len >= 0) {
			if (len == 0)
				return true;
			ensureCapacity(count+len);
			int next = pos + count;
			if (next >= buffer.length)
				next -= buffer.length;
			// A run that would pass the array's end is split: len1 fills the tail, len2 continues
			// at slot 0. E.g. capacity 8, next 7, len 4: one char at 7, three at 0 to 2.
			// ensureCapacity above keeps the second piece from reaching pos.
			if (next + len <= buffer.length)
				System.arraycopy(cbuf, off, buffer, next, len);
			else {
				int len1 = buffer.length - next;
				int len2 = len - len1;
				System.arraycopy(cbuf, off,  buffer, next, len1);
				System.arraycopy(cbuf, off + len1, buffer, 0, len2);
			}
			count += len;
        }
        else
            throw new IndexOutOfBoundsException();
		return true;
    }
	
    public boolean offer(char[] cbuf) throws NullPointerException {
		return offer(cbuf, 0, cbuf.length);
	}

	public boolean offer(CharSequence s) throws NullPointerException {
		int len = s.length();
		if (len == 0)
			return true;
		ensureCapacity(count+len);
		int next = pos + count;
		if (next >= buffer.length)
			next -= buffer.length;
		if (next + len <= buffer.length) {
			for (int i = 0; i < len; ++i)
				buffer[next + i] = s.charAt(i);
		}
		else {
			int len1 = buffer.length - next;
			for (int i = 0; i < len1; ++i)
				buffer[next + i] = s.charAt(i);
			for (int i = len1; i < len; ++i)
				buffer[i - len1] = s.charAt(i);
		}
		count += len;
		return true;
	}

	public boolean offer(String str) throws NullPointerException {
        int len = str.length();
	    if (len == 0)
			return true;
        ensureCapacity(count+len);
		int next = pos + count;
		if (next >= buffer.length)
			next -= buffer.length;
        // Same two-piece split as the array offer, copied in bulk with getChars.
        if (next + len <= buffer.length)
			str.getChars(0, len, buffer, next);
		else {
			int len1 = buffer.length - next;
			str.getChars(0, len1, buffer, next);
			str.getChars(len1, len, buffer, 0);
		}
        count += len;
        return true;
	}

	public boolean offer(StringBuilder sb) throws NullPointerException {
        int len = sb.length();
	    if (len == 0)
			return true;
        ensureCapacity(count+len);
		int next = pos + count;
		if (next >= buffer.length)
			next -= buffer.length;
        if (next + len <= buffer.length)
			sb.getChars(0, len, buffer, next);
		else {
			int len1 = buffer.length - next;
			sb.getChars(0, len1, buffer, next);
			sb.getChars(len1, len, buffer, 0);
		}
        count += len;
        return true;
	}

	public boolean offer(StringBuffer sb) throws NullPointerException {
        int len = sb.length();
	    if (len == 0)
			return true;
        ensureCapacity(count+len);
		int next = pos + count;
		if (next >= buffer.length)
			next -= buffer.length;
        if (next + len <= buffer.length)
			sb.getChars(0, len, buffer, next);
		else {
			int len1 = buffer.length - next;
			sb.getChars(0, len1, buffer, next);
			sb.getChars(len1, len, buffer, 0);
		}
        count += len;
        return true;
	}

	public boolean offer(Character o) {
		// A null cannot be stored as a char, so it is refused with false; AbstractQueue.add turns
		// that false into an exception.
		if (o == null)
			return false;
		return offerc(o);
	}

	public char elementc() throws NoSuchElementException {
		if (count <= 0)
			throw new NoSuchElementException();
		return buffer[pos];
	}

	public Character element() throws NoSuchElementException {
		return elementc();
	}

	/**
	 * An empty queue yields null instead of the exception from elementc.
	 */
	public Character peek() {
		try {
			return elementc();
		}
		catch (NoSuchElementException e) {
			return null;
		}
	}

	public char removec() throws NoSuchElementException {
		if (count <= 0)
			throw new NoSuchElementException();
		char ret = buffer[pos];
		pos++;
		if (pos >= buffer.length)
			pos = 0;
		count--;
		return ret;
	}

	/**
	 * Discards n characters from the head without reading them; n of 0 changes nothing, and n
	 * above count fails before anything moves.
	 */
	public void remove(int n) throws IllegalArgumentException, NoSuchElementException {
		if (n < 0)
			throw new IllegalArgumentException();
		if (count < n)
			throw new NoSuchElementException();
		pos += n;
		if (pos >= buffer.length)
			pos -= buffer.length;
		count -= n;
	}

	public Character remove() throws NoSuchElementException {
		return removec();
	}

	public Character poll() {
		try {
			return removec();
		}
		catch (NoSuchElementException e) {
			return null;
		}
	}

	/**
	 * Only resets the indexes; old characters stay in the array until later offers overwrite them.
	 */
	public void clear() {
		pos = 0;
		count = 0;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	public int size() {
		return count;
	}

	/**
	 * Copies the queue in order into a, or into a new array of exactly count chars when a is too
	 * short; slots of a past count are left as they were.
	 */
	public char[] toArray(char[] a) {
		if (a.length < count)
			a = new char[count];
		if (pos + count > buffer.length) {
			int len1 = buffer.length - pos;
			int len2 = count - len1;
			System.arraycopy(buffer, pos, a, 0, len1);
			System.arraycopy(buffer, 0, a, len1, len2);
		}
		else
			System.arraycopy(buffer, pos, a, 0, count);
		return a;
	}

	public char charAt(int index) throws IndexOutOfBoundsException {
		if (index < 0 || index >= count)
			throw new IndexOutOfBoundsException();
		int t = pos + index;
		if (t >= buffer.length)
			t -= buffer.length;
		return buffer[t];
	}

	public int length() {
		return count;
	}

    public CharSequence subSequence(int start, int end) throws IndexOutOfBoundsException {
		return new String(subArray(start, end));
    }

	/**
	 * Copies up to len characters from the head without removing them and returns how many it
	 * copied, so a shorter queue gives fewer than len and an empty one 0.
	 */
	public int copy(char[] cbuf, int off, int len)
			throws NullPointerException, IndexOutOfBoundsException {
        if (off >= 0 && len >= 0 && off + len <= cbuf.length) {
			if (len > count)
				len = count;
			if (len == 0)
				return 0;
			if (pos + len <= buffer.length)
				System.arraycopy(buffer, pos, cbuf, off, len);
			else {
				int len1 = buffer.length - pos;
				int len2 = len - len1;
				System.arraycopy(buffer, pos,  cbuf, off, len1);
				System.arraycopy(buffer, 0, cbuf, off + len1, len2);
			}
			return len;
        }
        else
            throw new IndexOutOfBoundsException();
	}

	public char[] subArray(int start, int end) throws IndexOutOfBoundsException {
		if (start >= 0 && end >= 0 && start <= end && end <= count) {
			int len = end - start;
			char[] ret = new char[len];
			for (int i = 0; i < len; ++i)
				ret[i] = charAt(start + i);
			return ret;
		}
		throw new IndexOutOfBoundsException();
	}

	public void trimToSize() {
		if (count == buffer.length)
			return;
		// Shrinks capacity to exactly count; copy lays the characters out from slot 0, which is
		// why pos is reset.
		char[] newBuffer = new char[count];
		copy(newBuffer, 0, count);
		buffer = newBuffer;
		pos = 0;
	}

	/**
	 * Returns false and changes nothing when size is not below the current capacity; a size at or
	 * under count shrinks only to count, so queued characters are kept. E.g. capacity 10, count 3:
	 * trimTo(6) gives capacity 6, trimTo(2) gives 3.
	 */
	public boolean trimTo(int size) {
		if (size >= buffer.length)
			return false;
		if (size <= count) {
			trimToSize();
			return true;
		}
		char[] newBuffer = new char[size];
		copy(newBuffer, 0, count);
		buffer = newBuffer;
		pos = 0;
		return true;
	}

	public void ensureCapacity(int minCapacity) {
		if (minCapacity <= buffer.length)
			return;
		// Grows to one and a half times plus one, or to minCapacity if that is larger. E.g.
		// capacity 4 needing 6 gives 7, needing 10 gives 10.
		int newCapacity = Math.max(buffer.length*3/2+1, minCapacity);
		char[] newBuffer = new char[newCapacity];
		copy(newBuffer, 0, count);
		buffer = newBuffer;
		pos = 0;
	}

	public int capacity() {
		return buffer.length;
	}

	public Iterator<Character> iterator() {
		return new CharQueueIterator();
	}

	/**
	 * Walks by logical index through charAt, so it reads relative to the current head; removing
	 * through it is unsupported.
	 */
	private class CharQueueIterator implements Iterator<Character> {
		private int index = 0;
		public boolean hasNext() {
			return index < CharQueue.this.size();
		}
		public Character next() throws NoSuchElementException {
			if (!hasNext())
				throw new NoSuchElementException();
			return CharQueue.this.charAt(index++);
		}
		public void remove() throws UnsupportedOperationException {
			throw new UnsupportedOperationException();
		}
	}

// Appendable
    public Appendable append(CharSequence csq) throws IOException {
    	offer(csq == null ? "null" : csq);
    	return this;
    }
    public Appendable append(char c) throws IOException {
    	offerc(c);
    	return this;
    }
    public Appendable append(CharSequence csq, int start, int end) throws IOException, IndexOutOfBoundsException {
    	// The subSequence is taken first, so a bad start or end throws before anything is queued.
    	offer((csq == null ? "null" : csq).subSequence(start, end));
    	return this;
    }

// Readable
	public int read(CharBuffer cb) throws IOException, NullPointerException, ReadOnlyBufferException {
		// Returns -1 only for an empty queue; a cb with no room gives 0.
		if (count == 0)
			return -1;
		int len = Math.min(count, cb.remaining());
		// The head run is put in one or two pieces as in copy, then remove(len) consumes what was
		// transferred.
		if (pos + len <= buffer.length)
			cb.put(buffer, pos, len);
		else {
			int len1 = buffer.length - pos;
			int len2 = len - len1;
			cb.put(buffer, pos, len1).put(buffer, 0, len2);
		}
		remove(len);
		return len;
	}

}
