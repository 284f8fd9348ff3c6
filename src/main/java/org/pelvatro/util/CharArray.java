/*
 * Growable char buffer used as a CharSequence, an Appendable sink and a Readable source. Appends
 * write at index count and grow the backing array through ensureCapacity, while read drains
 * characters from the front and shifts the rest down, so the text always occupies value[0, count).
 * The array is handed out by getValue, and one constructor can adopt a caller's array, so storage
 * may be shared.
 */
package org.pelvatro.util;

import java.io.IOException;
import java.nio.CharBuffer;

public class CharArray implements CharSequence, Appendable, Readable {

	/**
	 * Only the first count slots hold text; the rest is spare capacity.
	 */
	protected char[] value;
	protected int count;
	
	public CharArray() {
		this(16);
	}
	
	/**
	 * Zero is allowed: the first append then grows the array to exactly the size it needs.
	 */
	public CharArray(int initCapacity) throws IllegalArgumentException {
		if (initCapacity < 0)
			throw new IllegalArgumentException("Illegal Capacity: " + initCapacity);
		this.value = new char[initCapacity];
		this.count = 0;
	}
	
    public CharArray(char value[], int offset, int count)
            throws IndexOutOfBoundsException, NullPointerException {
        // The last test catches int overflow of offset + count, which could otherwise slip past
        // the length check.
        if (offset >= 0 && count >= 0 && offset + count <= value.length && offset + count >= 0) {
			this.value = new char[count];
			System.arraycopy(value, offset, this.value, 0, count);
			this.count = count;
        }
        else
            throw new IndexOutOfBoundsException();
    }

    public CharArray(char value[], boolean wrap)
            throws NullPointerException {
		this(value, value.length, wrap);
    }
	
    public CharArray(char value[], int count, boolean wrap)
            throws IndexOutOfBoundsException, NullPointerException {
        if (count >= 0 && count <= value.length) {
			// Wrapping keeps the caller's array as storage, so writes through either reference are
			// seen by the other until a growth replaces it.
			if (wrap)
				this.value = value;
			else {
				this.value = new char[count];
				System.arraycopy(value, 0, this.value, 0, count);
			}
			this.count = count;
        }
        else
            throw new IndexOutOfBoundsException();
    }

	public int capacity() {
		return value.length;
	}

	public void ensureCapacity(int minimumCapacity) {
		if (minimumCapacity <= value.length)
			return;
		// Doubles in long arithmetic so a large array cannot overflow, capped at
		// Integer.MAX_VALUE; if that is still short, the request wins. E.g. capacity 16: asking 20
		// gives 32, asking 40 gives 40.
		int newCapacity = (int) Math.min(value.length * 2L, Integer.MAX_VALUE);
		if (minimumCapacity > newCapacity)
			newCapacity = minimumCapacity;
		char[] buf = new char[newCapacity];
		System.arraycopy(value, 0, buf, 0, count);
		value = buf;
	}

	/**
	 * Returns the live storage, not a copy; slots past count are not part of the text.
	 */
	public char[] getValue() {
		return value;
	}

    public void getChars(int srcBegin, int srcEnd, char dst[], int dstBegin) {
        if (srcBegin < 0)
            throw new StringIndexOutOfBoundsException(srcBegin);
        if ((srcEnd < 0) || (srcEnd > count))
            throw new StringIndexOutOfBoundsException(srcEnd);
        if (srcBegin > srcEnd)
         	throw new StringIndexOutOfBoundsException("srcBegin > srcEnd");
        System.arraycopy(value, srcBegin, dst, dstBegin, srcEnd - srcBegin);
    }
	
    public void setLength(int newLength) {
        if (newLength < 0)
            throw new IndexOutOfBoundsException();
        ensureCapacity(newLength);
        if (count < newLength) {
			while (count < newLength) {
				value[count] = '\uffff';
				count++;
			}
		}
        else
			count = newLength;
    }

    public char charAt(int index) {
        if ((index < 0) || (index >= count))
            throw new IndexOutOfBoundsException();
        return value[index];
    }

    public int length() {
        return count;
    }

    public CharSequence subSequence(int start, int end) {
		if (start >= 0 && end >= 0 && start <= end && end <= count)
			return new CharArray(value, start, end - start);
		else
			throw new IndexOutOfBoundsException();
    }

	@Override
	public String toString() {
		return new String(value, 0, count);
    }

	// Appendable
	public Appendable append(char c) throws IOException {
		ensureCapacity(count + 1);
		value[count++] = c;
		return this;
	}

	// Appendable
    public Appendable append(CharSequence csq) throws IOException {
        if (csq == null)
            return append("null");
		// Known text types go to overloads that bulk-copy with getChars instead of one charAt per
		// character.
		if (csq instanceof String)
			return append((String) csq);
		if (csq instanceof StringBuilder)
			return append((StringBuilder) csq);
		if (csq instanceof StringBuffer)
			return append((StringBuffer) csq);
        return append(csq, 0, csq.length());
	}

	// Appendable
    public Appendable append(CharSequence csq, int start, int end) throws IOException {
		if (csq == null)
			csq = "null";
		if (start >= 0 && end >= 0 && start <= end && end <= csq.length()) {
			int len = end - start;
			if (len == 0)
				return this;
			ensureCapacity(count + len);
			for (int i = start; i < end; ++i)
				value[count++] = csq.charAt(i);
			return this;
		}
		else
			throw new IndexOutOfBoundsException();
	}

	// Appendable
    public Appendable append(String str) throws IOException {
		if (str == null)
			str = "null";
		int len = str.length();
		if (len == 0)
			return this;
        int newCount = count + len;
        ensureCapacity(newCount);
        str.getChars(0, len, value, count);
        count = newCount;
        return this;
	}

	// StringBuilder
    public Appendable append(StringBuilder sb) throws IOException {
        if (sb == null)
            return append("null");
        int len = sb.length();
	    if (len == 0)
			return this;
        int newCount = count + len;
        ensureCapacity(newCount);
        sb.getChars(0, len, value, count);
        count = newCount;
        return this;
    }

	// StringBuffer
    public Appendable append(StringBuffer sb) throws IOException {
        if (sb == null)
            return append("null");
        int len = sb.length();
	    if (len == 0)
			return this;
        int newCount = count + len;
        ensureCapacity(newCount);
        sb.getChars(0, len, value, count);
        count = newCount;
        return this;
    }

	// Readable
	public int read(CharBuffer cb) throws IOException {
		// Returns -1 only when empty; a cb with no room yields 0.
		if (count == 0)
			return -1;
		int n = Math.min(count, cb.remaining());
		cb.put(value, 0, n);
		// Moves the unread tail to index 0 so the text keeps starting there. E.g. count 10 and 4
		// free slots in cb: 4 are put, 6 shift down, count becomes 6.
		System.arraycopy(value, n, value, 0, count - n);
		count -= n;
		return n;
	}

}
